/*
 * Holds one statement's log entry for a SqlLogHandler. setBegin and setEnd stamp the current time
 * when they are called, so the caller must call them around the run. The duration is end minus
 * begin.
 */
package com.hh.frame.sqlwin.sqllog;

import com.hh.frame.sqlwin.rs.WinRsBean;

import java.util.Date;

/**
 * The log of one statement: its SQL, type, begin and end time and result.
 */
public class SqlLog {
	private String sql;
	private Enum<?> stmtType;
	private Date begin;
	private Date end;
	private WinRsBean winRsBean;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Enum<?> getStmtType() {
		return stmtType;
	}

	public void setStmtType(Enum<?> stmtType) {
		this.stmtType = stmtType;
	}

	public Date getBegin() {
		return begin;
	}

	/**
	 * Takes no argument and always records the moment of the call.
	 */
	public void setBegin() {
		this.begin = new Date();
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd() {
		this.end = new Date();
	}

	public WinRsBean getWinRsBean() {
		return winRsBean;
	}

	public void setWinRsBean(WinRsBean winRsBean) {
		this.winRsBean = winRsBean;
	}
}
