package com.hh.frame.parser.base.create;

/** Stand-in for the maker's parser module: CREATE INDEX. */
public class AbsCreateIndex extends AbsCreate {
	public AbsCreateIndex(Enum<?> type, String sql, String name) {
		super(type, sql, name);
	}
}
