/*
 * Tests LimitSqlWin against live MariaDB and PostgreSQL. The win helper creates and fills the two
 * tables before any limit is set, then applies the LimitBean. Each script puts one statement per
 * line and is checked statement by statement, by error text or "ok". refreshLimit swaps the rules
 * on the same open window, so one window is tested under several limits.
 */
package com.hh.frame.sqlwin;

import static com.hh.frame.sqlwin.Dbs.jdbc;
import static com.hh.frame.sqlwin.Dbs.rows;
import static com.hh.frame.sqlwin.Dbs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.sqlwin.rs.WinRsBean;

import java.io.File;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class LimitSqlWinTest {
	@TempDir
	File dir;

	private static String schema(String db) {
		// Each schema matches the default database in the Dbs URLs: public on PostgreSQL, the test
		// database on MariaDB.
		return db.equals("pg") ? "public" : "test";
	}

	private static LimitBean selectOnly(String db) {
		// Grants only SELECT on that one schema.
		return new LimitBean(new SchemaLimitBean(schema(db), EnumSet.of(LimitOperEnum.SELECT)));
	}

	private LimitSqlWin win(String db, LimitBean limit) throws Exception {
		LimitSqlWin win = new LimitSqlWin(null, jdbc(db), "l", dir);
		// This setup runs before refreshLimit, so its DDL and inserts are not checked. The data is
		// two rows named Alice and one named Bob with a null phone.
		run(win, "drop table if exists sw_person; drop table if exists sw_secret;"
				+ "create table sw_person (id int, name varchar(20), phone varchar(20));"
				+ "insert into sw_person values (1, 'Alice', '13800001111'), (2, 'Alice', '13900002222'), (3, 'Bob', null);"
				+ "create table sw_secret (id int)");
		// The limit may be null, as in the last test.
		win.refreshLimit(limit);
		return win;
	}

	/**
	 * Each statement's error, or "ok".
	 */
	private static void assertOutcome(List<WinRsBean> rs, String... expected) {
		// There must be exactly one result per statement.
		assertEquals(expected.length, rs.size());
		for (int i = 0; i < expected.length; i++) {
			Exception e = rs.get(i).getErr();
			// No error counts as "ok". The match is a substring match, so each expected text may
			// be only part of the message.
			String got = e == null ? "ok" : e.getMessage();
			assertTrue(got.contains(expected[i]), i + ": " + got);
			// Bean i must begin on line i+1, which holds only because each script puts one
			// statement per line.
			assertEquals(i + 1, rs.get(i).getPos().getBeginLine());
		}
	}

	@Test
	void timeWindowRefusesEveryStatement() throws Exception {
		LimitBean limit = selectOnly("mariadb");
		// The window opens one hour from now, so even select 1 is refused.
		limit.setStart(new Date(System.currentTimeMillis() + 3600000));
		LimitSqlWin win = win("mariadb", limit);
		assertOutcome(run(win, "select 1;\nselect id from sw_person"), "之后才能运行", "之后才能运行");
		limit = selectOnly("mariadb");
		// The window closed one hour ago.
		limit.setEnd(new Date(System.currentTimeMillis() - 3600000));
		win.refreshLimit(limit);
		assertOutcome(run(win, "select 1;\nselect id from sw_person"), "之前才能运行", "之前才能运行");
		win.close();
	}

	@ParameterizedTest
	@ValueSource(strings = { "mariadb", "pg" })
	void schemaGrantedOnlySelect(String db) throws Exception {
		LimitSqlWin win = win(db, selectOnly(db));
		// The first nine statements all write or change structure, including a delete inside a
		// WITH and an insert fed by a select.
		List<WinRsBean> rs = run(win, "delete from sw_person where id = 3;\ncreate table sw_new (i int);\n"
				+ "insert into sw_person values (4, 'x', null);\nupdate sw_person set name = 'y' where id = 1;\n"
				+ "truncate table sw_secret;\ndrop table sw_secret;\nalter table sw_secret add j int;\n"
				+ "insert into sw_person select id, 'x', null from sw_secret;\n"
				+ "with s as (select 1 as id) delete from sw_person where id in (select id from s);\n"
				+ "select count(*) from sw_person");
		// The WITH-delete is refused as a delete, and the insert-select as an insert.
		assertOutcome(rs, "禁止[delete]操作", "禁止[CREATE]操作", "禁止[insert]操作", "禁止[update]操作", "禁止[truncate]操作",
				"禁止[drop]操作", "禁止[ALTER]操作", "禁止[insert]操作", "禁止[delete]操作", "ok");
		// A count of 3 shows that none of the refused statements changed the table.
		assertEquals(List.of(List.of("3")), rows(rs.get(9)));
		// With NO_LIMIT the same delete runs, and the count drops to 2.
		win.refreshLimit(new LimitBean(new SchemaLimitBean(schema(db), EnumSet.of(LimitOperEnum.NO_LIMIT))));
		rs = run(win, "delete from sw_person where id = 3;\nselect count(*) from sw_person");
		assertOutcome(rs, "ok", "ok");
		assertEquals(List.of(List.of("2")), rows(rs.get(1)));
		win.close();
	}

	@ParameterizedTest
	@ValueSource(strings = { "mariadb", "pg" })
	void refusesForbiddenAndUngrantedObjects(String db) throws Exception {
		LimitBean limit = selectOnly(db);
		// The names are given in upper case while the SQL uses lower case, and the refusals still
		// match.
		limit.addForbiddenFun("UPPER");
		limit.addForbiddenView("SW_SECRET");
		LimitSqlWin win = win(db, limit);
		// A table in a schema that the limit does not cover.
		String other = db.equals("pg") ? "pg_catalog.pg_class" : "mysql.user";
		// The forbidden function and view are also reached through a CTE, an IN subquery, CASE,
		// CAST, EXISTS and a scalar subquery, and each of these is refused.
		List<WinRsBean> rs = run(win, "select upper(name) from sw_person;\nselect id from sw_secret;\n"
				+ "select 1 from " + other + ";\nwith w as (select id from sw_secret) select id from w;\n"
				+ "select id from sw_person where id in (select id from sw_secret) and id > 0;\n"
				+ "select case when id > 1 then upper(name) end from sw_person;\nselect cast(upper(name) as char(10)) from sw_person;\n"
				+ "select id from sw_person where exists (select 1 from sw_secret);\nselect (select id from sw_secret) from sw_person;\n"
				+ "select id from sw_person where id = 1");
		assertOutcome(rs, "函数/存储过程[UPPER]禁用访问", "表/视图/同义词[SW_SECRET]禁用访问", "禁止访问未授权模式", "[SW_SECRET]禁用访问",
				"[SW_SECRET]禁用访问", "[UPPER]禁用访问", "[UPPER]禁用访问", "[SW_SECRET]禁用访问", "[SW_SECRET]禁用访问", "ok");
		assertEquals(List.of(List.of("1")), rows(rs.get(9)));
		// No default schema is set and one schema is granted, so an unqualified table name is
		// refused while the qualified one runs.
		limit = new LimitBean();
		limit.addRightSchema(new SchemaLimitBean(schema(db), EnumSet.of(LimitOperEnum.SELECT)));
		win.refreshLimit(limit);
		rs = run(win, "select id from sw_person;\nselect id from " + schema(db) + ".sw_person where id = 2");
		assertOutcome(rs, "访问不能忽略模式名", "ok");
		assertEquals(List.of(List.of("2")), rows(rs.get(1)));
		win.close();
	}

	@ParameterizedTest
	@ValueSource(strings = { "mariadb", "pg" })
	void masksColumnsAndRefusesMaskedUse(String db) throws Exception {
		LimitBean limit = selectOnly(db);
		Map<String, Object[]> mask = new HashMap<>();
		// Adds a mask rule for the NAME column of sw_person.
		mask.put("NAME", new Object[] { 1, 1 });
		limit.putTabMaskMap(schema(db), "sw_person", mask);
		LimitSqlWin win = win(db, limit);
		// Fifteen statements try to read, filter, alias, transform, union, join and nest the
		// masked column.
		List<WinRsBean> rs = run(win, "select * from sw_person order by id;\nselect name, phone from sw_person order by id;\n"
				+ "select id from sw_person where name = 'Bob';\nselect name n from sw_person;\n"
				+ "select upper(name) from sw_person;\nselect name from sw_person union select name from sw_person;\n"
				+ "select p.name from sw_person p join sw_secret s on p.id = s.id;\n"
				+ "select x.name from (select name from sw_person) x;\nselect id, phone from sw_person where id = 1;\n"
				+ "select case when id > 0 then name end from sw_person;\nselect cast(name as char(20)) from sw_person;\n"
				+ "select id from sw_person where name between 'A' and 'C';\nselect id from sw_person where name is null;\n"
				+ "with \"w\" as (select id, name from sw_person) select id from \"w\" where name = 'Bob';\n"
				+ "select upper(p.name), sw_person.name from " + schema(db) + ".sw_person p, sw_person");
		assertOutcome(rs, "ok", "ok", "WHERE条件禁止涉及敏感字段", "不允许别名", "表达式禁止涉及敏感字段", "union中包含敏感字段",
				"不支持join查询", "不支持递归查询", "ok", "表达式禁止涉及敏感字段", "表达式禁止涉及敏感字段", "敏感字段", "敏感字段",
				"WHERE条件禁止涉及敏感字段", "表达式禁止涉及敏感字段");
		List<List<String>> all = rows(rs.get(0));
		String alice = all.get(0).get(1);
		// The masked value keeps the first and last letters and the length of five, yet differs
		// from Alice.
		assertTrue(alice.matches("A[a-z]{3}e") && !alice.equals("Alice"), alice);
		// Both Alice rows show the same masked value, and phone is not masked.
		assertEquals(List.of("2", alice, "13900002222"), all.get(1));
		// Bob keeps its first and last letters.
		assertTrue(all.get(2).get(1).matches("B[a-z]b"));
		assertEquals(List.of(alice, "13800001111"), rows(rs.get(1)).get(0));
		// This statement does not select name, so it comes back unmasked.
		assertEquals(List.of(List.of("1", "13800001111")), rows(rs.get(8)));
		win.close();
	}

	@ParameterizedTest
	@ValueSource(strings = { "mariadb", "pg" })
	void maxCost(String db) throws Exception {
		LimitBean limit = selectOnly(db);
		// Four copies of the three-row table are cross joined, giving 81 rows.
		limit.setMaxCost(100000);
		LimitSqlWin win = win(db, limit);
		List<WinRsBean> rs = run(win, "select a.id from sw_person a, sw_person b, sw_person c, sw_person d;\nselect 1");
		if (db.equals("pg")) {
			// PostgreSQL refuses the first statement with plan details that include Nested Loop.
			assertOutcome(rs, "查询计划详细信息", "ok");
			assertTrue(rs.get(0).getErr().getMessage().contains("Nested Loop"));
		} else {
			assertOutcome(rs, "ok", "ok");
			// On MariaDB both statements run, and the second one carries this output line as well
			// as its row.
			assertEquals(List.of("不支持cost拦截"), rs.get(1).getOutput());
		}
		assertEquals(List.of(List.of("1")), rows(rs.get(1)));
		win.close();
	}

	@Test
	void nullLimitRunsLikeSqlWinUntilRefreshed() throws Exception {
		// With a null limit the delete runs and reports 1 row.
		LimitSqlWin win = win("mariadb", null);
		List<WinRsBean> rs = run(win, "delete from sw_person where id = 3;\nselect count(*) from sw_person");
		assertOutcome(rs, "ok", "ok");
		assertEquals(1, rs.get(0).getUpdateNum());
		win.refreshLimit(selectOnly("mariadb"));
		assertOutcome(run(win, "delete from sw_person;\nselect count(*) from sw_person"), "禁止[delete]操作", "ok");
		// getRs still holds the results of the last run.
		assertEquals(List.of(List.of("2")), rows(win.getRs().getRsBeans().get(1)));
		win.close();
	}
}
