/*
 * Walks a parsed SQL statement tree and records in a TravelResBean every table, view, sequence or
 * procedure it touches, while each expression part goes to an ExpTravelTool that writes into the
 * same bean. The public travel method dispatches on the statement type and calls itself for
 * unions, subqueries, MERGE branches and INSERT ALL sources. Each subquery is wrapped in
 * addLevel/subLevel, so its objects land one nesting level deeper, under its alias or a generated
 * HH_n name. For a SELECT, the FROM part is walked before any column expression, so table aliases
 * reach the expression tool before the expressions that use them.
 */
package com.hh.frame.sqlwin.check;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.base.alter.AbsAlter;
import com.hh.frame.parser.base.alter.AbsAlterIndex;
import com.hh.frame.parser.base.alter.AbsAlterTab;
import com.hh.frame.parser.base.alter.AlterSeqence;
import com.hh.frame.parser.base.cmmn.Argument;
import com.hh.frame.parser.base.create.AbsCreate;
import com.hh.frame.parser.base.create.AbsCreateIndex;
import com.hh.frame.parser.base.create.AbsCreateSeq;
import com.hh.frame.parser.base.create.AbsCreateTab;
import com.hh.frame.parser.base.create.AbsCreateView;
import com.hh.frame.parser.base.sel.AbsSelStmt;
import com.hh.frame.parser.base.sel.DataRef;
import com.hh.frame.parser.base.sel.DataRefEnum;
import com.hh.frame.parser.base.sel.Join;
import com.hh.frame.parser.base.sel.SelItem;
import com.hh.frame.parser.base.stmt.AbsBeginStmt;
import com.hh.frame.parser.base.stmt.AbsComment;
import com.hh.frame.parser.base.stmt.AbsDelStmt;
import com.hh.frame.parser.base.stmt.AbsDrop;
import com.hh.frame.parser.base.stmt.AbsGrantStmt;
import com.hh.frame.parser.base.stmt.AbsInsertStmt;
import com.hh.frame.parser.base.stmt.AbsTruncate;
import com.hh.frame.parser.base.stmt.AbsUpdateStmt;
import com.hh.frame.parser.ora.stmt.InsertAllStmt;
import com.hh.frame.parser.ora.stmt.MergeStmt;
import com.hh.frame.parser.ora.stmt.OraCallExpStmt;
import com.hh.frame.parser.ora.stmt.OraCallProcStmt;
import com.hh.frame.parser.ora.stmt.OraSelStmt;
import com.hh.frame.parser.sqlserver.stmt.SqlServerExecStmt;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 *@Description 遍历解析出来的sql对象树，取到sql操作的对象、列、函数等信息
 */
public class StmtTravelTool {

	/**
	 * Shared result bean; the expression tool built in the constructor writes into this same
	 * instance.
	 */
	private TravelResBean travel;
	/**
	 * Expression walker that keeps its own table-alias map, filled by addTabAliasMap as tables are
	 * met.
	 */
	private ExpTravelTool expTool;

	/**
	 * @Description 构造方法
	 */
	public StmtTravelTool(TravelResBean travel) {
		// With a null expression tool, the two-argument constructor builds one bound to this
		// tool's bean.
		this(travel, null);
	}

	/**
	 * @Description 构造方法
	 */
	public StmtTravelTool(TravelResBean travel, ExpTravelTool expTool) {
		// Null arguments are replaced, so both fields are never null after construction.
		if (travel == null) {
			travel = new TravelResBean();
		}
		this.travel = travel;
		if (expTool == null) {
			expTool = new ExpTravelTool(this.travel);
		}
		this.expTool = expTool;
	}

