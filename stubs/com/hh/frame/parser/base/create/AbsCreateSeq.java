package com.hh.frame.parser.base.create;

/** Stand-in for the maker's parser module: CREATE SEQUENCE. */
public class AbsCreateSeq extends AbsCreate {
	public AbsCreateSeq(Enum<?> type, String sql, String name) {
		super(type, sql, name);
	}
}
