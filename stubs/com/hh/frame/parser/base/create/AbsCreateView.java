package com.hh.frame.parser.base.create;

/** Stand-in for the maker's parser module: CREATE VIEW. */
public class AbsCreateView extends AbsCreate {
	public AbsCreateView(Enum<?> type, String sql, String name) {
		super(type, sql, name);
	}
}
