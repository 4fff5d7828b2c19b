/*
 * Parses single SELECT statements with DbStmtParser and checks ComSelCheckUtil.getMaskTab against
 * a limit. The limit grants SELECT on schema s, masks two columns of person, and forbids the
 * function md5 and the view SECRET. An allowed select returns its masked tables. A refused one
 * throws, and its message is matched by substring.
 */
package com.hh.frame.sqlwin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.parser.db_stmt.stmt.DbSelStmt;
import com.hh.frame.parser.db_stmt.stmt.gen.DbStmtParser;
import com.hh.frame.sqlwin.LimitBean;
import com.hh.frame.sqlwin.LimitOperEnum;
import com.hh.frame.sqlwin.SchemaLimitBean;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ComSelCheckUtilTest {

	private static DbSelStmt sel(String sql) throws Exception {
		return new DbStmtParser(sql).SelectStatement();
	}

	private static LimitBean limit() {
		LimitBean limit = new LimitBean(new SchemaLimitBean("s", EnumSet.of(LimitOperEnum.SELECT)));
		limit.putTabMaskMap("s", "person", Map.of("NAME", new Object[0], "NAME_1", new Object[0]));
		limit.addForbiddenFun("md5");
		limit.addForbiddenView("SECRET");
		return limit;
	}

	private static void assertRefused(String sql, LimitBean limit, String message) {
		Exception e = assertThrows(Exception.class, () -> ComSelCheckUtil.getMaskTab(sel(sql), limit));
		assertTrue(e.getMessage().contains(message), e.getMessage());
	}

	@Test
	void getMaskTabReturnsMaskedTablesOfAllowedSelect() throws Exception {
		assertEquals(Set.of("S.PERSON"), ComSelCheckUtil.getMaskTab(sel("select name, id from s.person where id = 1"), limit()));
		// The unqualified person resolves to the default schema s, and select * still reports the
		// masked table.
		assertEquals(Set.of("S.PERSON"), ComSelCheckUtil.getMaskTab(sel("select * from person"), limit()));
		// A join that selects no masked column gives null rather than an empty set.
		assertNull(ComSelCheckUtil.getMaskTab(sel("select id from s.person p join s.other o on p.id = o.id"), limit()));
	}

	@Test
	void getMaskTabRefusesEachCase() {
		assertRefused("select md5(id) from s.other", limit(), "包含禁用函数名称md5");
		assertRefused("select id from s.secret", limit(), "禁止访问被限制视图");
		assertRefused("select id from s.\"SECRET\"", limit(), "禁止访问被限制视图");
		// The forbidden view is refused on either side of a join.
		assertRefused("select b.id from s.secret a join s.b b on b.id = b.x", limit(), "禁止访问被限制视图");
		assertRefused("select a.id from s.b a join s.secret b on a.id = a.x", limit(), "禁止访问被限制视图");
		// Schema x is not in the limit.
		assertRefused("select id from x.other", limit(), "禁止访问未指定脱敏策略的模式:X");
		LimitBean noDefault = new LimitBean();
		// No default schema is set, so an unqualified table is refused.
		noDefault.addRightSchema(new SchemaLimitBean("s"));
		assertRefused("select id from other", noDefault, "访问不能忽略模式名");
		assertRefused("select id from s.person where name = 'x'", limit(), "表达式涉及敏感字段:NAME");
		// A masked column inside an aggregate in HAVING is refused as an expression.
		assertRefused("select id from s.person group by id having max(name) = 'x'", limit(), "表达式涉及敏感字段:NAME");
		assertRefused("select \"NAME_1\" from s.person where \"NAME_1\" = 'x'", limit(), "表达式涉及敏感字段:NAME_1");
		assertRefused("select name n from s.person", limit(), "不允许别名");
		assertRefused("select upper(name) from s.person", limit(), "不允许转义");
		assertRefused("select name from s.person union select name from s.person", limit(), "union中包含敏感字段");
		assertRefused("select p.name from s.person p join s.other o on p.id = o.id", limit(), "不支持join查询");
		assertRefused("select o.name from s.other p join s.person o on p.id = o.id", limit(), "不支持join查询");
		// The join condition uses the masked column, which is refused even though the column is
		// not selected.
		assertRefused("select p.id from s.person p join s.a a on p.id = a.id join s.b b on p.name = b.x", limit(), "不支持join查询");
		assertRefused("select x.name from (select name from s.person) x", limit(), "不支持递归查询");
	}

	@Test
	void dataRefUtilFindsSubqueryBehindJoin() throws Exception {
		// Runs on the FROM part: a subquery on the right side of a join is found, while plain
		// tables and a comma list give false.
		assertTrue(DataRefUtil.isContainSubQuery(sel("select 1 from s.a join (select id from s.b) x on a.id = x.id").getDs()));
		assertFalse(DataRefUtil.isContainSubQuery(sel("select 1 from s.a join s.b on a.id = b.id, s.c").getDs()));
	}
}
