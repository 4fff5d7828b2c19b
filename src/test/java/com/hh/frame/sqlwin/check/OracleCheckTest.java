/*
 * Checks limits on Oracle statements with no database. ParserUtil.getStmts splits the text, and
 * StmtTravelTool fills a TravelResBean for each statement. deepCheckStmt then checks that
 * statement against the LimitBean and throws on a refusal.
 */
package com.hh.frame.sqlwin.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.ParserUtil;
import com.hh.frame.sqlwin.LimitBean;
import com.hh.frame.sqlwin.LimitOperEnum;
import com.hh.frame.sqlwin.SchemaLimitBean;
import com.hh.frame.sqlwin.util.LimitWinUtil;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Oracle statements from ParserUtil.getStmts through StmtTravelTool, deepCheckStmt and getMaskTab, with no
 * database.
 */
class OracleCheckTest {

	/**
	 * The travel must run first, because deepCheckStmt reads its result.
	 */
	private static void check(LimitBean limit, AbsStmt stmt) throws Exception {
		TravelResBean travel = new TravelResBean();
		new StmtTravelTool(travel).travel(stmt);
		StmtLimitCheckUtil.deepCheckStmt(limit, travel, stmt);
	}

	@Test
	void oracleStatementsAreCheckedAgainstTheirSchema() throws Exception {
		// Schema s allows only SELECT, and schema u has no limit.
		LimitBean limit = new LimitBean(new SchemaLimitBean("s", EnumSet.of(LimitOperEnum.SELECT)),
				new SchemaLimitBean("u", EnumSet.of(LimitOperEnum.NO_LIMIT)));
		limit.addForbiddenView("T2");
		// The text yields eight statements; the PL/SQL block closed by "/" counts as one.
		List<AbsStmt> stmts = ParserUtil.getStmts(DBTypeEnum.oracle,
				"merge into s.t a using u.x b on (a.id = b.id) when matched then update set a.v = b.v"
						+ " when not matched then insert (id, v) values (b.id, b.v);\n"
						+ "insert all into u.t1 values (id, 'into (x)') into u.t2 values (id) select id from u.src;\n"
						+ "insert all into s.t1 into s.t3 (id) select id from u.src;\ninsert into s.t select id from u.src;\n"
						+ "call s.proc(1);\nexec s.proc2(2);\nwith w as (select id from s.t) select id from w;\n"
						+ "begin\n  s.proc(1);\nend;\n/\n");
		assertEquals(8, stmts.size());
		// The second statement writes only to u, yet it is refused because it names T2. The
		// insert-all into s tables, the plain insert, call and exec are each refused by schema s.
		String[] refused = { "模式[S]禁止[merge]操作", "表/视图/同义词[T2]禁用访问", "模式[S]禁止[INSERT]操作", "模式[S]禁止[insert]操作",
				"模式[S]禁止[CALL]操作", "模式[S]禁止[CALL]操作" };
		for (int i = 0; i < refused.length; i++) {
			AbsStmt stmt = stmts.get(i);
			Exception e = assertThrows(Exception.class, () -> check(limit, stmt));
			assertTrue(e.getMessage().contains(refused[i]), e.getMessage());
		}
		// The test expects no refusal for the CTE select on s or for the block.
		check(limit, stmts.get(6));
		check(limit, stmts.get(7));
		assertEquals("8:1-11:1", stmts.get(7).getPos().toString());
	}

	@Test
	void quotedNamesMergeSourceAndAverageOfMaskedColumn() throws Exception {
		LimitBean limit = new LimitBean(new SchemaLimitBean("u", EnumSet.of(LimitOperEnum.NO_LIMIT)));
		limit.addForbiddenView("T_2");
		// Masks NAME in u.person with an empty rule.
		limit.putTabMaskMap("u", "person", Map.of("NAME", new Object[0]));
		// The forbidden name is caught when quoted, as a merge source table, and inside a merge
		// source subquery.
		List<AbsStmt> stmts = ParserUtil.getStmts(DBTypeEnum.oracle, "select id from u.\"T_2\";\n"
				+ "merge into u.t a using u.t_2 b on (a.id = b.id) when matched then update set a.v = b.v;\n"
				+ "merge into u.t a using (select id, v from u.t_2) b on (a.id = b.id) when matched then update set a.v = b.v;\n"
				+ "select count(name), avg(name) from u.person;\n");
		for (int i = 0; i < 3; i++) {
			AbsStmt stmt = stmts.get(i);
			Exception e = assertThrows(Exception.class, () -> check(limit, stmt));
			assertTrue(e.getMessage().contains("表/视图/同义词[T_2]禁用访问"), e.getMessage());
		}
		TravelResBean travel = new TravelResBean();
		new StmtTravelTool(travel).travel(stmts.get(3));
		// count and avg of the masked column are not refused, and the masked table comes back as
		// upper-case SCHEMA.TABLE.
		assertEquals(Set.of("U.PERSON"), LimitWinUtil.getMaskTab(stmts.get(3), limit, travel));
	}
}
