package com.hh.frame.parser.base.exp;

import java.util.List;

/** Stand-in for the maker's parser module: an arithmetic or concatenation. */
public class AbsCalExp extends AbsExp {
	private List<AbsExp> subExps;

	public AbsCalExp(Enum<?> type, String text, List<AbsExp> subExps) {
		super(type, text);
		this.subExps = subExps;
	}

	public List<AbsExp> getSubExps() {
		return subExps;
	}
}
