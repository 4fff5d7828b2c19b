/*
 * Tests SqlWin against live databases. The cases cover how mixed scripts are split and how each
 * statement's position is reported, display preferences, the log handler, and a MariaDB procedure
 * with two result sets. They also cover PostgreSQL DO notices, runSqlNoParse, transactions with
 * hasCommit, cancel from another thread, and cleanup on close.
 */
package com.hh.frame.sqlwin;

import static com.hh.frame.sqlwin.Dbs.jdbc;
import static com.hh.frame.sqlwin.Dbs.rows;
import static com.hh.frame.sqlwin.Dbs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.parser.PosBean;
import com.hh.frame.parser.db_stmt.em.DbStmtEnum;
import com.hh.frame.sqlwin.rs.MultiRsBean;
import com.hh.frame.sqlwin.rs.WinRsBean;
import com.hh.frame.sqlwin.sqllog.SqlLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class SqlWinTest {
	@TempDir
	File dir;

	@ParameterizedTest
	@ValueSource(strings = { "mariadb", "pg" })
	void runsMixedScriptAndKeepsEachResult(String db) throws Exception {
		SqlWin win = new SqlWin(jdbc(db), "w", dir);
		win.setPrefer(new PreferSqlWinBean("{\"null_flag\":\"<null>\",\"win_height\":300,\"num_per_page\":2}"));
		List<SqlLog> logs = new ArrayList<>();
		win.setLogHandler(logs::add);
		// These statements give seven beans. The last line holds two statements, the comment line
		// is not counted on its own, and the semicolon inside 'a;b' does not split anything.
		List<WinRsBean> rs = run(win, "drop table if exists sw_mix;\ncreate table sw_mix (id int, name varchar(9));\n"
				+ "insert into sw_mix values (1, 'a;b'), (2, null), (3, 'c');\n"
				+ "-- comment\nselect id, name from sw_mix order by id;\nexplain select * from sw_mix;\n"
				+ "select nosuch from sw_mix; update sw_mix set name = 'x' where id > 1");
		assertEquals(7, rs.size());
		assertEquals(3, rs.get(2).getUpdateNum());
		assertEquals(List.of("id", "name"), rs.get(3).getQueryTool().getColNames());
		assertEquals(List.of(List.of("1", "a;b"), List.of("2", "<null>")), rows(rs.get(3)));
		// The explain yields only this output line and no query result.
		assertEquals(List.of("忽略查询计划或无用语句"), rs.get(4).getOutput());
		assertNotNull(rs.get(5).getErr());
		assertEquals("7:1-7:26", rs.get(5).getPos().toString());
		// The update matches ids 2 and 3.
		assertEquals(2, rs.get(6).getUpdateNum());
		assertNull(rs.get(6).getErr());
		assertEquals(7, logs.size());
		// The logged SQL has no trailing semicolon.
		assertEquals("select nosuch from sw_mix", logs.get(5).getSql());
		assertEquals(DbStmtEnum.update, logs.get(6).getStmtType());
		assertTrue(!logs.get(6).getEnd().before(logs.get(6).getBegin()));
		// Starting at 3:5, "select 1 as a;" has 14 characters and covers columns 5 to 18. The next
		// statement starts after the space, at column 20. Later lines count from column 1, and
		// leading spaces are skipped, hence 5:3.
		PosBean at = Dbs.pos();
		at.setBeginLine(3);
		at.setBeginColumn(5);
		List<String> atPos = new ArrayList<>();
		for (WinRsBean b : win.runSql("select 1 as a; select 2 as b;\nselect 3 as c;\n  select\n 4 as d;", at).getRsBeans()) {
			atPos.add(b.getPos().toString());
		}
		assertEquals(List.of("3:5-3:18", "3:20-3:33", "4:1-4:14", "5:3-6:8"), atPos);
		win.close();
	}

	@Test
	void mariadbDelimiterProcedureAndTwoResultSets() throws Exception {
		SqlWin win = new SqlWin(jdbc("mariadb"), "w", dir);
		// DELIMITER $$ keeps the procedure body, with its inner semicolons, as one statement. Each
		// DELIMITER line gets its own bean, making five.
		List<WinRsBean> rs = run(win, "drop procedure if exists sw_p;\nDELIMITER $$\n"
				+ "create procedure sw_p() begin select 1 as a; select 2 as b, 'x;' as c; end$$\n"
				+ "DELIMITER ;\ncall sw_p();");
		assertEquals(5, rs.size());
		assertNull(rs.get(2).getErr());
		// Both selects of the procedure come back in order, and the string 'x;' is not split.
		List<MultiRsBean.Result> results = rs.get(4).getMultiRs().getResults();
		assertEquals(List.of("a"), results.get(0).getColNames());
		assertEquals(List.of(List.of("1")), results.get(0).getRows());
		assertEquals(List.of("b", "c"), results.get(1).getColNames());
		assertEquals(List.of(List.of("2", "x;")), results.get(1).getRows());
		win.close();
	}

	@Test
	void postgresDoBlockNoticeAndWithInsert() throws Exception {
		SqlWin win = new SqlWin(jdbc("pg"), "w", dir);
		List<WinRsBean> rs = run(win, "do $$ begin raise notice 'hello %;', 42; end $$;\nselect 1;\n"
				+ "create temp table sw_with (id int);\nwith s as (select 7 as id) insert into sw_with (id) select id from s");
		// The % is filled with 42, and the notice arrives as an output line.
		assertEquals(List.of("hello 42;"), rs.get(0).getOutput());
		assertEquals(List.of(List.of("1")), rows(rs.get(1)));
		assertNull(rs.get(3).getErr());
		// The WITH ... INSERT is counted as one inserted row.
		assertEquals(1, rs.get(3).getUpdateNum());
		win.close();
	}

	@Test
	void runSqlNoParseSendsTextAsItIs() throws Exception {
		SqlWin win = new SqlWin(jdbc("pg"), "w", dir);
		// The true call returns the string with its semicolon intact as a query row. The false
		// call below sends two statements in one text.
		WinRsBean q = win.runSqlNoParse("select 'a;b' as v", Dbs.pos(), true).getRsBeans().get(0);
		assertEquals(List.of(List.of("a;b")), rows(q));
		WinRsBean u = win.runSqlNoParse("create temp table sw_np(i int); insert into sw_np values (1)", Dbs.pos(), false)
				.getRsBeans().get(0);
		assertNull(u.getErr());
		assertEquals(List.of(List.of("1")), rows(run(win, "select count(*) from sw_np").get(0)));
		win.close();
	}

	@ParameterizedTest
	@ValueSource(strings = { "mariadb", "pg" })
	void commitRollbackAndHasCommit(String db) throws Exception {
		SqlWin win = new SqlWin(jdbc(db), "w", dir);
		run(win, "drop table if exists sw_tx; create table sw_tx (id int)");
		// With auto-commit off, the insert stays uncommitted until rollback or commit.
		win.setAutoCommit(false);
		assertTrue(hasCommit(win));
		run(win, "insert into sw_tx values (1)");
		assertFalse(hasCommit(win));
		win.rollback();
		assertTrue(hasCommit(win));
		run(win, "insert into sw_tx values (2)");
		win.commit();
		assertTrue(hasCommit(win));
		win.close();
		SqlWin other = new SqlWin(jdbc(db), "o", dir);
		// A second window sees only id 2, because the insert of 1 was rolled back.
		assertEquals(List.of(List.of("2")), rows(run(other, "select id from sw_tx").get(0)));
		other.close();
	}

	/**
	 * MariaDB refreshes information_schema.innodb_trx at most every 0.1 s.
	 */
	private static boolean hasCommit(SqlWin win) throws Exception {
		// Waiting 150 ms covers the 0.1 s refresh. Both databases wait the same time.
		Thread.sleep(150);
		return win.hasCommit();
	}

	@ParameterizedTest
	@ValueSource(strings = { "mariadb", "pg" })
	void cancelStopsRunningQueryAndTheRest(String db) throws Exception {
		SqlWin win = new SqlWin(jdbc(db), "w", dir);
		String sleep = db.equals("pg") ? "select pg_sleep(30)" : "select sleep(30)";
		List<List<WinRsBean>> out = new ArrayList<>();
		// runSql blocks, so the script runs on its own thread while this thread cancels after 1.5
		// s.
		Thread t = new Thread(() -> {
			try {
				out.add(run(win, sleep + ";\nselect 1;"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		long begin = System.currentTimeMillis();
		t.start();
		Thread.sleep(1500);
		win.cancel();
		t.join(20000);
		// The run ends long before the 30 s sleep would.
		assertTrue(System.currentTimeMillis() - begin < 20000);
		// Only the sleeping statement is reported, so the later select 1 never ran. Only
		// PostgreSQL is checked for an error on it.
		assertEquals(1, out.get(0).size());
		if (db.equals("pg")) {
			assertNotNull(out.get(0).get(0).getErr());
		}
		// The window still runs statements after a cancel.
		assertEquals(List.of(List.of("1")), rows(run(win, "select 1").get(0)));
		win.close();
	}

	@Test
	void closeRemovesWorkFolder() throws Exception {
		SqlWin win = new SqlWin(jdbc("mariadb"), "w", dir);
		run(win, "select 1");
		// A run creates a folder named after the window, with a "0" subfolder. Close removes the
		// window's folder and closes its connection.
		assertTrue(new File(dir, "w/0").isDirectory());
		win.close();
		assertFalse(new File(dir, "w").exists());
		assertTrue(win.getConn().isClosed());
	}
}
