package com.hh.frame.parser.base.stmt;

import com.hh.frame.parser.AbsStmt;

/** Stand-in for the maker's parser module: COMMENT ON the named object. */
public class AbsComment extends AbsStmt {
	private String name;

	public AbsComment(Enum<?> type, String sql, String name) {
		super(type, sql);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
