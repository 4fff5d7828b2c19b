package com.hh.frame.parser.db_stmt.exp;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.exp.AbsFunExp;
import com.hh.frame.parser.base.exp.AbsGroupListExp;
import com.hh.frame.parser.db_stmt.em.DbExpEnum;

import java.util.List;

/** Stand-in for the maker's parser module: a function call; its group holds the arguments and a subquery argument. */
public class DbFunExp extends AbsFunExp {
	private AbsGroupListExp groupExp;

	public DbFunExp(String text, String name, List<AbsExp> args, AbsStmt sel) {
		super(DbExpEnum.FUN, text, name, args);
		this.groupExp = new AbsGroupListExp(text, args, sel);
	}

	public AbsGroupListExp getGroupExp() {
		return groupExp;
	}
}
