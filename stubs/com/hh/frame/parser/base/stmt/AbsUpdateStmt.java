package com.hh.frame.parser.base.stmt;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.sel.DataRef;

import java.util.List;

/** Stand-in for the maker's parser module: UPDATE with its SET values and WHERE. */
public class AbsUpdateStmt extends AbsStmt {
	private DataRef ds;
	private List<AbsExp> vExps;
	private AbsExp wExp;

	public AbsUpdateStmt(Enum<?> type, String sql, DataRef ds, List<AbsExp> vExps, AbsExp wExp) {
		super(type, sql);
		this.ds = ds;
		this.vExps = vExps;
		this.wExp = wExp;
	}

	public DataRef getDs() {
		return ds;
	}

	public List<AbsExp> getvExps() {
		return vExps;
	}

	public AbsExp getwExp() {
		return wExp;
	}
}
