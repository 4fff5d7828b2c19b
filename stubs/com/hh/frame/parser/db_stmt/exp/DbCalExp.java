package com.hh.frame.parser.db_stmt.exp;

import com.hh.frame.parser.base.exp.AbsCalExp;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.db_stmt.em.DbExpEnum;

import java.util.List;

/** Stand-in for the maker's parser module: + - * / ||. */
public class DbCalExp extends AbsCalExp {
	public DbCalExp(String text, List<AbsExp> subExps) {
		super(DbExpEnum.CAL, text, subExps);
	}
}
