package com.hh.frame.parser.db_stmt.stmt.gen;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.ParserUtil;
import com.hh.frame.parser.base.alter.AlterSeqence;
import com.hh.frame.parser.base.cmmn.Argument;
import com.hh.frame.parser.base.create.AbsCreateSeq;
import com.hh.frame.parser.base.create.AbsCreateView;
import com.hh.frame.parser.base.stmt.AbsComment;
import com.hh.frame.parser.base.stmt.AbsGrantStmt;
import com.hh.frame.parser.ora.em.OraStmtEnum;
import com.hh.frame.parser.ora.stmt.InsertAllStmt;
import com.hh.frame.parser.ora.stmt.MergeStmt;
import com.hh.frame.parser.ora.stmt.OraCallExpStmt;
import com.hh.frame.parser.ora.stmt.OraCallProcStmt;
import net.sf.jsqlparser.statement.alter.sequence.AlterSequence;
import net.sf.jsqlparser.statement.comment.Comment;
import net.sf.jsqlparser.statement.create.sequence.CreateSequence;
import net.sf.jsqlparser.statement.create.view.CreateView;
import net.sf.jsqlparser.statement.execute.Execute;
import net.sf.jsqlparser.statement.grant.Grant;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.merge.MergeInsert;
import net.sf.jsqlparser.statement.merge.MergeUpdate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.hh.frame.parser.base.alter.AbsAlterTab;
import com.hh.frame.parser.base.create.AbsCreateIndex;
import com.hh.frame.parser.base.create.AbsCreateTab;
import com.hh.frame.parser.base.exp.AbsAggregationExp;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.exp.AbsGroupListExp;
import com.hh.frame.parser.base.exp.AbsTrimExp;
import com.hh.frame.parser.base.sel.ConnBy;
import com.hh.frame.parser.base.sel.DataRef;
import com.hh.frame.parser.base.sel.DataRefEnum;
import com.hh.frame.parser.base.sel.Join;
import com.hh.frame.parser.base.sel.OrderBy;
import com.hh.frame.parser.base.sel.SelItem;
import com.hh.frame.parser.base.sel.WithAs;
import com.hh.frame.parser.base.stmt.AbsDelStmt;
import com.hh.frame.parser.base.stmt.AbsDrop;
import com.hh.frame.parser.base.stmt.AbsInsertStmt;
import com.hh.frame.parser.base.stmt.AbsTruncate;
import com.hh.frame.parser.base.stmt.AbsUpdateStmt;
import com.hh.frame.parser.db_stmt.em.DbStmtEnum;
import com.hh.frame.parser.db_stmt.exp.DbCalExp;
import com.hh.frame.parser.db_stmt.exp.DbCmpExp;
import com.hh.frame.parser.db_stmt.exp.DbExtractExp;
import com.hh.frame.parser.db_stmt.exp.DbFunExp;
import com.hh.frame.parser.db_stmt.exp.DbInExp;
import com.hh.frame.parser.db_stmt.exp.DbLikeExp;
import com.hh.frame.parser.db_stmt.exp.DbUnaryExp;
import com.hh.frame.parser.db_stmt.exp.DbVarExp;
import com.hh.frame.parser.db_stmt.stmt.DbSelStmt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.AnalyticType;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExtractExpression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.OracleHierarchicalExpression;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TrimFunction;
import net.sf.jsqlparser.expression.WindowElement;
import net.sf.jsqlparser.expression.WindowOffset;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.ComparisonOperator;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.create.index.CreateIndex;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.Values;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.truncate.Truncate;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the maker's parser module: parses one statement with JSqlParser and turns its tree
 * into the project's tree classes.
 */
public class DbStmtParser {
	private static final Pattern INTO = Pattern.compile("(?is)into\\s+([^\\s(]+)\\s*(?:\\([^)]*\\))?\\s*(?:values\\s*(\\(.*\\)))?");
	private static final Pattern CLAUSE = Pattern.compile("(?i)\\b(when|into|else|select|with)\\b");
	private final String sql;
	private Statement parsed;

	public DbStmtParser(String sql) {
		this.sql = StringUtils.removeEnd(sql.trim(), ";").trim();
	}

	private Statement parse() throws JSQLParserException {
		parsed = parsed != null ? parsed : CCJSqlParserUtil.parse(sql);
		return parsed;
	}

