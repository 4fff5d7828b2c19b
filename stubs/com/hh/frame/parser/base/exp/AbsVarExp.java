package com.hh.frame.parser.base.exp;

/** Stand-in for the maker's parser module: a column, star or literal as written. */
public class AbsVarExp extends AbsExp {
	public AbsVarExp(Enum<?> type, String text) {
		super(type, text);
	}

	public String getValue() {
		return toString();
	}
}
