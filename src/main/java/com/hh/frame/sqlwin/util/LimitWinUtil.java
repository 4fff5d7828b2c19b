/*
 * Finds which tables and columns of a statement need masking, and re-parses statements for later
 * checks. Mask settings are nested maps keyed by schema, then table, then column, each leading to
 * an Object[] rule. getMaskTab passes select statements to SelCheckUtil to collect table names,
 * and getMaskRule flattens those "schema.table" names into one column-to-rule map. handlerStmt
 * re-parses non-Oracle statements with DbStmtParser and keeps the original position.
 */
package com.hh.frame.sqlwin.util;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.PosBean;
import com.hh.frame.parser.base.sel.AbsSelStmt;
import com.hh.frame.parser.db_stmt.em.DbStmtEnum;
import com.hh.frame.parser.db_stmt.stmt.gen.DbStmtParser;
import com.hh.frame.sqlwin.LimitBean;
import com.hh.frame.sqlwin.check.SelCheckUtil;
import com.hh.frame.sqlwin.check.TravelResBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class LimitWinUtil {
	/**
	 * Schema and table names are upper-cased before lookup, so the mask map keys must be upper
	 * case. A missing schema, a missing table, or a null or empty column list gives null rather
	 * than an empty list.
	 */
	public static List<TravelResBean.ColInfo> getMaskTabColList(String schema, String tabName, List<TravelResBean.ColInfo> colList, Map<String, Map<String, Map<String, Object[]>>> schemaTableColMaskSet) {
		Map<String, Map<String, Object[]>> tabMaskMap = schemaTableColMaskSet.get(schema.toUpperCase());
		if (tabMaskMap == null) {
			return null;
		}
		Map<String, Object[]> colMaskMap = tabMaskMap.get(tabName.toUpperCase());
		if (colMaskMap == null) {
			return null;
		}
		if (colList == null || colList.size() == 0) {
			return null;
		}
		List<TravelResBean.ColInfo> colRet = new ArrayList<>();
		// A "*" column is kept whatever the mask map holds. For example, columns ID, name and *
		// checked against mask keys {NAME} give name and *.
		for (TravelResBean.ColInfo c : colList) {
			if (c.getColName().equalsIgnoreCase("*") || colMaskMap.containsKey(c.getColName().toUpperCase())) {
				colRet.add(c);
			}
		}
		return colRet;
	}

	public static Set<String> getMaskTab(AbsStmt stmt, LimitBean limit, TravelResBean travel) throws Exception {
		// Only select statements are examined. Any other statement type gives null, so callers
		// must handle null.
		if (stmt instanceof AbsSelStmt) {
			return SelCheckUtil.getMaskTab((AbsSelStmt) stmt, limit, travel);
		} else {
			return null;
		}

	}

	public static Map<String, Object[]> getMaskRule(DBTypeEnum dbType, LimitBean limit, Set<String> schemTabNames) {
		Map<String, Object[]> maskRule = new HashMap<>();
		for (String schemTabName : schemTabNames) {
			// Each name is split at its first dot, so "hr.emp" gives schema hr and table emp. A
			// name without a dot gives an empty table name.
			String schemaName = StringUtils.substringBefore(schemTabName, ".");
			String tableName = StringUtils.substringAfter(schemTabName, ".");
			Map<String, Map<String, Object[]>> tabMaskRule = limit.getSchemaTableColMaskSet().get(schemaName.toUpperCase());
			if (tabMaskRule == null || tabMaskRule.size() == 0) {
				continue;
			}
			if (dbType != DBTypeEnum.mysql && dbType != DBTypeEnum.hive && dbType != DBTypeEnum.mariadb) {
				tableName = tableName.toUpperCase();
			}
			Set<String> tabSet = tabMaskRule.keySet();
			Iterator<String> tabIt = tabSet.iterator();
			while (tabIt.hasNext()) {
				String tabName = tabIt.next();
				// Matching ignores case, and every matching table key is merged in. A column found
				// in several matching tables keeps the rule that is merged last.
				if (tabName.equalsIgnoreCase(tableName)) {
					Map<String, Object[]> colMaskRule = tabMaskRule.get(tabName);
					if (colMaskRule == null || colMaskRule.size() == 0) {
						continue;
					}
					maskRule.putAll(colMaskRule);
				}
			}
		}
		// The result is empty, never null, when nothing matches.
		return maskRule;
	}

	public static AbsStmt handlerStmt(AbsStmt stmt, String sql, DBTypeEnum dbtype) throws Exception {
		// The position is read before re-parsing so it can be put back onto the new statement.
		PosBean oldPosBean = stmt.getPos();
		AbsStmt newStmt = stmt;
		// Non-Oracle statements are re-parsed with the generic parser, keeping the original position
		if (dbtype != DBTypeEnum.oracle) {
			// A parse failure is printed and swallowed. newStmt then stays the input statement,
			// and its position is not set again.
			try {
				DbStmtParser parser = new DbStmtParser(sql + ";");
				// A type matching none of these checks leaves newStmt as the input statement, so it
				// is returned unchanged.
				if (stmt.getType().name().equalsIgnoreCase(DbStmtEnum.select.name())) {
					newStmt = parser.SelectStatement();
				}
				if (stmt.getType().name().equalsIgnoreCase(DbStmtEnum.insert.name())) {
					newStmt = parser.InsertStatement();
				}
				if (stmt.getType().name().equalsIgnoreCase(DbStmtEnum.update.name())) {
					newStmt = parser.UpdateStatement();
				}
				if (stmt.getType().name().equalsIgnoreCase(DbStmtEnum.delete.name())) {
					newStmt = parser.DeleteStatement();
				}
				if (stmt.getType().name().equalsIgnoreCase(DbStmtEnum.truncate.name())) {
					newStmt = parser.TruncateStatement();
				}
				if (stmt.getType().name().equalsIgnoreCase(DbStmtEnum.drop.name())) {
					newStmt = parser.DropObjStatement();
				}
				if (stmt.getType().name().equalsIgnoreCase(DbStmtEnum.create_tab.name())) {
					newStmt = parser.CreateTabStatement();
				}
				if (stmt.getType().name().equalsIgnoreCase(DbStmtEnum.create_index.name())) {
					newStmt = parser.CreateIndex();
				}
				if (stmt.getType().name().equalsIgnoreCase(DbStmtEnum.alter_tab.name())) {
					newStmt = parser.alterTabStatement();
				}
				newStmt.setPos(oldPosBean);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return newStmt;
	}
}