	public DbSelStmt SelectStatement() throws JSQLParserException {
		return sel((Select) parse(), sql);
	}

	public AbsInsertStmt InsertStatement() throws JSQLParserException {
		Insert i = (Insert) parse();
		List<AbsExp> values = i.getSelect() instanceof Values ? exps(((Values) i.getSelect()).getExpressions()) : new ArrayList<>();
		return new AbsInsertStmt(DbStmtEnum.insert, sql, name(i.getTable()), new AbsInsertStmt.Values(values));
	}

	public AbsUpdateStmt UpdateStatement() throws JSQLParserException {
		Update u = (Update) parse();
		return update(sql, u.getTable(), u.getUpdateSets(), u.getWhere());
	}

	public AbsDelStmt DeleteStatement() throws JSQLParserException {
		return new AbsDelStmt(DbStmtEnum.delete, sql, ref(((Delete) parse()).getTable(), null));
	}

	public AbsTruncate TruncateStatement() throws JSQLParserException {
		return new AbsTruncate(DbStmtEnum.truncate, sql, name(((Truncate) parse()).getTable()));
	}

	public AbsDrop DropObjStatement() throws JSQLParserException {
		return new AbsDrop(DbStmtEnum.drop, sql, name(((Drop) parse()).getName()));
	}

	public AbsCreateTab CreateTabStatement() throws JSQLParserException {
		return new AbsCreateTab(DbStmtEnum.create_tab, sql, name(((CreateTable) parse()).getTable()));
	}

	public AbsCreateIndex CreateIndex() throws JSQLParserException {
		return new AbsCreateIndex(DbStmtEnum.create_index, sql, ((CreateIndex) parse()).getIndex().getName());
	}

	public AbsAlterTab alterTabStatement() throws JSQLParserException {
		return new AbsAlterTab(DbStmtEnum.alter_tab, sql, name(((Alter) parse()).getTable()));
	}

	/**
	 * Any statement that JSqlParser parses, Oracle's kinds included; null for a kind with no tree.
	 */
	public AbsStmt Statement() throws JSQLParserException {
		Statement st = parse();
		if (st instanceof Select) {
			return sel((Select) st, sql);
		} else if (st instanceof Insert) {
			return InsertStatement();
		} else if (st instanceof Update) {
			return UpdateStatement();
		} else if (st instanceof Delete) {
			return DeleteStatement();
		} else if (st instanceof Truncate) {
			return TruncateStatement();
		} else if (st instanceof Drop) {
			return DropObjStatement();
		} else if (st instanceof CreateTable) {
			return CreateTabStatement();
		} else if (st instanceof CreateIndex) {
			return CreateIndex();
		} else if (st instanceof Alter) {
			return alterTabStatement();
		} else if (st instanceof Merge) {
			Merge m = (Merge) st;
			MergeInsert mi = m.getMergeInsert();
			MergeUpdate mu = m.getMergeUpdate();
			AbsStmt insert = mi == null ? null
					: new AbsInsertStmt(DbStmtEnum.insert, sql, name(m.getTable()), new AbsInsertStmt.Values(exps(mi.getValues())));
			AbsStmt update = mu == null ? null : update(sql, m.getTable(), mu.getUpdateSets(), mu.getWhereCondition());
			return new MergeStmt(DbStmtEnum.merge, sql, insert, update, ref(m.getTable(), null), ref(m.getFromItem(), null),
					exp(m.getOnCondition()));
		} else if (st instanceof Execute) {
			Execute e = (Execute) st;
			List<Argument> args = new ArrayList<>();
			List<AbsExp> exps = exps(e.getExprList());
			exps.forEach(a -> args.add(new Argument(a)));
			return e.getExecType() == Execute.ExecType.CALL
					? new OraCallProcStmt(OraStmtEnum.CALL_PROC, sql, e.getName(), args)
					: new OraCallExpStmt(OraStmtEnum.CALL_EXP, sql, e.getName(), args);
		} else if (st instanceof Comment) {
			Comment c = (Comment) st;
			String name = c.getColumn() != null ? c.getColumn().getFullyQualifiedName()
					: name(c.getTable() != null ? c.getTable() : c.getView());
			return new AbsComment(DbStmtEnum.comment, sql, name);
		} else if (st instanceof CreateView) {
			return new AbsCreateView(DbStmtEnum.create, sql, name(((CreateView) st).getView()));
		} else if (st instanceof CreateSequence) {
			return new AbsCreateSeq(DbStmtEnum.create, sql, ((CreateSequence) st).getSequence().getFullyQualifiedName());
		} else if (st instanceof AlterSequence) {
			return new AlterSeqence(DbStmtEnum.alter, sql, ((AlterSequence) st).getSequence().getFullyQualifiedName());
		} else if (st instanceof Grant) {
			return new AbsGrantStmt(DbStmtEnum.grant, sql);
		}
		return null;
	}

