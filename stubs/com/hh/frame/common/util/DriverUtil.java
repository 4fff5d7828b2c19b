package com.hh.frame.common.util;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the maker's common module: tells the database kind from the JDBC URL.
 */
public class DriverUtil {
	private static final String[][] PREFIXES = { { "jdbc:mariadb:", "mariadb" }, { "jdbc:mysql:", "mysql" },
			{ "jdbc:postgresql:", "postgresql" }, { "jdbc:oracle:", "oracle" }, { "jdbc:sqlserver:", "sqlserver" },
			{ "jdbc:oceanbase:", "oceanbase" }, { "jdbc:hive2:", "hive" } };

	public static DBTypeEnum getDbType(JdbcBean jdbc) {
		for (String[] p : PREFIXES) {
			if (jdbc.getUrl().toLowerCase().startsWith(p[0])) {
				return DBTypeEnum.valueOf(p[1]);
			}
		}
		throw new IllegalArgumentException("unknown database url: " + jdbc.getUrl());
	}

	/**
	 * An OceanBase tenant runs either in Oracle or in MySQL mode; the server says which.
	 */
	public static DBTypeEnum getOceanBaseMode(Connection conn) throws SQLException {
		try (Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("show variables like 'ob_compatibility_mode'")) {
			return rs.next() && "ORACLE".equalsIgnoreCase(rs.getString(2)) ? DBTypeEnum.oracle : DBTypeEnum.mysql;
		}
	}
}
