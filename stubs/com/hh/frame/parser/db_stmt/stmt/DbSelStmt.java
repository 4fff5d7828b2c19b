package com.hh.frame.parser.db_stmt.stmt;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.sel.ConnBy;
import com.hh.frame.parser.base.sel.DataRef;
import com.hh.frame.parser.base.sel.OrderBy;
import com.hh.frame.parser.base.sel.SelItem;
import com.hh.frame.parser.base.sel.WithAs;
import com.hh.frame.parser.db_stmt.em.DbStmtEnum;
import com.hh.frame.parser.ora.stmt.OraSelStmt;

import java.util.List;

/** Stand-in for the maker's parser module: the select that DbStmtParser gives. */
public class DbSelStmt extends OraSelStmt {
	public DbSelStmt(String sql, List<AbsStmt> unions, List<DataRef> ds, AbsExp wExp, AbsExp hExp,
			List<AbsExp> groupExps, OrderBy orderBy, List<SelItem> items, WithAs withAs, ConnBy connBy) {
		super(DbStmtEnum.select, sql, unions, ds, wExp, hExp, groupExps, orderBy, items, withAs, connBy);
	}
}
