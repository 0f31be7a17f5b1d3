/*
 * Runs SQL against named data sources and returns the outcome in a SQLexecuteResultDTO. It carries
 * the success flag, user and debug messages, a row count, and either a cached RowSetDTO or a
 * JSON-style string. Each public entry point gets a connection from DataSourceHelper, returns a
 * failure DTO if none comes back, and otherwise hands the connection to a private worker that
 * builds the Statement or PreparedStatement and closes the connection in finally. Query paging
 * depends on dbType: 2 and 3 number rows in the temp table #QDKTB, 4 appends LIMIT, 1 skips rows
 * while reading, and any other value runs unpaged. The batch and DTO-driven insert, update and
 * delete methods switch auto-commit off, commit after executeBatch and restore the caller's
 * setting, or roll back when an exception occurs.
 */
package cn.obbelix.qdk.db;

import cn.obbelix.qdk.action.ActionServlet;
import cn.obbelix.qdk.action.Version;
import cn.obbelix.qdk.util.Funs;
import cn.obbelix.qdk.util.IntUtil;
import cn.obbelix.qdk.util.StringUtil;

import com.obbelix.qdk.db.DataSourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * Holds only static methods and no fields, so calls share no state beyond the connection each one
 * obtains for itself.
 */
public class DBexecute {
	/**
	 * Passes the ActionServlet flag through unchanged.
	 */
	public static boolean isVerForKJ(){
		
		if (ActionServlet.isVerForKJ()) return true;
		return false;
	}
	
	/**
	 * Runs one non-query statement through a plain Statement and records the affected row count.
	 * The connection is closed in this method's finally, so the caller's own closeConnection later
	 * finds it closed and skips it.
	 */
	private static SQLexecuteResultDTO executeUpdateContent(Connection conn,
			SQLexecuteContentDTO  sQLexecuteContentDTO) {

		SQLexecuteResultDTO resultDTO =new  SQLexecuteResultDTO();
		long rs = 0; // sql 执行之后,所影响的结果行数
		// A null DTO returns a failure without touching the connection; the caller still closes
		// it.
		if (sQLexecuteContentDTO == null) {
			resultDTO.setDoSuccess(false);
			resultDTO.setErrorMessage("系统错误,传递 SQLexecuteContentDTO 空指针");
			// 传递debugger message
			resultDTO
					.setErrorDebugMessage("class DBexecute.SQLexecute(SQLexecuteDTO argSQLexecuteDTO) Exception:入口参数为null值");
			return resultDTO;
		}

		String sql = sQLexecuteContentDTO.getSqlStatement();
		try {
			Statement cmd = conn.createStatement();
			rs = cmd.executeUpdate(sql);
			resultDTO.setSqlExecuteRelatedRowCount(rs); // 记录所影响的行数
			resultDTO.setDoSuccess(true);
			// Commits only when the DTO asks for it, at least one row changed and auto-commit is
			// off. Under JDBC, commit on an auto-commit connection throws. For example, an UPDATE
			// matching 0 rows is never committed here.
			if (sQLexecuteContentDTO.isCommitAfterExecute()) {
				if (rs > 0) {
					if (!conn.getAutoCommit()) {
						conn.commit();
					}
				}
			}
			closeStatement(cmd);
		} catch (SQLException ex) {
			// Returns early, so the success message below is only set when the statement ran
			// without an SQLException.
			resultDTO.setErrorMessage("数据库执行错误"+ex.toString());
			// 传递debugger message
			resultDTO.setErrorDebugMessage("SQL语句执行不成功:"
					+ sQLexecuteContentDTO.getSqlStatement());
			Version.printErrorMessage(resultDTO.getErrorDebugMessage()+";"+ex.toString());
			return resultDTO;
		} finally {
			// Runs on every exit from the try, including the early return in the catch.
			closeConnection(conn);
		}

		Version.printDebugMessage("sql execute ok :" + sql);
		resultDTO.setSuccessMessage("执行成功，" + rs + "行数据被处理");
		return resultDTO;

	}

	/**
	 * Entry point for one unparameterised update. If the worker throws anything other than what it
	 * catches itself, the exception is dropped and the fresh resultDTO, with no messages set, is
	 * returned at the end.
	 */
	public static SQLexecuteResultDTO SQLexecute(String dataSourceName,
			SQLexecuteContentDTO sqlExecuteContentDTO) {
		SQLexecuteResultDTO resultDTO = new SQLexecuteResultDTO();

		// 建立连接
		Connection conn = null;
		conn = DataSourceHelper.me().getConnection(dataSourceName);
		if (conn == null) {
			resultDTO.setDoSuccess(false);
			resultDTO.setErrorMessage("运行错误: 无法连接到数据库("+dataSourceName+")");
			resultDTO.setErrorDebugMessage("DBexecute.SQLexecute()执行时，从dataSource("+dataSourceName+")获取connection错误"); // 传递debugger message
			return resultDTO;
		}

		// 执行单个SQL语句
		try {
			return executeUpdateContent(conn, sqlExecuteContentDTO);
		} catch (Exception ex) {

		} finally {
			closeConnection(conn);
		}
		return resultDTO;
	}

	/**
	 * Entry point for one unparameterised query. A returningType of '$' yields a JSON-style
	 * string; any other char yields a RowSetDTO in the result's returning object.
	 */
	public static SQLexecuteResultDTO QuerySQLexecute(String dataSourceName,
			SQLexecuteContentDTO sqlExecuteContentDTO, char returningType) {

		SQLexecuteResultDTO resultDTO = new SQLexecuteResultDTO();

		// 建立连接
		Connection conn = null;
		conn = DataSourceHelper.me().getConnection(dataSourceName);
		if (conn == null) {
			resultDTO.setDoSuccess(false);
			resultDTO.setErrorMessage("运行错误: 无法连接到数据库("+dataSourceName+")");
			resultDTO.setErrorDebugMessage("DBexecute.QuerySQLexecute()执行时，从dataSource("+dataSourceName+")获取connection错误"); // 传递debugger message
			return resultDTO;
		}
		try {
			return executeQueryContent(conn, sqlExecuteContentDTO, returningType);
		} catch(Exception ex){
			
		} finally {
            closeConnection(conn);
		}
		return resultDTO;
	}

