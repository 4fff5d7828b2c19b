/*
 * Connects a SqlWin to the database named by the first three arguments, runs the whole script file
 * named by the fourth, and prints every statement's result in script order. A statement with an
 * error prints only its message. Otherwise each part that is present is printed: output lines, a
 * query's columns and rows, each of several results, and an update count. The window is committed
 * and closed at the end.
 */
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.parser.PosBean;
import com.hh.frame.sqlwin.SqlWin;
import com.hh.frame.sqlwin.rs.MultiRsBean;
import com.hh.frame.sqlwin.rs.WinRsBean;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs a SQL script file in a SqlWin and prints each statement's result:
 * java -cp "target/classes:target/dependency/*" examples/RunScript.java URL USER PASSWORD FILE
 */
public class RunScript {
	public static void main(String[] args) throws Exception {
		// The work folder for this window lives under the JVM temp directory.
		SqlWin win = new SqlWin(new JdbcBean(args[0], args[1], args[2]), "example",
				new File(System.getProperty("java.io.tmpdir"), "sqlwin"));
		// Prints the elapsed time as end minus begin in milliseconds.
		win.setLogHandler(log -> System.out.println("[log] " + log.getStmtType() + " | " + log.getSql() + " | "
				+ (log.getEnd().getTime() - log.getBegin().getTime()) + " ms"));
		PosBean pos = new PosBean();
		pos.setBeginLine(1);
		pos.setBeginColumn(1);
		for (WinRsBean b : win.runSql(Files.readString(Path.of(args[3])), pos).getRsBeans()) {
			System.out.println("== " + b.getPos());
			if (b.getErr() != null) {
				System.out.println("error: " + b.getErr().getMessage());
				continue;
			}
			if (b.getOutput() != null) {
				b.getOutput().forEach(l -> System.out.println("output: " + l));
			}
			if (b.getQueryTool() != null) {
				System.out.println(b.getQueryTool().getColNames());
				b.getQueryTool().getRows().forEach(System.out::println);
			}
			if (b.getMultiRs() != null) {
				for (MultiRsBean.Result r : b.getMultiRs().getResults()) {
					// A null column list marks an update count rather than a result set.
					System.out.println(r.getColNames() == null ? "update count: " + r.getUpdateCount()
							: r.getColNames() + " " + r.getRows());
				}
			}
			if (b.getUpdateNum() != null) {
				System.out.println("update count: " + b.getUpdateNum());
			}
		}
		win.commit();
		win.close();
	}
}
