/*
 * Runs a plain Statement query against a named data source from DataSourceHelper, copying the
 * results into row, single-row, single-value or metadata holders. Each method opens its own
 * connection and closes it before returning. A missing connection or an SQLException is logged,
 * and the method returns null. SQL NULL cells become empty strings, so callers see null only on
 * failure.
 */
package cn.obbelix.qdk.db;

import com.obbelix.qdk.db.DataSourceHelper;
import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 *
 * 简单的数据库查询处理过程
 * 要求加连接包DataSourceHelper和日志包Logger
 */
public class SimpleQueryExecute{
	private final static ILogger logger = LoggerFactory.getLogger(SimpleQueryExecute.class);

	public static LightRowSetDTO getLightRowSetDTO(String databaseName, String sqlText ){
		// Obtained before the try, so a failure to connect is reported through the null check
		// rather than the catch.
		Connection con = DataSourceHelper.me().getConnection(databaseName);
		Statement stmt;
		ResultSet rs;
		ResultSetMetaData rsmd;
		int colCount;
		try{
			//获取连接出错
			if(con ==null ){ logger.error("执行"+sqlText+"时不能获取数据库连接!");return null;}


			LightRowSetDTO rowSet = new LightRowSetDTO();
			stmt = con.createStatement();
			rs = stmt.executeQuery(sqlText);

			rsmd= rs.getMetaData();
			colCount = rsmd.getColumnCount();

			rowSet.setColCount(colCount);
			String value;
			while(rs.next()){
				// A new array for every row, because the row set keeps each array it is given.
				String oneRow[] = new String[colCount];
				for(int i=1;i<=colCount;i++){
					value = rs.getString(i);
					if(value==null) value="";
					oneRow[i-1] = value;
				}
				rowSet.addOneRow(oneRow);
			}
			// Result set, statement and connection are closed in that order on success.
			rs.close();
			stmt.close();
			con.close();
			return rowSet;
		}catch(SQLException ex){
			// On failure the connection is closed if still open, and null is returned instead of a
			// partial row set.
			closeConnectionQuietly(con);
			logger.error("执行"+ sqlText+"时数据库执行异常!"+ex.toString());
			return null;
		}
	}




	/**
	 * 把得到的单行数据返回封装,方便页面获取列表值,自动关连接
	 * @param databaseName String
	 * @param sqlText String
	 * @return OneRowResultDTO
	 */
	public static OneRowResultDTO getOneRowResultDTO(String databaseName, String sqlText ){
		Connection con = DataSourceHelper.me().getConnection(databaseName);
		Statement stmt;
		ResultSet rs;
		ResultSetMetaData rsmd;
		int colCount;
		//获取连接出错
		if(con ==null ){ logger.error("执行"+sqlText+"时不能获取数据库连接!");return null;}
		// Created before the query, so a query that returns no rows yields an empty, non-null
		// result.
		OneRowResultDTO oneRow = new OneRowResultDTO();
		try{
			stmt = con.createStatement();
			rs = stmt.executeQuery(sqlText);
			rsmd= rs.getMetaData();
			colCount = rsmd.getColumnCount();
			String colValue;
			//如果只取一行
			if(rs.next()){
				for(int i=1;i<=colCount;i++){
					colValue = rs.getString(i);
					if(colValue==null) colValue="";
					// Values are keyed by the column names from metadata.
					oneRow.addOneColValue(rsmd.getColumnName(i),
										colValue
										);
				}
			}
			rs.close();
			stmt.close();
			con.close();
		}catch(SQLException ex){
			closeConnectionQuietly(con);
			logger.error("执行"+ sqlText+"时数据库执行异常!"+ex.toString());
			return null;
		}
		return oneRow;
	}

	/**
	 * 返回查询的第一列的值，自动关连接
	 * @param databaseName String
	 * @param sqlText String  查询内容的第一列的值
	 * @return String
	 */
	public static String getOnlyOneColValue(String databaseName, String sqlText ){
		// Returns "" when there is no row or the first cell is NULL, and null only when the
		// connection or the query fails.
		Connection con = DataSourceHelper.me().getConnection(databaseName);
		Statement stmt;
		ResultSet rs;
		ResultSetMetaData rsmd;
		int colCount;
		//获取连接出错
		if(con ==null ){ logger.error("执行"+sqlText+"时不能获取数据库连接!");return null;}
		OneRowResultDTO oneRow = new OneRowResultDTO();
		String colValue="";
		try{
			stmt = con.createStatement();
			rs = stmt.executeQuery(sqlText);
			rsmd= rs.getMetaData();
			colCount = rsmd.getColumnCount();

			//如果只取一行
			if(rs.next()){
					colValue = rs.getString(1);
					if(colValue==null) colValue="";
			}
			rs.close();
			stmt.close();
			closeConnectionQuietly(con);
		}catch(SQLException ex){
			closeConnectionQuietly(con);
			logger.error("执行"+ sqlText+"时数据库执行异常!"+ex.toString());
			return null;
		}
		return colValue;
	}

