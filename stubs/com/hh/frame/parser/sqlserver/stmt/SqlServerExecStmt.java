package com.hh.frame.parser.sqlserver.stmt;

import com.hh.frame.parser.AbsStmt;

/** Stand-in for the maker's parser module: EXEC of the named procedure. */
public class SqlServerExecStmt extends AbsStmt {
	private String name;

	public SqlServerExecStmt(Enum<?> type, String sql, String name) {
		super(type, sql);
		this.name = name;
	}

	public String getObjName() {
		return name;
	}
}
