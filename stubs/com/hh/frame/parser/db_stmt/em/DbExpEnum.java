package com.hh.frame.parser.db_stmt.em;

/** Stand-in for the maker's parser module: expression kinds. */
public enum DbExpEnum {
	VAREXP, CMP, FUN, UNARY, CAL, LIKE, IN, EXTRACT;
}
