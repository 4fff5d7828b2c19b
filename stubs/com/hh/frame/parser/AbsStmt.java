package com.hh.frame.parser;

/** Stand-in for the maker's parser module: a statement with its type, position and SQL text. */
public class AbsStmt {
	private Enum<?> type;
	private PosBean pos;
	private String sql;

	public AbsStmt(Enum<?> type, String sql) {
		this.type = type;
		this.sql = sql;
	}

	public Enum<?> getType() {
		return type;
	}

	public PosBean getPos() {
		return pos;
	}

	public void setPos(PosBean pos) {
		this.pos = pos;
	}

	@Override
	public String toString() {
		return sql;
	}
}
