package com.hh.frame.parser.base.stmt;

import com.hh.frame.parser.AbsStmt;

/** Stand-in for the maker's parser module: DROP of the named object. */
public class AbsDrop extends AbsStmt {
	private String name;

	public AbsDrop(Enum<?> type, String sql, String name) {
		super(type, sql);
		this.name = name;
	}

	public String getOjbName() {
		return name;
	}
}
