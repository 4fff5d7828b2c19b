package com.hh.frame.parser.db_stmt.exp;

import com.hh.frame.parser.base.exp.AbsCmpExp;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.db_stmt.em.DbExpEnum;

/** Stand-in for the maker's parser module: a comparison, AND or OR. */
public class DbCmpExp extends AbsCmpExp {
	public DbCmpExp(String text, AbsExp lExp, AbsExp rExp) {
		super(DbExpEnum.CMP, text, lExp, rExp);
	}
}
