package com.hh.frame.parser.base.sel;

import java.util.List;

/** Stand-in for the maker's parser module: a FROM item, the table name as written or the subquery, with the joins that follow it. */
public class DataRef {
	private DataRefEnum type;
	private Object refObj;
	private String alias;
	private List<Join> joins;

	public DataRef(DataRefEnum type, Object refObj, String alias, List<Join> joins) {
		this.type = type;
		this.refObj = refObj;
		this.alias = alias;
		this.joins = joins;
	}

	public DataRefEnum getType() {
		return type;
	}

	public Object getRefObj() {
		return refObj;
	}

	public String getAlias() {
		return alias;
	}

	public List<Join> getJoins() {
		return joins;
	}
}
