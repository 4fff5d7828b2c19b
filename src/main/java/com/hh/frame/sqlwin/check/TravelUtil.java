package com.hh.frame.sqlwin.check;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 *@Description sql解析工具
 */
public class TravelUtil {

	/**
	 *@Description 判断函数是否为系统函数
	 *@param name
	 *@return
	 */
	public static boolean isSystemFun(String name) {
		String[] funs = { "COUNT", "SUM", "AVG"};
		return Arrays.asList(funs).contains(name.toUpperCase());
	}

	/**
	 *@Description 获取模式
	 *@param sqlTabFullName
	 *@return
	 */
	public static String getSchemaName(String sqlTabFullName) {
		String sqlSchemaName = "";
		// A dot at position 0 gives no schema. SCOTT.EMP gives SCOTT, and A.B.C gives A.
		if (sqlTabFullName.indexOf(".") > 0) {
			sqlSchemaName = StringUtils.substringBefore(sqlTabFullName, ".");
		}
		return sqlSchemaName.toUpperCase();
	}

	/**
	 * @Description 转换sql中的表名，由于用户在书写sql的时候，并不一定用双引号做标记；去掉双引号后全为大写则直接返回，否则把输入整体转为大写
	 * @param name
	 * @return
	 */
	public static String checkRmQuote(String name) {
		if (StringUtils.isBlank(name)) {
			return null;
		}
		String unquoted = StringUtils.remove(name, '\"');
		// Digits and underscores are no lower-case letters, so "EMP" and "EMP_1" become EMP and
		// EMP_1, while "Emp" keeps its quotes and becomes "EMP".
		if (unquoted.equals(unquoted.toUpperCase())) {
			return unquoted;
		} else {
			return name.toUpperCase();
		}
	}
	
	/**
	 *@Description 转换为不带schema和dblink的对象名称
	 *@param name 输入全名
	 *@return
	 */
	public static String toSimpleName(String name) {
		name = name.toUpperCase();
		if(name.indexOf('.') > 0) {
			// DB.SCOTT.EMP@LINK becomes EMP@LINK here, and then EMP.
			name = name.substring(name.lastIndexOf(".") + 1);
		}
		return TravelUtil.removeDbLinkFlag(name);
	}
	
	/**
	 *@Description 去除dblink标志
	 *@param name
	 *@return
	 */
	public static String removeDbLinkFlag(String name) {
		// Everything from the first @ is dropped.
		if (name.indexOf("@") != -1) {
			name = name.substring(0, name.indexOf("@"));
		}
		return name.toUpperCase();
	}
	
	/**
	 *@Description 判断是否该参数是常量
	 *@param varValue
	 *@return
	 */
	public static boolean isContants(String varValue) {
		// Blank input counts as a constant.
		if(StringUtils.isBlank(varValue)) {
			return true;
		}
		if(varValue.trim().endsWith("'") && varValue.trim().startsWith("'")) {
			return true;
		}
		// This matches digits with at most one dot, including "." alone. A sign such as -1 does
		// not match.
		if(varValue.matches("[0-9]*[.]?[0-9]*")) {
			return true;
		}
		return false;
	}
}