	/**
	 *仅仅缓存元数据表的值,不返回连接
	 * @param databaseName String
	 * @param sqlText String
	 * @return MetaDataDTO
	 */
	public static MetaDataDTO getMetaDataDTO(String databaseName, String sqlText ){
		// Accepts any text containing "SELECT " anywhere after upper-casing, not only at the
		// start.
		String checkTestSQLlOW = sqlText.trim().toUpperCase();
		if(checkTestSQLlOW.indexOf("SELECT ")<0){
			return null;
		}
		//拼出带假条件的语句,实际查询仍使用原SQL

		int whereIndex = sqlText.toUpperCase().indexOf(" WHERE ");

		if(whereIndex>0){ //原查询条件存在!
			String oSQL = sqlText.substring(0,whereIndex-1);
			oSQL += " WHERE 1>2 ";
		}else{ //原SQL语句不存在WHERE
			//原SQL语句可能存在ORDER BY
			int oIndex = sqlText.toUpperCase().indexOf(" ORDER ");
			int oOrder = sqlText.toUpperCase().indexOf(" BY ",oIndex);
			if(oIndex>0 && oOrder>oIndex){ //存在ORDER by
				checkTestSQLlOW=sqlText.substring(0,oIndex-1);
			}
			String oSQL = checkTestSQLlOW;
			oSQL += " WHERE 1>2 ";
		}

		Connection con = DataSourceHelper.me().getConnection(databaseName);
		Statement stmt;
		ResultSet rs;

		//获取连接出错
		if(con ==null ){ logger.error("执行"+sqlText+"时不能获取数据库连接!");return null;}

		MetaDataDTO dbBox = new MetaDataDTO();
		try{
			stmt = con.createStatement();
			// Runs sqlText exactly as passed and keeps only its metadata; no rows are read.
			rs = stmt.executeQuery(sqlText);
			//缓存连接的数据取到此结束
			dbBox.cachedFromResultSetMetaData(rs.getMetaData());

			rs.close();
			stmt.close();
			closeConnectionQuietly(con);
		}catch(SQLException ex){
			closeConnectionQuietly(con);
			logger.error("执行"+ sqlText+"时数据库执行异常!"+ex.toString());
			return null;
		}
		return dbBox;
	}



	/**
	 * 获取数据箱，并自动关闭数据源
	 * @param databaseName String
	 * @param sqlText String
	 * @return RowSetDTO
	 */
	public static RowSetDTO getRowSetDTO(String databaseName, String sqlText ){
		Connection con = DataSourceHelper.me().getConnection(databaseName);
		Statement stmt;
		ResultSet rs;
		//获取连接出错
		if(con ==null ){ logger.error("执行"+sqlText+"时不能获取数据库连接!");return null;}
		RowSetDTO dbBox = new RowSetDTO();
		try{
			stmt = con.createStatement();
			rs = stmt.executeQuery(sqlText);
			ResultSetMetaData rsmd = rs.getMetaData();
			dbBox.cachedFromResultSetMetaData(rsmd);
			int colCount = rsmd.getColumnCount();

			int rowCount =0;
			String value;
			// Counts rows while copying so the paging values below can describe the whole set.
			while(rs.next()){
				String oneRow[] = new String[colCount];
				for(int i=1;i<=colCount;i++){
					value = rs.getString(i);
					if(value==null) value="";
					oneRow[i-1] = value;
				}
				dbBox.addOneRow(oneRow);
				rowCount++;
			}
			//一次性取出所有值，将控制值设为好用来显示单数据箱值
			dbBox.setCurrentPageNo(1);
			dbBox.setStartRowCached(1);
			dbBox.setEndRowCached(rowCount);
			dbBox.setQueryRowCount(rowCount);
			dbBox.setRowCountPerPage(rowCount);
			rs.close();
			stmt.close();
			con.close();
			return dbBox;
		}catch(SQLException ex){
			closeConnectionQuietly(con);
			logger.error("执行"+ sqlText+"时数据库执行异常!"+ex.toString());
			return null;
		}
	}



	/**
	 * 自动处理CONNECTION连接
	 * @param conn Connection
	 */
	private static void closeConnectionQuietly(Connection conn){
		try{
			// Closes only an open connection; any exception from the check or the close is
			// ignored.
			if ( ( conn != null ) && ( !conn.isClosed() ) ){
				conn.close();
			}
		}catch(Exception ex){}
	}


}
