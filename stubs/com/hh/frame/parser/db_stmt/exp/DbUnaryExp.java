package com.hh.frame.parser.db_stmt.exp;

import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.exp.AbsUnaryExp;
import com.hh.frame.parser.db_stmt.em.DbExpEnum;

/** Stand-in for the maker's parser module: NOT or a sign. */
public class DbUnaryExp extends AbsUnaryExp {
	public DbUnaryExp(String text, AbsExp exp) {
		super(DbExpEnum.UNARY, text, exp);
	}
}
