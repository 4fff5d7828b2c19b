package com.hh.frame.parser.db_stmt.exp;

import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.exp.AbsExtractExp;
import com.hh.frame.parser.db_stmt.em.DbExpEnum;

/** Stand-in for the maker's parser module: EXTRACT. */
public class DbExtractExp extends AbsExtractExp {
	public DbExtractExp(String text, AbsExp exp) {
		super(DbExpEnum.EXTRACT, text, exp);
	}
}
