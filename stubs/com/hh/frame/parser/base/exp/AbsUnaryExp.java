package com.hh.frame.parser.base.exp;

/** Stand-in for the maker's parser module: NOT or a sign before an expression. */
public class AbsUnaryExp extends AbsExp {
	private AbsExp exp;

	public AbsUnaryExp(Enum<?> type, String text, AbsExp exp) {
		super(type, text);
		this.exp = exp;
	}

	public AbsExp getExp() {
		return exp;
	}
}
