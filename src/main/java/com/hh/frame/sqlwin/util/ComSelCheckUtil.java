/*
 * Checks a parsed SELECT against a LimitBean policy before it runs, and throws an Exception naming
 * the blocked function, schema, table or column. getMaskTab drives the work. WITH subqueries are
 * first checked by recursion, and then the statement text is scanned for forbidden functions.
 * Next, getSqlTabFieldMap, through putNoRecursiveSubSel, putStrRef, putAbsExp and putField, builds
 * a map from each upper-cased table name to the simple column names attributed to it across
 * unions, joins and FROM subqueries, and that map is matched against the policy. When a masked
 * column is found, the outermost query is held to a narrow shape and its non-select clauses are
 * rescanned by throwMaskFeildExcp.
 */
package com.hh.frame.sqlwin.util;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.sel.AbsSelStmt;
import com.hh.frame.parser.base.sel.DataRef;
import com.hh.frame.parser.base.sel.DataRefEnum;
import com.hh.frame.parser.base.sel.Join;
import com.hh.frame.parser.base.sel.SelItem;
import com.hh.frame.parser.db_stmt.em.DbExpEnum;
import com.hh.frame.parser.db_stmt.exp.DbCalExp;
import com.hh.frame.parser.db_stmt.exp.DbCmpExp;
import com.hh.frame.parser.db_stmt.exp.DbExtractExp;
import com.hh.frame.parser.db_stmt.exp.DbFunExp;
import com.hh.frame.parser.db_stmt.exp.DbInExp;
import com.hh.frame.parser.db_stmt.exp.DbLikeExp;
import com.hh.frame.parser.db_stmt.exp.DbUnaryExp;
import com.hh.frame.parser.db_stmt.exp.DbVarExp;
import com.hh.frame.parser.db_stmt.stmt.DbSelStmt;
import com.hh.frame.parser.db_stmt.stmt.gen.DbStmtParser;
import com.hh.frame.sqlwin.LimitBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Stateless static helpers whose public entry points are getMaskTab and main; every map and set is
 * local to one call.
 */
public class ComSelCheckUtil {

