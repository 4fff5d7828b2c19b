package com.hh.frame.parser.base.sel;

import java.util.List;

/** Stand-in for the maker's parser module: WITH names and their selects, index-aligned. */
public class WithAs {
	private List<String> names;
	private List<AbsSelStmt> sels;

	public WithAs(List<String> names, List<AbsSelStmt> sels) {
		this.names = names;
		this.sels = sels;
	}

	public List<String> getNames() {
		return names;
	}

	public List<AbsSelStmt> getSels() {
		return sels;
	}
}