	/**
	 * Oracle's INSERT ALL / INSERT FIRST, which JSqlParser does not parse: its
	 * "[WHEN cond THEN] INTO table [(cols)] [VALUES (...)]" clauses and its closing select.
	 */
	public InsertAllStmt InsertAllStatement() throws JSQLParserException {
		Matcher m = CLAUSE.matcher(ParserUtil.topLevel(DBTypeEnum.oracle, sql));
		List<InsertAllStmt.MultiInto> intos = new ArrayList<>();
		AbsExp when = null;
		int from = -1;
		String kind = null;
		while (m.find()) {
			if ("into".equalsIgnoreCase(kind)) {
				Matcher into = INTO.matcher(sql.substring(from, m.start()).trim());
				if (!into.matches()) {
					throw new JSQLParserException("not an INTO clause: " + sql.substring(from, m.start()));
				}
				List<AbsExp> values = into.group(2) == null ? new ArrayList<>()
						: exps((ExpressionList<?>) CCJSqlParserUtil.parseExpression(into.group(2)));
				intos.add(new InsertAllStmt.MultiInto(into.group(1), values, when));
			} else if ("when".equalsIgnoreCase(kind)) {
				when = exp(CCJSqlParserUtil.parseCondExpression(sql.substring(from, m.start()).replaceAll("(?is)\\s+then\\s*$", "")));
			} else if ("else".equalsIgnoreCase(kind)) {
				when = null;
			}
			kind = m.group(1);
			from = kind.matches("(?i)when|else") ? m.end() : m.start();
			if (kind.equalsIgnoreCase("select") || kind.equalsIgnoreCase("with")) {
				break;
			}
		}
		String sel = sql.substring(from);
		return new InsertAllStmt(OraStmtEnum.INSERT_ALL, sql, sel((Select) CCJSqlParserUtil.parse(sel), sel), intos);
	}

	private static AbsUpdateStmt update(String sql, Table t, List<UpdateSet> sets, Expression where) {
		List<AbsExp> values = new ArrayList<>();
		for (UpdateSet s : sets) {
			values.addAll(exps(s.getValues()));
		}
		return new AbsUpdateStmt(DbStmtEnum.update, sql, ref(t, null), values, exp(where));
	}

	/**
	 * A table's name as written: schema.table, quotes and @link kept.
	 */
	private static String name(Table t) {
		return t.getFullyQualifiedName();
	}

	private static String alias(Alias a) {
		return a == null ? null : a.getName();
	}

