package com.hh.frame.parser;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.parser.base.stmt.AbsBeginStmt;
import com.hh.frame.parser.db_stmt.em.DbStmtEnum;
import com.hh.frame.parser.db_stmt.stmt.gen.DbStmtParser;
import com.hh.frame.parser.mysql.em.MysqlStmtEnum;
import com.hh.frame.parser.ora.em.OraStmtEnum;
import com.hh.frame.parser.sqlserver.em.SqlServerStmtType;
import com.hh.frame.parser.sqlserver.stmt.SqlServerExecStmt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the maker's parser module: splits a script into statements and types each from its
 * leading words. Quoted text, comments and PostgreSQL dollar-quoted bodies never split; on MySQL and
 * MariaDB a DELIMITER line is a statement of its own and sets the delimiter for the rest of the
 * text; on Oracle a line holding only '/' ends a statement, and the only end of a PL/SQL block.
 * Oracle statements come back as full trees where they parse.
 */
public class ParserUtil {
	private static final Pattern ORA_BLOCK = Pattern.compile(
			"(?is)(begin|declare|create\\s+(or\\s+replace\\s+)?(procedure|function|package|trigger|type))\\b.*");
	private static final Pattern EXEC = Pattern.compile("(?is)exec(?:ute)?\\s+([^\\s(;]+)");
	private static final Pattern WITH_MAIN = Pattern.compile("\\b(select|insert|update|delete)\\b");
	private static final Pattern DOLLAR = Pattern.compile("\\$[A-Za-z_]*\\$");
	private static final List<String> PLAIN = Arrays.asList("select", "update", "delete", "merge", "truncate", "drop",
			"comment", "grant", "revoke", "explain", "commit", "rollback");

	public static List<AbsStmt> getStmts(DBTypeEnum db, String text) {
		List<AbsStmt> stmts = new ArrayList<>();
		String delimiter = ";";
		int start = -1;
		boolean block = false;
		for (int i = 0; i < text.length();) {
			int skip = skip(db, text, i);
			if (start < 0) {
				if (skip > i && isComment(db, text, i)) {
					i = skip;
					continue;
				}
				if (Character.isWhitespace(text.charAt(i)) || text.charAt(i) == ';') {
					i++;
					continue;
				}
				if (text.startsWith(delimiter, i)) {
					i += delimiter.length();
					continue;
				}
				start = i;
				String rest = text.substring(i);
				if (isMysql(db) && rest.matches("(?is)delimiter\\s.*")) {
					int eol = text.indexOf('\n', i);
					String line = text.substring(i, eol < 0 ? text.length() : eol).trim();
					delimiter = line.substring(9).trim();
					stmts.add(stmt(db, text, i, i + line.length() - 1));
					start = -1;
					i += line.length();
					continue;
				}
				block = db == DBTypeEnum.oracle && ORA_BLOCK.matcher(rest).matches();
			}
			if (skip > i) {
				i = skip;
				continue;
			}
			int end = -1;
			if (db == DBTypeEnum.oracle && text.charAt(i) == '/'
					&& text.substring(text.lastIndexOf('\n', i) + 1, i).isBlank()
					&& text.substring(i + 1).split("\n", 2)[0].isBlank()) {
				end = i;
			} else if (!block && text.startsWith(delimiter, i)) {
				end = i + delimiter.length() - 1;
			}
			if (end >= 0) {
				stmts.add(stmt(db, text, start, end));
				start = -1;
				i = end + 1;
			} else {
				i++;
			}
		}
		if (start >= 0) {
			stmts.add(stmt(db, text, start, text.stripTrailing().length() - 1));
		}
		return stmts;
	}

	/**
	 * The text of a statement, cut out by its position.
	 */
	public static String getSql(String text, PosBean pos) {
		return text.substring(index(text, pos.getBeginLine(), pos.getBeginColumn()),
				index(text, pos.getEndLine(), pos.getEndColumn()) + 1);
	}