	/**
	 * Returns null when limit is null or no referenced table exposes a masked column. Otherwise it
	 * returns the outer FROM tables as SCHEMA.TABLE names, with a WITH name replaced by the table
	 * set its own subquery returned. Every violation is reported by throwing, so a normal return
	 * means the statement passed.
	 */
	public static Set<String> getMaskTab(DbSelStmt selStmt,LimitBean limit) throws Exception {
		//脱敏策略为空
		if(limit==null){
			return null;
		}
		// Keys are upper-cased WITH names. A null value means that subquery needed no masking, yet
		// the key still marks the name as a WITH alias rather than a real table.
		Map<String, Set<String>> withAsAliasMaskTabMap = new HashMap<String,Set<String>>();
		
		//1.处理with as子句，如果有with as子句则with as子句中所有的表都作为一个整体
		//与子查询不同，子查询是所有表叠加在一起，而第一部分脱敏字段限制是作用在同一个子查询当中，所以
		//with as子句也需要逐个处理
		if(selStmt.getWithAs()!=null){
			List<AbsSelStmt> selStmtList = selStmt.getWithAs().getSels();
			for (int i = 0; i<selStmtList.size(); i++) {
				DbSelStmt sel = (DbSelStmt)selStmtList.get(i);
				Set<String> mts = getMaskTab(sel, limit);
				// The i-th name is paired with the i-th subquery, so the names list and the
				// subquery list must match in length and order.
				withAsAliasMaskTabMap.put(selStmt.getWithAs().getNames().get(i).toUpperCase(), mts);
			}
			
		}
		
		//2.如果表中包含黑名单中函数的限制，则直接过滤掉，不允许执行
		String trimedSql = selStmt.toString().replaceAll("\\s+", "");
		// Whitespace was stripped from the whole statement, so "nvl (x)" still matches the
		// forbidden entry "nvl" as "nvl(". The test ignores case and is a plain substring match,
		// so "mynvl(" is refused as well.
		for(String funName:limit.getForbiddenFuns()){
			if(contains(trimedSql, funName+"(")){
				throw new Exception("包含禁用函数名称"+funName);
			}
		}
		//3.获取sql中表和字段的对应关系
		Map<String, Set<String>> tabFieldMap = getSqlTabFieldMap(selStmt);
		//4.判断查询中的表是否包含在黑名单中以及表中是否包含脱敏字段
		//如果包含则过滤掉，不允许执行，并在抛出异常中指出具体受限的表和字段名称
		String maskFeild=null;
		
		// A qualified table must belong to one of limit.getRigthsSchemas(). An unqualified one
		// passes only when a default schema is set or when it names a WITH subquery.
		for(Entry<String, Set<String>> entry:tabFieldMap.entrySet()){
			String sqlTabFullName = entry.getKey();
			if(!getSchemaName(sqlTabFullName).equals("")){
				boolean allow = false;
				for(String allowSchema:limit.getRigthsSchemas()){
					if(allowSchema.equalsIgnoreCase(getSchemaName(sqlTabFullName))){
						allow=true;
						break;
					}
				}
				//对于系统管理(schema)块中没有定义策略的模式名称,一律拒绝访问
				if(!allow){
					throw new Exception("禁止访问未指定脱敏策略的模式:"+getSchemaName(sqlTabFullName));
				}
			}
			//如果不允许表名中不设置模式
			else if(!allowEmptySchema(limit) && !withAsAliasMaskTabMap.keySet().contains(sqlTabFullName.toUpperCase())){
					throw new Exception("表["+sqlTabFullName.toUpperCase()+"]访问不能忽略模式名");
			}
			//数据库表与同义词都需要判断，否则可以通过同义词跳过脱敏规则判断
			for(String viewName:limit.getForbiddenViews()){
				//判断黑名单表中是否包含脱敏表名称
				if(viewName.indexOf('.')>0 && viewName.equalsIgnoreCase(checkRmQuote(sqlTabFullName))){
					throw new Exception("禁止访问被限制视图,表格,同义词:"+viewName);
				}	
				// Besides the qualified match above, every entry is compared with the bare table
				// name, so an entry "EMP" rejects both EMP and HR.EMP.
				String simpleName = checkRmQuote(toSimpleName(sqlTabFullName));
				if(viewName.equalsIgnoreCase(simpleName)){
					throw new Exception("禁止访问被限制视图,表格,同义词:"+viewName);
				}
			}
			//注意这里是entrySet而不是单个sqlEntry
			if (maskFeild == null){
				// After one masked column is found, later tables skip this search but still go
				// through the schema and forbidden-name checks above. For each policy schema, a
				// WITH name is resolved to the tables its subquery returned. An unqualified real
				// table gets the default schema prefixed, so EMP is tested as HR.EMP when the
				// default is HR.
				for(Entry<String,Map<String, Map<String, Object[]>>> maskEntry:limit.getSchemaTableColMaskSet().entrySet()){
					String maskSchema = maskEntry.getKey();
					//如果是with as
					if(withAsAliasMaskTabMap.keySet().contains(sqlTabFullName)){
						if(withAsAliasMaskTabMap.get(sqlTabFullName)!=null) {
							Set<String> withAsMaskTabSet = withAsAliasMaskTabMap.get(sqlTabFullName);
							for(String maskTab:withAsMaskTabSet) {
								// maskTab is a SCHEMA.TABLE name returned by the inner check, so
								// the columns the outer query uses through the WITH name are
								// compared with that real table's masked columns.
								maskFeild = hasMaskFeild(entry,maskTab,maskEntry,maskSchema);
								if(maskFeild!=null) {
									break;
								}
							}
						}
					}
					else {
						if(allowEmptySchema(limit)) {
							if(getSchemaName(sqlTabFullName).equals("")) {
								String allowedSchema = limit.getDefaultSchema();
								maskFeild = hasMaskFeild(entry,allowedSchema+"."+sqlTabFullName,maskEntry,maskSchema);
							}else {
								maskFeild = hasMaskFeild(entry,sqlTabFullName,maskEntry,maskSchema);
							}
						}else {
							//sqlTabFullName包含schema
							maskFeild = hasMaskFeild(entry,sqlTabFullName,maskEntry,maskSchema);
						}						
					}					
					if(maskFeild != null)
						break;
				}
			}
		}
		
		// The restrictions below run only when a masked column was seen somewhere in the
		// statement, including unions, joins and subqueries.
		if(maskFeild==null){
			return null;
		}

		//以下代码逻辑是,如果存在敏感字段,则对最外层查询做进一步限制
		//处理union部分
		if(selStmt.getUnions().size()>0){
			throw new Exception("union中包含敏感字段:"+maskFeild);
		}
		//处理表达式部分
		for(SelItem item:selStmt.getItems()){
			AbsExp exp = item.getExp();
			// Any item other than a plain column reference, such as UPPER(SAL) or SAL+0, is
			// refused, and so is any alias.
			if(exp.getType()!=DbExpEnum.VAREXP){
				throw new Exception("敏感环境中查询字段不允许转义:"+exp.toString());
			}
			if(item.getaName()!=null){
				throw new Exception("敏感环境中查询字段不允许别名:"+item.getaName());
			}
		}
		//处理from子查询部分
		Set<String> tabNames = new HashSet<String>();
		// Only plain tables without joins may stand in the outer FROM; a subquery or any other
		// source type throws. Each table is added to tabNames as SCHEMA.TABLE for the clause
		// checks below and for the return value.
		for(DataRef ref:selStmt.getDs()){
			if(ref.getType()==DataRefEnum.SEL){
				throw new Exception("敏感环境中不支持递归查询,其中敏感字段:"+maskFeild);
			}
			if(ref.getType()==DataRefEnum.STR){
				//关联查询join部分，则抛出异常
				if(ref.getJoins()!=null && ref.getJoins().size()>0){
					throw new Exception("敏感环境中不支持join查询,其中敏感字段:"+maskFeild);
				}
				// Example: hr.emp@lnk gives schema HR and tableName HR.EMP, because
				// removeDbLinkFlag keeps the qualifier. The qualified tableName serves only the
				// WITH lookup and the unqualified branch.
				String sqlSchemaName = getSchemaName(ref.getRefObj()+"");
				String tableName = checkRmQuote(removeDbLinkFlag(ref.getRefObj()+""));
				if(withAsAliasMaskTabMap.keySet().contains(tableName.toUpperCase())) {
					if(withAsAliasMaskTabMap.get(tableName.toUpperCase())!=null) {
						tabNames.addAll(withAsAliasMaskTabMap.get(tableName.toUpperCase()));
					}
				}else if(sqlSchemaName.equals("")){
					// The earlier schema check has already thrown for an unqualified non-WITH
					// table when no default schema is set, so getDefaultSchema() is non-blank
					// here.
					tabNames.add(checkRmQuote(limit.getDefaultSchema().toUpperCase()) + "."  + tableName);
				}
				else{
					tabNames.add(checkRmQuote(sqlSchemaName)+"."+checkRmQuote(toSimpleName(ref.getRefObj()+"")));
				}
				
				
			}else{
				throw new Exception("不支持查询中包含敏感字段:"+maskFeild);
			}
		}
		
		// Masked columns are rejected in WHERE, HAVING, GROUP BY, ORDER BY and CONNECT BY; the
		// select list is not checked here.
		throwMaskFeildExcp(tabNames, limit, selStmt.getwExp());
		throwMaskFeildExcp(tabNames, limit, selStmt.gethExp());
		
		if(selStmt.getGroupExps()!=null){
			for(AbsExp e:selStmt.getGroupExps()){
				throwMaskFeildExcp(tabNames, limit, e);
			}
		}

		if(selStmt.getOrderBy()!=null){
			for(AbsExp e:selStmt.getOrderBy().getExps()){
				throwMaskFeildExcp(tabNames, limit, e);
			}
		}
		
		if(selStmt.getConnBy()!=null){
			AbsExp e = selStmt.getConnBy().getcExp();
			throwMaskFeildExcp(tabNames, limit, e);
			e = selStmt.getConnBy().getsExp();
			throwMaskFeildExcp(tabNames, limit, e);
		}
		
		return tabNames;
	}
	
