/*
 * Lists the operation kinds a limit can grant, each flagged as schema-level or common. It also
 * maps parser statement types onto those names. getLimitOperStr folds Oracle, MySQL, SQL Server
 * and generic statement types into a constant name, and isLimitType checks that name against every
 * constant. getSchemaPriviArr and getCommonPriviArr split values() by the flag, in declaration
 * order.
 */
package com.hh.frame.sqlwin;

import com.hh.frame.parser.db_stmt.em.DbStmtEnum;
import com.hh.frame.parser.mysql.em.MysqlStmtEnum;
import com.hh.frame.parser.ora.em.OraStmtEnum;
import com.hh.frame.parser.sqlserver.em.SqlServerStmtType;

import java.util.ArrayList;
import java.util.List;

public enum LimitOperEnum {
	NO_LIMIT(false,"不限制"), //不限制
	SELECT(false), //select
	CREATE(true), //所有create
	ALTER(true), //所有alter
	UPDATE(true), //所有update
	INSERT(true), //所有insert,包括insert all
	DELETE(true),
	DROP(true), //所有drop
	TRUNCATE(true),
	MERGE(true), //merge into语句
	COMMENT(true),
	CALL(true),
	BEGIN(false),
	GRANT(false),
	REVOKE(false),
	EXPORT(false,"数据导出");

	String desc;
	String value;
	//如果是schema权限，其需要设置默认schema和schema权限
	boolean isSchemaPrivi;
	/**
	 * Constants built with this constructor keep a null desc.
	 */
	LimitOperEnum(boolean isSchemaPrivi){
        this.isSchemaPrivi = isSchemaPrivi;
    }

	LimitOperEnum(boolean isSchemaPrivi,String desc) {
        this.desc=desc;
		this.isSchemaPrivi = isSchemaPrivi;
	}

    public String getDesc() {
        return desc;
    }

    public boolean isSchemaPrivi() {
		return isSchemaPrivi;
	}

	public String getValue(){
	    return this.value;
    }

	/**
	 * Returns CREATE through CALL, the ten flagged constants, in declaration order.
	 */
	public static List<LimitOperEnum> getSchemaPriviArr(){
        List<LimitOperEnum> lList = new ArrayList<>();
        for(LimitOperEnum l:values()){
            if(l.isSchemaPrivi){
                lList.add(l);
            }
        }
        return lList;
    }

	/**
	 * Returns NO_LIMIT, SELECT, BEGIN, GRANT, REVOKE and EXPORT.
	 */
	public static List<LimitOperEnum> getCommonPriviArr(){
        List<LimitOperEnum> lList = new ArrayList<>();
        for(LimitOperEnum l:values()){
            if(!l.isSchemaPrivi){
                lList.add(l);
            }
        }
        return lList;
    }

    /**
     * Starts from the enum's name and rewrites a few types. For example, OraStmtEnum.INSERT_ALL
     * becomes "INSERT" and MysqlStmtEnum.DESC becomes "SELECT". Comparing with == works because
     * enum constants are singletons. A null type gives "".
     */
    public static String getLimitOperStr(Enum<?> stmtType){
	    String stmtTypeStr ="";
        if (stmtType != null) {
            stmtTypeStr = stmtType.name();
            if(stmtType == OraStmtEnum.CALL_PROC ||stmtType == OraStmtEnum.CALL_EXP ||stmtType == SqlServerStmtType.EXEC ){
                stmtTypeStr = "CALL";
            }else if(stmtType == MysqlStmtEnum.SHOW || stmtType== MysqlStmtEnum.DESC){
                stmtTypeStr = "SELECT";
            }else if(stmtType== OraStmtEnum.INSERT_ALL){
                stmtTypeStr = "INSERT";
            }else if(stmtType == DbStmtEnum.create_tab ||stmtType == DbStmtEnum.create_index){
                stmtTypeStr = "CREATE";
            }else if(stmtType == DbStmtEnum.alter_tab){
                stmtTypeStr = "ALTER";
            }
        }
        return stmtTypeStr;
    }

    /**
     * Matches case-insensitively against every constant, NO_LIMIT and EXPORT included. A null type
     * maps to "" and so gives false.
     */
    public static boolean isLimitType(Enum<?> stmtType){
	    String stmtTypeStr = getLimitOperStr(stmtType);

	    for(LimitOperEnum limit:values()){
	        if(limit.name().equalsIgnoreCase(stmtTypeStr)){
	            return true;
            }
        }
        return false;
    }

}