	/**
	 * Runs a query, optionally paged per dbType, and fills resultDTO through populateDataToJsonDTO
	 * or populateDataToRowSetDTO. doSuccess is written in the finally from the local flag, so
	 * every path through the try that does not reach success = true reports failure. The null-DTO
	 * return above happens before that try.
	 */
	private static SQLexecuteResultDTO executeQueryContent(Connection conn,
			SQLexecuteContentDTO sQLexecuteContentDTO, char returningType) {
		boolean success = false;
		
		SQLexecuteResultDTO resultDTO = new SQLexecuteResultDTO();

		if (sQLexecuteContentDTO == null) {
			resultDTO.setErrorMessage("系统错误,可能原因：运行异常或程序错误，传递空指针");
			resultDTO
					.setErrorDebugMessage("class DBexecute.QuerySQLexecute(SQLexecuteDTO argSQLexecuteDTO) Exception:入口参数为null值");
			return resultDTO;
		}

		// 执行SQL语句
		
		try {
			int dbType = sQLexecuteContentDTO.getDbType();
			boolean isPaged = sQLexecuteContentDTO.isPaged();

			int rowCount = 0;
			
			String sql = sQLexecuteContentDTO.getSqlStatement();

			long perPage = sQLexecuteContentDTO.getRowCountPerPage();
			long toPageNo = sQLexecuteContentDTO.getCurrentPageNo();
			// Turns page number and page size into an inclusive 1-based row range; for example
			// perPage 20 and page 3 give rows 41 to 60.
			long startRow = (perPage * toPageNo) - perPage + 1;
			long endRow = perPage * toPageNo;
			ResultSet rs = null;
			Statement cmd = null;
			
				if(isPaged){
					// For dbType 2 or 3, the first SELECT, matched case-insensitively, becomes
					// SELECT TOP 1000000 unless the text already contains " TOP " or " DISTINCT ".
					// In T-SQL an ORDER BY inside the derived table used below is only allowed
					// with TOP, and the cap limits how many rows get numbered.
					if(dbType==2 || dbType==3){
						if(sql.toUpperCase().indexOf(" TOP ") >=0 || sql.toUpperCase().indexOf(" DISTINCT ") >=0){
							
						}else{
							sql = sql.replaceFirst("(?i)SELECT","SELECT TOP 1000000");
						}
					}
					// T-SQL block that drops any leftover #QDKTB on this session, then copies the
					// query result into it with an IDENTITY column RN numbering rows from 1.
					String sqlnew = "BEGIN " +
							"IF OBJECT_ID('TEMPDB..#QDKTB') IS NOT NULL DROP TABLE #QDKTB; " +
							"SELECT IDENTITY(INT,1,1) AS RN, QDKTMP.* INTO #QDKTB FROM ("+sql+") QDKTMP;" +
							"END";
					// Selects the page by RN, inclusive at both ends; page 3 of 20 reads RN 41
					// through 60.
					String sqlrow = "SELECT * FROM #QDKTB WHERE RN >= "+Long.toString(startRow)+" AND RN <= "+Long.toString(endRow);
					
					if (dbType == 2 || dbType == 3) {
						// 先将结果写入临时表并编号，再按行号取当前页
						cmd = conn.createStatement(
								ResultSet.TYPE_FORWARD_ONLY,
								ResultSet.CONCUR_READ_ONLY
							);
						// The return of the block is overwritten at once by the count read from
						// the temp table, which gives the total number of numbered rows.
						rowCount = cmd.executeUpdate(sqlnew);
						rs=cmd.executeQuery ("select count(1) as rc from #qdktb");
						if (rs.next()){
							rowCount=rs.getInt("rc");
						}
						closeResultSet(rs);
						rs = cmd.executeQuery(sqlrow);				
					}else if (dbType == 4) {
						rowCount = (int)sQLexecuteContentDTO.getSqlRowCount();
						cmd = conn.createStatement(
								ResultSet.TYPE_FORWARD_ONLY,
								ResultSet.CONCUR_READ_ONLY
						);
						if (rowCount == -1) {
							rs=cmd.executeQuery ("SELECT COUNT(1) AS RC FROM ("+sql+") NTM");
							if (rs.next()){
								rowCount=rs.getInt("RC");
								
							}
							closeResultSet(rs);
						}
						// Uses the LIMIT offset, count form with a 0-based offset; page 3 of 20
						// becomes LIMIT 40, 20.
						rs=cmd.executeQuery (sql+" LIMIT "+Long.toString(startRow-1)+", "+Long.toString(perPage));
					}else{
						cmd = conn.createStatement(
								ResultSet.TYPE_FORWARD_ONLY,
								ResultSet.CONCUR_READ_ONLY
							);
						rs = cmd.executeQuery(sQLexecuteContentDTO.getSqlStatement());
					}
						
					
				}else{
					cmd = conn.createStatement(
							ResultSet.TYPE_FORWARD_ONLY,
							ResultSet.CONCUR_READ_ONLY
						);
					rs = cmd.executeQuery(sQLexecuteContentDTO.getSqlStatement());
				}
				try {
					// '$' builds the JSON string directly into resultDTO; no RowSetDTO is created
					// on that path.
					if (returningType == '$') {
						populateDataToJsonDTO(resultDTO, rs, // ResultSet
								sQLexecuteContentDTO); // SQLexecuteContentDTO);
					} else {
						RowSetDTO rowSetDTO = new RowSetDTO();
						populateDataToRowSetDTO(rs, // ResultSet
								sQLexecuteContentDTO, // SQLexecuteContentDTO
								rowSetDTO
								);
						
						// For the paged paths only the page's rows are read, so the count
						// populateDataToRowSetDTO sets would be the page size. A positive total
						// from the count query replaces it; for example 57 total rows with a
						// 20-row page reports 57 rather than 20.
						if (rowCount>0) {
							rowSetDTO.setQueryRowCount(rowCount);
							
						}
						resultDTO.setSuccessMessage("执行成功，"
								+ rowSetDTO.getCachedRowCount() + "行数据返回");
						resultDTO.setSqlExecuteRelatedRowCount(rowSetDTO.getCachedRowCount());
						resultDTO.setSuccessReturningObject(rowSetDTO);
					}
					Version.printDebugMessage("execute sql ok:"+sQLexecuteContentDTO.getSqlStatement());
					success = true;
				} catch (Exception ex) {
					resultDTO.setErrorMessage("数据库执行SQL语句成功，但缓存数据到RowSet错误,"+"可能原因：异常或程序错误");
					resultDTO.setErrorDebugMessage("class DBexecute.SingleSQLExecute().populateDataFromResultSet() Exception; SQL："
									+ sQLexecuteContentDTO.getSqlStatement());
					Version.printErrorMessage(resultDTO.getErrorDebugMessage()+";"+ex.toString());
				}
				closeResultSet(rs);
				closeStatement(cmd);
			
		} catch (SQLException e) {
			resultDTO.setErrorMessage("数据库执行错误:"+e.getMessage());
			resultDTO.setErrorDebugMessage("DBexecute.QuerySQLexecute();SQL语句执行不成功;SQL:"+ sQLexecuteContentDTO.getSqlStatement());
			Version.printErrorMessage(resultDTO.getErrorDebugMessage());
		} finally {
			resultDTO.setDoSuccess(success);
		}
		return resultDTO;
	}

