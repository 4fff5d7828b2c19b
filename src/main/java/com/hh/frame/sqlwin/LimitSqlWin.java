/*
 * Runs each statement of a SqlWin under a LimitBean. With no limit it hands the statement to
 * SqlWin. Otherwise it runs a base check, a deep parse-tree check when isOperateLimit asks for
 * one, and for queries a cost check and a choice between a masking and a plain query tool.
 * Results, errors and run time go into rs under the statement's position, and an SqlLog is filled
 * when a log handler is set.
 */
package com.hh.frame.sqlwin;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.dbobj2.explain.ExplainBean;
import com.hh.frame.dbobj2.explain.ExplainUtil;
import com.hh.frame.dbquery.MaskQueryTool;
import com.hh.frame.dbquery.QueryTool;
import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.PosBean;
import com.hh.frame.sqlwin.check.StmtLimitCheckUtil;
import com.hh.frame.sqlwin.check.StmtTravelTool;
import com.hh.frame.sqlwin.check.TravelResBean;
import com.hh.frame.sqlwin.sqllog.SqlLog;
import com.hh.frame.sqlwin.util.LimitWinUtil;
import com.hh.frame.sqlwin.util.SqlWinUtil;
import com.hh.frame.sqlwin.util.WinRsUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LimitSqlWin extends SqlWin {

    /**
     * Null means no limits apply. refreshLimit swaps in a new one for later statements.
     */
    private LimitBean limit;

	public LimitBean getLimit() {
		return limit;
	}

	public void refreshLimit(LimitBean limit) {
		this.limit = limit;
	}

    public LimitSqlWin(LimitBean limit,JdbcBean jdbc, String id, File baseDir) throws Exception {
        super(jdbc, id, baseDir);
        this.limit = limit;
    }

    @Override
    protected void processStmt(PosBean absPos, AbsStmt stmt, String sql) {
        SqlLog log = null;
        // The start time is taken before the checks, so the recorded run time includes parsing,
        // explain and checking.
        beginMills = System.currentTimeMillis();
        if (logHandler != null) {
            log = new SqlLog();
            log.setSql(sql);
            log.setBegin();
        }


	    if(limit == null){
            super.processStmt(absPos,stmt,sql);
	        return;
        }

        try {
			//基本的权限检测
            StmtLimitCheckUtil.baseCheckStmt(limit);

            //深度权限检测
            TravelResBean travel = null;
            if (limit.isOperateLimit()) {
                // stmt is replaced here, so the type lookup, execution and log below use the
                // handled statement.
                stmt = LimitWinUtil.handlerStmt(stmt,sql,dbtype);
                // travel stays null when deep checking is skipped, and is passed as null to
                // getMaskTab.
                travel =new TravelResBean();

                StmtTravelTool tt = new StmtTravelTool(travel);
                tt.travel(stmt);

                StmtLimitCheckUtil.deepCheckStmt(limit,travel,stmt);
            }

            SqlType sqlType = SqlWinUtil.getType(stmt,sql);
            if (sqlType == SqlType.QUERY) {


                //cost 拦截
                if (limit.getMaxCost() > 0) {
                    ExplainBean explainBean = ExplainUtil.getExplain(conn, sql);

					// When no plan comes back, a notice is written and the query still runs.
					if(explainBean==null){
						List<String> outputList = new ArrayList<>();
						outputList.add("不支持cost拦截");
						rs.setOutput(absPos,outputList);
					}
                    // For example, with maxCost 1000 and a plan cost of 1500 the query is rejected
                    // with the plan text. The exception reaches rs.setErr below.
                    if (explainBean!=null && explainBean.getCost() > limit.getMaxCost()) {
                        String msg = "此SQL的查询计划cost值是：" + explainBean.getCost() + ",超出限定的最大值" + limit.getMaxCost() + ",sql：" + sql;
                        msg += "\n查询计划详细信息：\n" + explainBean.getText();
                        throw new Exception(msg);
                    }

                }


                //脱敏数据
                // Masking applies only when mask tables are found for this statement. Otherwise a
                // plain QueryTool is used.
                Set<String> tab = LimitWinUtil.getMaskTab(stmt, limit, travel);
                // A null set means no masked table is involved.
                if (tab != null) {
                    Map<String, Object[]> maskRule = LimitWinUtil.getMaskRule(dbtype, limit, tab);
                    curquery = new MaskQueryTool(conn, sql, getSqlQueryDir(), getPrefer().getNumPerPage(),
                            maskRule, limit.getMaskSeed(),getPrefer().getNullFalg());
                } else {
                    curquery = new QueryTool(conn, sql, getSqlQueryDir(), getPrefer().getNumPerPage(), getPrefer().getNullFalg());
                }
                // The first page is fetched before the tool is handed to rs.
                curquery.first();
                rs.setQueryTool(absPos, curquery);
            }else if(sqlType == SqlType.EXPLAIN){
				List<String> output = new ArrayList<>();
				output.add("忽略查询计划或无用语句");
				rs.setOutput(absPos,output);

            } else if (sqlType == SqlType.PROC) {
                curProcRun = new ProcRunTool(this.conn, sql);
                List<String> output = curProcRun.procRun();
                rs.setOutput(absPos, output);
            } else if (sqlType == SqlType.MULTI_RS) {
                curStmt = conn.createStatement();
                rs.putMultiRs(absPos,WinRsUtil.getMultiRs(curStmt,sql));
            } else if (sqlType == SqlType.MYSQL_DELIMITER) {
                List<String> output = new ArrayList<>();
				// Drops the nine-character keyword "delimiter" and keeps the rest. For example,
				// "delimiter $$" sets "$$".
				delimiter = sql.substring(9).trim();
                output.add(sql);
                rs.setOutput(absPos, output);
            } else {
                // Any other type is run as an update, and its row count is recorded with the
                // statement type.
                curStmt = conn.createStatement();
                int updateNum = curStmt.executeUpdate(sql);
                rs.setUpdateNum(absPos, updateNum, stmt.getType());
            }
        } catch (Exception e) {
            // Any failure, a limit violation included, becomes this statement's error instead of
            // propagating.
            e.printStackTrace();
            rs.setErr(absPos, e);
        } finally {
			try {
				// The current statement, query and procedure references are closed and cleared
				// under the shared lock, so code holding the same lock sees them either all set or
				// all cleared.
				lock.lock();
				if (curStmt != null) {
					try {
						curStmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					curStmt = null;
				}
				curquery=null;
				curProcRun=null;
			}finally{
				lock.unlock();
			}
            // Recorded for every outcome, errors included.
            rs.setRunMills(absPos, System.currentTimeMillis() - beginMills);
            if (logHandler != null && log!=null) {
                log.setStmtType(stmt.getType());
                log.setWinRsBean(rs.getRsBean(absPos));
                log.setEnd();
                logHandler.addSql(log);
            }
        }
    }
}
