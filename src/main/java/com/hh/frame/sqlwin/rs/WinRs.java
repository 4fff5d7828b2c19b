/*
 * Collects the per-statement results of one window run in a LinkedHashMap keyed by the position's
 * string form, so getRsBeans returns them in the order their positions were first used. Every
 * setter goes through getRsBean, which creates the bean on first use, so any setter may be the
 * first call for a position.
 */
package com.hh.frame.sqlwin.rs;

import com.hh.frame.dbquery.QueryTool;
import com.hh.frame.parser.PosBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The results of one run of a window, one per statement position, in statement order.
 */
public class WinRs {
	private String id;
	/**
	 * Two positions with equal toString share one bean.
	 */
	private Map<String, WinRsBean> beans = new LinkedHashMap<>();

	public WinRs(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public List<WinRsBean> getRsBeans() {
		// Returns a new list, so callers may change it without touching the map.
		return new ArrayList<>(beans.values());
	}

	public WinRsBean getRsBean(PosBean pos) {
		return beans.computeIfAbsent(pos.toString(), k -> new WinRsBean(pos));
	}

	public void setQueryTool(PosBean pos, QueryTool queryTool) {
		getRsBean(pos).queryTool = queryTool;
	}

	public void setOutput(PosBean pos, List<String> output) {
		getRsBean(pos).output = output;
	}

	public void putMultiRs(PosBean pos, MultiRsBean multiRs) {
		getRsBean(pos).multiRs = multiRs;
	}

	public void setUpdateNum(PosBean pos, int updateNum) {
		getRsBean(pos).updateNum = updateNum;
	}

	public void setUpdateNum(PosBean pos, int updateNum, Enum<?> stmtType) {
		setUpdateNum(pos, updateNum);
		getRsBean(pos).stmtType = stmtType;
	}

	public void setErr(PosBean pos, Exception err) {
		getRsBean(pos).err = err;
	}

	public void setRunMills(PosBean pos, long runMills) {
		getRsBean(pos).runMills = runMills;
	}
}
