package com.hh.frame.parser.base.stmt;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.base.sel.DataRef;

/** Stand-in for the maker's parser module: DELETE from a table. */
public class AbsDelStmt extends AbsStmt {
	private DataRef dataRef;

	public AbsDelStmt(Enum<?> type, String sql, DataRef dataRef) {
		super(type, sql);
		this.dataRef = dataRef;
	}

	public DataRef getDataRef() {
		return dataRef;
	}
}
