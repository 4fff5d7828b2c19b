package com.hh.frame.parser.base.alter;

/** Stand-in for the maker's parser module: ALTER INDEX. */
public class AbsAlterIndex extends AbsAlter {
	public AbsAlterIndex(Enum<?> type, String sql, String name) {
		super(type, sql, name);
	}
}
