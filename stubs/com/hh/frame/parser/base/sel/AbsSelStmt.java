package com.hh.frame.parser.base.sel;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.base.exp.AbsExp;

import java.util.List;

/** Stand-in for the maker's parser module: a select. */
public class AbsSelStmt extends AbsStmt {
	private List<AbsStmt> unions;
	private List<DataRef> ds;
	private AbsExp wExp;
	private AbsExp hExp;
	private List<AbsExp> groupExps;
	private OrderBy orderBy;
	private List<SelItem> items;

	public AbsSelStmt(Enum<?> type, String sql, List<AbsStmt> unions, List<DataRef> ds, AbsExp wExp, AbsExp hExp,
			List<AbsExp> groupExps, OrderBy orderBy, List<SelItem> items) {
		super(type, sql);
		this.unions = unions;
		this.ds = ds;
		this.wExp = wExp;
		this.hExp = hExp;
		this.groupExps = groupExps;
		this.orderBy = orderBy;
		this.items = items;
	}

	public List<AbsStmt> getUnions() {
		return unions;
	}

	public List<DataRef> getDs() {
		return ds;
	}

	public AbsExp getwExp() {
		return wExp;
	}

	public AbsExp gethExp() {
		return hExp;
	}

	public List<AbsExp> getGroupExps() {
		return groupExps;
	}

	public OrderBy getOrderBy() {
		return orderBy;
	}

	public List<SelItem> getItems() {
		return items;
	}
}
