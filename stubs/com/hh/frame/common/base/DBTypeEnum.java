package com.hh.frame.common.base;

/**
 * Stand-in for the maker's common module: the database kinds that DriverUtil tells apart.
 */
public enum DBTypeEnum {
	oracle, mysql, mariadb, postgresql, sqlserver, hive, oceanbase;
}
