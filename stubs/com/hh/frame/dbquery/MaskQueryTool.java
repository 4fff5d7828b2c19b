package com.hh.frame.dbquery;

import java.io.File;
import java.sql.Connection;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the maker's dbquery module: a QueryTool that masks the columns named in the rule
 * (ignoring case). The rule's Object[] may hold how many leading and trailing characters stay;
 * every other letter or digit is replaced from a Random seeded by the mask seed and the value, so
 * one value always masks the same way.
 */
public class MaskQueryTool extends QueryTool {
	private Map<String, Object[]> maskRule;
	private int maskSeed;

	public MaskQueryTool(Connection conn, String sql, File dir, int numPerPage, Map<String, Object[]> maskRule,
			int maskSeed, String nullFlag) {
		super(conn, sql, dir, numPerPage, nullFlag);
		this.maskRule = maskRule;
		this.maskSeed = maskSeed;
	}

	@Override
	protected String value(String colName, String v) {
		for (Map.Entry<String, Object[]> e : maskRule.entrySet()) {
			if (e.getKey().equalsIgnoreCase(colName)) {
				Object[] rule = e.getValue();
				int head = rule != null && rule.length > 0 ? Integer.parseInt(String.valueOf(rule[0])) : 0;
				int tail = rule != null && rule.length > 1 ? Integer.parseInt(String.valueOf(rule[1])) : 0;
				Random r = new Random(maskSeed * 31L + v.hashCode());
				StringBuilder b = new StringBuilder();
				for (int i = 0; i < v.length(); i++) {
					char c = v.charAt(i);
					if (i < head || i >= v.length() - tail || !Character.isLetterOrDigit(c)) {
						b.append(c);
					} else if (Character.isDigit(c)) {
						b.append((char) ('0' + r.nextInt(10)));
					} else {
						char l = (char) ('a' + r.nextInt(26));
						b.append(Character.isUpperCase(c) ? Character.toUpperCase(l) : l);
					}
				}
				return b.toString();
			}
		}
		return v;
	}
}
