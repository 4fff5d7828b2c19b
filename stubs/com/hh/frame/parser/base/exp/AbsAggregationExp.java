package com.hh.frame.parser.base.exp;

import com.hh.frame.parser.base.sel.OrderBy;

import java.util.List;

/** Stand-in for the maker's parser module: a window function (OVER, WITHIN GROUP). */
public class AbsAggregationExp extends AbsFunExp {
	private Over over;
	private WithinGroup withinGroup;

	public AbsAggregationExp(String text, String name, List<AbsExp> args, Over over, WithinGroup withinGroup) {
		super(null, text, name, args);
		this.over = over;
		this.withinGroup = withinGroup;
	}

	public Over getOver() {
		return over;
	}

	public WithinGroup getWithinGroup() {
		return withinGroup;
	}

	/** OVER: its partition and order expressions and its window. */
	public static class Over {
		private List<AbsExp> ptExps;
		private Win win;

		public Over(List<AbsExp> ptExps, Win win) {
			this.ptExps = ptExps;
			this.win = win;
		}

		public List<AbsExp> getPtExps() {
			return ptExps;
		}

		public Win getWin() {
			return win;
		}
	}

	/** A window's BETWEEN and AND bounds, or its single PRECEDING bound. */
	public static class Win {
		private AbsExp bwtExp;
		private AbsExp andExp;
		private AbsExp prcExp;

		public Win(AbsExp bwtExp, AbsExp andExp, AbsExp prcExp) {
			this.bwtExp = bwtExp;
			this.andExp = andExp;
			this.prcExp = prcExp;
		}

		public AbsExp getBwtExp() {
			return bwtExp;
		}

		public AbsExp getAndExp() {
			return andExp;
		}

		public AbsExp getPrcExp() {
			return prcExp;
		}
	}

	/** WITHIN GROUP (ORDER BY ...). */
	public static class WithinGroup {
		private OrderBy orderBy;

		public WithinGroup(OrderBy orderBy) {
			this.orderBy = orderBy;
		}

		public OrderBy getOrderBy() {
			return orderBy;
		}
	}
}
