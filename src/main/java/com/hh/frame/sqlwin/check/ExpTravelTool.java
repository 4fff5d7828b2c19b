/*
 * Walks a parsed SQL expression tree and records the function names and table-qualified column
 * references it meets into a TravelResBean. The four-argument travel tests the expression against
 * each kind in turn, not as else-if, so an expression matching several kinds is handled by each
 * branch; it then recurses into the children, passing either the expression itself or null as
 * parent. Sub-selects inside IN or grouped function arguments go to a StmtTravelTool that shares
 * the same result and this tool. Column references go to addAbsExp, which resolves their qualifier
 * to a table name through tabAliasMap, filled by addTabAliasMap.
 */
package com.hh.frame.sqlwin.check;

import com.hh.frame.parser.base.cmmn.Argument;
import com.hh.frame.parser.base.exp.AbsAggregationExp;
import com.hh.frame.parser.base.exp.AbsCalExp;
import com.hh.frame.parser.base.exp.AbsCmpExp;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.exp.AbsExtractExp;
import com.hh.frame.parser.base.exp.AbsFunExp;
import com.hh.frame.parser.base.exp.AbsGroupListExp;
import com.hh.frame.parser.base.exp.AbsInExp;
import com.hh.frame.parser.base.exp.AbsLikeExp;
import com.hh.frame.parser.base.exp.AbsTrimExp;
import com.hh.frame.parser.base.exp.AbsUnaryExp;
import com.hh.frame.parser.base.exp.AbsVarExp;
import com.hh.frame.parser.db_stmt.exp.DbFunExp;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 表达式遍历
 * 
 */
public class ExpTravelTool {
	/**
	 * Result shared with every StmtTravelTool created during the walk, so nested selects add to
	 * the same bean.
	 */
	private TravelResBean travel;
	/**
	 * When false, function names are not recorded, but their arguments are still traversed.
	 */
	private boolean travelFun = true;
	/**
	 * When false, column references are not recorded, but the tree is still traversed.
	 */
	private boolean travelCol = true;
	/** 存的是str 表名别名 */
	private LinkedHashMap<String, String> tabAliasMap = new LinkedHashMap<String, String>();

	public ExpTravelTool() {
		this.travel = new TravelResBean();
	}

	public ExpTravelTool(TravelResBean travel) {
		this.travel = travel;
	}

	public ExpTravelTool(TravelResBean travel, boolean travelFun, boolean travelCol) {
		this.travel = travel;
		this.travelFun = travelFun;
		this.travelCol = travelCol;
	}

	/**
	 * travel返回结果
	 * 
	 * @return travel
	 */
	public TravelResBean getTravel() {
		return travel;
	}

	/**
	 * 添加表名与别名的对应，已有的表名不会被空别名覆盖
	 * 
	 * @param tabName 表名
	 * @param aliasName 别名
	 */
	public void addTabAliasMap(String tabName, String aliasName) {
		// After ("emp", "e"), a later ("emp", "") keeps "e", while a later ("emp", "x") replaces
		// it.
		if (tabAliasMap.containsKey(tabName) && StringUtils.isBlank(aliasName)) {
			return;
		}
		tabAliasMap.put(tabName, aliasName);
	}

