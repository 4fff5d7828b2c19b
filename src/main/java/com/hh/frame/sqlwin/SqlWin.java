/*
 * Runs SQL typed in one editor window against a single JDBC connection, with a working directory
 * of its own under baseParentDir. runSql splits a script into statements with the parser, shifts
 * each statement's position into editor coordinates, and passes it through processStmt to process.
 * process picks a query tool, a procedure runner, a multi-result statement or executeUpdate, and
 * records the result, error and elapsed time in the shared WinRs. cancel sets a flag that runSql
 * checks between statements, and cancels whichever running engine is set, under the same lock that
 * process takes to clear them. close cancels, deletes the working directory and closes the
 * connection.
 */
package com.hh.frame.sqlwin;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.dbobj2.version.VersionUtil;
import com.hh.frame.dbquery.QueryTool;
import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.ParserUtil;
import com.hh.frame.parser.PosBean;
import com.hh.frame.sqlwin.rs.MultiRsBean;
import com.hh.frame.sqlwin.rs.WinRs;
import com.hh.frame.sqlwin.sqllog.SqlLog;
import com.hh.frame.sqlwin.sqllog.SqlLogHandler;
import com.hh.frame.sqlwin.util.SqlWinUtil;
import com.hh.frame.sqlwin.util.WinRsUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 单个sql窗口
 * 
 */
public class SqlWin {
	/**
	 * Names both the WinRs results and this window's subdirectory under baseParentDir.
	 */
	protected String id;
	protected Connection conn;
	protected JdbcBean jdbc;
	protected File workDir;// 工作目录
	/**
	 * Reset by process for every statement and used to compute that statement's run time.
	 */
	protected long beginMills;// 开始执行时间
	protected WinRs rs = null;
	/**
	 * Set by cancel and cleared at the start of runSql and runSqlNoParse; runSql checks it before
	 * each statement, so the remaining statements are skipped.
	 */
	protected boolean cancle = false;// 取消
	protected DBTypeEnum dbtype = null;
	protected SqlLogHandler logHandler = null;
	protected VersionBean version;
	/**
	 * Counter that names query subdirectories 0, 1, 2 and so on, advanced by getSqlQueryDir.
	 */
	private int queryId = 0;
	protected QueryTool curquery;// 保存当前执行的查询引擎
	protected ProcRunTool curProcRun;// 保存当前执行的存储过程引擎
	protected Statement curStmt;// 保存当前执行的语句
	protected Lock lock = new ReentrantLock();// 当前语句，curquery,curProcRun
												// 运行锁定，取消时防止被意外赋值

	private JobStatus jobStatus = JobStatus.PREPARE;
	/**
	 * Changed by a MYSQL_DELIMITER statement and kept for later runs; while it is not ";", runSql
	 * strips it from the end of each statement.
	 */
	protected String delimiter = ";";
	
	/**
	 * Supplies the page size and null flag handed to every QueryTool.
	 */
	private PreferSqlWinBean prefer = new PreferSqlWinBean();

	/**
	 * 建立一个执行语句框
	 * 
	 * @param jdbc
	 *            数据库连接
	 * @param id
	 *            id
	 * @param baseParentDir
	 *            工作目录
	 * @throws Exception
	 */
	public SqlWin(JdbcBean jdbc, String id, File baseParentDir) throws Exception {
		this.id = id;
		this.jdbc = jdbc;
		// The connection is opened here, and the version and database type are resolved once for
		// the life of the window.
		this.conn = ConnUtil.getConn(jdbc);
		this.version = VersionUtil.getDbVersion(this.conn);
		this.dbtype = DriverUtil.getDbType(jdbc);
		this.workDir = new File(baseParentDir, id);
		if (!workDir.exists()) {
			// forceMkdir also creates any missing parent directories.
			FileUtils.forceMkdir(workDir);// 建立目录
		}
	}
	
	public void setPrefer(PreferSqlWinBean prefer) {
		this.prefer = prefer;
	}
	
	public PreferSqlWinBean getPrefer() {
		return this.prefer;
	}

	public JdbcBean getJdbc() {
		return jdbc;
	}

	public WinRs getRs() {
		return rs;
	}

	public SqlLogHandler getLogHandler() {
		return logHandler;
	}

	public void setLogHandler(SqlLogHandler logHandler) {
		this.logHandler = logHandler;
	}

	public JobStatus getStatus() {
		return jobStatus;
	}