	/**
	 *@Description  分析sql抽象语法树对象
	 *@param stmt
	 */
	public void travel(AbsStmt stmt) throws Exception {
		if (stmt instanceof AbsSelStmt) {
			// Each WITH query is walked by a fresh tool and bean, so its objects and aliases stay
			// out of the outer result and are stored only under the WITH name.
			if (stmt instanceof OraSelStmt && ((OraSelStmt) stmt).getWithAs() != null) {
				List<AbsSelStmt> selStmtList = ((OraSelStmt) stmt).getWithAs().getSels();
				List<String> aliasList = ((OraSelStmt) stmt).getWithAs().getNames();
				// Queries and names are paired by index, e.g. WITH A AS (...), B AS (...) gives
				// index 0 to A and index 1 to B.
				for (int i = 0; i < selStmtList.size(); i++) {
					OraSelStmt sel = (OraSelStmt) selStmtList.get(i);
					TravelResBean withAsTravel = new TravelResBean();
					StmtTravelTool withAsTool = new StmtTravelTool(withAsTravel);
					withAsTool.travel(sel);
					travel.putWithAsAliasSet(aliasList.get(i).toUpperCase(), withAsTravel);
				}
			}
			AbsSelStmt selStmt = (AbsSelStmt) stmt;
			// union内容
			List<AbsStmt> unions = selStmt.getUnions();
			// Union members go into the same bean at the current level; members that are not
			// SELECT statements are skipped.
			for (int i = 0; i < unions.size(); i++) {
				if (unions.get(i) instanceof AbsSelStmt) {
					travel(unions.get(i));
				}
			}

			// from内容
			List<DataRef> refs = selStmt.getDs();
			for (DataRef ref : refs) {
				// A plain table name loses any database-link suffix, so EMP@LINK is recorded as
				// EMP, and its alias is registered with the expression tool before its joins are
				// walked.
				if (ref.getType() == DataRefEnum.STR) {
					String tabName = TravelUtil.removeDbLinkFlag(ref.getRefObj().toString());
					travel.addObj(tabName);
					String tabAlias = ref.getAlias();
					expTool.addTabAliasMap(tabName, tabAlias);
					this.travelStrRef(ref);
				}
				if (ref.getType() == DataRefEnum.SEL) {
					// The level is raised before the alias is added, so the alias and everything
					// inside the subquery sit one level deeper than the outer tables.
					travel.addLevel();
					if (StringUtils.isNotBlank(ref.getAlias())) {
						travel.addObj(ref.getAlias());
					} else {
						travel.addObj(TravelResBean.genAlias());
					}
					this.travel((AbsSelStmt) ref.getRefObj());
					travel.subLevel();
				}
			}

			// where、having、group by、order by、connect by部分
			expTool.travel(selStmt.getwExp(), null, TravelResBean.ColInExpEnum.WHERE, false);
			expTool.travel(selStmt.gethExp(), null);
			if (selStmt.getGroupExps() != null) {
				expTool.travel(selStmt.getGroupExps(), null);
			}
			if (selStmt.getOrderBy() != null) {
				expTool.travel(selStmt.getOrderBy().getExps(), null);
			}
			if (stmt instanceof OraSelStmt && ((OraSelStmt) stmt).getConnBy() != null) {
				expTool.travel(((OraSelStmt) stmt).getConnBy().getcExp(), null);
				expTool.travel(((OraSelStmt) stmt).getConnBy().getsExp(), null);
			}

			// 字段部分
			for (SelItem item : selStmt.getItems()) {
				// Select-item columns are tagged SEL_ITEM, and the last flag is true only when the
				// item has a non-blank alias name.
				expTool.travel(item.getExp(), null, TravelResBean.ColInExpEnum.SEL_ITEM, StringUtils.isNotBlank(item.getaName()));
			}
		} else if (stmt instanceof AbsComment) {
			AbsComment c = (AbsComment) stmt;
			travel.addObj(c.getName());
		} else if (stmt instanceof AbsDelStmt) {
			AbsDelStmt d = (AbsDelStmt) stmt;
			DataRef dataRef = d.getDataRef();
			// The DELETE target string is added as written, with no database-link removal; a
			// subquery target is walked one level deeper.
			if (DataRefEnum.STR == dataRef.getType()) {
				travel.addObj(dataRef.getRefObj().toString());
			} else if (DataRefEnum.SEL == dataRef.getType()) {
				travel.addLevel();
				if (StringUtils.isNotBlank(dataRef.getAlias())) {
					travel.addObj(dataRef.getAlias());
				} else {
					travel.addObj(TravelResBean.genAlias());
				}
				this.travel((AbsSelStmt) dataRef.getRefObj());
				travel.subLevel();
			}
		} else if (stmt instanceof AbsDrop) {
			AbsDrop d = (AbsDrop) stmt;
			travel.addObj(d.getOjbName());
		} else if (stmt instanceof AbsInsertStmt) {
			AbsInsertStmt i = (AbsInsertStmt) stmt;
			// Only the VALUES expression is walked; when there is no VALUES part, only the target
			// table is recorded.
			travel.addObj(i.getTabName());
			if (i.getValues() != null) {
				expTool.travel(i.getValues().getValueExp(), null);
			}
		} else if (stmt instanceof AbsTruncate) {
			AbsTruncate t = (AbsTruncate) stmt;
			travel.addObj(t.getName());
		} else if (stmt instanceof AbsUpdateStmt) {
			AbsUpdateStmt u = (AbsUpdateStmt) stmt;
			DataRef dataRef = u.getDs();
			// UPDATE handles its target like DELETE, then walks the SET expressions and the WHERE
			// expression.
			if (DataRefEnum.STR == dataRef.getType()) {
				travel.addObj(dataRef.getRefObj().toString());
			} else if (DataRefEnum.SEL == dataRef.getType()) {
				travel.addLevel();
				if (StringUtils.isNotBlank(dataRef.getAlias())) {
					travel.addObj(dataRef.getAlias());
				} else {
					travel.addObj(TravelResBean.genAlias());
				}
				this.travel((AbsSelStmt) dataRef.getRefObj());
				travel.subLevel();
			}
			expTool.travel(u.getvExps(), null);
			expTool.travel(u.getwExp(), null);
		} else if (stmt instanceof AbsCreate) {
			// CREATE INDEX matches no recording branch, so no object name is added for it.
			if (stmt instanceof AbsCreateIndex) {
				// 创建索引不做处理
			} else if (stmt instanceof AbsCreateSeq) {
				AbsCreateSeq s = (AbsCreateSeq) stmt;
				travel.addObj(s.getName());
			} else if (stmt instanceof AbsCreateTab) {
				AbsCreateTab t = (AbsCreateTab) stmt;
				travel.addObj(t.getName());
			} else if (stmt instanceof AbsCreateView) {
				AbsCreateView v = (AbsCreateView) stmt;
				travel.addObj(v.getName());
			}
		} else if (stmt instanceof AbsAlter) {
			if (stmt instanceof AbsAlterIndex) {
				// 修改索引不做处理
			} else if (stmt instanceof AbsAlterTab) {
				AbsAlterTab t = (AbsAlterTab) stmt;
				travel.addObj(t.getTabName());
			} else if (stmt instanceof AlterSeqence) {
				AlterSeqence s = (AlterSeqence) stmt;
				travel.addObj(s.getName());
			}
		} else if (stmt instanceof MergeStmt) {
			MergeStmt m = (MergeStmt) stmt;
			// A MERGE without an INSERT or UPDATE part passes null here, which matches no branch
			// and records nothing.
			this.travel(m.getInsert());
			this.travelStrRef(m.getMergeRef());
			expTool.travel(m.getOnExp(), null);
			this.travel(m.getUpdate());
			// USING的表或子查询
			DataRef usingRef = m.getUsingRef();
			// The USING source is handled like a FROM entry: tables are recorded with their alias,
			// subqueries one level deeper, and then its joins are walked.
			if (DataRefEnum.STR == usingRef.getType()) {
				String tabName = TravelUtil.removeDbLinkFlag(usingRef.getRefObj().toString());
				travel.addObj(tabName);
				expTool.addTabAliasMap(tabName, usingRef.getAlias());
			} else if (DataRefEnum.SEL == usingRef.getType()) {
				travel.addLevel();
				if (StringUtils.isNotBlank(usingRef.getAlias())) {
					travel.addObj(usingRef.getAlias());
				} else {
					travel.addObj(TravelResBean.genAlias());
				}
				this.travel((AbsSelStmt) usingRef.getRefObj());
				travel.subLevel();
			}
			this.travelStrRef(usingRef);
		} else if (stmt instanceof OraCallProcStmt) {
			OraCallProcStmt p = (OraCallProcStmt) stmt;
			travel.addObj(p.getProcName());
			if (p.getArgList() != null) {
				// Each procedure argument expression is walked after the procedure name is
				// recorded.
				for (Argument a : p.getArgList()) {
					expTool.travel(a.getExp(), null);
				}
			}
		} else if (stmt instanceof OraCallExpStmt) {
			OraCallExpStmt e = (OraCallExpStmt) stmt;
			travel.addObj(e.getProcName());
			if (e.getArgList() != null) {
				for (Argument a : e.getArgList()) {
					expTool.travel(a.getExp(), null);
				}
			}
		} else if (stmt instanceof SqlServerExecStmt) {
			SqlServerExecStmt s = (SqlServerExecStmt) stmt;
			travel.addObj(s.getObjName());
		} else if (stmt instanceof InsertAllStmt) {
			InsertAllStmt ia = (InsertAllStmt) stmt;
			// The source query is walked first, then each INTO target with its value and WHEN
			// expressions.
			this.travel(ia.getSel());
			if (ia.getmIntoList() != null) {
				for (InsertAllStmt.MultiInto m : ia.getmIntoList()) {
					travel.addObj(m.getTabName());
					expTool.travel(m.getValueExp(), null);
					expTool.travel(m.getWhenExp(), null);
				}
			}
		} else if (stmt instanceof AbsBeginStmt) {
			// 语句块不做处理
		} else if (stmt instanceof AbsGrantStmt) {
			// 授权语句不做处理
		}

	}