	/**
	 * Takes the text before the first dot, upper-cased. "hr.emp" gives "HR", while "emp" and
	 * ".emp" (dot at index 0) give "". For a.b.c only "A" is returned.
	 */
	private static String getSchemaName(String sqlTabFullName) {
		String sqlSchemaName = "";
		if(sqlTabFullName.indexOf(".")>0)
			sqlSchemaName = StringUtils.substringBefore(sqlTabFullName,".");
		return sqlSchemaName.toUpperCase();
	}
	
	/**
	 * If stripping double quotes leaves no lower-case letter, that form is returned; otherwise
	 * the quoted original is upper-cased. "\"EMP\"" and "\"EMP_1\"" give "EMP" and "EMP_1", and
	 * "\"Emp\"" gives "\"EMP\"".
	 */
	private static String checkRmQuote(String name) {
		String unquoted = StringUtils.remove(name, '\"');
        if(unquoted.equals(unquoted.toUpperCase()))
        	return unquoted;
        else {
        	return name.toUpperCase();
        }
	}

	//抛出包含的敏感字段
	private static void throwMaskFeildExcp(Set<String> tabNames,LimitBean limit, AbsExp exp)
			throws Exception {
		// Throws when any column named in exp has the same simple name as a masked column of any
		// table in tabNames, whatever its qualifier. Example: tabNames {HR.EMP}, policy HR → EMP →
		// SAL and exp e.sal > 0 give field SAL, which throws. A table without schema takes the
		// default schema, and one still lacking a schema is skipped.
		String defaultSchema = limit.getDefaultSchema();
		Map<String, Map<String, Map<String, Object[]>>> schemaMaskMap = limit.getSchemaTableColMaskSet();
		
		if (exp==null) {
			return;
		}
		List<DbVarExp> varExps = getVarExpFromExp(exp,limit);
		//循环各个from名称
		for(String tab:tabNames){
			String schema = getSchemaName(tab);
			tab = toSimpleName(tab);
			if(!StringUtils.isBlank(defaultSchema) && schema.equals("")){
				schema = defaultSchema;
			}
			if(!schema.equals("")){
				for(DbVarExp varexp:varExps){
					//字段
					String field = toSimpleName(varexp.getValue());
					//先判断模式名称是否在黑名单中
					for(String maskSchema:schemaMaskMap.keySet()){
						//模式在黑名单中
						if(maskSchema.equalsIgnoreCase(schema)){
							//判断模式下面的表名称是否在黑名单中
							Map<String, Map<String, Object[]>> tabMaskMap = schemaMaskMap.get(maskSchema);
							for(String maskTab:tabMaskMap.keySet()){
								//表名称在黑名单中
								if(maskTab.equalsIgnoreCase(tab)){
									//逐个对比字段名称
									Map<String, Object[]> fieldMaskMap = tabMaskMap.get(maskTab);
									for(String maskField:fieldMaskMap.keySet()){
										//字段在黑名单中
										if(maskField.equalsIgnoreCase(checkRmQuote(field))){
											//直接抛出异常
											throw new Exception("表达式涉及敏感字段:"+maskField);
										}
									}							
								}
							}
						}
					}
				}
			}
		}		
	}

