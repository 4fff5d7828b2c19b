package com.hh.frame.sqlwin.rs;

import com.hh.frame.dbquery.QueryTool;
import com.hh.frame.parser.PosBean;

import java.util.List;

/**
 * The result of one statement: a query, output lines, several results, an update count or an error.
 */
public class WinRsBean {
	PosBean pos;
	QueryTool queryTool;
	List<String> output;
	MultiRsBean multiRs;
	Integer updateNum;
	Enum<?> stmtType;
	Exception err;
	long runMills;

	WinRsBean(PosBean pos) {
		this.pos = pos;
	}

	public PosBean getPos() {
		return pos;
	}

	public QueryTool getQueryTool() {
		return queryTool;
	}

	public List<String> getOutput() {
		return output;
	}

	public MultiRsBean getMultiRs() {
		return multiRs;
	}

	public Integer getUpdateNum() {
		return updateNum;
	}

	public Enum<?> getStmtType() {
		return stmtType;
	}

	public Exception getErr() {
		return err;
	}

	public long getRunMills() {
		return runMills;
	}
}
