package com.hh.frame.dbobj2.explain;

/**
 * Stand-in for the maker's dbobj2 module: a query plan and its total cost.
 */
public class ExplainBean {
	private double cost;
	private String text;

	public ExplainBean(double cost, String text) {
		this.cost = cost;
		this.text = text;
	}

	public double getCost() {
		return cost;
	}

	public String getText() {
		return text;
	}
}