	//比较第i个限制字段在第j个转译字段集合中是否包含
	//返回包含的转译字段,如果返回null，则第j个转译字段中不包含限定字段
	private static String hasMaskFeild(Entry<String, Set<String>> sqlEntry, 
			String sqlTabFullName,
			Entry<String, Map<String, Map<String, Object[]>>> maskEntry,
			String maskSchema) {
		// Returns the first column of sqlEntry that the policy masks for sqlTabFullName under
		// maskSchema. It returns "*" when the entry holds * and the table has at least one masked
		// column, and null otherwise. sqlTabFullName is passed apart from the entry so a WITH
		// table or a default-schema form can be tested with the entry's columns. Example: columns
		// {ID, SAL}, name HR.EMP and policy HR → EMP → {SAL} give "SAL".
		String sqlSchemaName = checkRmQuote(getSchemaName(sqlTabFullName));
		String sqlTabName = checkRmQuote(toSimpleName(sqlTabFullName));
		if(sqlSchemaName.equalsIgnoreCase(maskSchema)){
			for(Entry<String, Map<String, Object[]>> tabEntry:maskEntry.getValue().entrySet()){
				String maskTab = tabEntry.getKey();
				if(sqlTabName.equalsIgnoreCase(maskTab)){
					for(Entry<String, Object[]> fieldEntry:tabEntry.getValue().entrySet()){
						String maskField = fieldEntry.getKey();
						for(String sqlField:sqlEntry.getValue()){
							if(sqlField.equals("*")){
								return "*";
							}
							sqlField = checkRmQuote(sqlField);
							if(maskField.equalsIgnoreCase(sqlField)){
								return sqlField;
							}
						}
					}
				}
			}
		}
		
		return null;
	}

	//是否允许空的模式名称,也就是不带模式名称的表
	private static boolean allowEmptySchema(LimitBean limit) {
		// A blank or null default schema means unqualified real table names are rejected.
		if(StringUtils.isBlank(limit.getDefaultSchema())){
			return false;
		}
		return true;
	}