	/**
	 * Copies a ResultSet into rowSetDTO with every column read as a String and null turned into
	 * "". It returns the cached row count, or -1 for null inputs or an SQLException. Random
	 * sampling is handed to fillRandomRows instead.
	 */
	public static int populateDataToRowSetDTO(
			ResultSet currentRs, // 当前的ResultSet
			SQLexecuteContentDTO sQLexecuteContentDTO, // SQL执行语句DTO对象
			RowSetDTO rowSetDTO // RowSetDTO对象(作为结果返回对象)
	) {

		if (currentRs == null)
			return -1;
		if (sQLexecuteContentDTO == null)
			return -1;

		boolean randomReturn = sQLexecuteContentDTO.isGetRandomRows();

		if (randomReturn) { // 如果是随机取样调用填充方法
			return fillRandomRows(currentRs, sQLexecuteContentDTO, rowSetDTO);
		}

		ResultSet rs = currentRs;
		long startRowForReturn = sQLexecuteContentDTO.getStartRowForReturn(); // 返回分段起始行

		long endRowForReturn = sQLexecuteContentDTO.getEndRowForReturn(); // 返回的分段终止行
		long currentRow = 0; // 当前的数据行计数重置

		rowSetDTO.setCurrentPageNo(sQLexecuteContentDTO.getCurrentPageNo()); // 当前页号码设定
		long perPage = sQLexecuteContentDTO.getRowCountPerPage(); // 每页行数设定
		rowSetDTO.setRowCountPerPage(perPage);

		try {
			ResultSetMetaData rsMetaData = null;
			rsMetaData = rs.getMetaData(); // 读取ResultSet的OBJECT

			int columnCount = rsMetaData.getColumnCount(); // 字段个数
			rowSetDTO.cachedFromResultSetMetaData(rsMetaData);

			// For dbType 1 only, rows outside startRowForReturn - perPage through endRowForReturn
			// are skipped. With start 41, end 60 and perPage 20, rows 21 to 60 are cached, and the
			// loop below then trims them to 41 to 60.
			while (rs.next()) {
				currentRow++;
				if (sQLexecuteContentDTO.getDbType() == 1) {

					if (currentRow < (startRowForReturn - perPage)
							|| currentRow > endRowForReturn) {
						continue;
					}
				}
				String[] oneRowString = new String[columnCount];
				String rtnStr, rtnStrTemp = "";
				for (int i = 1; i <= columnCount; i++) {

					// 所有字段均以String方式读取
					Object rtnobj = rs.getString(i); // 读取指定字段的数据内容

					if (rtnobj == null) { // 对于null的处理，返回空字符串
						rtnStrTemp = "";
					} else {
						rtnStrTemp = rtnobj.toString();
					}

					rtnStr = rtnStrTemp;
					oneRowString[i - 1] = rtnStr;
				}

				rowSetDTO.addOneRow(oneRowString);
			}

			// 检查cached的行数，与分页的情况相符号,如果大于每页的设定行数，则需要将前面的数据移除
			while (rowSetDTO.getCachedRowCount() > perPage) {
				for (int i = 0; i < perPage; i++) {
					rowSetDTO.deleteRow(0);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return -1; // 不成功估值为 -1
		}

		// currentRow counts every row read, including rows skipped for paging.
		rowSetDTO.setQueryRowCount(currentRow); // 所读取的查询结果的全部条数
		// startRowCached is only set when the start lies before the last row read.
		if (startRowForReturn < currentRow) {
			rowSetDTO.setStartRowCached(startRowForReturn);
		}
		// The end row is clamped to the rows read; for example end 60 with 57 rows read records
		// 57.
		rowSetDTO.setEndRowCached((endRowForReturn <= currentRow) ? endRowForReturn
				: currentRow); // 缓冲数据的最后行号
		return rowSetDTO.getCachedRowCount(); // 返回缓存数据的行数
	}

	/**
	 * Builds a JSON-style array of objects, one per row, keyed by each column name trimmed and
	 * lower-cased, with every value as a string. The text goes into the result's returning object,
	 * and the related row count is set to all rows read, including skipped ones. An SQLException
	 * returns without setting either.
	 */
	public static void populateDataToJsonDTO(
			SQLexecuteResultDTO sQLexecuteResultDTO, ResultSet currentRs,
			SQLexecuteContentDTO sQLexecuteContentDTO // SQL执行语句DTO对象
	) {

		if (currentRs == null)
			return;
		if (sQLexecuteContentDTO == null)
			return;

		ResultSet rs = currentRs;
		long startRowForReturn = sQLexecuteContentDTO.getStartRowForReturn(); // 返回分段起始行
		long endRowForReturn = sQLexecuteContentDTO.getEndRowForReturn(); // 返回的分段终止行
		long currentRow = 0; // 当前的数据行计数重置
		long realRowCount = 0;
		StringBuffer rowsStrBuf = new StringBuffer("");

		try {
			ResultSetMetaData rsMetaData = null;
			rsMetaData = rs.getMetaData(); // 读取ResultSet的OBJECT

			int columnCount = rsMetaData.getColumnCount(); // 字段个数

			rowsStrBuf.append("[");
			while (rs.next()) {
				currentRow++;
				// For dbType 1, rows outside startRowForReturn through endRowForReturn are
				// skipped. Unlike the row-set path, there is no perPage offset here.
				if (sQLexecuteContentDTO.getDbType() == 1) {
					if (currentRow < startRowForReturn
							|| currentRow > endRowForReturn) {
						continue;
					}
				}
				realRowCount++;
				rowsStrBuf.append("{");
				for (int i = 1; i <= columnCount; i++) {

					// 所有字段均以String方式读取
					String jsonStr = Funs.decode_blankOrNull(rs.getString(i),
							""); // 读取指定字段的数据内容

					// Backslashes are doubled first, so the backslashes added by the escapes below
					// are not doubled again.
					jsonStr=jsonStr.replace("\\", "\\\\");
					// replaceAll treats a backslash in the replacement as an escape, so the
					// doubled backslashes in these literals produce one real backslash. A quote
					// becomes \", a carriage return becomes \r and a line feed becomes \n in the
					// output.
					jsonStr=replaceIfContains(jsonStr, "\"", "\\\\\"");
					jsonStr=replaceIfContains(jsonStr, "\r", "\\\\r");
					jsonStr=replaceIfContains(jsonStr, "\n", "\\\\n");

					rowsStrBuf.append(
							"\"" + rsMetaData.getColumnName(i).trim().toLowerCase() + "\":\"" + jsonStr+ "\""
							).append(
							i == columnCount ? "" : ","
							);
				}
				// Every object is followed by a comma; the trailing one is removed below only when
				// at least one row was written, so an empty result stays [].
				rowsStrBuf.append("},");
			}
			
			// 去掉最后一行后多余的逗号
			if(realRowCount!=0){
				rowsStrBuf.deleteCharAt(rowsStrBuf.length()-1);
			}
			
			rowsStrBuf.append("]");
			
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}
		sQLexecuteResultDTO.setSuccessReturningObject(rowsStrBuf.toString());
		sQLexecuteResultDTO.setSqlExecuteRelatedRowCount(currentRow);
	}

	/**
	 * Picks a sample of rows by position rather than a page. It sorts the list of random row
	 * indexes from IntUtil, then walks the ResultSet once, keeping a row when its 1-based number
	 * equals the next index plus 1. For example, sorted indexes [0, 3, 7] keep rows 1, 4 and 8. It
	 * returns -1 on null inputs or an SQLException.
	 */
	private static int fillRandomRows(
			ResultSet currentRs, // 当前的ResultSet
			SQLexecuteContentDTO sQLexecuteContentDTO, // SQL执行语句DTO对象
			RowSetDTO rowSetDTO // RowSetDTO对象(作为结果返回对象)
	) {
		if (currentRs == null)
			return -1;
		if (sQLexecuteContentDTO == null)
			return -1;

		ResultSet rs = currentRs;

		int currentRow = 0; // 当前的数据行计数重置
		int idx = 0;
		rowSetDTO.setCurrentPageNo(sQLexecuteContentDTO.getCurrentPageNo()); // 当前页号码设定
		rowSetDTO.setRowCountPerPage(sQLexecuteContentDTO.getRowCountPerPage()); // 每页行数设定

		/* 生成随机行号列表 */
		int[] iSelRows = IntUtil.getUniqueRandomList_include_0(
				sQLexecuteContentDTO.getrandomBaseInt(), // 随机行号计基数
				(int) sQLexecuteContentDTO.getRowCountPerPage()); // 随机行数

		/* 排序随机行号列表（用处：用来取数据行时的计数） */
		Arrays.sort(iSelRows);

		try {
			ResultSetMetaData rsMetaData = null;
			rsMetaData = rs.getMetaData(); // 读取ResultSet的OBJECT

			int columnCount = rsMetaData.getColumnCount(); // 字段个数
			rowSetDTO.cachedFromResultSetMetaData(rsMetaData);

			// 生成随机数据行集合
			while (rs.next()) {
				currentRow++;
				// Stops reading as soon as every index has been matched. With [0, 3, 7] over 100
				// rows, reading ends at row 9, so the query row count set below is 9, not 100.
				if (idx >= iSelRows.length)
					break; // 全部行取完即终止
				if ((iSelRows[idx] + 1) != currentRow) { // 是否在随机选取范围内利用计数器判断
					continue; // 如果不是，执行下一行
				} else { // 如果是
					idx++; // 随机名单计数+1，根据有序的随机号名单来计数器数据行
				}
				String[] oneRowString = new String[columnCount];
				for (int i = 1; i <= columnCount; i++) {

					// 所有字段均以String方式读取
					String rtnStr = rs.getString(i);
					if (rtnStr == null)
						rtnStr = "";
					oneRowString[i - 1] = rtnStr;
				}

				rowSetDTO.addOneRow(oneRowString);
			}
		} catch (SQLException e) {
			// Rows already added to rowSetDTO stay there when reading fails part-way.
			return -1; // 不成功估值为 -1
		}

		rowSetDTO.setQueryRowCount(currentRow); // 所读取的查询结果的全部条数
		rowSetDTO.setStartRowCached(1); // 缓冲数据的第一行行号
		// idx equals the number of rows picked, which is also the last cached row number, since
		// the rows are stored from 1.
		rowSetDTO.setEndRowCached(idx); // 缓冲数据的最后行号

		RowSetDTO randomRowsRowSet = null;

		// The value returned is the cached count of the set that RowSetDTO_Util.getRandomRows
		// returns. rowSetDTO itself keeps the picked rows in result order.
		randomRowsRowSet = RowSetDTO_Util.getRandomRows(rowSetDTO); // 取得随机行集合
		return randomRowsRowSet.getCachedRowCount(); // 返回缓存数据的行数
	}

	/**
	 * Returns the driver's update count, or -1 when either argument is null or the statement
	 * throws. The connection is left open for the caller to close.
	 */
	private static int executeUpdateText(Connection conn, String szSqlText) {
		if (conn == null || szSqlText == null)
			return -1;
		int retCode = -1;
		try {
			Statement cmd = conn.createStatement();
			retCode = cmd.executeUpdate(szSqlText);
			closeStatement(cmd);
			Version.printDebugMessage("execute sql : "+szSqlText);
		} catch (SQLException e) {
			Version.printErrorMessage("execute sql fail: "+szSqlText+";"+e.toString());
		}
		return retCode;
	}

	/**
	 * Returns -1 when no connection is available or the update fails; otherwise it returns the
	 * update count.
	 */
	public static int simpleSQLexecute(String dataSourceName, String sql) {
		
		// 建立连接
		Connection conn = null;
		conn = DataSourceHelper.me().getConnection(dataSourceName);
		if (conn == null) {
			return -1;
		}

		int retInt = -1;

		// 执行SQL语句
		try {
			retInt = executeUpdateText(conn, sql);
		} catch (Exception e) {

		} finally {
			closeConnection(conn);
		}
		
		return retInt;
	}

	/**
	 * Ignores null and already-closed connections and swallows errors. This lets a worker and its
	 * wrapper both call it on the same connection.
	 */
	private static void closeConnection(Connection conn) {
		try {
			if (conn != null) {
				if (!conn.isClosed()) {
					conn.close();
				}
			}
		} catch (Exception e) {
		}
	}

	private static void closeStatement(Statement dbcmd) {
		try {
			if (dbcmd != null) {
				dbcmd.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rolls back before restoring auto-commit, because under JDBC switching auto-commit on during
	 * a transaction commits that transaction. Each step has its own try, so a failed rollback
	 * still restores the setting.
	 */
	private static void rollbackQuietly(Connection conn, boolean isAutoCommit) {
		try {
			conn.rollback();
		} catch (Exception e) {
		}
		try {
			conn.setAutoCommit(isAutoCommit);
		} catch (Exception e) {
		}
	}

	private static void closeResultSet(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the result of executeBatchList: the list size on success, 0 for a null or empty
	 * list, and -1 on failure or when no connection is available.
	 */
	public static int SQLexecute(String dataSourceName,
			ArrayList sqlTextList) {
		// 建立连接
		Connection conn = null;
		conn = DataSourceHelper.me().getConnection(dataSourceName);
		if (conn == null) {
			return -1;
		}

		int retInt = -1;

		// 执行SQL语句
		retInt = executeBatchList(conn, sqlTextList);
		closeConnection(conn);

		return retInt;
	}

	/**
	 * Sends every string in the list as one JDBC batch inside a single transaction. It restores
	 * the caller's auto-commit setting after the commit, or through rollbackQuietly on an
	 * SQLException. Each element is cast to String.
	 */
	private static int executeBatchList(Connection conn, ArrayList sqlTextList) {
		
		SQLexecuteResultDTO resultDTO = new SQLexecuteResultDTO();

		if (sqlTextList == null)
			return 0;
		int listSize = sqlTextList.size();
		if (listSize == 0)
			return 0;

		String szSqlText = "";
		int m = 0;
		boolean isAutoCommit = true;

		try {
			isAutoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);

			Statement cmd = conn.createStatement();

			int iLen = sqlTextList.size();

			int[] updateCount = null;
			for (int i = 0; i < iLen; i++) {

				szSqlText = (String) sqlTextList.get(i);
				
				cmd.addBatch(szSqlText);
				Version.printDebugMessage("sql => "+szSqlText);
			}
			
			updateCount = cmd.executeBatch();
			m = updateCount.length;
			
			conn.commit();
			conn.setAutoCommit(isAutoCommit); // 恢复jdbc设定
			Version.printDebugMessage("sql execute ok : execute "+m+" 条SQL语句");

			closeStatement(cmd);

		} catch (SQLException e) {
			// szSqlText holds the last statement added to the batch, which is not necessarily the
			// one that failed.
			Version.printErrorMessage("sql execute exception :"+szSqlText+e.toString());
			rollbackQuietly(conn, isAutoCommit);
			return -1;
		} finally {
			closeConnection(conn);
		}

		// Reports how many statements were sent, not the sum of the update counts.
		return sqlTextList.size();
	}

	

	/**
	 * Entry point for writing one stream into a statement with a single binary parameter. It uses
	 * the same connection handling as SQLexecute.
	 */
	public static SQLexecuteResultDTO SQLexecute_saveBlob(
			String dataSourceName, SQLexecuteContentDTO sqlExecuteContentDTO,
			InputStream iniStream) {
		SQLexecuteResultDTO resultDTO = new SQLexecuteResultDTO();

		// 建立连接
		Connection conn = null;
		conn = DataSourceHelper.me().getConnection(dataSourceName);
		if (conn == null) {
			resultDTO.setDoSuccess(false);
			resultDTO.setErrorMessage("运行错误: 无法连接到数据库("+dataSourceName+")");
			resultDTO.setErrorDebugMessage("DBexecute.SQLexecute()执行时，从dataSource("+dataSourceName+")获取connection错误"); // 传递debugger message
			return resultDTO;
		}

		// 执行单个SQL语句
		try {
			return saveBlobContent(conn, sqlExecuteContentDTO, iniStream);
		} catch (Exception ex) {

		} finally {
			closeConnection(conn);
		}
		return resultDTO;

	}

	/**
	 * Wraps the raw SQL in a SQLexecuteContentDTO and delegates to the overload above.
	 */
	public static SQLexecuteResultDTO SQLexecute_saveBlob(String dataSourceName,
			String sql, InputStream iniStream) {
		SQLexecuteResultDTO resultDTO = new SQLexecuteResultDTO();
		
		SQLexecuteContentDTO sQLexecuteContentDTO = new SQLexecuteContentDTO(sql, true);
		
		resultDTO = SQLexecute_saveBlob(dataSourceName, sQLexecuteContentDTO, iniStream);
		
		return resultDTO;
	}

	/**
	 * Binds the stream to the first placeholder of the SQL and runs it as an update. It commits
	 * under the same three conditions as executeUpdateContent and closes the connection in
	 * finally.
	 */
	private static SQLexecuteResultDTO saveBlobContent(Connection conn,
			SQLexecuteContentDTO  sQLexecuteContentDTO,
			InputStream iniStream) {

		SQLexecuteResultDTO resultDTO =new  SQLexecuteResultDTO();
		long rs = 0; // sql 执行之后,所影响的结果行数
		// A null stream counts as success with nothing executed, so a form without an uploaded
		// file does not produce an error.
		if (iniStream == null) {
			resultDTO.setDoSuccess(true);
			resultDTO.setSuccessMessage("没有上传文件，因此数据库没有执行");
			return resultDTO;
		}
		
		if (sQLexecuteContentDTO == null) {
			resultDTO.setDoSuccess(false);
			resultDTO.setErrorMessage("系统错误,传递 SQLexecuteContentDTO 空指针");
			// 传递debugger message
			resultDTO
					.setErrorDebugMessage("class DBexecute.SQLexecute(SQLexecuteDTO argSQLexecuteDTO) Exception:入口参数为null值");
			return resultDTO;
		}

        String sql = sQLexecuteContentDTO.getSqlStatement();
        
        PreparedStatement cmd = null;
		try {
			cmd = conn.prepareStatement(sql);

			// The length passed is available(), the byte count the stream reports as readable
			// without blocking. The whole content is therefore only bound when the stream reports
			// its full size. available() is also the source of the IOException handled below.
			cmd.setBinaryStream(1, iniStream, iniStream.available());
			
			rs = cmd.executeUpdate();
			
			resultDTO.setSqlExecuteRelatedRowCount(rs); // 记录所影响的行数

			resultDTO.setDoSuccess(true);
			if (sQLexecuteContentDTO.isCommitAfterExecute()) {
				if (rs > 0) {
					if (!conn.getAutoCommit()) {
						conn.commit();
					}
				}
			}
			closeStatement(cmd);
		} catch (SQLException ex) {
			resultDTO.setErrorMessage("数据库执行错误"+ex.toString());
			// 传递debugger message
			resultDTO.setErrorDebugMessage("SQL语句执行不成功:"
					+ sQLexecuteContentDTO.getSqlStatement());
			Version.printErrorMessage(resultDTO.getErrorDebugMessage()+";"+ex.toString());
			return resultDTO;
		} catch (IOException ioex) {
			resultDTO.setErrorMessage("保存上传文件到数据库错误"+ioex.toString());
			resultDTO.setErrorDebugMessage("保存上传文件到数据库错误:"+ sQLexecuteContentDTO.getSqlStatement()); // 传递debugger message
			Version.printErrorMessage(resultDTO.getErrorDebugMessage()+";"+ioex.toString());
			return resultDTO;
		} finally {
			closeConnection(conn);
		}

		Version.printDebugMessage("sql execute ok :" + sql);
		resultDTO.setSuccessMessage("执行成功，" + rs + "行数据（BLOB）被处理");
		return resultDTO;

	}

	/**
	 * Prepared-statement counterpart of executeQueryContent. SQLParse supplies the rewritten SQL
	 * with placeholders and the parameter values, and every parameter is bound with setString in
	 * order. doSuccess is set at the end from the local flag, and also on the null-DTO path.
	 */
	private static SQLexecuteResultDTO executeQueryParamContent(Connection conn,
			PSQLExecuteContentDTO pSQLExecuteContentDTO, char returningType) {
		boolean success = false;
		SQLexecuteResultDTO resultDTO = new SQLexecuteResultDTO();

		if (pSQLExecuteContentDTO == null) {
			resultDTO.setErrorMessage("系统错误,可能原因：运行异常或程序错误，传递空指针");
			resultDTO
					.setErrorDebugMessage("class DBexecute.QuerySQLexecute(SQLexecuteDTO argSQLexecuteDTO) Exception:入口参数为null值");
			resultDTO.setDoSuccess(success);
			return resultDTO;
		}

		
		// 执行SQL语句
		try {
			SQLParse sqlParse = pSQLExecuteContentDTO.getSqlParse();

			int dbType = pSQLExecuteContentDTO.getDbType();
			
			int rowCount = 0;
			int paramCount = sqlParse.getParamSize();

			long perPage = pSQLExecuteContentDTO.getRowCountPerPage();
			long toPageNo = pSQLExecuteContentDTO.getCurrentPageNo();
			
			long startRow = (perPage * toPageNo) - perPage + 1;
			long endRow = perPage * toPageNo;
			
			ResultSet rs = null;
			PreparedStatement cmd = null;
			
			String sql = sqlParse.getRsql();
			
			if (pSQLExecuteContentDTO.isPaged()) {
				// When paged and the stored row count is -1, the total is fetched first with
				// COUNT(1) over the wrapped query. dbType 1 is excluded, and the same parameters
				// are bound to the count statement.
				rowCount = (int)pSQLExecuteContentDTO.getSqlRowCount();
				if(rowCount==-1 && dbType != 1){
					if(dbType==2 || dbType==3){
						if(sql.toUpperCase().indexOf(" TOP ")>=0 || sql.toUpperCase().indexOf(" DISTINCT ")>=0){
							
						}else{
							sql = sql.replaceFirst("(?i)SELECT","SELECT TOP 1000000");
						}
					}
					cmd = conn.prepareStatement("SELECT COUNT(1) AS RC FROM ("+sql+") NTM");
					for (int i = 0; i < paramCount; i++) {
						cmd.setString(i + 1, sqlParse.getParamValue(i));
					}
					rs = cmd.executeQuery();
					if (rs.next()) {
						rowCount = rs.getInt("RC");
					}
					rs.close();
					cmd.close();
				}
				// The TOP rewrite may already have run for the count query. The inserted text
				// contains " TOP ", so this check then leaves the SQL unchanged instead of adding
				// TOP twice.
				if(dbType==2 || dbType==3){
					if(sql.toUpperCase().indexOf(" TOP ")>=0 || sql.toUpperCase().indexOf(" DISTINCT ")>=0){
						
					}else{
						sql = sql.replaceFirst("(?i)SELECT","SELECT TOP 1000000");
					}
					
					// Numbering and page selection run as one block through executeQuery. The
					// parameters are bound once, because only the inner query carries
					// placeholders.
					String sqlnew = "BEGIN "
							+ "IF OBJECT_ID('TEMPDB..#QDKTB') IS NOT NULL DROP TABLE #QDKTB;"
							+ "SELECT IDENTITY(INT,1,1) AS RN, QDKTMP.* INTO #QDKTB FROM ("
							+ sql + ") QDKTMP;" + "SELECT * FROM #QDKTB WHERE RN >= "
							+Long.toString(startRow)+" AND RN <= "+Long.toString(endRow)+";" + "END";
					
					Version.printDebugMessage("Execute Real Sql: " + sqlnew);
					Version.printDebugMessage(sqlParse.paramsToString());
					
					cmd = conn.prepareStatement(sqlnew);
					for (int i = 0; i < paramCount; i++) {
						cmd.setString(i + 1, sqlParse.getParamValue(i));
					}
					rs = cmd.executeQuery();
					
				}else if (dbType == 4) {
					// Page 3 of 20 appends LIMIT 40, 20 after the rewritten SQL.
					String sqlnew = sql
							+ " LIMIT "+Long.toString(startRow-1)
							+ ", "+Long.toString(perPage);
					Version.printDebugMessage("Execute Real Sql: " + sqlnew);
					Version.printDebugMessage(sqlParse.paramsToString());
					cmd = conn.prepareStatement(sqlnew);
					for (int i = 0; i < paramCount; i++) {
						cmd.setString(i + 1, sqlParse.getParamValue(i));
					}
					rs = cmd.executeQuery();
				} else {
					cmd = conn.prepareStatement(sql);
					for (int i = 0; i < paramCount; i++) {
						cmd.setString(i + 1, sqlParse.getParamValue(i));
					}
					rs = cmd.executeQuery();
				}
			} else {
				cmd = conn.prepareStatement(sql);
				for (int i = 0; i < paramCount; i++) {
					cmd.setString(i + 1, sqlParse.getParamValue(i));
				}
				rs = cmd.executeQuery();
			}
			
			
			
			try {
				
				if (returningType == '$') {
					populateDataToJsonDTO(resultDTO, rs, // ResultSet
							pSQLExecuteContentDTO.toSQLexecuteContentDTO()); // SQLexecuteContentDTO);
				} else {
					RowSetDTO rowSetDTO = new RowSetDTO();
					populateDataToRowSetDTO(rs, // ResultSet
							pSQLExecuteContentDTO.toSQLexecuteContentDTO(), // SQLexecuteContentDTO
							rowSetDTO
							);
					
					// A positive total from the count query or the DTO replaces the count of rows
					// actually read, as in executeQueryContent.
					if (rowCount>0) {
						rowSetDTO.setQueryRowCount(rowCount);
						
					}
					resultDTO.setSuccessMessage("执行成功，"
							+ rowSetDTO.getCachedRowCount() + "行数据返回");
					resultDTO.setSqlExecuteRelatedRowCount(rowSetDTO.getCachedRowCount());
					resultDTO.setSuccessReturningObject(rowSetDTO);
				}
				Version.printDebugMessage("execute sql ok:"+pSQLExecuteContentDTO.getSqlStatement());
				success = true;
			} catch (Exception ex) {
				resultDTO.setErrorMessage("数据库执行SQL语句成功，但缓存数据到RowSet错误,"+"可能原因：异常或程序错误");
				resultDTO.setErrorDebugMessage("class DBexecute.SingleSQLExecute().populateDataFromResultSet() Exception; SQL："
								+ pSQLExecuteContentDTO.getSqlStatement());
			}
			
			closeResultSet(rs);
			closeStatement(cmd);
		} catch (SQLException e) {
			e.printStackTrace();
			resultDTO.setErrorMessage("数据库执行错误:"+e.getMessage());
			resultDTO.setErrorDebugMessage("DBexecute.QuerySQLexecute();SQL语句执行不成功;SQL:"+ pSQLExecuteContentDTO.getSqlStatement());
			Version.printErrorMessage(resultDTO.getErrorDebugMessage());
		}
		
		resultDTO.setDoSuccess(success);
		return resultDTO;
	}

	/**
	 * Runs one parameterised update, or a batch when SQLParse is in loop mode. A value equal to
	 * "null" in any case is bound as SQL NULL, so "NULL" sets the column to NULL rather than to
	 * that text. The connection is closed in finally.
	 */
	private static SQLexecuteResultDTO executeUpdateParamContent(Connection conn,
			PSQLExecuteContentDTO pSQLExecuteContentDTO) {

		SQLexecuteResultDTO resultDTO =new  SQLexecuteResultDTO();
		long rs = 0; // sql 执行之后,所影响的结果行数
		if (pSQLExecuteContentDTO == null) {
			resultDTO.setDoSuccess(false);
			resultDTO.setErrorMessage("系统错误,传递 SQLexecuteContentDTO 空指针");
			// 传递debugger message
			resultDTO
					.setErrorDebugMessage("class DBexecute.SQLexecute(SQLexecuteDTO argSQLexecuteDTO) Exception:入口参数为null值");
			return resultDTO;
		}

		String sql = pSQLExecuteContentDTO.getSqlStatement();
		try {
			SQLParse sqlParse = pSQLExecuteContentDTO.getSqlParse();

			PreparedStatement cmd = conn.prepareStatement(sqlParse.getRsql());

			
			
			if(!sqlParse.isLoop()){
				int paramCount = sqlParse.getParamSize();

				Version.printDebugMessage(sqlParse.paramsToString());
				
				for (int i = 0; i < paramCount; i++) {
					String val = sqlParse.getParamValue(i);

					cmd.setString(i + 1, ("null".equalsIgnoreCase(val)) ? null
							: val);
				}
				rs = cmd.executeUpdate();
			} else {
				// In loop mode the reported row count comes from realLoopCount, not from the batch
				// results. Each array from getRowValues fills the placeholders in order and
				// becomes one batch entry.
				rs = sqlParse.realLoopCount();
				Enumeration rowValues = sqlParse.getRowValues();
				while (rowValues.hasMoreElements()) {
					String[] val = (String[]) rowValues.nextElement();

					int valLen = val.length;
					for (int i = 0; i < valLen; i++) {
						cmd.setString(i + 1,
								(val[i].equalsIgnoreCase("null")) ? null
										: val[i]);
					}
					cmd.addBatch();
				}
				cmd.executeBatch();
			}
			resultDTO.setSqlExecuteRelatedRowCount(rs); // 记录所影响的行数
			resultDTO.setDoSuccess(true);
			// The commit rules match executeUpdateContent; a loop whose count is 0 is not
			// committed.
			if (pSQLExecuteContentDTO.isCommitAfterExecute()) {
				if (rs > 0) {
					if (!conn.getAutoCommit()) {
						conn.commit();
					}
				}
			}
			closeStatement(cmd);
		} catch (SQLException ex) {
			resultDTO.setErrorMessage("数据库执行错误"+ex.toString());
			resultDTO.setErrorDebugMessage("SQL语句执行不成功:"
					+ sql); // 传递debugger message
			Version.printErrorMessage(resultDTO.getErrorDebugMessage()+";"+ex.toString());
			return resultDTO;
		} finally {
			closeConnection(conn);
		}

		Version.printDebugMessage("sql execute ok :" + sql);
		resultDTO.setSuccessMessage("执行成功，" + rs + "行数据被处理");
		return resultDTO;

	}

	/**
	 * Entry point for parameterised queries; it uses the same connection handling and
	 * returningType meaning as the unparameterised QuerySQLexecute.
	 */
	public static SQLexecuteResultDTO QuerySQLexecute(String dataSourceName,
			PSQLExecuteContentDTO pSQLExecuteContentDTO, char returningType) {
		SQLexecuteResultDTO resultDTO = new SQLexecuteResultDTO();

		// 建立连接
		Connection conn = null;
		conn = DataSourceHelper.me().getConnection(dataSourceName);
		if (conn == null) {
			resultDTO.setDoSuccess(false);
			resultDTO.setErrorMessage("运行错误: 无法连接到数据库("+dataSourceName+")");
			resultDTO.setErrorDebugMessage("DBexecute.QuerySQLexecute()执行时，从dataSource("+dataSourceName+")获取connection错误"); // 传递debugger message
			return resultDTO;
		}

		try {
			return executeQueryParamContent(conn, pSQLExecuteContentDTO,
					returningType);
		} catch (Exception ex) {

		} finally {
			closeConnection(conn);
		}
		return resultDTO;
	}

	/**
	 * Entry point for parameterised updates; it uses the same connection handling as the
	 * unparameterised SQLexecute.
	 */
	public static SQLexecuteResultDTO SQLexecute(String dataSourceName,
			PSQLExecuteContentDTO pSQLExecuteContentDTO) {
		SQLexecuteResultDTO resultDTO = new SQLexecuteResultDTO();

		// 建立连接
		Connection conn = null;
		conn = DataSourceHelper.me().getConnection(dataSourceName);
		if (conn == null) {
			resultDTO.setDoSuccess(false);
			resultDTO.setErrorMessage("运行错误: 无法连接到数据库("+dataSourceName+")");
			resultDTO.setErrorDebugMessage("DBexecute.SQLexecute()执行时，从dataSource("+dataSourceName+")获取connection错误"); // 传递debugger message
			return resultDTO;
		}

		try {
			return executeUpdateParamContent(conn, pSQLExecuteContentDTO);
		} catch (Exception ex) {

		} finally {
			closeConnection(conn);
		}
		return resultDTO;
	}
	
	/**
	 * 将RowSetDTO内容批量写入该表中
	 * @param tableName 表名称
	 * @param rowSetDTO
	 * @return SQLexecuteResultDTO 一个SQL执行后的结果DTO，其中返回信息包括：<br>
	 * true,false的逻辑判断、SQL执行影响的行数等属性
	 */
	public static SQLexecuteResultDTO batchInsertFromDTO(String dataSourceName, String tableName, RowSetDTO rowSetDTO){
		SQLexecuteResultDTO resultDTO = new SQLexecuteResultDTO();
		
		// An empty or blank table name fails before any connection is requested.
		if(tableName==null || "".equals(tableName.trim())){
			resultDTO.setDoSuccess(false);
			resultDTO.setErrorMessage("运行错误: 没有指定正确的表名.)");
			resultDTO.setErrorDebugMessage("DBexecute.batchInsertFromDTO()执行时，没有指定正确的表名."); // 传递debugger message
			return resultDTO;
		}

		// 建立连接
		Connection conn = DataSourceHelper.me().getConnection(dataSourceName);
		
		if (conn == null) {
			resultDTO.setDoSuccess(false);
			resultDTO.setErrorMessage("运行错误: 无法连接到数据库("+dataSourceName+")");
			resultDTO.setErrorDebugMessage("DBexecute.batchInsertFromDTO()执行时，从dataSource("+dataSourceName+")获取connection错误"); // 传递debugger message
			return resultDTO;
		}
		
		// Produces an insert with one placeholder per row-set column, in column order, so
		// placeholder j matches column j in the loop below.
		String insertSql=buildInsertSql(tableName, rowSetDTO);
		boolean isAutoCommit=true;
		try {
			// 修改自动提交为false,用以进行批量处理
			isAutoCommit=conn.getAutoCommit();
			conn.setAutoCommit(false);
			PreparedStatement cmd = conn.prepareStatement(insertSql);
			String colVal="";
			int rowCnt=rowSetDTO.getCachedRowCount();
			int colCnt=rowSetDTO.getColCount();
			String logString="";
			// Row and column indexes into the row set are 1-based, as are JDBC parameter indexes.
			for(int i=1;i<=rowCnt;i++){
				logString="";
				for(int j=1;j<=colCnt;j++){
					colVal =rowSetDTO.col(i,j);
					logString+=colVal+"("+rowSetDTO.getColType(j)+"-"+rowSetDTO.isColTypeNumber(j)+"),";
					
					
					// Numeric columns are bound as BigDecimal only when the text is an optional
					// sign followed by digits and dots; anything else, such as "" or "N/A",
					// becomes NULL. A value like "1.2.3" passes the pattern but makes new
					// BigDecimal throw, which sends the whole batch to the rollback path.
					if(rowSetDTO.isColTypeNumber(j)){
						cmd.setBigDecimal(j,(colVal!=null && colVal.matches("(\\+|\\-?)[\\d\\.]+"))?new BigDecimal(colVal):null);
					}else{
						cmd.setString(j,colVal);
					}
					
				}
				Version.printDebugMessage(">>> "+i+" >>>"+logString);
				cmd.addBatch();
			}
			// All rows go in one batch and one commit. The reported count is the number of rows
			// submitted, not the driver's update counts.
			cmd.executeBatch();
			conn.commit();
			conn.setAutoCommit(isAutoCommit);
			resultDTO.setSqlExecuteRelatedRowCount(rowCnt);
			resultDTO.setDoSuccess(true);
			closeStatement(cmd);
		}catch(Exception ex){
			ex.printStackTrace();
			resultDTO.setErrorMessage("数据库执行错误"+ex.toString());
			resultDTO.setErrorDebugMessage("从DTO中往数据库中加入数据时，SQL语句执行不成功:"
					+ insertSql); // 传递debugger message
			rollbackQuietly(conn, isAutoCommit);
			Version.printErrorMessage(resultDTO.getErrorDebugMessage()+";"+ex.toString());
			return resultDTO;
		} finally {
			closeConnection(conn);
		}
		return resultDTO;
		
	}
	
	/**
	 * 按关键字段列，用RowSetDTO内容批量更新该表
	 * @param tableName 表名称
	 * @param rowSetDTO
	 * @param keyWords 关键字段列
	 * @return SQLexecuteResultDTO 一个SQL执行后的结果DTO，其中返回信息包括：<br>
	 * true,false的逻辑判断、SQL执行影响的行数等属性
	 */
	public static SQLexecuteResultDTO batchUpdateFromDTO(String dataSourceName, String tableName, RowSetDTO rowSetDTO, String[] keyWords){
		SQLexecuteResultDTO resultDTO = new SQLexecuteResultDTO();
		
		if(tableName==null || "".equals(tableName.trim())){
			resultDTO.setDoSuccess(false);
			resultDTO.setErrorMessage("运行错误: 没有指定正确的表名.)");
			resultDTO.setErrorDebugMessage("DBexecute.batchInsertFromDTO()执行时，没有指定正确的表名."); // 传递debugger message
			return resultDTO;
		}
		
		// keyWords lists the columns used in the WHERE clause; an empty array fails before any
		// connection is requested.
		if(keyWords.length<=0){
			resultDTO.setDoSuccess(false);
			resultDTO.setErrorMessage("运行错误: 没有指定正确的关键字段列.)");
			resultDTO.setErrorDebugMessage("DBexecute.batchInsertFromDTO()执行时，没有指定正确的关键字段列."); // 传递debugger message
			return resultDTO;
		}

		// 建立连接
		Connection conn = DataSourceHelper.me().getConnection(dataSourceName);
		
		if (conn == null) {
			resultDTO.setDoSuccess(false);
			resultDTO.setErrorMessage("运行错误: 无法连接到数据库("+dataSourceName+")");
			resultDTO.setErrorDebugMessage("DBexecute.batchUpdateFromDTO()执行时，从dataSource("+dataSourceName+")获取connection错误"); // 传递debugger message
			return resultDTO;
		}
		
		// The built SQL ends with a marker listing the parameter columns in placeholder order. It
		// is parsed here for the column list and then cut off to leave the executable statement.
		// For example, columns ID, NAME, AGE with key ID give update T set NAME = ?, AGE = ? where
		// ID = ?, with parameters NAME, AGE, ID.
		String updateSql=buildUpdateSql(tableName, rowSetDTO, keyWords);
		// "->[" 与 "]<-" 之间为参数对应的列名列表
		String[] updateSqlParts=StringUtil.splitBySeperator(StringUtil.getFirstBetweenStartEndIgnoreCase1(updateSql, 0, "->[", "]<-"), ",",";");
		String sourSql=updateSql.substring(0, updateSql.indexOf("->["));
		boolean isAutoCommit=true;
		try {
			isAutoCommit=conn.getAutoCommit();
			// 修改自动提交为false,用以进行批量处理
			conn.setAutoCommit(false);
			PreparedStatement cmd = conn.prepareStatement(sourSql);
			String colVal="";
			int rowCnt=rowSetDTO.getCachedRowCount();
			int colCnt=updateSqlParts.length;
			String logString="";
			for(int i=1;i<=rowCnt;i++){
				logString="";
				int col=0;
				for(int j=0;j<colCnt;j++){
					col=j+1;
					// Values are looked up by column name, and the column's position is used only
					// for the type check, so parameter order follows the marker list, not the row
					// set.
					colVal =rowSetDTO.col(i,updateSqlParts[j]);
					int colId=rowSetDTO.getColId(updateSqlParts[j]);
					logString+=colVal+"("+rowSetDTO.getColType(colId)+"-"+rowSetDTO.isColTypeNumber(colId)+"),";
					
					// Numeric values follow the same pattern and NULL rule as in
					// batchInsertFromDTO.
					if(rowSetDTO.isColTypeNumber(colId)){
						cmd.setBigDecimal(col,colVal.matches("(\\+|\\-?)[\\d\\.]+")?new BigDecimal(colVal):null);
					}else{
						cmd.setString(col,colVal);
					}
				}
				Version.printDebugMessage(">>> "+i+" >>>"+logString);
				cmd.addBatch();
			}
			cmd.executeBatch();
			conn.commit();
			conn.setAutoCommit(isAutoCommit);
			resultDTO.setSqlExecuteRelatedRowCount(rowCnt);
			resultDTO.setDoSuccess(true);
			closeStatement(cmd);
		}catch(Exception ex){
			ex.printStackTrace();
			resultDTO.setErrorMessage("数据库执行错误"+ex.toString());
			resultDTO.setErrorDebugMessage("从DTO中往数据库中加入数据时，SQL语句执行不成功:"
					+ sourSql); // 传递debugger message
			rollbackQuietly(conn, isAutoCommit);
			Version.printErrorMessage(resultDTO.getErrorDebugMessage()+";"+ex.toString());
			return resultDTO;
		} finally {
			closeConnection(conn);
		}
		return resultDTO;
		
	}

	/**
	 * 按关键字段列，根据RowSetDTO内容批量删除该表中的数据
	 * @param tableName 表名称
	 * @param rowSetDTO
	 * @param keyWords 关键字段列
	 * @return SQLexecuteResultDTO 一个SQL执行后的结果DTO，其中返回信息包括：<br>
	 * true,false的逻辑判断、SQL执行影响的行数等属性
	 */
	public static SQLexecuteResultDTO batchDeleteFromDTO(String dataSourceName, String tableName, RowSetDTO rowSetDTO, String[] keyWords){
		SQLexecuteResultDTO resultDTO = new SQLexecuteResultDTO();
		
		if(tableName==null || "".equals(tableName.trim())){
			resultDTO.setDoSuccess(false);
			resultDTO.setErrorMessage("运行错误: 没有指定正确的表名.)");
			resultDTO.setErrorDebugMessage("DBexecute.batchInsertFromDTO()执行时，没有指定正确的表名."); // 传递debugger message
			return resultDTO;
		}
		
		if(keyWords.length<=0){
			resultDTO.setDoSuccess(false);
			resultDTO.setErrorMessage("运行错误: 没有指定正确的关键字段列.)");
			resultDTO.setErrorDebugMessage("DBexecute.batchInsertFromDTO()执行时，没有指定正确的关键字段列."); // 传递debugger message
			return resultDTO;
		}

		// 建立连接
		Connection conn = null;
		conn = DataSourceHelper.me().getConnection(dataSourceName);
		if (conn == null) {
			resultDTO.setDoSuccess(false);
			resultDTO.setErrorMessage("运行错误: 无法连接到数据库("+dataSourceName+")");
			resultDTO.setErrorDebugMessage("DBexecute.batchUpdateFromDTO()执行时，从dataSource("+dataSourceName+")获取connection错误"); // 传递debugger message
			return resultDTO;
		}
		
		// Only the key columns become placeholders; for keys ID and DEPT the statement is delete
		// from T where ID = ? and DEPT = ?.
		String deleteSql=buildDeleteSql(tableName, keyWords);
		boolean isAutoCommit=true;
		try {
			isAutoCommit=conn.getAutoCommit();
			// 修改自动提交为false,用以进行批量处理
			conn.setAutoCommit(false);
			PreparedStatement cmd = conn.prepareStatement(deleteSql);
			String colVal="";
			int rowCnt=rowSetDTO.getCachedRowCount();
			int colCnt=keyWords.length;
			String logString="";
			
			for(int i=1;i<=rowCnt;i++){
				logString="";
				int col=0;
				for(int j=0;j<colCnt;j++){
					col=j+1;
					// Only the key column values of each row are read from the row set; other
					// columns are ignored.
					colVal =rowSetDTO.col(i,keyWords[j]);
					int colId=rowSetDTO.getColId(keyWords[j]);
					logString+=colVal+"("+rowSetDTO.getColType(colId)+"-"+rowSetDTO.isColTypeNumber(colId)+"),";
					
					if(rowSetDTO.isColTypeNumber(colId)){
						cmd.setBigDecimal(col,colVal.matches("(\\+|\\-?)[\\d\\.]+")?new BigDecimal(colVal):null);
					}else{
						cmd.setString(col,colVal);
					}
				}
				
				Version.printDebugMessage(">>> "+i+" >>>"+logString);
				cmd.addBatch();
			}
			cmd.executeBatch();
			conn.commit();
			conn.setAutoCommit(isAutoCommit);
			resultDTO.setSqlExecuteRelatedRowCount(rowCnt);
			resultDTO.setDoSuccess(true);
			closeStatement(cmd);
		}catch(Exception ex){
			ex.printStackTrace();
			resultDTO.setErrorMessage("数据库执行错误"+ex.toString());
			resultDTO.setErrorDebugMessage("从DTO中往数据库中加入数据时，SQL语句执行不成功:"
					+ deleteSql); // 传递debugger message
			rollbackQuietly(conn, isAutoCommit);
			Version.printErrorMessage(resultDTO.getErrorDebugMessage()+";"+ex.toString());
			return resultDTO;
		} finally {
			closeConnection(conn);
		}
		return resultDTO;
		
	}
	
	/**
	 * For columns A and B of table T this builds insert into T(A,B) values (?,?) with the column
	 * names taken as they appear in the row set.
	 */
	private static String buildInsertSql(String tbName, RowSetDTO rowSetDTO){
		StringBuffer insertSql=new StringBuffer("insert into ");
		insertSql.append(tbName).append("(");
			
		StringBuffer valuesSql=new StringBuffer("values (");
		int colCnt=rowSetDTO.getColCount();
		for(int j=1;j<=colCnt;j++){
			insertSql.append(rowSetDTO.getColName(j)).append((j<colCnt)?",":") ");
			valuesSql.append("?").append((j<colCnt)?",":") ");
		}
		insertSql.append(valuesSql);
		Version.printDebugMessage(">>> INSERTFROMDTO SQL:"+insertSql.toString());
		return insertSql.toString();
	}
	
	// 生成的SQL末尾以 "->[列名,...]<-" 附带参数对应的列名
	private static String buildUpdateSql(String tbName, RowSetDTO rowSetDTO, String[] ignoreCols){
		StringBuffer updateSql=new StringBuffer("update ");
		updateSql.append(tbName).append(" set ");
			
		StringBuffer wParamStr=new StringBuffer("->[");
		int colCnt=rowSetDTO.getColCount();
		boolean firstSetCol=true;
		for(int j=1;j<=colCnt;j++){
			String cName=rowSetDTO.getColName(j).toUpperCase();
			if(StringUtil.inStringArray(cName, ignoreCols)){
				continue;
			}
			wParamStr.append(cName).append(",");
			updateSql.append(firstSetCol?"":", ").append(cName).append(" = ?");
			firstSetCol=false;
		}
		updateSql.append(" where ");
		colCnt=ignoreCols.length;
		for(int j=0;j<colCnt;j++){
			wParamStr.append(ignoreCols[j]).append(",");
			updateSql.append(ignoreCols[j]).append(" = ?").append((j<colCnt-1)?" and ":"");
		}
		updateSql.append(wParamStr).append("]<-");
		Version.printDebugMessage(">>> UPDATEFROMDTO SQL:"+updateSql.toString());
		return updateSql.toString();
	}
	
	/**
	 * Joins one equality test per key column with "and"; no row data is needed to build it.
	 */
	private static String buildDeleteSql(String tbName, String[] ignoreCols){
		StringBuffer deleteSql=new StringBuffer("delete from ");
		deleteSql.append(tbName).append(" where ");

		int colCnt=ignoreCols.length;
		for(int j=0;j<colCnt;j++){
			deleteSql.append(ignoreCols[j]).append(" = ?").append((j<colCnt-1)?" and ":"");
		}
		Version.printDebugMessage(">>> DELETEFROMDTO SQL:"+deleteSql.toString());
		return deleteSql.toString();
	}
	
	/**
	 * Skips replaceAll when the text is absent. cntStr is used as a regex and rplStr as a
	 * replacement string in which backslash escapes, so callers pass doubled backslashes.
	 */
	private static String replaceIfContains(String srcStr, String cntStr, String rplStr){
		int idx=srcStr.indexOf(cntStr);
		if(-1==idx) return srcStr;
		return srcStr.replaceAll(cntStr, rplStr);
	}
}
