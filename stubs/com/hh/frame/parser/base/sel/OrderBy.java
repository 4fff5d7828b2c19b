package com.hh.frame.parser.base.sel;

import com.hh.frame.parser.base.exp.AbsExp;

import java.util.List;

/** Stand-in for the maker's parser module: ORDER BY expressions. */
public class OrderBy {
	private List<AbsExp> exps;

	public OrderBy(List<AbsExp> exps) {
		this.exps = exps;
	}

	public List<AbsExp> getExps() {
		return exps;
	}
}
