package com.hh.frame.parser.base.alter;

/** Stand-in for the maker's parser module: ALTER SEQUENCE. */
public class AlterSeqence extends AbsAlter {
	public AlterSeqence(Enum<?> type, String sql, String name) {
		super(type, sql, name);
	}
}
