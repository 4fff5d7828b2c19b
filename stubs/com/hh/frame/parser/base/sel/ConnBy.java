package com.hh.frame.parser.base.sel;

import com.hh.frame.parser.base.exp.AbsExp;

/** Stand-in for the maker's parser module: START WITH sExp CONNECT BY cExp. */
public class ConnBy {
	private AbsExp cExp;
	private AbsExp sExp;

	public ConnBy(AbsExp cExp, AbsExp sExp) {
		this.cExp = cExp;
		this.sExp = sExp;
	}

	public AbsExp getcExp() {
		return cExp;
	}

	public AbsExp getsExp() {
		return sExp;
	}
}
