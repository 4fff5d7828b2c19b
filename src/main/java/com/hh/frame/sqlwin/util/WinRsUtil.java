/*
 * Runs a text that may yield several results and walks them with the standard JDBC loop. Each
 * result set becomes column labels plus rows of strings, and each update count becomes its own
 * entry.
 */
package com.hh.frame.sqlwin.util;

import com.hh.frame.sqlwin.rs.MultiRsBean;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class WinRsUtil {

	/**
	 * Runs the text and keeps every result set and update count in turn.
	 */
	public static MultiRsBean getMultiRs(Statement stmt, String sql) throws SQLException {
		MultiRsBean bean = new MultiRsBean();
		boolean isRs = stmt.execute(sql);
		// By JDBC rules the results are exhausted only when there is no result set and the update
		// count is -1.
		while (isRs || stmt.getUpdateCount() != -1) {
			if (isRs) {
				try (ResultSet rs = stmt.getResultSet()) {
					List<String> colNames = new ArrayList<>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						// Uses the label, so a column alias appears instead of the underlying
						// column name.
						colNames.add(rs.getMetaData().getColumnLabel(i));
					}
					List<List<String>> rows = new ArrayList<>();
					while (rs.next()) {
						List<String> row = new ArrayList<>();
						for (int i = 1; i <= colNames.size(); i++) {
							row.add(rs.getString(i));
						}
						rows.add(row);
					}
					// A result set entry carries -1 as its update count.
					bean.getResults().add(new MultiRsBean.Result(colNames, rows, -1));
				}
			} else {
				bean.getResults().add(new MultiRsBean.Result(null, null, stmt.getUpdateCount()));
			}
			// Closes the current result set and moves on to the next result.
			isRs = stmt.getMoreResults();
		}
		return bean;
	}
}
