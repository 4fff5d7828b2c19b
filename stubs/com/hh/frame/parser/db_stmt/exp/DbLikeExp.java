package com.hh.frame.parser.db_stmt.exp;

import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.exp.AbsLikeExp;
import com.hh.frame.parser.db_stmt.em.DbExpEnum;

/** Stand-in for the maker's parser module: LIKE. */
public class DbLikeExp extends AbsLikeExp {
	public DbLikeExp(String text, AbsExp exp, AbsExp lExp, AbsExp escape) {
		super(DbExpEnum.LIKE, text, exp, lExp, escape);
	}
}