	/**
	 * Drops comments and surrounding white space, and a trailing ';' unless it belongs to the
	 * statement (a DELIMITER line, an Oracle block's END;). On Oracle a closing '/' line goes too.
	 */
	public static String trim(DBTypeEnum db, String sql) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < sql.length();) {
			int e = skip(db, sql, i);
			if (e == i) {
				b.append(sql.charAt(i++));
				continue;
			}
			if (!isComment(db, sql, i)) {
				b.append(sql, i, e);
			} else if (sql.startsWith("/*", i)) {
				b.append(' ');
			}
			i = e;
		}
		String s = b.toString().trim();
		if (db == DBTypeEnum.oracle && s.matches("(?s).*\\n\\s*/")) {
			s = s.substring(0, s.length() - 1).trim();
		}
		if (s.endsWith(";") && !(isMysql(db) && s.matches("(?is)delimiter\\s.*"))
				&& !(db == DBTypeEnum.oracle && ORA_BLOCK.matcher(s).matches())) {
			s = s.substring(0, s.length() - 1).trim();
		}
		return s;
	}

	/**
	 * The statement's type from its leading words.
	 */
	private static Enum<?> getType(DBTypeEnum db, String sql) {
		String s = StringUtils.stripStart(trim(db, sql), "( \t\r\n").toLowerCase().replaceAll("\\s+", " ");
		String w = s.split("[^a-z_]", 2)[0];
		boolean my = isMysql(db);
		boolean ora = db == DBTypeEnum.oracle;
		switch (w) {
		case "with":
			return withType(db, s);
		case "insert":
			return ora && s.matches("insert (all|first)\\b.*") ? OraStmtEnum.INSERT_ALL : DbStmtEnum.insert;
		case "create":
			return s.matches("create (unique )?index\\b.*") ? DbStmtEnum.create_index
					: s.matches("create ((global )?(temporary|temp) )?table\\b.*") ? DbStmtEnum.create_tab
							: DbStmtEnum.create;
		case "alter":
			return s.startsWith("alter table") ? DbStmtEnum.alter_tab : DbStmtEnum.alter;
		case "show":
			return my ? MysqlStmtEnum.SHOW : DbStmtEnum.other;
		case "desc":
		case "describe":
			return my ? MysqlStmtEnum.DESC : DbStmtEnum.other;
		case "delimiter":
			return my ? MysqlStmtEnum.DELIMITER : DbStmtEnum.other;
		case "call":
			return my ? MysqlStmtEnum.CALL : ora ? OraStmtEnum.CALL_PROC : DbStmtEnum.call;
		case "exec":
		case "execute":
			return ora ? OraStmtEnum.CALL_EXP : db == DBTypeEnum.sqlserver ? SqlServerStmtType.EXEC : DbStmtEnum.other;
		case "do":
			return db == DBTypeEnum.postgresql ? DbStmtEnum.block : DbStmtEnum.other;
		case "begin":
		case "declare":
			return ora ? OraStmtEnum.block : DbStmtEnum.other;
		default:
			return PLAIN.contains(w) ? DbStmtEnum.valueOf(w) : DbStmtEnum.other;
		}
	}

	/**
	 * A WITH statement's type is that of its main statement, the first select, insert, update or
	 * delete outside the parentheses of its WITH list.
	 */
	private static DbStmtEnum withType(DBTypeEnum db, String s) {
		Matcher m = WITH_MAIN.matcher(topLevel(db, s));
		return m.find() ? DbStmtEnum.valueOf(m.group(1)) : DbStmtEnum.select;
	}

	/**
	 * The text at the same length, with quoted text, comments and all that stands inside
	 * parentheses blanked; the outermost parentheses stay.
	 */
	public static String topLevel(DBTypeEnum db, String s) {
		StringBuilder top = new StringBuilder();
		int depth = 0;
		for (int i = 0; i < s.length(); i++) {
			int e = skip(db, s, i);
			if (e > i) {
				top.append(StringUtils.repeat(' ', e - i));
				i = e - 1;
				continue;
			}
			char c = s.charAt(i);
			depth += c == ')' ? -1 : 0;
			top.append(depth == 0 ? c : ' ');
			depth += c == '(' ? 1 : 0;
		}
		return top.toString();
	}

	private static AbsStmt stmt(DBTypeEnum db, String text, int begin, int end) {
		String sql = text.substring(begin, end + 1);
		Enum<?> type = getType(db, sql);
		AbsStmt stmt = tree(db, type, trim(db, sql));
		stmt = stmt != null ? stmt : new AbsStmt(type, sql);
		PosBean pos = new PosBean();
		pos.setBeginLine(StringUtils.countMatches(text.substring(0, begin), '\n') + 1);
		pos.setBeginColumn(begin - text.lastIndexOf('\n', begin - 1));
		pos.setEndLine(StringUtils.countMatches(text.substring(0, end), '\n') + 1);
		pos.setEndColumn(end - text.lastIndexOf('\n', end - 1));
		stmt.setPos(pos);
		return stmt;
	}

	/**
	 * On Oracle the full tree where the statement parses, and on SQL Server an EXEC with its
	 * procedure's name; otherwise null.
	 */
	private static AbsStmt tree(DBTypeEnum db, Enum<?> type, String sql) {
		if (type == SqlServerStmtType.EXEC) {
			Matcher exec = EXEC.matcher(sql);
			return exec.lookingAt() ? new SqlServerExecStmt(type, sql, exec.group(1)) : null;
		} else if (type == OraStmtEnum.block) {
			return new AbsBeginStmt(type, sql);
		} else if (db != DBTypeEnum.oracle) {
			return null;
		}
		try {
			DbStmtParser parser = new DbStmtParser(sql);
			return type == OraStmtEnum.INSERT_ALL ? parser.InsertAllStatement() : parser.Statement();
		} catch (Exception e) {
			return null;
		}
	}

	private static int index(String text, int line, int col) {
		int i = 0;
		for (int l = 1; l < line; l++) {
			i = text.indexOf('\n', i) + 1;
		}
		return i + col - 1;
	}

	private static boolean isMysql(DBTypeEnum db) {
		return db == DBTypeEnum.mysql || db == DBTypeEnum.mariadb;
	}

	private static boolean isComment(DBTypeEnum db, String t, int i) {
		return t.startsWith("--", i) || t.startsWith("/*", i) || (t.charAt(i) == '#' && isMysql(db));
	}

	/**
	 * The end (exclusive) of the comment, quoted text or dollar-quoted body that starts at i, or i.
	 */
	private static int skip(DBTypeEnum db, String t, int i) {
		char c = t.charAt(i);
		if (t.startsWith("--", i) || (c == '#' && isMysql(db))) {
			int e = t.indexOf('\n', i);
			return e < 0 ? t.length() : e;
		}
		if (t.startsWith("/*", i)) {
			int e = t.indexOf("*/", i + 2);
			return e < 0 ? t.length() : e + 2;
		}
		if (c == '\'' || c == '"' || (c == '`' && isMysql(db))) {
			for (int j = i + 1; j < t.length(); j++) {
				char d = t.charAt(j);
				if (d == '\\' && isMysql(db)) {
					j++;
				} else if (d == c) {
					if (j + 1 < t.length() && t.charAt(j + 1) == c) {
						j++;
					} else {
						return j + 1;
					}
				}
			}
			return t.length();
		}
		if (c == '$' && db == DBTypeEnum.postgresql) {
			Matcher m = DOLLAR.matcher(t).region(i, t.length());
			if (m.lookingAt()) {
				int e = t.indexOf(m.group(), m.end());
				return e < 0 ? t.length() : e + m.group().length();
			}
		}
		return i;
	}
}
