/*
 * Enforces a LimitBean's restrictions on one statement in two stages. baseCheckStmt only checks
 * the allowed time window and needs no parse results. deepCheckStmt uses the check result gathered
 * from the statement to reject forbidden functions, forbidden tables or views, unauthorised
 * schemas and missing schema names, applying the same object checks to every WITH AS result. It
 * then checks the operation type against each schema's allowed operations. Violations are reported
 * by throwing either WinRunException with the _hh_no_rights code or a plain Exception.
 */
package com.hh.frame.sqlwin.check;

import com.hh.frame.common.util.DateUtil;
import com.hh.frame.parser.AbsStmt;
import com.hh.frame.sqlwin.LimitBean;
import com.hh.frame.sqlwin.LimitOperEnum;
import com.hh.frame.sqlwin.WinRunException;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class StmtLimitCheckUtil {

    /**
     * A null limit means no window applies; either bound may be null, leaving that side open.
     */
    public static void baseCheckStmt(LimitBean limit) throws Exception {

        if (limit == null) {

            return;
        }

        if(limit.getStart()!=null&&limit.getStart().getTime() > System.currentTimeMillis()){

            throw new WinRunException("_hh_no_rights","操作在"+ DateUtil.dateToStr(limit.getStart(),false)+"之后才能运行");

        }
        if(limit.getEnd()!=null&&limit.getEnd().getTime() < System.currentTimeMillis()){

            throw new WinRunException("_hh_no_rights","操作在"+ DateUtil.dateToStr(limit.getEnd(),false)+"之前才能运行");

        }

    }

    /**
     * Forbidden objects are checked before operation rights, and the WITH AS results go through
     * the object checks only, not the operation check.
     */
    public static void deepCheckStmt(LimitBean limit,TravelResBean travel, AbsStmt stmt) throws Exception {

        // 操作类型判断
        String operType = LimitOperEnum.getLimitOperStr(stmt.getType());

        // Transaction control skips every check, including schema rights.
        if(operType.equalsIgnoreCase("COMMIT") || operType.equalsIgnoreCase("ROLLBACK")){
            return;
        }

        // 过程/函数/同义词/视图/表 是否被禁止访问
        StmtLimitCheckUtil.checkForbidden(limit,travel);

        //WITH AS表
        if(travel.getWithAsAliasSet().keySet().size()!=0){

            for(TravelResBean t:travel.getWithAsAliasSet().values()){

                StmtLimitCheckUtil.checkForbidden(limit,t);
            }
        }

        // 判断操作类型是否允许
        StmtLimitCheckUtil.checkSchemaOper(limit,travel,operType);
    }

    /**
     * 操作权限检测
     * @param limit 限制信息
     * @param operType 操作类型
     * @param travel 检测结果
     * */
    private static void checkSchemaOper(LimitBean limit, TravelResBean travel, String operType) throws Exception{

        Set<String> objSet =travel.getObjSubObjMap().keySet();

        if(objSet==null||objSet.size()==0){
            return;
        }

        Iterator<String> it=objSet.iterator();
        while (it.hasNext()){
            String name=it.next();

            String schema=limit.getDefaultSchema();
            // A dot at index 0 is not taken as a separator, so ".EMP" is checked against the
            // default schema.
            if(name.indexOf(".")> 0){
                schema= StringUtils.substringBefore(name,".");
            }

            Set<LimitOperEnum> set= limit.getSchemaOperLimitSet(schema);

            // No configured operations, or NO_LIMIT among them, leaves the schema unrestricted.
            if(set==null||set.size()==0|| set.contains(LimitOperEnum.NO_LIMIT)){
                continue;
            }

            boolean isContains=false;

            for(LimitOperEnum l:set){

                // The operation string is compared with enum constant names ignoring case, so only
                // a type spelled like a LimitOperEnum name can match.
                if(l.name().equalsIgnoreCase(operType)){
                    isContains=true;

                    break;
                }
            }

            if(!isContains){
                throw new WinRunException("_hh_no_rights","模式["+schema+"]禁止["+operType+"]操作");
            }
        }

    }

    /**
     * Functions are checked before tables and views, so a statement breaking both rules reports
     * the function first.
     */
    private static void checkForbidden(LimitBean limit, TravelResBean travel) throws Exception{

        // 禁用函数/存储过程检查
        Set<String> funSet=travel.getFunSet();

        if(funSet!=null&&funSet.size()!=0){

            Iterator<String> it=funSet.iterator();
            while (it.hasNext()){
                String name=it.next();

                String schema=limit.getDefaultSchema();
                String funName=name;
                if(name.indexOf(".")> 0){
                    schema= StringUtils.substringBefore(name,".");
                    funName=StringUtils.substringAfter(name,".");
                }

                // Forbidden names are compared in upper case while the schema is passed as
                // written, e.g. hr.get_sal looks up GET_SAL in the set for schema hr.
                if(limit.getSchemaForbidFunsSet(schema).contains(funName.toUpperCase())){

                   throw new Exception("函数/存储过程["+name+"]禁用访问");
                }
            }
        }

        Set<String> objSet =travel.getObjSubObjMap().keySet();

        if(objSet==null||objSet.size()==0){
            return;
        }

        Iterator<String> it=objSet.iterator();
        while (it.hasNext()){
            String name=it.next();

            String schema=limit.getDefaultSchema();
            if(name.indexOf(".")> 0){
                schema= StringUtils.substringBefore(name,".");
                name=StringUtils.substringAfter(name,".");
            }

            // 不允许忽略模式名时:模式名为空的对象必须是with as别名
            if (!limit.isAllowEmptySchema()
                    && StringUtils.isBlank(schema)
                    && !travel.getWithAsAliasSet().keySet().contains(name.toUpperCase())) {
                // A blank schema is accepted here only for a WITH AS alias, but the schema-rights
                // test below still applies to it.
                throw new Exception("对象[" + name + "]访问不能忽略模式名");
            }
            // The rights list is matched in upper case, so even the default schema must be listed
            // there.
            if(!limit.getRigthsSchemas().contains(schema.toUpperCase())){
                throw new Exception("禁止访问未授权模式:"+schema);
            }

            if(limit.getSchemaForbidViewsSet(schema).contains(name.toUpperCase())){

                throw new Exception("表/视图/同义词["+name+"]禁用访问");
            }
        }
    }


}
