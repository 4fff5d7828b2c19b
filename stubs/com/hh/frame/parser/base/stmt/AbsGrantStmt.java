package com.hh.frame.parser.base.stmt;

import com.hh.frame.parser.AbsStmt;

/** Stand-in for the maker's parser module: GRANT or REVOKE. */
public class AbsGrantStmt extends AbsStmt {
	public AbsGrantStmt(Enum<?> type, String sql) {
		super(type, sql);
	}
}
