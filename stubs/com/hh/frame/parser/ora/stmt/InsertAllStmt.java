package com.hh.frame.parser.ora.stmt;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.base.exp.AbsExp;

import java.util.List;

/** Stand-in for the maker's parser module: INSERT ALL / INSERT FIRST, its INTO clauses and closing select. */
public class InsertAllStmt extends AbsStmt {
	private AbsStmt sel;
	private List<MultiInto> mIntoList;

	public InsertAllStmt(Enum<?> type, String sql, AbsStmt sel, List<MultiInto> mIntoList) {
		super(type, sql);
		this.sel = sel;
		this.mIntoList = mIntoList;
	}

	public AbsStmt getSel() {
		return sel;
	}

	public List<MultiInto> getmIntoList() {
		return mIntoList;
	}

	/** [WHEN whenExp THEN] INTO tabName VALUES (valueExp). */
	public static class MultiInto {
		private String tabName;
		private List<AbsExp> valueExp;
		private AbsExp whenExp;

		public MultiInto(String tabName, List<AbsExp> valueExp, AbsExp whenExp) {
			this.tabName = tabName;
			this.valueExp = valueExp;
			this.whenExp = whenExp;
		}

		public String getTabName() {
			return tabName;
		}

		public List<AbsExp> getValueExp() {
			return valueExp;
		}

		public AbsExp getWhenExp() {
			return whenExp;
		}
	}
}
