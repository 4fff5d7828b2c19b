/*
 * Test helpers. jdbc reads connection settings from system properties, with local defaults. pos
 * gives a 1:1 start position. run runs a script and returns one bean per statement. rows returns a
 * query's rows, or fails the test with the statement's own error.
 */
package com.hh.frame.sqlwin;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.parser.PosBean;
import com.hh.frame.sqlwin.rs.WinRs;
import com.hh.frame.sqlwin.rs.WinRsBean;

import java.util.List;

/**
 * The test databases, from -D settings whose defaults point at this machine.
 */
class Dbs {
	static JdbcBean jdbc(String db) {
		if (db.equals("pg")) {
			return new JdbcBean(System.getProperty("pg.url", "jdbc:postgresql://127.0.0.1:5432/test"),
					System.getProperty("pg.user", "postgres"), System.getProperty("pg.password", ""));
		}
		// Any name other than "pg" gets the MariaDB settings.
		return new JdbcBean(System.getProperty("mariadb.url", "jdbc:mariadb://127.0.0.1:3306/test"),
				System.getProperty("mariadb.user", "root"), System.getProperty("mariadb.password", ""));
	}

	static PosBean pos() {
		PosBean p = new PosBean();
		p.setBeginLine(1);
		p.setBeginColumn(1);
		p.setEndLine(1);
		p.setEndColumn(1);
		return p;
	}

	static List<WinRsBean> run(SqlWin win, String sql) throws Exception {
		WinRs rs = win.runSql(sql, pos());
		return rs.getRsBeans();
	}

	static List<List<String>> rows(WinRsBean b) {
		if (b.getErr() != null) {
			// Rethrowing the stored error shows the database message instead of a
			// NullPointerException from the missing query result.
			throw new AssertionError(b.getErr());
		}
		return b.getQueryTool().getRows();
	}
}
