/*
 * Decides, for a parsed SELECT under masking rules, which source tables it reads, and rejects
 * query shapes that would expose masked columns. getMaskTab first recurses into each WITH AS
 * subquery, giving it that alias's own check result. It then matches every table, and the columns
 * the statement uses from it, against the limit's schema-table-column mask set through
 * LimitWinUtil. When any masked column is found, those columns are tested for expressions, WHERE
 * use and aliases, and UNION, subqueries, joins and non-table sources raise an exception.
 * Otherwise the FROM tables are returned, and null means masking found nothing to report.
 */
package com.hh.frame.sqlwin.check;

import com.hh.frame.parser.base.sel.AbsSelStmt;
import com.hh.frame.parser.base.sel.DataRef;
import com.hh.frame.parser.base.sel.DataRefEnum;
import com.hh.frame.parser.ora.stmt.OraSelStmt;
import com.hh.frame.sqlwin.LimitBean;
import com.hh.frame.sqlwin.util.LimitWinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 敏感字段查询检查
 * */
public class SelCheckUtil {
    /**
     * 自动返回涉及到的敏感表
     * @param selStmt 解析的select语句信息
     * @param limit 运行信息
     * @param travel 检查信息
     * @return 敏感表名
     * */
    public static Set<String> getMaskTab(AbsSelStmt selStmt, LimitBean limit, TravelResBean travel) throws Exception {

        // 限制条件无效时
        if (limit == null || !limit.isMaskLimit() || !limit.isOperateLimit() || travel == null) {
            // Both the mask switch and the operate switch must be on; otherwise the caller gets
            // null rather than an empty set.
            return null;
        }

        // WITH AS表的敏感表列表
        Map<String, Set<String>> withAsAliasMaskTabMap = new HashMap<>();

        // WITH AS表递归调用
        if (selStmt instanceof OraSelStmt && ((OraSelStmt) selStmt).getWithAs() != null) {
            List<AbsSelStmt> selStmtList = ((OraSelStmt) selStmt).getWithAs().getSels();
            List<String> aliasList = ((OraSelStmt) selStmt).getWithAs().getNames();

            // Subqueries and alias names are paired by index, and each subquery is checked
            // recursively against the check result stored under its alias, upper-cased and
            // unquoted as table names are.
            for (int i = 0; i < selStmtList.size(); i++) {
                AbsSelStmt sel = selStmtList.get(i);
                // An alias written cte1 is stored as CTE1, the same upper-case form used later
                // when FROM references are looked up in this map.
                String alias = TravelUtil.checkRmQuote(aliasList.get(i).toUpperCase());

                // 使用WITH AS别名对应的检查信息
                Set<String> mts = SelCheckUtil.getMaskTab(sel, limit, travel.getWithAsAliasSet().get(alias));

                // 无论是否包含敏感信息都记录信息 用于判断别名
                withAsAliasMaskTabMap.put(alias, mts);
            }
        }

        //通过表提取栏位信息    表名 栏位列表
        Map<String, List<TravelResBean.ColInfo>> tabFieldMap = travel.getObjSubObjMap();

        // 屏蔽的表栏位信息     返回的为敏感表列表 都取正常全名
        Map<String, List<TravelResBean.ColInfo>> maskTabColListMap = new HashMap<>();

        // Each key is a table or alias name from the statement and each value is the columns used
        // from it; a WITH AS alias key passes through both branches below, once as an alias and
        // once as an ordinary table.
        for (Map.Entry<String, List<TravelResBean.ColInfo>> entry : tabFieldMap.entrySet()) {

            String sqlTabFullName = TravelUtil.checkRmQuote(entry.getKey());

            // SQl里的模式与WITH AS表或者当前语句别名相同
            if (withAsAliasMaskTabMap.keySet().contains(sqlTabFullName)
                    && withAsAliasMaskTabMap.get(sqlTabFullName) != null) {
                // WITH AS表的敏感信息判别
                Set<String> withAsMaskTabSet = withAsAliasMaskTabMap.get(sqlTabFullName);

                // Each masked table behind the alias is tested with the columns the outer query
                // uses from the alias, not with the columns of the subquery.
                for (String maskTab : withAsMaskTabSet) {
                    // A masked table name without a dot falls back to the default schema.
                    String schema = limit.getDefaultSchema();

                    // 模式名与表名解析
                    if (maskTab.indexOf(".") > -1) {
                        schema = TravelUtil.checkRmQuote(StringUtils.substringBefore(maskTab, "."));
                        maskTab = TravelUtil.checkRmQuote(StringUtils.substringAfter(maskTab, "."));
                    }

                    // 判断敏感表
                    List<TravelResBean.ColInfo> colRet = LimitWinUtil.getMaskTabColList(schema, maskTab, entry.getValue(), limit.getSchemaTableColMaskSet());

                    if (colRet != null && colRet.size() != 0) {
                        // Keys are upper-case "SCHEMA.TABLE", so one table reached twice keeps a
                        // single entry that holds the columns of both.
                        maskTabColListMap.computeIfAbsent((schema + "." + maskTab).toUpperCase(), k -> new ArrayList<>()).addAll(colRet);
                    }
                }
            }

            // The key is also tested as an ordinary table, so an alias sharing a real table's name
            // is matched against the mask set as well.
            String schema = limit.getDefaultSchema();

            // 模式名与表名解析
            if (sqlTabFullName.indexOf(".") > -1) {
                // Only the first dot splits, so "HR.EMP" yields schema HR and table EMP, and a
                // name without a dot keeps the default schema.
                schema = TravelUtil.checkRmQuote(StringUtils.substringBefore(sqlTabFullName, "."));
                sqlTabFullName = TravelUtil.checkRmQuote(StringUtils.substringAfter(sqlTabFullName, "."));
            }

            // 非空时判断
            if (StringUtils.isNotBlank(schema)) {

                // 判断敏感表
                List<TravelResBean.ColInfo> colRet = LimitWinUtil.getMaskTabColList(schema, sqlTabFullName, entry.getValue(), limit.getSchemaTableColMaskSet());

                // Upper-casing the key makes hr.emp and HR.EMP share one entry.
                if (colRet != null && colRet.size() != 0) {
                    maskTabColListMap.computeIfAbsent((schema + "." + sqlTabFullName).toUpperCase(), k -> new ArrayList<>()).addAll(colRet);
                }
            }
        }

        // 无敏感表时返回空
        if (maskTabColListMap.size() == 0) {
            // None of the used columns is masked, so the statement is left unrestricted.
            return null;
        }

        // 敏感栏位规则
        StringBuffer maskColInfo = new StringBuffer();

        // Each masked table's columns are validated before its text is built; the first offending
        // column aborts the whole check with an exception.
        for (Map.Entry<String, List<TravelResBean.ColInfo>> entry : maskTabColListMap.entrySet()) {
            List<TravelResBean.ColInfo> cList = entry.getValue();

            for (TravelResBean.ColInfo c : cList) {

                // A star selection names no single column, so it is not judged here.
                if (c.getColName().equalsIgnoreCase("*")) {
                    continue;
                }

                // A column that is not a plain variable reference sits inside an expression, and
                // that is rejected.
                if (!c.isVarExp()) {

                    throw new Exception("表达式禁止涉及敏感字段:" + c.getColName());
                }

                if (c.getIn() == TravelResBean.ColInExpEnum.WHERE) {
                    throw new Exception("WHERE条件禁止涉及敏感字段:" + c.getColName());
                }


                if (c.getIn() == TravelResBean.ColInExpEnum.SEL_ITEM && c.isAlias()) {
                    throw new Exception("查询选项中敏感字段不允许别名:" + c.getColName());
                }
            }

            // Table entries are separated by newlines, and the set below lists a column used twice
            // only once.
            if (maskColInfo.length() != 0) {
                maskColInfo.append("\n");
            }

            Set<String> set = new HashSet<>();
            for (TravelResBean.ColInfo c : cList) {
                set.add(c.getColName());
            }

            maskColInfo.append("表:" + entry.getKey() + " 敏感字段: " + StringUtils.join(set));
        }

        // union类型禁止
        if (selStmt.getUnions().size() > 0) {
            // A union is refused only after masked columns are found; a union without them already
            // returned null above.
            throw new Exception("union中包含敏感字段:" + maskColInfo.toString());
        }

        // 表名信息
        Set<String> tabNames = new HashSet<>();

        // Every FROM source is examined; only plain table references pass, while a subquery, a
        // join or any other source kind stops the check.
        for (DataRef ref : selStmt.getDs()) {
            if (ref.getType() == DataRefEnum.SEL) {

                // 子查询禁止
                throw new Exception("敏感环境中不支持递归查询,其中敏感字段:" + maskColInfo.toString());
            }

            // 字符串引用点：table
            if (ref.getType() == DataRefEnum.STR) {

                // join禁止
                if (ref.getJoins() != null && ref.getJoins().size() > 0) {
                    throw new Exception("敏感环境中不支持join查询,其中敏感字段:" + maskColInfo.toString());
                }

                // 提取模式名
                String sqlSchemaName = TravelUtil.getSchemaName(ref.getRefObj() + "");

                // 表名
                String tableName = TravelUtil.checkRmQuote(TravelUtil.removeDbLinkFlag(ref.getRefObj() + ""));

                // WITh别名表时，取其敏感表
                if (withAsAliasMaskTabMap.keySet().contains(tableName.toUpperCase())) {
                    // A WITH AS alias contributes the masked tables found in its own subquery
                    // instead of its alias name; a null result adds nothing.
                    if (withAsAliasMaskTabMap.get(tableName.toUpperCase()) != null) {
                        tabNames.addAll(withAsAliasMaskTabMap.get(tableName.toUpperCase()));
                    }
                    continue;
                }

                // 普通表
                if (sqlSchemaName.equals("")) {
                    // Without an explicit schema the default is used, e.g. EMP becomes HR.EMP when
                    // HR is the default schema.
                    tabNames.add(TravelUtil.checkRmQuote(limit.getDefaultSchema().toUpperCase()) + "." + tableName);
                } else {
                    tabNames.add(TravelUtil.checkRmQuote(sqlSchemaName) + "." + TravelUtil.checkRmQuote(TravelUtil.toSimpleName(ref.getRefObj() + "")));
                }
            } else {
                throw new Exception("不支持查询中包含敏感字段:" + maskColInfo.toString());
            }
        }

        // The set holds every table referenced in FROM, not only the masked ones, each written as
        // schema.table.
        return tabNames;
    }

    public static void main(String[] args)throws Exception{
    }
}
