package com.hh.frame.parser.base.exp;

/** Stand-in for the maker's parser module: a comparison, AND or OR. */
public class AbsCmpExp extends AbsExp {
	private AbsExp lExp;
	private AbsExp rExp;

	public AbsCmpExp(Enum<?> type, String text, AbsExp lExp, AbsExp rExp) {
		super(type, text);
		this.lExp = lExp;
		this.rExp = rExp;
	}

	public AbsExp getlExp() {
		return lExp;
	}

	public AbsExp getrExp() {
		return rExp;
	}
}
