package com.hh.frame.parser.base.exp;

import com.hh.frame.parser.AbsStmt;

/** Stand-in for the maker's parser module: exp IN (list) or exp IN (subquery). */
public class AbsInExp extends AbsExp {
	private AbsExp exp;
	private AbsGroupListExp groupListExp;
	private AbsStmt selStmt;

	public AbsInExp(Enum<?> type, String text, AbsExp exp, AbsGroupListExp groupListExp, AbsStmt selStmt) {
		super(type, text);
		this.exp = exp;
		this.groupListExp = groupListExp;
		this.selStmt = selStmt;
	}

	public AbsExp getExp() {
		return exp;
	}

	public AbsGroupListExp getGroupListExp() {
		return groupListExp;
	}

	public AbsStmt getSelStmt() {
		return selStmt;
	}
}
