/*
 * getType maps the type enum of a parsed statement, from any of the dialect parsers, to the
 * SqlType used to run it. hasCommit asks the server whether the connection holds uncommitted
 * changes.
 */
package com.hh.frame.sqlwin.util;

import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.db_stmt.em.DbStmtEnum;
import com.hh.frame.parser.mysql.em.MysqlStmtEnum;
import com.hh.frame.parser.ora.em.OraStmtEnum;
import com.hh.frame.parser.sqlserver.em.SqlServerStmtType;
import com.hh.frame.sqlwin.SqlType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlWinUtil {

	/**
	 * How a statement is run, from its parsed type.
	 */
	public static SqlType getType(AbsStmt stmt, String sql) throws Exception {
		// The checks compare enum constants by identity, and any type not listed below falls
		// through to UPDATE.
		Enum<?> t = stmt.getType();
		// MySQL SHOW and DESC return rows, so they are run as queries too.
		if (t == DbStmtEnum.select || t == MysqlStmtEnum.SHOW || t == MysqlStmtEnum.DESC) {
			return SqlType.QUERY;
		} else if (t == DbStmtEnum.explain) {
			return SqlType.EXPLAIN;
		} else if (t == MysqlStmtEnum.DELIMITER) {
			return SqlType.MYSQL_DELIMITER;
		} else if (t == DbStmtEnum.call || t == DbStmtEnum.block || t == OraStmtEnum.CALL_PROC
				|| t == OraStmtEnum.CALL_EXP || t == OraStmtEnum.block) {
			return SqlType.PROC;
		} else if (t == MysqlStmtEnum.CALL || t == SqlServerStmtType.EXEC) {
			return SqlType.MULTI_RS;
		}
		return SqlType.UPDATE;
	}

	/**
	 * True when the connection holds no uncommitted change. MariaDB and MySQL refresh
	 * information_schema.innodb_trx at most every 0.1 s, so a change made just before may not show.
	 */
	public static boolean hasCommit(Connection conn, VersionBean version) throws SQLException {
		// The dialect is picked by a substring of the lower-cased database name.
		String db = version.getDbName().toLowerCase();
		String sql;
		if (db.contains("postgres")) {
			// PostgreSQL gives null while no transaction id has been assigned, that is, before the
			// first write.
			sql = "select txid_current_if_assigned() is null";
		} else if (db.contains("mysql") || db.contains("mariadb")) {
			sql = "select count(*) = 0 from information_schema.innodb_trx"
					+ " where trx_mysql_thread_id = connection_id() and trx_rows_modified > 0";
		} else {
			// For other databases the auto-commit flag alone is the answer, and no query is sent.
			return conn.getAutoCommit();
		}
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			// Both queries return one row with a single boolean column.
			return rs.getBoolean(1);
		}
	}
}
