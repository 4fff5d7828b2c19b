/*
 * Collects what a statement walk found: function names, WITH-query results by alias, and for each
 * nesting level a map from object name to the column references made against it. The travelLevel
 * counter, moved by addLevel and subLevel, picks which level map addObj and addTabCol write to, so
 * callers must pair the two calls. Names are upper-cased and passed through
 * TravelUtil.checkRmQuote before they are stored. getObjSubObjMap flattens all levels into one
 * map.
 */
package com.hh.frame.sqlwin.check;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 *@Description sql全面解析结果对象
 */
public class TravelResBean {

	public static enum ColInExpEnum {
		WHERE, SEL_ITEM, OTHER
	}

	/**
	 * One column reference: where it appeared, whether it came from a variable expression, and
	 * whether it belongs to an aliased select item.
	 */
	public class ColInfo {
		private ColInExpEnum in;

		public ColInExpEnum getIn() {
			return in;
		}

		public void setIn(ColInExpEnum in) {
			this.in = in;
		}

		private String colName;
		private boolean isVarExp = false;
		private boolean isAlias = false;

		public String getColName() {
			return colName;
		}

		public void setColName(String colName) {
			this.colName = colName;
		}

		public boolean isVarExp() {
			return isVarExp;
		}

		public void setVarExp(boolean isVarExp) {
			this.isVarExp = isVarExp;
		}

		public boolean isAlias() {
			return isAlias;
		}

		public void setAlias(boolean isAlias) {
			this.isAlias = isAlias;
		}

		@Override
		public String toString() {
			return colName + "  " + in + "  " + isVarExp + "  " + isAlias;
		}

	}

	private Set<String> funSet = new HashSet<>();
	/**
	 * WITH name to the separate result of walking that WITH query, kept in declaration order.
	 */
	private LinkedHashMap<String, TravelResBean> withAsAliasSet = new LinkedHashMap<>();
	/**
	 * Level number to object map; an object's column list stays null until a column is added for
	 * it.
	 */
	private LinkedHashMap<Integer, LinkedHashMap<String, List<ColInfo>>> levelObjSubObjMap = new LinkedHashMap<>();
	private Integer travelLevel = 0;

	public void addLevel() {
		this.travelLevel++;
	}

	public void subLevel() {
		this.travelLevel--;
	}

	public LinkedHashMap<String, TravelResBean> getWithAsAliasSet() {
		return withAsAliasSet;
	}

	public void setWithAsAliasSet(LinkedHashMap<String, TravelResBean> withAsAliasSet) {
		this.withAsAliasSet = withAsAliasSet;
	}

	public void putWithAsAliasSet(String alias, TravelResBean travel) {
		// The alias is upper-cased before the quote check, so "emp" is stored as EMP.
		this.withAsAliasSet.put(TravelUtil.checkRmQuote(alias.toUpperCase()), travel);
	}

	/**
	 *@Description 新增函数
	 *@param funName
	 */
	public void addFun(String funName) {
		if (StringUtils.isNotBlank(funName)) {
			funName = funName.toUpperCase();
		}
		// A blank name is stored as null, because checkRmQuote returns null for blank input.
		this.funSet.add(TravelUtil.checkRmQuote(funName));
	}

	/**
	 *@Description 新增sql对象
	 *@param objName
	 */
	public void addObj(String objName) {
		if (StringUtils.isNotBlank(objName)) {
			objName = objName.toUpperCase();
		}
		// The level map is fetched or created, then put back, so the first write at a new level
		// creates its entry.
		LinkedHashMap<String, List<ColInfo>> objSubObjMap = levelObjSubObjMap.get(travelLevel);
		if (objSubObjMap == null)
			objSubObjMap = new LinkedHashMap<>();
		this.addObj(objSubObjMap, TravelUtil.checkRmQuote(objName));
		levelObjSubObjMap.put(travelLevel, objSubObjMap);
	}