	private static DbSelStmt sel(Select s, String text) {
		List<WithItem<?>> with = s.getWithItemsList();
		while (s instanceof ParenthesedSelect) {
			s = ((ParenthesedSelect) s).getSelect();
		}
		List<AbsStmt> unions = new ArrayList<>();
		List<OrderByElement> order = s.getOrderByElements();
		if (s instanceof SetOperationList) {
			List<Select> branches = ((SetOperationList) s).getSelects();
			for (Select u : branches.subList(1, branches.size())) {
				unions.add(sel(u, u.toString()));
			}
			s = branches.get(0);
			while (s instanceof ParenthesedSelect) {
				s = ((ParenthesedSelect) s).getSelect();
			}
		}
		PlainSelect p = (PlainSelect) s;
		WithAs withAs = null;
		if (with != null) {
			withAs = new WithAs(new ArrayList<>(), new ArrayList<>());
			for (WithItem<?> w : with) {
				withAs.getNames().add(w.getAliasName());
				withAs.getSels().add(sel(w.getSelect(), w.getSelect().toString()));
			}
		}
		List<DataRef> ds = new ArrayList<>();
		if (p.getFromItem() != null) {
			FromItem cur = p.getFromItem();
			List<Join> joins = null;
			if (p.getJoins() != null) {
				for (net.sf.jsqlparser.statement.select.Join j : p.getJoins()) {
					if (j.isSimple()) {
						ds.add(ref(cur, joins));
						cur = j.getFromItem();
						joins = null;
					} else {
						joins = joins == null ? new ArrayList<>() : joins;
						joins.add(new Join(ref(j.getFromItem(), null), exp(j.getOnExpression())));
					}
				}
			}
			ds.add(ref(cur, joins));
		}
		List<SelItem> items = new ArrayList<>();
		for (SelectItem<?> i : p.getSelectItems()) {
			items.add(new SelItem(exp(i.getExpression()), alias(i.getAlias())));
		}
		List<AbsExp> group = p.getGroupBy() == null ? null : exps(p.getGroupBy().getGroupByExpressionList());
		OracleHierarchicalExpression h = p.getOracleHierarchical();
		ConnBy connBy = h == null ? null : new ConnBy(exp(h.getConnectExpression()), exp(h.getStartExpression()));
		order = order != null ? order : p.getOrderByElements();
		return new DbSelStmt(text, unions, ds, exp(p.getWhere()), exp(p.getHaving()), group,
				order == null ? null : new OrderBy(orders(order)), items, withAs, connBy);
	}

	private static DataRef ref(FromItem f, List<Join> joins) {
		if (f instanceof Table) {
			return new DataRef(DataRefEnum.STR, name((Table) f), alias(f.getAlias()), joins);
		}
		if (f instanceof ParenthesedSelect) {
			return new DataRef(DataRefEnum.SEL, sel((Select) f, f.toString()), alias(f.getAlias()), joins);
		}
		return new DataRef(DataRefEnum.STR, f.toString(), null, joins);
	}

	private static List<AbsExp> exps(List<? extends Expression> list) {
		List<AbsExp> exps = new ArrayList<>();
		if (list != null) {
			list.forEach(e -> exps.add(exp(e)));
		}
		return exps;
	}

	private static List<AbsExp> orders(List<OrderByElement> list) {
		List<AbsExp> exps = new ArrayList<>();
		if (list != null) {
			list.forEach(o -> exps.add(exp(o.getExpression())));
		}
		return exps;
	}

	private static AbsExp offset(WindowOffset o) {
		return o == null ? null : exp(o.getExpression());
	}

