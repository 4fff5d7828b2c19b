package com.hh.frame.parser.db_stmt.em;

/** Stand-in for the maker's parser module: statement kinds common to the databases. */
public enum DbStmtEnum {
	select, insert, update, delete, merge, truncate, drop, create_tab, create_index, create, alter_tab, alter, comment,
	grant, revoke, call, block, explain, commit, rollback, other;
}
