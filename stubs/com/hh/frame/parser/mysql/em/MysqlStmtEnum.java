package com.hh.frame.parser.mysql.em;

/** Stand-in for the maker's parser module: MySQL and MariaDB statement kinds. */
public enum MysqlStmtEnum {
	SHOW, DESC, DELIMITER, CALL;
}
