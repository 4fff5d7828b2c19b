package com.hh.frame.parser.base.exp;

/** Stand-in for the maker's parser module: an expression with its kind and text; a plain one is a leaf. */
public class AbsExp {
	private Enum<?> type;
	private String text;

	public AbsExp(Enum<?> type, String text) {
		this.type = type;
		this.text = text;
	}

	public Enum<?> getType() {
		return type;
	}

	@Override
	public String toString() {
		return text;
	}
}
