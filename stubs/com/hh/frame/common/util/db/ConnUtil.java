package com.hh.frame.common.util.db;

import com.hh.frame.common.base.JdbcBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Stand-in for the maker's common module: opens and closes JDBC connections.
 */
public class ConnUtil {
	public static Connection getConn(JdbcBean jdbc) throws SQLException {
		return DriverManager.getConnection(jdbc.getUrl(), jdbc.getUser(), jdbc.getPassword());
	}

	public static void close(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			// closed quietly
		}
	}
}