	private static AbsExp exp(Expression e) {
		if (e == null) {
			return null;
		}
		String t = e.toString();
		if (e instanceof ExpressionList) {
			ExpressionList<?> l = (ExpressionList<?>) e;
			return l.size() == 1 ? exp(l.get(0)) : new AbsGroupListExp(t, exps(l), null);
		}
		if (e instanceof Column || e instanceof AllColumns || e instanceof StringValue || e instanceof LongValue
				|| e instanceof DoubleValue || e instanceof NullValue) {
			return new DbVarExp(t);
		}
		if (e instanceof LikeExpression) {
			LikeExpression l = (LikeExpression) e;
			return new DbLikeExp(t, exp(l.getLeftExpression()), exp(l.getRightExpression()), exp(l.getEscape()));
		}
		if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			AbsExp l = exp(b.getLeftExpression());
			AbsExp r = exp(b.getRightExpression());
			if (e instanceof ComparisonOperator || e instanceof AndExpression || e instanceof OrExpression) {
				return new DbCmpExp(t, l, r);
			}
			List<AbsExp> subs = new ArrayList<>();
			subs.add(l);
			subs.add(r);
			return new DbCalExp(t, subs);
		}
		if (e instanceof InExpression && ((InExpression) e).getRightExpression() instanceof BinaryExpression) {
			// JSqlParser 5.3 reads "x IN (...) AND y" as x IN ((...) AND y): the IN takes the leftmost operand back.
			InExpression in = (InExpression) e;
			BinaryExpression b = (BinaryExpression) in.getRightExpression();
			BinaryExpression low = b;
			while (low.getLeftExpression() instanceof BinaryExpression) {
				low = (BinaryExpression) low.getLeftExpression();
			}
			in.setRightExpression(low.getLeftExpression());
			low.setLeftExpression(in);
			return exp(b);
		}
		if (e instanceof InExpression) {
			InExpression in = (InExpression) e;
			Expression r = in.getRightExpression();
			if (r instanceof Select) {
				return new DbInExp(t, exp(in.getLeftExpression()), null, sel((Select) r, r.toString()));
			}
			List<AbsExp> list = r instanceof ExpressionList ? exps((ExpressionList<?>) r) : exps(List.of(r));
			return new DbInExp(t, exp(in.getLeftExpression()), new AbsGroupListExp(r.toString(), list, null), null);
		}
		if (e instanceof Select) {// a sub-select used as a value
			return new DbFunExp(t, "SELECT", new ArrayList<>(), sel((Select) e, t));
		}
		if (e instanceof ExistsExpression) {
			Expression r = ((ExistsExpression) e).getRightExpression();
			return new DbFunExp(t, "EXISTS", new ArrayList<>(), sel((Select) r, r.toString()));
		}
		if (e instanceof CastExpression) {
			return new DbFunExp(t, "CAST", exps(List.of(((CastExpression) e).getLeftExpression())), null);
		}
		if (e instanceof CaseExpression) {
			CaseExpression c = (CaseExpression) e;
			List<Expression> parts = new ArrayList<>();
			parts.add(c.getSwitchExpression());
			c.getWhenClauses().forEach(w -> parts.addAll(Arrays.asList(w.getWhenExpression(), w.getThenExpression())));
			parts.add(c.getElseExpression());
			parts.removeIf(Objects::isNull);
			return new DbCalExp(t, exps(parts));
		}
		if (e instanceof Between) {
			Between b = (Between) e;
			return new DbCalExp(t, exps(List.of(b.getLeftExpression(), b.getBetweenExpressionStart(), b.getBetweenExpressionEnd())));
		}
		if (e instanceof IsNullExpression) {
			return new DbUnaryExp(t, exp(((IsNullExpression) e).getLeftExpression()));
		}
		if (e instanceof NotExpression) {
			return new DbUnaryExp(t, exp(((NotExpression) e).getExpression()));
		}
		if (e instanceof SignedExpression) {
			return new DbUnaryExp(t, exp(((SignedExpression) e).getExpression()));
		}
		if (e instanceof ExtractExpression) {
			return new DbExtractExp(t, exp(((ExtractExpression) e).getExpression()));
		}
		if (e instanceof TrimFunction) {
			TrimFunction f = (TrimFunction) e;
			return f.getFromExpression() == null ? new AbsTrimExp(t, exp(f.getExpression()), null)
					: new AbsTrimExp(t, exp(f.getFromExpression()), exp(f.getExpression()));
		}
		if (e instanceof AnalyticExpression) {
			AnalyticExpression a = (AnalyticExpression) e;
			List<AbsExp> args = a.getExpression() == null ? new ArrayList<>() : exps(List.of(a.getExpression()));
			if (a.getType() == AnalyticType.WITHIN_GROUP) {
				return new AbsAggregationExp(t, a.getName(), args, null,
						new AbsAggregationExp.WithinGroup(new OrderBy(orders(a.getOrderByElements()))));
			}
			List<AbsExp> pt = exps(a.getPartitionExpressionList());
			pt.addAll(orders(a.getOrderByElements()));
			WindowElement w = a.getWindowElement();
			AbsAggregationExp.Win win = w == null ? null
					: w.getRange() == null ? new AbsAggregationExp.Win(null, null, offset(w.getOffset()))
							: new AbsAggregationExp.Win(offset(w.getRange().getStart()), offset(w.getRange().getEnd()), null);
			return new AbsAggregationExp(t, a.getName(), args, new AbsAggregationExp.Over(pt, win), null);
		}
		if (e instanceof Function) {
			Function f = (Function) e;
			List<AbsExp> args = new ArrayList<>();
			AbsStmt sub = null;
			if (f.getParameters() != null) {
				for (Expression x : f.getParameters()) {
					if (x instanceof Select) {
						sub = sel((Select) x, x.toString());
					} else {
						args.add(exp(x));
					}
				}
			}
			return new DbFunExp(t, f.getName(), args, sub);
		}
		return new AbsExp(null, t);
	}
}