	/**
	 * 执行整个窗口sql脚本
	 * 
	 * @param sqlTxt
	 *            sql脚本
	 * @param pos
	 *            sql脚本在编辑器中的位置
	 * @return 执行结果
	 * @throws Exception
	 *             异常
	 */
	public WinRs runSql(String sqlTxt, PosBean pos) throws Exception {
		try {
			jobStatus = JobStatus.RUNNING;
			cancle = false;

			// Appends ";" so the last statement is terminated for the parser, and widens the
			// caller's pos by one column to cover the added character.
			if (!StringUtils.endsWith(sqlTxt.trim(), ";")) {
				sqlTxt = sqlTxt + ";";
				pos.setEndColumn(pos.getEndColumn() + 1);
			}

			rs = new WinRs(id);

			DBTypeEnum dbTypeEnum = dbtype;
			// For OceanBase the connection is asked for its mode, so the statements are split with
			// that dialect rather than the generic type.
			if (dbtype == DBTypeEnum.oceanbase) {
				dbTypeEnum = DriverUtil.getOceanBaseMode(conn);
			}

			// 拆分sql语句
			List<AbsStmt> stmts = ParserUtil.getStmts(dbTypeEnum, sqlTxt);

			// 当不是从0,0开始的时候进行定位
			int relativeCol = pos.getBeginColumn() - 1;// 相对列
			int relativeLine = pos.getBeginLine() - 1;// 相对行

			for (AbsStmt stmt : stmts) {
				if (cancle) {
					break;
				}
				// 从原sql中取出脚本
				String sql = ParserUtil.getSql(sqlTxt, stmt.getPos()).trim();

				// With delimiter "$$", the text "select 1$$" becomes "select 1" before execution.
				if (!delimiter.equals(";")) {
					sql = StringUtils.removeEnd(sql.trim(), delimiter);
				}
				
				// 去掉注释
				sql = ParserUtil.trim(dbTypeEnum, sql);

				// 执行语句
				processStmt(toAbsPos(stmt.getPos(), relativeLine, relativeCol), stmt, sql);
			}

			// Errors in single statements are stored in rs by position rather than thrown, so one
			// failure does not stop the loop.
			return rs;
		} finally {
			jobStatus = JobStatus.DONE;
		}
	}

