package com.hh.frame.parser.ora.stmt;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.sel.DataRef;

/** Stand-in for the maker's parser module: MERGE INTO target USING source ON (...), its insert and update parts as statements. */
public class MergeStmt extends AbsStmt {
	private AbsStmt insert;
	private AbsStmt update;
	private DataRef mergeRef;
	private DataRef usingRef;
	private AbsExp onExp;

	public MergeStmt(Enum<?> type, String sql, AbsStmt insert, AbsStmt update, DataRef mergeRef, DataRef usingRef,
			AbsExp onExp) {
		super(type, sql);
		this.insert = insert;
		this.update = update;
		this.mergeRef = mergeRef;
		this.usingRef = usingRef;
		this.onExp = onExp;
	}

	public AbsStmt getInsert() {
		return insert;
	}

	public AbsStmt getUpdate() {
		return update;
	}

	public DataRef getMergeRef() {
		return mergeRef;
	}

	public DataRef getUsingRef() {
		return usingRef;
	}

	public AbsExp getOnExp() {
		return onExp;
	}
}
