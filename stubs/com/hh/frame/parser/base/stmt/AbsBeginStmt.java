package com.hh.frame.parser.base.stmt;

import com.hh.frame.parser.AbsStmt;

/** Stand-in for the maker's parser module: a PL/SQL block. */
public class AbsBeginStmt extends AbsStmt {
	public AbsBeginStmt(Enum<?> type, String sql) {
		super(type, sql);
	}
}
