/*
 * Lists the statement categories LimitSqlWin uses to choose how to run a statement.
 */
package com.hh.frame.sqlwin;

public enum SqlType {
    QUERY,UPDATE,EXPLAIN,PROC,MULTI_RS,MYSQL_DELIMITER;
}
