package com.hh.frame.parser.base.create;

import com.hh.frame.parser.AbsStmt;

/** Stand-in for the maker's parser module: a CREATE of the named object. */
public class AbsCreate extends AbsStmt {
	private String name;

	public AbsCreate(Enum<?> type, String sql, String name) {
		super(type, sql);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
