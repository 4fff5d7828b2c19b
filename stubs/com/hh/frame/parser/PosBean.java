package com.hh.frame.parser;

/** Stand-in for the maker's parser module: a statement's place in the text, 1-based lines and columns, end inclusive. */
public class PosBean {
	private int beginLine;
	private int beginColumn;
	private int endLine;
	private int endColumn;

	public int getBeginLine() {
		return beginLine;
	}

	public void setBeginLine(int beginLine) {
		this.beginLine = beginLine;
	}

	public int getBeginColumn() {
		return beginColumn;
	}

	public void setBeginColumn(int beginColumn) {
		this.beginColumn = beginColumn;
	}

	public int getEndLine() {
		return endLine;
	}

	public void setEndLine(int endLine) {
		this.endLine = endLine;
	}

	public int getEndColumn() {
		return endColumn;
	}

	public void setEndColumn(int endColumn) {
		this.endColumn = endColumn;
	}

	@Override
	public String toString() {
		return beginLine + ":" + beginColumn + "-" + endLine + ":" + endColumn;
	}
}