	//判断表达式是否包含名称
	private static boolean contains(String exp, String name) {
		// The comparison ignores case and matches anywhere in exp, including inside longer words.
		if(StringUtils.containsIgnoreCase(exp, name) || StringUtils.containsIgnoreCase(exp, "\""+name+"\"")){
			return true;
		}
		return false;
	}

	//该方法主要用于定义黑名单表与字段的获取
	private static Map<String,Set<String>> getSqlTabFieldMap(DbSelStmt selStmt) throws Exception {
		// Keys are table names as written, upper-cased, with any @ suffix removed but the schema
		// kept. Values are upper-cased simple column names, possibly "*". An empty set means the
		// table was seen with no column attributed to it.
		Map<String,Set<String>> map = new HashMap<String,Set<String>>();
		putNoRecursiveSubSel(map,selStmt);
		return map;
	}
	
	private static void putNoRecursiveSubSel (Map<String,Set<String>> tabFieldMap,DbSelStmt selStmt) throws Exception{
		// Despite the name, this recurses into every union branch and every FROM subquery and
		// merges them all into one map. A table used in several places therefore accumulates
		// columns from each.
		List<AbsStmt> unions = selStmt.getUnions();
		for(int i=0;i<unions.size();i++){
			if(unions.get(i) instanceof AbsSelStmt){
				DbSelStmt sel = (DbSelStmt) unions.get(i);
				putNoRecursiveSubSel(tabFieldMap,sel);
			}
		}
		List<DataRef> refs = selStmt.getDs();
		for(DataRef ref:refs){
			//1.处理普通表查询
			if(ref.getType()==DataRefEnum.STR){
				//取出表名和别名
				String tabName = removeDbLinkFlag(ref.getRefObj().toString());
				// Every clause of this SELECT is scanned once per plain FROM table; putField
				// decides which columns belong to this table.
				String tabAlias = ref.getAlias();
				putStrRef(tabFieldMap, selStmt, ref);
				//处理where字句
				putAbsExp(tabFieldMap, selStmt.getwExp(), tabName, tabAlias);
				//处理having字句
				putAbsExp(tabFieldMap, selStmt.gethExp(), tabName, tabAlias);
				//处理groupby字句
				if(selStmt.getGroupExps()!=null){
					for(AbsExp exp :selStmt.getGroupExps()){
						putAbsExp(tabFieldMap, exp, tabName, tabAlias);
					}
				}
				//处理orderby字句
				if(selStmt.getOrderBy()!=null){
					for(AbsExp exp:selStmt.getOrderBy().getExps()){
						putAbsExp(tabFieldMap, exp, tabName, tabAlias);
					}
				}
				//处理connect by字句
				if(selStmt.getConnBy()!=null){
					AbsExp exp = selStmt.getConnBy().getcExp();
					putAbsExp(tabFieldMap, exp, tabName, ref.getAlias());
					exp = selStmt.getConnBy().getsExp();
					putAbsExp(tabFieldMap, exp, tabName, ref.getAlias());
				}
				//处理表达式部分
				for(SelItem item:selStmt.getItems()){
					putAbsExp(tabFieldMap,item.getExp(),tabName,ref.getAlias());
				}
				
			}
			//2.处理子查询
			if(ref.getType()==DataRefEnum.SEL){
				putNoRecursiveSubSel(tabFieldMap, (DbSelStmt) ref.getRefObj());
			}
		}
	}