	/**
	 * 一段sql直接发送服务器运行，不进行sql拆分
	 * 
	 * @param sqlTxt
	 *            sql语句
	 * @param pos
	 *            sql语句位置
	 * @param sqlType
	 *            true 查询 false 更新
	 * @return 执行结果
	 * @throws Exception
	 *             异常
	 */
	public WinRs runSqlNoParse(String sqlTxt, PosBean pos, Boolean sqlType) throws Exception {
		try {
			cancle = false;
			if (!StringUtils.endsWith(sqlTxt.trim(), ";")) {
				sqlTxt = sqlTxt + ";";
				pos.setEndColumn(pos.getEndColumn() + 1);
			}
			rs = new WinRs(id);
			// The whole text is sent as one statement: true runs it as a query, false as an
			// update, and pos is used without shifting.
			if (!cancle) {
				String sql = ParserUtil.trim(dbtype, sqlTxt);

				SqlType t = sqlType ? SqlType.QUERY : SqlType.UPDATE;

				SqlLog log = process(pos, t, t, sql);
				if (log != null) {
					log.setStmtType(t);
				}
			}
			return rs;
		} finally {
			jobStatus = JobStatus.DONE;
		}
	}

	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection co) {
		this.conn = co;
	}

	public DBTypeEnum getDbtype() {
		return dbtype;
	}

	/**
	 * 提交
	 * 
	 * @throws SQLException
	 *             异常
	 */
	public void commit() throws SQLException {
		// With auto-commit on there is nothing pending, so commit does nothing; rollback below
		// follows the same rule.
		if (!conn.getAutoCommit()) {
			conn.commit();
		}
	}

	/**
	 * 回滚
	 * 
	 * @throws SQLException
	 *             异常
	 */
	public void rollback() throws SQLException {
		if (!conn.getAutoCommit()) {
			conn.rollback();
		}
	}

	/**
	 * 获取默认提交方式
	 * 
	 * @return 获取默认提交方式
	 * @throws SQLException
	 *             异常
	 */
	public boolean getAutoCommit() throws SQLException {
		return conn.getAutoCommit();
	}

	/**
	 * 设置默认提交方式
	 * 
	 * @param autoCommit
	 *            默认提交方式
	 * @throws SQLException
	 *             异常
	 */
	public void setAutoCommit(Boolean autoCommit) throws SQLException {
		conn.setAutoCommit(autoCommit);
	}

	public String getId() {
		return id;
	}

	public void close() throws SQLException {
		// Cancelling first interrupts any running statement before its directory is deleted and
		// its connection closed.
		cancel();
		FileUtils.deleteQuietly(workDir);
		ConnUtil.close(conn);
	}

	/**
	 * 是否提交过
	 * 
	 * @return true 提交过 false 没提交过
	 * @throws SQLException
	 *             如果底层数据库出错，抛出异常
	 */
	public boolean hasCommit() throws SQLException {
		return SqlWinUtil.hasCommit(conn, version);
	}

	/**
	 * 取消执行
	 * 
	 * @throws SQLException
	 *             异常
	 */
	public void cancel() throws SQLException {
		// 数据库取消
		cancle = true;
		// The flag is set before taking the lock, so the runSql loop stops even while the lock is
		// held; holding the lock keeps process from nulling these references between the null
		// check and the cancel call.
		try {
			lock.lock();
			if (curStmt != null) {
				curStmt.cancel();
			}
			if (curProcRun != null) {
				curProcRun.cancel();
			}
			if (curquery != null) {
				curquery.cancel();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 执行单条语句
	 * 
	 * @param absPos
	 *            语句位置
	 * @param stmt
	 *            语句
	 * @param sql
	 *            语句文本
	 */
	protected void processStmt(PosBean absPos, AbsStmt stmt, String sql) {
		try {
			// 根据语法判断的语句类型
			SqlLog log = process(absPos, stmt.getType(), SqlWinUtil.getType(stmt, sql), sql);
			if (log != null) {
				log.setStmtType(stmt.getType());
			}
		} catch (Exception e) {
			// Catches failures that happen before process runs its own catch, such as failures
			// while working out the execution type.
			rs.setErr(absPos, e);
		}
	}

	/**
	 * 执行语句
	 * 
	 * @param absPos
	 *            语句位置
	 * @param stmtType
	 *            语句类型
	 * @param sqlType
	 *            执行方式
	 * @param sql
	 *            语句文本
	 * @return 执行日志，未设置日志处理时为null
	 */
	protected SqlLog process(PosBean absPos, Enum<?> stmtType, SqlType sqlType, String sql) {
		SqlLog log = null;
		// Timing and logging cover only this statement; the log exists only when a handler is set.
		beginMills = System.currentTimeMillis();

		if (logHandler != null) {
			log = new SqlLog();
			log.setSql(sql);
		}
		try {
			if (logHandler != null) {
				log.setBegin();
			}

			if (sqlType == SqlType.QUERY) {// 查询
				// Each query gets a fresh subdirectory from getSqlQueryDir, so result files of
				// different queries stay apart.
				curquery = new QueryTool(conn, sql, getSqlQueryDir(), prefer.getNumPerPage(),prefer.getNullFalg());
				curquery.first();
				rs.setQueryTool(absPos, curquery);
			} else if (sqlType == SqlType.PROC) {// 存储过程
				curProcRun = new ProcRunTool(conn, sql);
				List<String> output = curProcRun.procRun();
				rs.setOutput(absPos, output);
			} else if (sqlType == SqlType.MULTI_RS) {// 多结果集查询
				curStmt = conn.createStatement();
				MultiRsBean multiRsBean = WinRsUtil.getMultiRs(curStmt, sql);
				rs.putMultiRs(absPos, multiRsBean);
			} else if (sqlType == SqlType.EXPLAIN) {// explain
				// 取执行计划
				List<String> output = new ArrayList<String>();
				// EXPLAIN statements are not sent to the server; only this message is shown.
				output.add("忽略查询计划或无用语句");
				rs.setOutput(absPos, output);
			} else if (sqlType == SqlType.MYSQL_DELIMITER) {
				List<String> output = new ArrayList<String>();
				// substring(9) skips the nine-character keyword, so "DELIMITER $$" sets delimiter
				// to "$$" for later statements.
				delimiter = sql.substring(9).trim();
				output.add(sql);
				rs.setOutput(absPos, output);
			} else {
				// 其他类型
				curStmt = conn.createStatement();
				int updateNum = curStmt.executeUpdate(sql);
				rs.setUpdateNum(absPos, updateNum);
			}
		} catch (Exception e) {
			// The error is stored under this statement's position instead of being thrown.
			rs.setErr(absPos, e);
		} finally {
			try {
				// Closing the statement and clearing all three engines under the lock means a
				// later cancel never touches an engine that has finished.
				lock.lock();
				if (curStmt != null) {
					try {
						curStmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					curStmt = null;
				}
				curquery = null;
				curProcRun = null;
			} finally {
				lock.unlock();
			}

			// Run time is recorded even when the statement failed.
			rs.setRunMills(absPos, System.currentTimeMillis() - beginMills);
			if (logHandler != null) {
				log.setWinRsBean(rs.getRsBean(absPos));
				log.setStmtType(stmtType);
				log.setEnd();
				logHandler.addSql(log);
			}

		}

		return log;
	}

	/**
	 * 取查询目录
	 * 
	 * @return 查询目录
	 */
	protected File getSqlQueryDir() {
		// The first call returns workDir/0 and the next workDir/1; the result of mkdir is not
		// checked.
		File f = new File(workDir, queryId + "");
		queryId++;
		f.mkdir();
		return f;
	}

	/**
	 * Only the first selected line starts at the selection's column: a begin or end column on the
	 * text's first line is shifted, those on later lines are kept. With relativeCol 2, (1,1)-(1,10)
	 * becomes columns 3-12, (1,1)-(2,4) keeps end column 4, and (2,1)-(2,4) keeps columns 1-4.
	 */
	private PosBean toAbsPos(PosBean pos, int relativeLine, int relativeCol) {
		PosBean absPos = new PosBean();
		absPos.setBeginLine(pos.getBeginLine() + relativeLine);
		absPos.setEndLine(pos.getEndLine() + relativeLine);
		absPos.setBeginColumn(pos.getBeginColumn() + (pos.getBeginLine() == 1 ? relativeCol : 0));
		if (pos.getEndLine() == 1) {// 首行
			absPos.setEndColumn(pos.getEndColumn() + relativeCol);
		} else {
			absPos.setEndColumn(pos.getEndColumn());
		}
		return absPos;
	}

}
