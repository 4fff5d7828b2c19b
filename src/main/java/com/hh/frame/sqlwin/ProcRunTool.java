package com.hh.frame.sqlwin;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a procedure call or a block, and gives the server's messages (JDBC warnings, such as
 * PostgreSQL RAISE NOTICE) as output lines.
 */
public class ProcRunTool {
	private Connection conn;
	private String sql;
	private volatile Statement stmt;

	public ProcRunTool(Connection conn, String sql) {
		this.conn = conn;
		this.sql = sql;
	}

	public List<String> procRun() throws SQLException {
		List<String> output = new ArrayList<>();
		try (Statement st = conn.createStatement()) {
			stmt = st;
			st.execute(sql);
			for (SQLWarning w = st.getWarnings(); w != null; w = w.getNextWarning()) {
				output.add(w.getMessage());
			}
		} finally {
			stmt = null;
		}
		return output;
	}

	public void cancel() throws SQLException {
		Statement st = stmt;
		if (st != null) {
			st.cancel();
		}
	}
}
