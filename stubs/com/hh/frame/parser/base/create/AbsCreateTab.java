package com.hh.frame.parser.base.create;

/** Stand-in for the maker's parser module: CREATE TABLE. */
public class AbsCreateTab extends AbsCreate {
	public AbsCreateTab(Enum<?> type, String sql, String name) {
		super(type, sql, name);
	}
}
