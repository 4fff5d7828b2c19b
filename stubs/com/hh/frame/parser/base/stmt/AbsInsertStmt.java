package com.hh.frame.parser.base.stmt;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.base.exp.AbsExp;

import java.util.List;

/** Stand-in for the maker's parser module: INSERT into a table, with its VALUES. */
public class AbsInsertStmt extends AbsStmt {
	private String tabName;
	private Values values;

	public AbsInsertStmt(Enum<?> type, String sql, String tabName, Values values) {
		super(type, sql);
		this.tabName = tabName;
		this.values = values;
	}

	public String getTabName() {
		return tabName;
	}

	public Values getValues() {
		return values;
	}

	/** The VALUES expressions. */
	public static class Values {
		private List<AbsExp> valueExp;

		public Values(List<AbsExp> valueExp) {
			this.valueExp = valueExp;
		}

		public List<AbsExp> getValueExp() {
			return valueExp;
		}
	}
}