	private static void putStrRef(Map<String, Set<String>> tabFieldMap, DbSelStmt selStmt, DataRef ref)
			throws Exception {
		// ON conditions are attributed to the base table and to each leaf joined table. A joined
		// table that carries further joins recurses, which registers it and scans only its own ON
		// conditions for it.
		String tabName = removeDbLinkFlag(ref.getRefObj().toString());
		String tabAlias = ref.getAlias();
		// The table is registered even when none of its columns is referenced, so schema and
		// forbidden checks still see it.
		putField(tabFieldMap,null,tabName, tabAlias);
		//处理join
		if(ref.getJoins()!=null){
			for(Join join:ref.getJoins()){
				putAbsExp(tabFieldMap,join.getOnExp(),tabName,tabAlias);
				
				DataRef joinRef = join.getRef();
				//子查询
				if(joinRef.getType()==DataRefEnum.SEL){
					DbSelStmt sel = (DbSelStmt) joinRef.getRefObj();
					putNoRecursiveSubSel(tabFieldMap, sel);
				}
				//join 表
				if(joinRef.getType()==DataRefEnum.STR){
					//最末端的表
					if(joinRef.getJoins()==null || joinRef.getJoins().size()==0){
						String joinTabName = removeDbLinkFlag(joinRef.getRefObj().toString());
						String joinTabAlias = joinRef.getAlias();
						// A leaf joined table is registered and then scanned in every clause, the
						// same way putNoRecursiveSubSel scans a FROM table.
						putField(tabFieldMap,null,joinTabName, joinTabAlias);
						putAbsExp(tabFieldMap, join.getOnExp(), joinTabName, joinTabAlias);
						// The joined table's columns in the other clauses count as the base table's do.
						putAbsExp(tabFieldMap, selStmt.getwExp(), joinTabName, joinTabAlias);
						putAbsExp(tabFieldMap, selStmt.gethExp(), joinTabName, joinTabAlias);
						if(selStmt.getGroupExps()!=null){
							for(AbsExp exp :selStmt.getGroupExps()){
								putAbsExp(tabFieldMap, exp, joinTabName, joinTabAlias);
							}
						}
						if(selStmt.getOrderBy()!=null){
							for(AbsExp exp:selStmt.getOrderBy().getExps()){
								putAbsExp(tabFieldMap, exp, joinTabName, joinTabAlias);
							}
						}
						if(selStmt.getConnBy()!=null){
							putAbsExp(tabFieldMap, selStmt.getConnBy().getcExp(), joinTabName, joinTabAlias);
							putAbsExp(tabFieldMap, selStmt.getConnBy().getsExp(), joinTabName, joinTabAlias);
						}
						for(SelItem item:selStmt.getItems()){
							putAbsExp(tabFieldMap, item.getExp(), joinTabName, joinTabAlias);
						}
					}else{
						putStrRef(tabFieldMap, selStmt, joinRef);
					}
				}
			}
		}
	}

	private static void putAbsExp(Map<String, Set<String>> tabFieldMap, AbsExp exp, String tabName, String tabAlias) throws Exception {
		if(exp==null){
			return ;
		}	
		//抽取子节点中所有的表达式(用于判断出现的字段)
		for(DbVarExp varExp:getVarExpFromExp(exp,null)){
			putField(tabFieldMap,varExp, tabName, tabAlias);
		}
	}
	
	/**
	 * A column is accepted when it is qualified by the alias, or by tabName if there is no alias.
	 * With alias T1, T1.ID is added and T2.ID is not, and PERSON.ID is not added either because
	 * the alias takes precedence. A null vExp only registers the table.
	 */
	private static void putField(Map<String,Set<String>> tabFieldMap,DbVarExp vExp,String tabName,String alias){
		boolean doPut = false;
		//没有字段时只登记表
		if(vExp==null){
			doPut = true;
		}
		//是否判断转译表及所在字段集合
		else if(alias!=null){
			//如果字段是当前别名所在的,则放入当前别名集合中
			if(StringUtils.startsWithIgnoreCase(vExp.getValue(), alias+".")){
				doPut = true;
			}
		}else{
			if(StringUtils.startsWithIgnoreCase(vExp.getValue(), tabName+".")){
				doPut = true;
			}
		}
		//如果字段没有标记所在表的,则都放入
		if(vExp!=null && vExp.getValue().indexOf('.')<0){
			doPut = true;
		}
		
		if(doPut){
			if(!tabFieldMap.containsKey(tabName)){
				tabFieldMap.put(tabName, new HashSet<String>());
			}
			if(vExp!=null){
				String v = vExp.getValue();
				// Stored as the upper-cased simple name, so T1.ID becomes ID.
				tabFieldMap.get(tabName).add(toSimpleName(v));
			}
		}
		
	}
	
