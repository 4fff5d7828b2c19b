package com.hh.frame.parser.base.sel;

import com.hh.frame.parser.base.exp.AbsExp;

/** Stand-in for the maker's parser module: a JOIN with its ON expression. */
public class Join {
	private DataRef ref;
	private AbsExp onExp;

	public Join(DataRef ref, AbsExp onExp) {
		this.ref = ref;
		this.onExp = onExp;
	}

	public DataRef getRef() {
		return ref;
	}

	public AbsExp getOnExp() {
		return onExp;
	}
}