	/**
	 * Walks the joins hanging off a data reference: each ON expression, then the joined table or
	 * subquery. A null reference or a null join list returns at once.
	 */
	private void travelStrRef(DataRef ref) throws Exception {
		if (ref == null || ref.getJoins() == null) {
			return;
		}
		for (Join join : ref.getJoins()) {
			expTool.travel(join.getOnExp(), null);
			DataRef joinRef = join.getRef();
			// A joined subquery is walked one level deeper, under its alias or a generated HH_n
			// name.
			if (joinRef.getType() == DataRefEnum.SEL) {
				travel.addLevel();
				if (StringUtils.isNotBlank(joinRef.getAlias())) {
					travel.addObj(joinRef.getAlias());
				} else {
					travel.addObj(TravelResBean.genAlias());
				}
				this.travel((AbsSelStmt) joinRef.getRefObj());
				travel.subLevel();
			}
			if (joinRef.getType() == DataRefEnum.STR) {
				// A joined table is recorded with its alias. When it has joins of its own, they
				// are walked recursively.
				String tabName = TravelUtil.removeDbLinkFlag(joinRef.getRefObj().toString());
				travel.addObj(tabName);
				String tabAlias = joinRef.getAlias();
				expTool.addTabAliasMap(tabName, tabAlias);
				// A joined table with joins of its own is walked by a recursive call, so nested
				// join chains are followed to any depth.
				if (joinRef.getJoins() == null || joinRef.getJoins().size() == 0) {
					expTool.travel(join.getOnExp(), null);
				} else {
					travelStrRef(joinRef);
				}
			}
		}
	}
}
