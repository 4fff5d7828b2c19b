package com.hh.frame.parser.ora.stmt;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.sel.AbsSelStmt;
import com.hh.frame.parser.base.sel.ConnBy;
import com.hh.frame.parser.base.sel.DataRef;
import com.hh.frame.parser.base.sel.OrderBy;
import com.hh.frame.parser.base.sel.SelItem;
import com.hh.frame.parser.base.sel.WithAs;

import java.util.List;

/** Stand-in for the maker's parser module: a select with WITH and CONNECT BY. */
public class OraSelStmt extends AbsSelStmt {
	private WithAs withAs;
	private ConnBy connBy;

	public OraSelStmt(Enum<?> type, String sql, List<AbsStmt> unions, List<DataRef> ds, AbsExp wExp, AbsExp hExp,
			List<AbsExp> groupExps, OrderBy orderBy, List<SelItem> items, WithAs withAs, ConnBy connBy) {
		super(type, sql, unions, ds, wExp, hExp, groupExps, orderBy, items);
		this.withAs = withAs;
		this.connBy = connBy;
	}

	public WithAs getWithAs() {
		return withAs;
	}

	public ConnBy getConnBy() {
		return connBy;
	}
}
