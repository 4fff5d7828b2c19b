package com.hh.frame.parser.base.exp;

/** Stand-in for the maker's parser module: exp LIKE lExp [ESCAPE escape]. */
public class AbsLikeExp extends AbsExp {
	private AbsExp exp;
	private AbsExp lExp;
	private AbsExp escape;

	public AbsLikeExp(Enum<?> type, String text, AbsExp exp, AbsExp lExp, AbsExp escape) {
		super(type, text);
		this.exp = exp;
		this.lExp = lExp;
		this.escape = escape;
	}

	public AbsExp getExp() {
		return exp;
	}

	public AbsExp getlExp() {
		return lExp;
	}

	public AbsExp getEscape() {
		return escape;
	}
}
