package com.hh.frame.parser.base.exp;

import com.hh.frame.parser.AbsStmt;

import java.util.List;

/** Stand-in for the maker's parser module: a parenthesised list of expressions, or a subquery. */
public class AbsGroupListExp extends AbsExp {
	private List<AbsExp> subExps;
	private AbsStmt sel;

	public AbsGroupListExp(String text, List<AbsExp> subExps, AbsStmt sel) {
		super(null, text);
		this.subExps = subExps;
		this.sel = sel;
	}

	public List<AbsExp> getSubExps() {
		return subExps;
	}

	public AbsStmt getSel() {
		return sel;
	}
}
