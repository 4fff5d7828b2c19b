package com.hh.frame.parser.base.stmt;

import com.hh.frame.parser.AbsStmt;

/** Stand-in for the maker's parser module: TRUNCATE of the named table. */
public class AbsTruncate extends AbsStmt {
	private String name;

	public AbsTruncate(Enum<?> type, String sql, String name) {
		super(type, sql);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
