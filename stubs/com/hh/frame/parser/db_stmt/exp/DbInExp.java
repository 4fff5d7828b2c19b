package com.hh.frame.parser.db_stmt.exp;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.exp.AbsGroupListExp;
import com.hh.frame.parser.base.exp.AbsInExp;
import com.hh.frame.parser.db_stmt.em.DbExpEnum;

/** Stand-in for the maker's parser module: IN. */
public class DbInExp extends AbsInExp {
	public DbInExp(String text, AbsExp exp, AbsGroupListExp groupExp, AbsStmt selStmt) {
		super(DbExpEnum.IN, text, exp, groupExp, selStmt);
	}

	public AbsGroupListExp getGroupExp() {
		return getGroupListExp();
	}
}
