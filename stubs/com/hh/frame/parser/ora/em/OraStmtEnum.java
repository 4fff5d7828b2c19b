package com.hh.frame.parser.ora.em;

/** Stand-in for the maker's parser module: Oracle statement kinds. */
public enum OraStmtEnum {
	CALL_PROC, CALL_EXP, INSERT_ALL, block;
}
