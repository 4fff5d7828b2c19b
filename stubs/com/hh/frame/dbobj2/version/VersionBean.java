package com.hh.frame.dbobj2.version;

/**
 * Stand-in for the maker's dbobj2 module: a database's product name and version.
 */
public class VersionBean {
	private String dbName;
	private String version;

	public VersionBean(String dbName, String version) {
		this.dbName = dbName;
		this.version = version;
	}

	public String getDbName() {
		return dbName;
	}

	public String getVersion() {
		return version;
	}
}
