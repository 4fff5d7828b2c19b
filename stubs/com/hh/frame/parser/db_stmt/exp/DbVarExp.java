package com.hh.frame.parser.db_stmt.exp;

import com.hh.frame.parser.base.exp.AbsVarExp;
import com.hh.frame.parser.db_stmt.em.DbExpEnum;

/** Stand-in for the maker's parser module: a column, star or literal. */
public class DbVarExp extends AbsVarExp {
	public DbVarExp(String text) {
		super(DbExpEnum.VAREXP, text);
	}
}