	/**
	 *@Description 新增sql对象，指定区域
	 *@param objSubObjMap
	 *@param objName
	 */
	private void addObj(LinkedHashMap<String, List<ColInfo>> objSubObjMap, String objName) {
		if (StringUtils.isNotBlank(objName)) {
			objName = objName.toUpperCase();
		}
		// Existing keys are skipped, so adding an object again does not reset its collected column
		// list to null.
		if (!objSubObjMap.keySet().contains(TravelUtil.checkRmQuote(objName))) {
			objSubObjMap.put(objName, null);
		}
	}

	/**
	 *@Description 新增表列引用
	 *@param objSubObjMap 指定区域
	 *@param tabName 表
	 *@param colName 列
	 */

	private void addTabCol(LinkedHashMap<String, List<ColInfo>> objSubObjMap, String tabName, String colName,
			ColInExpEnum in, boolean isVarExp, boolean isAlias) {
		if (StringUtils.isNotBlank(tabName)) {
			tabName = tabName.toUpperCase();
		}
		// With no table given, the column is added to every object at the current level; e.g.
		// objects EMP and DEPT with column ID and no table give ID under both.
		if (StringUtils.isBlank(tabName)) {
			objSubObjMap.keySet().forEach(x -> this.addTabCol(x, colName, in, isVarExp, isAlias));
			return;
		}
		List<ColInfo> sub = new ArrayList<>();
		// A missing key or a null list starts a fresh list.
		if (objSubObjMap.containsKey(tabName) && objSubObjMap.get(tabName) != null) {
			sub = objSubObjMap.get(tabName);
		}
		boolean isContains = false;
		if (sub.size() > 0) {
			for (ColInfo c : sub) {
				// Entries count as duplicates only when name (ignoring case), place, variable flag
				// and alias flag all match, so ID in WHERE and ID in a select item are two
				// entries.
				if (c.getColName().equalsIgnoreCase(colName) && in == c.getIn() && isVarExp == c.isVarExp() && isAlias == c.isAlias()) {
					isContains = true;
					break;
				}
			}
		}
		if (!isContains) {
			ColInfo c = new ColInfo();
			c.setColName(colName);
			c.setIn(in);
			c.setVarExp(isVarExp);
			c.setAlias(isAlias);
			sub.add(c);
		}
		objSubObjMap.put(tabName, sub);
	}

	/**
	 *@Description 新增表列引用，自动化寻找对应区域
	 *@param tabName 表
	 *@param colName 列
	 *@param in
	 */
	public void addTabCol(String tabName, String colName, ColInExpEnum in, boolean isVarExp, boolean isAlias) {
		if (StringUtils.isNotBlank(tabName)) {
			tabName = tabName.toUpperCase();
		}
		LinkedHashMap<String, List<ColInfo>> objSubObjMap = levelObjSubObjMap.get(travelLevel);
		if (objSubObjMap == null)
			objSubObjMap = new LinkedHashMap<>();
		this.addTabCol(objSubObjMap, TravelUtil.checkRmQuote(tabName), TravelUtil.checkRmQuote(colName), in, isVarExp, isAlias);
		levelObjSubObjMap.put(travelLevel, objSubObjMap);
	}

	public Set<String> getFunSet() {
		return funSet;
	}

	/**
	 * Levels are merged in the order they were first used; a name present at several levels keeps
	 * the list from the last level merged.
	 */
	public LinkedHashMap<String, List<ColInfo>> getObjSubObjMap() {
		LinkedHashMap<String, List<ColInfo>> objSubObjMap = new LinkedHashMap<>();
		for (Map.Entry<Integer, LinkedHashMap<String, List<ColInfo>>> entry : levelObjSubObjMap.entrySet()) {
			objSubObjMap.putAll(entry.getValue());
		}
		return objSubObjMap;
	}

	/**
	 * Static counter shared by all instances, so aliases stay distinct across beans.
	 */
	private static long seq = 0;

	public static String genAlias() {
		// Returns HH_0, then HH_1, and so on.
		return "HH_" + seq++;
	}
}
