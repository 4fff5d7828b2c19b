package com.hh.frame.parser.base.exp;

import com.hh.frame.parser.base.cmmn.Argument;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the maker's parser module: a function call and its arguments. */
public class AbsFunExp extends AbsExp {
	private String name;
	private List<Argument> arguments = new ArrayList<>();

	public AbsFunExp(Enum<?> type, String text, String name, List<AbsExp> args) {
		super(type, text);
		this.name = name;
		args.forEach(a -> arguments.add(new Argument(a)));
	}

	public String getName() {
		return name;
	}

	public List<Argument> getArguments() {
		return arguments;
	}
}
