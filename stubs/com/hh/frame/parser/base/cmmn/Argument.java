package com.hh.frame.parser.base.cmmn;

import com.hh.frame.parser.base.exp.AbsExp;

/** Stand-in for the maker's parser module: one argument of a call. */
public class Argument {
	private AbsExp exp;

	public Argument(AbsExp exp) {
		this.exp = exp;
	}

	public AbsExp getExp() {
		return exp;
	}
}
