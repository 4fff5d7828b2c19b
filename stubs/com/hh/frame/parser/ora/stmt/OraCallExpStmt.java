package com.hh.frame.parser.ora.stmt;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.base.cmmn.Argument;

import java.util.List;

/** Stand-in for the maker's parser module: EXEC of a procedure. */
public class OraCallExpStmt extends AbsStmt {
	private String procName;
	private List<Argument> argList;

	public OraCallExpStmt(Enum<?> type, String sql, String procName, List<Argument> argList) {
		super(type, sql);
		this.procName = procName;
		this.argList = argList;
	}

	public String getProcName() {
		return procName;
	}

	public List<Argument> getArgList() {
		return argList;
	}
}
