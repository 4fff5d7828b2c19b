package com.hh.frame.common.base;

/**
 * Stand-in for the maker's common module: the settings of one JDBC connection.
 */
public class JdbcBean {
	private String url;
	private String user;
	private String password;

	public JdbcBean(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
