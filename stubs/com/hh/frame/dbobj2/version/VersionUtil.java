package com.hh.frame.dbobj2.version;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Stand-in for the maker's dbobj2 module: reads the version from the connection's metadata.
 */
public class VersionUtil {
	public static VersionBean getDbVersion(Connection conn) throws SQLException {
		DatabaseMetaData md = conn.getMetaData();
		return new VersionBean(md.getDatabaseProductName(), md.getDatabaseProductVersion());
	}
}
