package com.hh.frame.parser.base.alter;

import com.hh.frame.parser.AbsStmt;

/** Stand-in for the maker's parser module: an ALTER of the named object. */
public class AbsAlter extends AbsStmt {
	private String name;

	public AbsAlter(Enum<?> type, String sql, String name) {
		super(type, sql);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
