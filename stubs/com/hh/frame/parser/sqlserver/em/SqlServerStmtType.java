package com.hh.frame.parser.sqlserver.em;

/** Stand-in for the maker's parser module: SQL Server statement kinds. */
public enum SqlServerStmtType {
	EXEC;
}
