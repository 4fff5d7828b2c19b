package com.hh.frame.dbobj2.explain;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's dbobj2 module: asks the server for a query's plan. PostgreSQL gives the
 * total cost of the plan's top line; MySQL gives query_cost in its JSON plan. Null when the server
 * reports no cost (MariaDB, other databases).
 */
public class ExplainUtil {
	public static ExplainBean getExplain(Connection conn, String sql) throws SQLException {
		String db = conn.getMetaData().getDatabaseProductName().toLowerCase();
		String cmd;
		Pattern cost;
		if (db.contains("postgres")) {
			cmd = "EXPLAIN ";
			cost = Pattern.compile("cost=[0-9.]+\\.\\.([0-9.]+)");
		} else if (db.contains("mysql") || db.contains("mariadb")) {
			cmd = "EXPLAIN FORMAT=JSON ";
			cost = Pattern.compile("\"query_cost\"\\s*:\\s*\"?([0-9.]+)");
		} else {
			return null;
		}
		StringBuilder text = new StringBuilder();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(cmd + sql)) {
			while (rs.next()) {
				text.append(text.length() > 0 ? "\n" : "").append(rs.getString(1));
			}
		}
		Matcher m = cost.matcher(text);
		return m.find() ? new ExplainBean(Double.parseDouble(m.group(1)), text.toString()) : null;
	}
}