	/**
	 * 对列表类型的表达式遍历
	 * 
	 * @param expList 表达式列表
	 * @param parent 父表达式
	 * @param colIn 表达式出现的位置
	 */
	public void travel(List<AbsExp> expList, AbsExp parent, TravelResBean.ColInExpEnum colIn) {
		if (expList == null) {
			return;
		}
		// Each element is traversed on its own; an exception is printed and the remaining elements
		// still run.
		expList.forEach(x -> {
			try {
				travel(x, parent, colIn, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * 对列表类型的表达式遍历
	 * 
	 * @param expList 表达式列表
	 * @param parent 父表达式
	 */
	public void travel(List<AbsExp> expList, AbsExp parent) {
		travel(expList, parent, TravelResBean.ColInExpEnum.OTHER);
	}

	/**
	 * 遍历
	 * @param exp 表达式
	 * @param parent 父
	 * @throws Exception 异常
	 */
	public void travel(AbsExp exp, AbsExp parent) throws Exception {
		travel(exp, parent, TravelResBean.ColInExpEnum.OTHER, false);
	}

	/**
	 * 遍历
	 * @param exp 表达式
	 * @param parent 父
	 * @param colIn  列类型 
	 * @param isAlias 是否别名
	 * @throws Exception 异常
	 */
	public void travel(AbsExp exp, AbsExp parent, TravelResBean.ColInExpEnum colIn, boolean isAlias) throws Exception {
		if (exp == null) {
			return;
		}

		if (exp instanceof AbsVarExp && travelCol) {
			addAbsExp((AbsVarExp) exp, parent, colIn, isAlias);
		}
		if (exp instanceof AbsCmpExp) {
			// Comparison operands are passed with a null parent, so columns compared directly
			// count as plain variables.
			AbsCmpExp cmpExp = (AbsCmpExp) exp;// 处理 =
			travel(cmpExp.getlExp(), null, colIn, isAlias);
			travel(cmpExp.getrExp(), null, colIn, isAlias);
		}
		if (exp instanceof AbsAggregationExp) {// 处理 聚合类函数 一把函数常用的 例如count，sum等
			AbsAggregationExp funExp = (AbsAggregationExp) exp;
			if (travelFun) {
				this.travel.addFun(funExp.getName());
			}
			if (funExp.getOver() != null) {// over
				// Partition expressions, window bounds and within-group ordering are traversed
				// with the aggregate as parent.
				travel(funExp.getOver().getPtExps(), exp, colIn);
				if (funExp.getOver().getWin() != null) {
					travel(funExp.getOver().getWin().getAndExp(), exp, colIn, isAlias);
					travel(funExp.getOver().getWin().getBwtExp(), exp, colIn, isAlias);
					travel(funExp.getOver().getWin().getPrcExp(), exp, colIn, isAlias);
				}
			}
			if (funExp.getWithinGroup() != null && funExp.getWithinGroup().getOrderBy() != null) {
				travel(funExp.getWithinGroup().getOrderBy().getExps(), exp, colIn);
			}
		}
		if (exp instanceof AbsFunExp) {// 处理 函数
			AbsFunExp funExp = (AbsFunExp) exp;
			if (travelFun) {
				this.travel.addFun(funExp.getName());
			}
			// Arguments get the function as parent, so addAbsExp marks a column as a plain
			// variable only when the function is COUNT, SUM or AVG.
			for (Argument argument : funExp.getArguments()) {
				travel(argument.getExp(), exp, colIn, isAlias);
			}
		}
		if (exp instanceof DbFunExp) {
			DbFunExp funExp = (DbFunExp) exp;
			if (travelFun) {
				this.travel.addFun(funExp.getName());
			}
			if (funExp.getGroupExp() != null) {// 分组参数
				travel(funExp.getGroupExp().getSubExps(), exp, colIn);
				if (funExp.getGroupExp().getSel() != null) {
					// The grouped sub-select is walked with the same result and this tool, so it
					// sees this tool's alias map.
					StmtTravelTool tool = new StmtTravelTool(this.travel, this);
					tool.travel(funExp.getGroupExp().getSel());
				}
			}
		}
		if (exp instanceof AbsGroupListExp) {
			AbsGroupListExp g = (AbsGroupListExp) exp;
			travel(g.getSubExps(), exp, colIn);
		}
		if (exp instanceof AbsUnaryExp) {// 处理 一元运算符 1 或 - 2
			AbsUnaryExp unaryExp = (AbsUnaryExp) exp;
			travel(unaryExp.getExp(), exp, colIn, isAlias);
		}
		if (exp instanceof AbsCalExp) {// 处理数学运算符
			AbsCalExp calExp = (AbsCalExp) exp;
			travel(calExp.getSubExps(), exp, colIn);
		}
		if (exp instanceof AbsLikeExp) {// 处理 like
			AbsLikeExp likeExp = (AbsLikeExp) exp;
			// LIKE operands and the escape expression are passed with a null parent, the same as
			// comparison operands.
			travel(likeExp.getExp(), null, colIn, isAlias);
			travel(likeExp.getlExp(), null, colIn, isAlias);
			travel(likeExp.getEscape(), null, colIn, isAlias);
		}
		if (exp instanceof AbsInExp) {// 处理 in
			AbsInExp inExp = (AbsInExp) exp;
			travel(inExp.getExp(), null, colIn, isAlias);
			travel(inExp.getGroupListExp(), null, colIn, isAlias);
			if (inExp.getSelStmt() != null) {
				StmtTravelTool tool = new StmtTravelTool(this.travel, this);
				tool.travel(inExp.getSelStmt());
			}
		}
		if (exp instanceof AbsTrimExp) {// 处理 trim
			AbsTrimExp trimExp = (AbsTrimExp) exp;
			travel(trimExp.getFromExp(), exp, colIn, isAlias);
			travel(trimExp.getTrimExp(), exp, colIn, isAlias);
		}
		if (exp instanceof AbsExtractExp) {// 处理 extract
			AbsExtractExp extractExp = (AbsExtractExp) exp;
			travel(extractExp.getExp(), exp, colIn, isAlias);
		}
	}

	/**
	 * 添加一个exp
	 * @param vExp 表达式 变量引用 例如 a.b
	 * @param parent 父exp
	 * @param colIn 类型
	 * @param isAlias 是否别名
	 * @throws Exception 异常
	 */
	private void addAbsExp(AbsVarExp vExp, AbsExp parent, TravelResBean.ColInExpEnum colIn, boolean isAlias) throws Exception {
		// Constants are ignored, so only real column references reach the result.
		if (TravelUtil.isContants(vExp.getValue())) { // 常量忽略
			return;
		}

		// 取表名
		String tabName = null;
		// indexOf > 0 requires a dot after the first character. "s.t.c" gives table "s.t" and
		// column "c". For "e.c", "e" is used as-is when it is a table key, otherwise the table
		// whose alias is "e", or null. "c" alone has a null table.
		if (vExp.getValue().indexOf('.') > 0) {
			// 多少个点
			if (vExp.getValue().indexOf('.') != vExp.getValue().lastIndexOf(".")) {
				tabName = vExp.getValue().substring(0, vExp.getValue().lastIndexOf("."));
			} else {
				String alias = StringUtils.substringBefore(vExp.getValue(), ".");
				if (tabAliasMap.containsKey(alias)) {
					tabName = alias;
				} else {// 表别名
					tabName = getTabName(tabAliasMap, alias);
				}
			}
		}

		// A column counts as a plain variable when it has no parent, or when its parent is COUNT,
		// SUM or AVG. Arguments of any other function do not.
		boolean isVarExp = parent == null;
		if (parent instanceof AbsFunExp && isSystemFun(((AbsFunExp) parent).getName())) {
			isVarExp = true;
		}
		if (vExp.getValue().indexOf('.') > 0) {
			if (vExp.getValue().indexOf('.') != vExp.getValue().lastIndexOf(".")) {
				travel.addTabCol(tabName, vExp.getValue().substring(vExp.getValue().lastIndexOf(".") + 1), colIn,
						isVarExp, isAlias);
			} else {
				travel.addTabCol(tabName, StringUtils.substringAfter(vExp.getValue(), "."), colIn, isVarExp, isAlias);
			}
		} else {
			travel.addTabCol(tabName, vExp.getValue(), colIn, isVarExp, isAlias);
		}
	}

	/**
	 * 系统函数包括 COUNT  SUM  AVG
	 * @param name 函数名
	 * @return 是否系统函数
	 */
	private boolean isSystemFun(String name) {
		String[] funs = { "COUNT", "SUM", "AVG" };
		// The comparison ignores case, so "count" and "Count" both match.
		return Arrays.asList(funs).contains(name.toUpperCase());
	}

	/**
	 * 根据别名取表名
	 * @param map 别名表
	 * @param alias 别名
	 * @return 表名，找不到时为null
	 */
	private String getTabName(Map<String, String> map, String alias) {
		// Walks the keys in insertion order and returns the first table whose alias equals the
		// given alias; a blank alias matches the first table that has a blank alias.
		Set<String> set = map.keySet();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String tableName = it.next();

			if (StringUtils.isBlank(alias)) {
				if (StringUtils.isBlank(map.get(tableName))) {
					return tableName;
				}
			} else {
				if (alias.equals(map.get(tableName))) {
					return tableName;
				}
			}
		}
		return null;
	}
}
