package com.hh.frame.sqlwin;

/**
 * A statement refused by the window, with a code that says why.
 */
public class WinRunException extends Exception {
	private String code;

	public WinRunException(String code, String msg) {
		super(msg);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
