package com.hh.frame.dbquery;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's dbquery module: runs a query and keeps its column names and first page,
 * SQL NULL shown as the null flag. The work folder is taken but not written to.
 */
public class QueryTool {
	private Connection conn;
	private String sql;
	private int numPerPage;
	private String nullFlag;
	private volatile Statement stmt;
	private List<String> colNames = new ArrayList<>();
	private List<List<String>> rows = new ArrayList<>();

	public QueryTool(Connection conn, String sql, File dir, int numPerPage, String nullFlag) {
		this.conn = conn;
		this.sql = sql;
		this.numPerPage = numPerPage;
		this.nullFlag = nullFlag;
	}

	public void first() throws SQLException {
		try (Statement st = conn.createStatement()) {
			stmt = st;
			ResultSet rs = st.executeQuery(sql);
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				colNames.add(md.getColumnLabel(i));
			}
			while (rows.size() < numPerPage && rs.next()) {
				List<String> row = new ArrayList<>();
				for (int i = 1; i <= colNames.size(); i++) {
					String v = rs.getString(i);
					row.add(v == null ? nullFlag : value(colNames.get(i - 1), v));
				}
				rows.add(row);
			}
		} finally {
			stmt = null;
		}
	}

	/**
	 * The text shown for a non-null value of the given column.
	 */
	protected String value(String colName, String v) {
		return v;
	}

	public void cancel() throws SQLException {
		Statement st = stmt;
		if (st != null) {
			st.cancel();
		}
	}

	public List<String> getColNames() {
		return colNames;
	}

	public List<List<String>> getRows() {
		return rows;
	}
}
