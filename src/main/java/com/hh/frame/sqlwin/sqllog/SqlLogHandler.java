package com.hh.frame.sqlwin.sqllog;

/**
 * Receives the log of each statement a window runs; the library's caller hands it in.
 */
public interface SqlLogHandler {
	void addSql(SqlLog log);
}
