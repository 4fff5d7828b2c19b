package com.hh.frame.parser.base.exp;

/** Stand-in for the maker's parser module: TRIM([trimExp FROM] fromExp). */
public class AbsTrimExp extends AbsExp {
	private AbsExp fromExp;
	private AbsExp trimExp;

	public AbsTrimExp(String text, AbsExp fromExp, AbsExp trimExp) {
		super(null, text);
		this.fromExp = fromExp;
		this.trimExp = trimExp;
	}

	public AbsExp getFromExp() {
		return fromExp;
	}

	public AbsExp getTrimExp() {
		return trimExp;
	}
}
