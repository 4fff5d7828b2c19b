package com.hh.frame.parser.base.sel;

/** Stand-in for the maker's parser module: a FROM item is a table (STR) or a subquery (SEL). */
public enum DataRefEnum {
	STR, SEL;
}
