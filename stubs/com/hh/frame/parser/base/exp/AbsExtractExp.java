package com.hh.frame.parser.base.exp;

/** Stand-in for the maker's parser module: EXTRACT(field FROM exp). */
public class AbsExtractExp extends AbsExp {
	private AbsExp exp;

	public AbsExtractExp(Enum<?> type, String text, AbsExp exp) {
		super(type, text);
		this.exp = exp;
	}

	public AbsExp getExp() {
		return exp;
	}
}