	/**
	 * Depth-first collection of column-reference leaves through comparison, function, unary,
	 * arithmetic, LIKE, IN and EXTRACT nodes. Any other node type contributes nothing, and
	 * duplicates are kept in encounter order.
	 */
	private static List<DbVarExp> getVarExpFromExp(AbsExp exp,LimitBean limit) throws Exception{
		//如果表达式为空，则直接返回
		if(exp==null){
			return new ArrayList<DbVarExp>();
		}
		List<DbVarExp> varExps = new ArrayList<DbVarExp>();
		//递归处理所有非VAREXP类型
		if(exp.getType()==DbExpEnum.VAREXP){
			varExps.add((DbVarExp) exp);
		}
		if(exp.getType()==DbExpEnum.CMP){
			DbCmpExp cmpExp = (DbCmpExp) exp;
			for(DbVarExp varExp:getVarExpFromExp(cmpExp.getlExp(),limit)){
				varExps.add(varExp);
			}
			for(DbVarExp varExp:getVarExpFromExp(cmpExp.getrExp(),limit)){
				varExps.add(varExp);
			}			
		}
		if(exp.getType()==DbExpEnum.FUN){
			DbFunExp funExp = (DbFunExp) exp;
			for(AbsExp varExp:funExp.getGroupExp().getSubExps()){
				varExps.addAll(getVarExpFromExp(varExp,limit));
			}
		}
		if(exp.getType()==DbExpEnum.UNARY){
			DbUnaryExp unaryExp = (DbUnaryExp) exp;
			for(DbVarExp varExp:getVarExpFromExp(unaryExp.getExp(),limit)){
				varExps.add(varExp);
			}
		}
		if(exp.getType()==DbExpEnum.CAL){
			DbCalExp calExp = (DbCalExp) exp;
			for(AbsExp e:calExp.getSubExps()){
				for(DbVarExp varExp:getVarExpFromExp(e,limit)){
					varExps.add(varExp);
				}
			}
		}
		if(exp.getType()==DbExpEnum.LIKE){
			DbLikeExp likeExp = (DbLikeExp) exp;
			for(DbVarExp varExp:getVarExpFromExp(likeExp.getExp(),limit)){
				varExps.add(varExp);
			}
			for(DbVarExp varExp:getVarExpFromExp(likeExp.getlExp(),limit)){
				varExps.add(varExp);
			}
			for(DbVarExp varExp:getVarExpFromExp(likeExp.getEscape(),limit)){
				varExps.add(varExp);
			}
		}
		if(exp.getType()==DbExpEnum.IN){
			DbInExp inExp = (DbInExp) exp;
			for(DbVarExp varExp:getVarExpFromExp(inExp.getExp(),limit)){
				varExps.add(varExp);
			}
			if(inExp.getGroupExp()!=null){
				// For IN, only the members of the parenthesised list are searched beside the
				// tested expression.
				List<AbsExp> subExps = inExp.getGroupExp().getSubExps();
				if(subExps!=null && subExps.size()!=0){
					for(AbsExp absExp : subExps){
						for(DbVarExp varExp:getVarExpFromExp(absExp,limit)){
							varExps.add(varExp);
						}
					}
				}
			}
		}
		if(exp.getType()==DbExpEnum.EXTRACT){
			DbExtractExp extractExp = (DbExtractExp) exp;
			for(DbVarExp varExp:getVarExpFromExp(extractExp.getExp(),limit)){
				varExps.add(varExp);
			}
			
		}
		
		return varExps;
	}

	//读取名称中最后一个.后面的名称信息
	private static String toSimpleName(String name) {
		// Upper-cases the name, keeps what follows the last dot and drops any db-link suffix:
		// "hr.emp@lnk" gives "EMP".
		name = name.toUpperCase();
		if(name.indexOf('.')>0){
			name = name.substring(name.lastIndexOf(".")+1);
		}
		return removeDbLinkFlag(name);
	}
	
	//移除名称中表示db_link的由@符号
	private static String removeDbLinkFlag(String name){
		// Cuts at the first @ and upper-cases: "hr.emp@lnk" gives "HR.EMP". A name without @ is
		// only upper-cased.
		if(name.indexOf("@")!=-1){
			name = name.substring(0,name.indexOf("@"));
		}
		return name.toUpperCase();
	}

	/**
	 * Prints the table-to-column map for a sample two-table query. The map is built without a
	 * LimitBean, so no policy check runs.
	 */
	public static void main(String[] args) throws Exception {
		String sql = "select t1.*,t2.* from test123.person t1 ,test234.person1 t2 where t1.id=t2.id ;";
		DbStmtParser parser = new DbStmtParser(sql);
		DbSelStmt sel = parser.SelectStatement();
		Map<String, Set<String>> map = getSqlTabFieldMap(sel);
		for(Entry<String, Set<String>> entry:map.entrySet()){
			System.out.println("========================" + entry.getKey() + "========================");
			Set<String> varExps = entry.getValue();
			for(String exp:varExps){
				System.out.println(exp);
			}
		}

	}
}
