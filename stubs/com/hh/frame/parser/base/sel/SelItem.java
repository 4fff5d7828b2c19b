package com.hh.frame.parser.base.sel;

import com.hh.frame.parser.base.exp.AbsExp;

/** Stand-in for the maker's parser module: a select item and its alias. */
public class SelItem {
	private AbsExp exp;
	private String aName;

	public SelItem(AbsExp exp, String aName) {
		this.exp = exp;
		this.aName = aName;
	}

	public AbsExp getExp() {
		return exp;
	}

	public String getaName() {
		return aName;
	}
}
