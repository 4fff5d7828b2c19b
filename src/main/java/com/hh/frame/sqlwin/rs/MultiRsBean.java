package com.hh.frame.sqlwin.rs;

import java.util.ArrayList;
import java.util.List;

/**
 * Every result of a call that returns several, in turn: result sets and update counts.
 */
public class MultiRsBean {
	private List<Result> results = new ArrayList<>();

	public List<Result> getResults() {
		return results;
	}

	/**
	 * A result set (column names and rows) or, where colNames is null, an update count.
	 */
	public static class Result {
		private List<String> colNames;
		private List<List<String>> rows;
		private int updateCount;

		public Result(List<String> colNames, List<List<String>> rows, int updateCount) {
			this.colNames = colNames;
			this.rows = rows;
			this.updateCount = updateCount;
		}

		public List<String> getColNames() {
			return colNames;
		}

		public List<List<String>> getRows() {
			return rows;
		}

		public int getUpdateCount() {
			return updateCount;
		}
	}
}
