package com.hh.frame.parser.base.alter;

/** Stand-in for the maker's parser module: ALTER TABLE. */
public class AbsAlterTab extends AbsAlter {
	public AbsAlterTab(Enum<?> type, String sql, String name) {
		super(type, sql, name);
	}

	public String getTabName() {
		return getName();
	}
}
