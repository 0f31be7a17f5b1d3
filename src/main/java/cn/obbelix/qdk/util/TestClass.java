/*
 * Runs hand-driven checks of string handling, regex patterns, JDBC queries and RowSetDTO set
 * operations, printing results and millisecond timings to standard output. main runs testSql and
 * then a series of inline string and regex checks. The other methods either build in-memory
 * fixtures (getDTO, getDTOA, getDTOB, getDTOC) or load rows through a connect helper plus
 * queryToRowSetDTO. They pass those rows to RowSetDTO_Util or RowSetDTO operations and dump the
 * outcome with printDTO. Connect helpers return null on failure, and queryToRowSetDTO then returns
 * an empty RowSetDTO instead of throwing, so a failed connection shows up as zero printed rows.
 */
package cn.obbelix.qdk.util;

import cn.obbelix.qdk.db.DBexecute;
import cn.obbelix.qdk.db.RowSetDTO;
import cn.obbelix.qdk.db.RowSetDTO_Util;
import cn.obbelix.qdk.db.SQLexecuteContentDTO;
import cn.obbelix.qdk.file.ExcelUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Appender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerRepository;

/**
 * Declares no fields, so every method works only on its locals and arguments, and the test methods
 * can be called in any order.
 */
public class TestClass {

	public TestClass() {
	}
	
	public static void main(String[] args) {
		// testSql's pattern needs a "[" in the statement, and its insert statement has none, so
		// this call prints nothing.
		testSql();
		
		String s = "Select * from a";
		// (?i) makes the match case-insensitive, so "Select" is replaced and this prints "SELECT
		// TOP 100 * from a"; replaceFirst changes only the first occurrence, so a later SELECT in
		// a subquery is left alone.
		System.out.println(s.replaceFirst("(?i)SELECT", "SELECT TOP 100"));
		String vmoney = "40";
		System.out.println("123".matches("\\d+"));
		// The pattern allows an optional sign ("+" or "-") followed by digits and dots, so "40"
		// gives 40 and a non-matching string gives null without an exception; it does not limit
		// the number of dots, so "1.2.3" passes and the BigDecimal constructor then throws
		// NumberFormatException.
		BigDecimal num = vmoney.matches("(\\+|\\-?)[\\d\\.]+") ? new BigDecimal(vmoney):null;
		System.out.println(num);
		
		String distinctString = "select distinct piciId,piciName,teacherId,isShow from sx_LearningPiCi where isShow='1'";
		// Upper-casing makes the search case-insensitive, and the surrounding spaces stop a match
		// inside a longer word; here it prints 6, the index of the space after SELECT, and -1
		// would mean no DISTINCT keyword.
		System.out.println(distinctString.toUpperCase().indexOf(" DISTINCT "));
		
		System.out.println(StringUtil.replaceSpecialCharacterInSQL("insert into table (a,b,c,d) values ('a','b','c\nc1','d')"));
		int a = 100000000;
		System.out.println("lll ==> " + a);
		String s1 = "11-22";
		
		// Prints "22"; when there is no "-", indexOf returns -1, so substring(0) returns the whole
		// string.
		System.out.println(s1.substring(s1.indexOf("-") +1));
		String actBreakPoint  = "request.dto;;1";
		actBreakPoint = "request.dto;;1";
		String[] values = StringUtil.splitBySeperator(actBreakPoint, ";", ",");
		for ( int i = 0; i < values.length; i ++ ) {
			System.out.println( values[i] );
		}
	}

	/**
	 * Times three stages in milliseconds from Date differences: statement creation, filling the
	 * temp table, and reading one page of it.
	 */
	public static void TestTempDB() {
		try {
			Date curDate0 = new Date();
			Connection connection = connectSqlServer("127.0.0.1", "obbelix_jckj_v60", "obbelix_jckj_v60", "YOUR_PASSWORD");
			// The batch drops #tb first when object_id finds it, so a second run in the same
			// session does not fail on an existing table; identity(int,1,1) numbers the copied
			// rows from 1 in column rn, which the paging query filters on.
			String sql = "begin if object_id('tempdb..#tb') is not null drop table #tb;select identity(int,1,1) as rn, a.* into #tb from kj_a_standard a; end";
			
			java.sql.Statement st = connection.createStatement();
			Date curDate1 = new Date();
			System.out.println("temp0 cost time:" + (curDate1.getTime() - curDate0.getTime()));
			
			int n = st.executeUpdate(sql);
			System.out.println("Record Count:" + n);
			Date curDate2 = new Date();
			System.out.println("temp1 cost time:" + (curDate2.getTime() - curDate1.getTime()));
			
			// #tb is a local temp table that SQL Server keeps only for the session that created
			// it, so this query must go through the same connection; rn > 150 and rn <= 200
			// returns rows 151 to 200, which is 50 rows.
			ResultSet rs = st.executeQuery("select * from #tb where rn > 150 and rn <= 200");
			while (rs.next()) {
				System.out.println(rs.getString("operationid"));
			}
			Date curDate3 = new Date();
			System.out.println("temp2 cost time:" + (curDate3.getTime() - curDate2.getTime()));
			
			rs.close();
			st.close();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	public static void TestPattern() {
		// No CASE_INSENSITIVE flag is used, so only the all-lower and all-upper spellings listed
		// are accepted and "x.Gif" fails; ".+" needs at least one character before the last dot,
		// so a bare ".gif" fails, while the sample path prints true.
		Pattern pt = Pattern.compile("^(.+[.])(css|CSS|js|JS|swf|SWF|gif|GIF|jpg|JPG|jpeg|JPEG|png|PNG|bmp|BMP|pdf|PDF)$");
		Matcher m = pt.matcher("/afdsafd/123.gif");
		System.out.println(m.matches());
	}
	/**
	 * Builds num rows in which columns a to c depend only on the row number i and columns d and e
	 * are random. For example, i=1 gives "1", "6f", "b", and i=13 gives "1101", "63" and
	 * toHexString(-1) = "ffffffff", because negative ints print as two's complement. For i above
	 * 21474, i*100000 overflows to a negative bound, nextInt throws IllegalArgumentException, and
	 * the catch ends the loop, so at most 21474 rows come back.
	 */
	public static RowSetDTO getDTO(int num) {
		RowSetDTO dto = new RowSetDTO();
		dto.initColSize(5);
		dto.setColInfo(1, "a", "a", 1, 20, 0);
		dto.setColInfo(1, "b", "b", 1, 20, 0);
		dto.setColInfo(1, "c", "c", 1, 20, 0);
		dto.setColInfo(1, "d", "d", 1, 20, 0);
		dto.setColInfo(1, "e", "e", 1, 20, 0);
		try {
			for ( int i = 1; i <= num; i ++ ) {
				String[] a = new String[5];
				SecureRandom sr = new SecureRandom();
				a[0] = Integer.toBinaryString(i % 100);
				a[1] = Integer.toHexString(112 - i % 112);
				a[2] = Integer.toHexString(12 - i % 112);
				a[3] = Integer.toHexString(sr.nextInt(i*10000));
				a[4] = Integer.toHexString(sr.nextInt(i*100000));
				dto.addOneRow(a);
			}
		} catch (Exception ex) {
			
		}
		return dto;
	}
	
	/**
	 * Identical to getDTO except that the fifth column is named "ee", so combining it with getDTO
	 * output gives four shared column names and one that differs.
	 */
	public static RowSetDTO getDTOA(int num) {
		RowSetDTO dto = new RowSetDTO();
		dto.initColSize(5);
		dto.setColInfo(1, "a", "a", 1, 20, 0);
		dto.setColInfo(1, "b", "b", 1, 20, 0);
		dto.setColInfo(1, "c", "c", 1, 20, 0);
		dto.setColInfo(1, "d", "d", 1, 20, 0);
		dto.setColInfo(1, "ee", "ee", 1, 20, 0);
		try {
			for ( int i = 1; i <= num; i ++ ) {
				String[] a = new String[5];
				SecureRandom sr = new SecureRandom();
				a[0] = Integer.toBinaryString(i % 100);
				a[1] = Integer.toHexString(112 - i % 112);
				a[2] = Integer.toHexString(12 - i % 112);
				a[3] = Integer.toHexString(sr.nextInt(i*10000));
				a[4] = Integer.toHexString(sr.nextInt(i*100000));
				dto.addOneRow(a);
			}
		} catch (Exception ex) {
			
		}
		return dto;
	}	
	
	/**
	 * Six fixed rows in which the sixth repeats the first, so operations see a duplicate within a
	 * single input.
	 */
	public static RowSetDTO getDTOB() {
		RowSetDTO dto = new RowSetDTO();
		dto.initColSize(5);
		dto.setColInfo(1, "a", "a", 1, 20, 0);
		dto.setColInfo(1, "b", "b", 1, 20, 0);
		dto.setColInfo(1, "c", "c", 1, 20, 0);
		dto.setColInfo(1, "d", "d", 1, 20, 0);
		dto.setColInfo(1, "e", "e", 1, 20, 0);
		
		dto.addOneRow(new String[] {"1","1","1","1","1"});
		dto.addOneRow(new String[] {"2","2","2","2","2"});
		dto.addOneRow(new String[] {"3","3","3","3","3"});
		dto.addOneRow(new String[] {"4","4","4","4","4"});
		dto.addOneRow(new String[] {"5","5","5","5","5"});
		dto.addOneRow(new String[] {"1","1","1","1","1"});
		return dto;
	}	
	
	/**
	 * Rows 2 and 3 equal rows of getDTOB, row 1 differs from getDTOB's first row only by the
	 * trailing space in column c, and the "6" row has no counterpart in getDTOB.
	 */
	public static RowSetDTO getDTOC() {
		RowSetDTO dto = new RowSetDTO();
		dto.initColSize(5);
		dto.setColInfo(1, "a", "a", 1, 20, 0);
		dto.setColInfo(1, "b", "b", 1, 20, 0);
		dto.setColInfo(1, "c", "c", 1, 20, 0);
		dto.setColInfo(1, "d", "d", 1, 20, 0);
		dto.setColInfo(1, "e", "e", 1, 20, 0);

		dto.addOneRow(new String[] {"1","1","1 ","1","1"});
		dto.addOneRow(new String[] {"2","2","2","2","2"});
		dto.addOneRow(new String[] {"3","3","3","3","3"});
		dto.addOneRow(new String[] {"6","6","6","6","6"});
		return dto;
	}		
	
	/**
	 * Loads up to 100 rows and sorts them by billName, then billId, then billVer. d2 is taken
	 * after printDTO, so the printed "Sort Cost Time" includes console output as well as the sort.
	 */
	public static void DTOSort() {
		// test sort
		String sql = "select top 100 billId,billVer,billName from t_bill_list"; 
		String password = "YOUR_PASSWORD";
		String user = "sa";
		String databaseName = "obbelix_jckj_v60";
		String host = "127.0.0.1";
		
		Connection connection = connectSqlServer(host, databaseName, user, password);
		
		RowSetDTO dto = queryToRowSetDTO(connection, sql);
		
		String[] hCols = new String[] {"billName", "billId", "billVer", ""};
		Date d1 = new Date();
		dto = RowSetDTO_Util.sort(dto, hCols[0], hCols[1], hCols[2], hCols[3], false);
		printDTO(dto);
		Date d2 = new Date();
		System.out.println("Sort Cost Time:" + (d2.getTime() - d1.getTime()));
	}
	/**
	 * Both getDTO(200) calls give equal a, b and c for the same i, and within 200 rows the (a, b)
	 * pair is unique per i. Two rows can therefore agree on all four keys only when they share i
	 * and their random d values happen to be equal.
	 */
	public static void testUnion() {
		
		// init
		RowSetDTO dto = TestClass.getDTO(200);
		for ( int i = 1; i <= dto.getCachedRowCount(); i ++ ) {
			System.out.println(i + ": " + dto.col(i, "a") + "-" + dto.col(i, "b") + "-" + dto.col(i, "c")+ "-" + dto.col(i, "d"));
		}
		System.out.println("------------------");
		RowSetDTO dto1 = TestClass.getDTO(200);
		for ( int i = 1; i <= dto1.getCachedRowCount(); i ++ ) {
			System.out.println(i + ": " + dto1.col(i, "a") + "-" + dto1.col(i, "b") + "-" + dto1.col(i, "c")+ "-" + dto1.col(i, "d"));
		}
		Date d1 = new Date();
		// The timer wraps only the union call, not the fixture building or the printing.
		RowSetDTO dtoBackup = RowSetDTO_Util.union(dto, dto1, "a", "b", "c", "d", false);
		Date d2 = new Date();
		System.out.println("===================");
		for ( int i = 1; i <= dtoBackup.getCachedRowCount(); i ++ ) {
			System.out.println(i + ": " + dtoBackup.col(i, "a") + "-" + dtoBackup.col(i, "b") + "-" + dtoBackup.col(i, "c")+ "-" + dtoBackup.col(i, "d"));
		}		
		System.out.println("Union Cost Time: " + (d2.getTime() - d1.getTime() ) + ", 共 " + dtoBackup.getCachedRowCount());
	}	
	
	/**
	 * Calls union for five input shapes: both filled, first null, first an empty new RowSetDTO,
	 * second null, and second empty. Each result goes straight to printDTO and getCachedRowCount,
	 * which would throw NullPointerException if union returned null for any case.
	 */
	public static void testUnionA(){
		RowSetDTO dto;
		Date date1;
		Date date2;
		
		// 测试dto1, dto2都有数据的情况
		System.out.println("=====>dto1 and dto2 have data!");
		dto = getDTOB();
		
		RowSetDTO dto2 = getDTOC();
		date1 = new Date();
		RowSetDTO dtoResult = RowSetDTO_Util.union(dto, dto2, "a", "b", "c", "d", false);
		date2 = new Date();
		printDTO(dtoResult);
		
		System.out.println("Union Cost Time: " + (date2.getTime() - date1.getTime() ) + ", 共 " + dtoResult.getCachedRowCount());		
		
		// 测试dto1为空, dto2有数据的情况
		System.out.println("=====>dto1 is null and dto2 have data!");
		dto = null;
		dto2 = getDTOC();
		date1 = new Date();
		dtoResult = RowSetDTO_Util.union(dto, dto2, "a", "b", "c", "d", false);
		date2 = new Date();
		printDTO(dtoResult);
		
		System.out.println("Union Cost Time: " + (date2.getTime() - date1.getTime() ) + ", 共 " + dtoResult.getCachedRowCount());				
		
		// 测试dto1没数据, dto2有数据的情况
		System.out.println("=====>dto1 no data and dto2 have data!");
		dto = new RowSetDTO();
		dto2 = getDTOC();
		date1 = new Date();
		dtoResult = RowSetDTO_Util.union(dto, dto2, "a", "b", "c", "d", false);
		date2 = new Date();
		printDTO(dtoResult);
		
		System.out.println("Union Cost Time: " + (date2.getTime() - date1.getTime() ) + ", 共 " + dtoResult.getCachedRowCount());					
		
		// 测试dto2为空的情况
		System.out.println("=====>dto2 is null!");
		dto = getDTOB();
		date1 = new Date();
		dtoResult = RowSetDTO_Util.union(dto, null, "a", "b", "c", "d", false);
		date2= new Date();
		printDTO(dtoResult);
		
		System.out.println("Union Cost Time: " + (date2.getTime() - date1.getTime() ) + ", 共 " + dtoResult.getCachedRowCount());				
		
		// 测试dto2没数据, dto1有数据的情况
		System.out.println("=====>dto2 have no data!");
		dto = getDTOB();
		dto2 = new RowSetDTO();
		date1 = new Date();
		dtoResult = RowSetDTO_Util.union(dto, dto2, "a", "b", "c", "d", false);
		date2 = new Date();
		printDTO(dtoResult);		
		System.out.println("Union Cost Time: " + (date2.getTime() - date1.getTime() ) + ", 共 " + dtoResult.getCachedRowCount());					
	}
	
	/**
	 * Passes the same object as both inputs, keyed on a and b with two empty key names. a repeats
	 * every 100 rows and b every 112, so a pair recurs only every lcm(100,112) = 2800 rows; rows 1
	 * and 2801 both hold "1" and "6f", which means 5000 rows contain 2800 distinct pairs.
	 */
	public static void testIntersect() {
		
		RowSetDTO dto = TestClass.getDTO(5000);
		RowSetDTO dto1 = dto;

		Date d1 = new Date();
		RowSetDTO dtoBackup = RowSetDTO_Util.intersect(dto, dto1, "a", "b", "", "", false);
		Date d2 = new Date();
		System.out.println("Intersect Cost Time: " + (d2.getTime() - d1.getTime() ) + ", 共 " + dtoBackup.getCachedRowCount());
	}	
	
	/**
	 * Runs the same five null, empty and filled input shapes as testUnionA, this time through
	 * intersect.
	 */
	public static void testIntersectA(){
		RowSetDTO dto;
		Date date1;
		Date date2;
		
		// 测试dto1, dto2都有数据的情况
		System.out.println("=====>dto1 and dto2 have data!");
		dto = getDTOB();
		
		RowSetDTO dto2 = getDTOC();
		date1 = new Date();
		RowSetDTO dtoResult = RowSetDTO_Util.intersect(dto, dto2, "a", "b", "c", "d", false);
		date2 = new Date();
		printDTO(dtoResult);
		
		System.out.println("intersect Cost Time: " + (date2.getTime() - date1.getTime() ) + ", 共 " + dtoResult.getCachedRowCount());		
		
		// 测试dto1为空, dto2有数据的情况
		System.out.println("=====>dto1 is null and dto2 have data!");
		dto = null;
		dto2 = getDTOC();
		date1 = new Date();
		dtoResult = RowSetDTO_Util.intersect(dto, dto2, "a", "b", "c", "d", false);
		date2 = new Date();
		printDTO(dtoResult);
		
		System.out.println("intersect Cost Time: " + (date2.getTime() - date1.getTime() ) + ", 共 " + dtoResult.getCachedRowCount());				
		
		// 测试dto1没数据, dto2有数据的情况
		System.out.println("=====>dto1 no data and dto2 have data!");
		dto = new RowSetDTO();
		dto2 = getDTOC();
		date1 = new Date();
		dtoResult = RowSetDTO_Util.intersect(dto, dto2, "a", "b", "c", "d", false);
		date2 = new Date();
		printDTO(dtoResult);
		
		System.out.println("intersect Cost Time: " + (date2.getTime() - date1.getTime() ) + ", 共 " + dtoResult.getCachedRowCount());					
		
		// 测试dto2为空的情况
		System.out.println("=====>dto2 is null!");
		dto = getDTOB();
		date1 = new Date();
		dtoResult = RowSetDTO_Util.intersect(dto, null, "a", "b", "c", "d", false);
		date2= new Date();
		printDTO(dtoResult);
		
		System.out.println("intersect Cost Time: " + (date2.getTime() - date1.getTime() ) + ", 共 " + dtoResult.getCachedRowCount());				
		
		// 测试dto2没数据, dto1有数据的情况
		System.out.println("=====>dto2 have no data!");
		dto = getDTOB();
		dto2 = new RowSetDTO();
		date1 = new Date();
		dtoResult = RowSetDTO_Util.intersect(dto, dto2, "a", "b", "c", "d", false);
		date2 = new Date();
		printDTO(dtoResult);		
		System.out.println("intersect Cost Time: " + (date2.getTime() - date1.getTime() ) + ", 共 " + dtoResult.getCachedRowCount());					
	}

	/**
	 * aggoper's return value is not used, and the row count is read back from dto itself
	 * afterwards.
	 */
	public static void testMinus() {
		
		// init
		RowSetDTO dto = TestClass.getDTO(5000);
		// The 50 rows match the first 50 rows of the 5000-row set in a, b and c because those
		// columns come only from i; d is random, so matches on all four keys depend on chance.
		RowSetDTO dto1 = TestClass.getDTO(50);
				
		Date d1 = new Date();
		dto.aggoper(dto1, new String[]{"a", "b", "c", "d"}, 2);
		Date d2 = new Date();
		System.out.println("Minus Cost Time: " + (d2.getTime() - d1.getTime() ) + ", 共 " + dto.getCachedRowCount());
	}	
	
	/**
	 * Runs the same five input shapes as testUnionA, this time through minus.
	 */
	public static void testMinusA(){
		RowSetDTO dto;
		Date date1;
		Date date2;
		
		// 测试dto1, dto2都有数据的情况
		System.out.println("=====>dto1 and dto2 have data!");
		dto = getDTOB();
		
		RowSetDTO dto2 = getDTOC();
		date1 = new Date();
		RowSetDTO dtoResult = RowSetDTO_Util.minus(dto, dto2, "a", "b", "c", "d", false);
		date2 = new Date();
		printDTO(dtoResult);
		
		System.out.println("Minus Cost Time: " + (date2.getTime() - date1.getTime() ) + ", 共 " + dtoResult.getCachedRowCount());		
		
		// 测试dto1为空, dto2有数据的情况
		System.out.println("=====>dto1 is null and dto2 have data!");
		dto = null;
		dto2 = getDTOC();
		date1 = new Date();
		dtoResult = RowSetDTO_Util.minus(dto, dto2, "a", "b", "c", "d", false);
		date2 = new Date();
		printDTO(dtoResult);
		
		System.out.println("Minus Cost Time: " + (date2.getTime() - date1.getTime() ) + ", 共 " + dtoResult.getCachedRowCount());				
		
		// 测试dto1没数据, dto2有数据的情况
		System.out.println("=====>dto1 no data and dto2 have data!");
		dto = new RowSetDTO();
		dto2 = getDTOC();
		date1 = new Date();
		dtoResult = RowSetDTO_Util.minus(dto, dto2, "a", "b", "c", "d", false);
		date2 = new Date();
		printDTO(dtoResult);
		
		System.out.println("Minus Cost Time: " + (date2.getTime() - date1.getTime() ) + ", 共 " + dtoResult.getCachedRowCount());					
		
		// 测试dto2为空的情况
		System.out.println("=====>dto2 is null!");
		dto = getDTOB();
		date1 = new Date();
		dtoResult = RowSetDTO_Util.minus(dto, null, "a", "b", "c", "d", false);
		date2= new Date();
		printDTO(dtoResult);
		
		System.out.println("Minus Cost Time: " + (date2.getTime() - date1.getTime() ) + ", 共 " + dtoResult.getCachedRowCount());				
		
		// 测试dto2没数据, dto1有数据的情况
		System.out.println("=====>dto2 have no data!");
		dto = getDTOB();
		dto2 = new RowSetDTO();
		date1 = new Date();
		dtoResult = RowSetDTO_Util.minus(dto, dto2, "a", "b", "c", "d", false);
		date2 = new Date();
		printDTO(dtoResult);		
		System.out.println("Minus Cost Time: " + (date2.getTime() - date1.getTime() ) + ", 共 " + dtoResult.getCachedRowCount());					
	}	
	
	/**
	 * Both fixtures derive a and b from i in the same way, so every key pair in dto has exactly
	 * one partner row in dto1. The last loop reads "d_2" and "ee" from dto, names that getDTO
	 * never defines, so its output depends on aggoperPlus having added those columns to dto.
	 */
	public static void testPlus() {

		// init
		RowSetDTO dto = TestClass.getDTO(2000);
		RowSetDTO dto1 = TestClass.getDTOA(2000);
		for ( int i = 1; i <= dto.getCachedRowCount(); i ++ ) {
			System.out.println(i + ": " + dto.col(i, "a") + "-" + dto.col(i, "b") + "-" + dto.col(i, "c")+ "-" + dto.col(i, "d")+ "-" + dto.col(i, "e"));
		}
		
		for ( int i = 1; i <= dto1.getCachedRowCount(); i ++ ) {
			System.out.println(i + ": " + dto1.col(i, "a") + "-" + dto1.col(i, "b") + "-" + dto1.col(i, "c")+ "-" + dto1.col(i, "d")+ "-" + dto1.col(i, "ee"));
		}		
		Date d1 = new Date();
		dto.aggoperPlus(dto1, new String[]{"a", "b"});
		Date d2 = new Date();
		
		for ( int i = 1; i <= dto.getCachedRowCount(); i ++ ) {
			System.out.println(i + ": " + dto.col(i, "a") + "-" + dto.col(i, "b") + "-" + dto.col(i, "c")+ "-" + dto.col(i, "d")+ "-" + dto.col(i, "e")+ "-" + dto.col(i, "d_2")+ "-" + dto.col(i, "ee"));
		}		
		System.out.println("Plus Cost Time: " + (d2.getTime() - d1.getTime() ) + ", 共 " + dto.getCachedRowCount());
	}	
	
	public static void testFind() {
		// init
		RowSetDTO dto = TestClass.getDTO(1000);
		
		Date d1 = new Date();
		
		// "1111" is the binary form of 15 and "61" is the hex form of 97 = 112 - 15, so a row must
		// have i%100 == 15 and i%112 == 15; that holds only for i ≡ 15 mod 2800, so within 1000
		// rows only row 15 qualifies.
		System.out.println(RowSetDTO_Util.findKeyRow(dto,  1, "a", "1111", "b", "61"));
		Date d2 = new Date();
		System.out.println("Find Cost Time: " + (d2.getTime() - d1.getTime() ) + ", 共 " + dto.getCachedRowCount());
	}	
	
	public static void testSql() {
		String sql = "insert into t_iloveacct_productlist (productid,productname,prodescribe,producttype,availabledays,iconpic,b2bprice,b2benduserprice,b2bbegindate,b2benddate,appcode,isforfreeexperience,ishot,lastmodifiedtime,lastmodifieduserid) values ('1111','1212','',1,180,'images/mcontrol/1_64x64.gif',0,null,'2012-08-24','2013-08-24','obbelix_dsh',null,null,'2012-08-24 11:05:34','obbelix');";
		// The first alternative matches one of from, update, order, group, delete or insert, then
		// runs of words, spaces or commas, each ending in a bracketed name starting with ":" or
		// "@" and followed by whitespace or "("; the second alternative matches any bracketed name
		// followed by a dot. Without a flag the keywords must be lower case.
		Pattern pt = Pattern.compile("((from|update|order|group|delete|insert)(([\\s\\w\\,])*\\[(:|@)[^\\]]*\\](\\s|\\())+|(\\[[^\\]]+\\]\\.))");
		Matcher mt = pt.matcher(sql);
		while (mt.find()) {
			System.out.println(mt.group());
		}
		
	}
	
	/**
	 * Class.forName loads the driver class so that DriverManager can resolve the
	 * jdbc:microsoft:sqlserver URL. The method inserts one row with four string parameters and
	 * prints the update count, which is 1 on success; the statement and connection are closed only
	 * when nothing throws.
	 */
	public static void testDB() {
		String url ="jdbc:microsoft:sqlserver://127.0.0.1:1433;DatabaseName=obbelix_wsbszj_v6;autoReconnect=true";
		String dClass ="com.microsoft.jdbc.sqlserver.SQLServerDriver";
		String password = "YOUR_PASSWORD";
		String user = "sa";
		try {
			Class.forName(dClass);
			Connection connection = DriverManager.getConnection(url, user, password);
			System.out.println("--->" + connection.getMetaData().getDatabaseProductName() + ":" + connection.getMetaData().getDatabaseProductVersion());
			String sql = "insert into sx_course(courseid, coursename, orderby, owner_teacherid) values (?,?,?,?)";
			PreparedStatement ps =  connection.prepareStatement(sql);
			ps.setString(1, "99");
			ps.setString(2, "coursename");
			ps.setString(3, "909");
			ps.setString(4, "nettest1");
			int n = ps.executeUpdate();
			
			System.out.println(n);
			
			ps.close();
			connection.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	public static void testReg() {
		String regex = "^(.+[.])(gif|jpg|png|bmp|jpeg)$";
		Pattern pt = Pattern.compile(regex);
		Matcher m = pt.matcher("/game/test.gif");
		// Prints true, because ".+" covers "/game/test" and the extension is in the list.
		boolean b = m.matches();
		System.out.println(b);
		
		String sql = "update t_question_task set need_input_a=(select need_input_a from [:request.view_question_task_a_need_input] t where [:request.tab_question_task].questionID=t.questionID and [:request.tab_question_task].task=t.task), need_input_b=(select need_input_b from [:request.view_question_task_b_need_input] t where [:request.tab_question_task].questionID=t.questionID and [:request.tab_question_task].task=t.task) where questionID='[:questionID]' and task='[:task]'";
		// On this update statement it prints each "from [:...] " fragment and each
		// "[:request.tab_question_task]." prefix. The leading "update t_question_task set ..."
		// fails because "=" stops the word run before any "[", and "'[:questionID]'" fails because
		// a quote, not a dot, follows "]".
		pt = Pattern.compile("((from|update|order|group|delete|insert)(([\\s\\w\\,])*\\[(:|@)[^\\]]*\\](\\s|\\())+|(\\[[^\\]]+\\]\\.))", Pattern.CASE_INSENSITIVE);
		m = pt.matcher(sql);
		while (m.find()) {
			System.out.println(m.group());
		}
	}

	public static void testXnsx() {
		try {
			// A null connection from a failed connect is not checked here; queryToRowSetDTO
			// catches the resulting exception and returns an empty DTO.
			Connection connectionTK = connectXnsxDatabase("obbelix_xnsx_tk_sdsy");
			Connection connectionMGR = connectXnsxDatabase("obbelix_xnsx_manage_sdsy");
			Connection connectionSX = connectXnsxDatabase("obbelix_xnsx_sx_sdsy");
			String sqlStudent = "select a.studentId,a.loginId as SXID,a.loginid from t_practice_base_student a join practice_student b on(a.loginId=b.loginId) join practice_pci_group_student gs on gs.student_id=a.studentid where gs.group_id='2ED1A9A6C0A800A700000436998780'";
			String sqlProduct = "select SXID,swfurl,logo from t_sx_buy_product where isUsed=1  and  product_type like '%clothes%'";
			String sqlStation = "select studentId,Station_Id from sx_group_station  where group_id='2ED1A9A6C0A800A700000436998780'";
			String sqlDepartment = "select d.Department_name,Station_Id,Station_name,seat_number,logo_img from t_enterprise_station s join t_enterprise_department d on d.department_id=s.department_id  where  s.department_id='F76C1E11C0A8003B00000001233193' order by seat_number";
			
			Date curDate1 = new Date();
			RowSetDTO studentDTO = queryToRowSetDTO(connectionMGR, sqlStudent);
			RowSetDTO productDTO = queryToRowSetDTO(connectionMGR, sqlProduct);
			RowSetDTO seatDTO = queryToRowSetDTO(connectionSX, sqlStation);
			RowSetDTO departDTO = queryToRowSetDTO(connectionTK, sqlDepartment);
			Date curDate2 = new Date();
			System.out.println("Query Cost:" + (curDate2.getTime() - curDate1.getTime()));
			Date curDateStart = new Date();
			// for student
			studentDTO = RowSetDTO_Util.plus(studentDTO, productDTO, "sxid", "", "", "", false);
			printDTO(studentDTO);
			printDTO(seatDTO);
			// for seat
			studentDTO = RowSetDTO_Util.plus(studentDTO, seatDTO, "studentid", "", "", "", false);
			printDTO(studentDTO);

			printDTO(departDTO);
			// for department
			studentDTO = RowSetDTO_Util.plus(departDTO, studentDTO, "station_id", "", "", "", false);
			printDTO(studentDTO);
			Date curDateEnd = new Date();
			System.out.println("Plus Cost:" + (curDateEnd.getTime() - curDateStart.getTime()));
			// Reached only when nothing above throws; an exception skips all three close calls.
			connectionTK.close();
			connectionMGR.close();
			connectionSX.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// for print
	public static void printDTO(RowSetDTO dto){
		// Rows and columns are 1-based in both loops; a null dto throws NullPointerException at
		// this line.
		int rowCount = dto.getCachedRowCount();
		int colCount = dto.getColCount();
		System.out.println("row:" + rowCount + ", col:" + colCount);
		
		String title = "";
		for (int i = 1; i <= colCount; i ++ ) {
			// Every name, and every value below, is followed by a comma, including the last one on
			// the line.
			title += dto.getColName(i) + ",";
		}
		System.out.println("t<===>" + title);
		
		for (int i = 1; i <= rowCount; i ++ ) {
			String rec = "";
			for (int j = 1; j <= colCount; j ++ ) {
				rec += dto.col(i, j)+ ",";
			}
			System.out.println(i + "<===>" + rec);
		}
	}
	
	// connect database
	private static Connection connectXnsxDatabase(String databaseName) {
		// The database name is placed straight into the URL, which uses a fixed host and port;
		// autoReconnect is passed through as a URL property.
		String url ="jdbc:microsoft:sqlserver://192.168.0.167:1433;DatabaseName=" + databaseName + ";autoReconnect=true";
		String dClass ="com.microsoft.jdbc.sqlserver.SQLServerDriver";
		String password = "YOUR_PASSWORD";
		String user = "obbelix_xnsx";
		
		Connection connection = null;
		try {
			Class.forName(dClass);
			connection = DriverManager.getConnection(url, user, password);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// null on any failure, because the exception is only printed; callers must be able to
		// handle a null connection.
		return connection;
	}
	
	// connect database
	private static Connection connectSqlServer(String host, String databaseName, String user, String password) {
		// No port is appended, so a caller that needs one must pass it inside host, as
		// "host:port".
		String url ="jdbc:microsoft:sqlserver://" + host +";DatabaseName=" + databaseName + ";autoReconnect=true";
		String dClass ="com.microsoft.jdbc.sqlserver.SQLServerDriver";
		String pwd = password;
		String usr = user;
		
		Connection connection = null;
		try {
			Class.forName(dClass);
			connection = DriverManager.getConnection(url, usr, pwd);
			// Printing the catalog shows which database the new session actually opened in.
			System.out.println(connection.getCatalog());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return connection;
	}	

	// exec input sql, and wrap the result into a RowSetDTO
	private static RowSetDTO queryToRowSetDTO(Connection connection, String sql) {
		// Created before the try, so any failure, including a null connection, still returns an
		// empty RowSetDTO rather than null.
		RowSetDTO dto = new RowSetDTO();
		try {
			PreparedStatement ps = connection.prepareStatement(sql);
			ResultSet rs = ps.executeQuery();
			DBexecute.populateDataToRowSetDTO(rs, new SQLexecuteContentDTO(sql, 1L, 0L), dto);
			rs.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return dto;
	}
	
	public static void testExcelDTO() {
		RowSetDTO dto = ExcelUtil.readSheetData("d://temp//学生.xls", true, false);
		printDTO(dto);
	}
	
	// connect database
	private static Connection connectMySql(String databaseName) {
		String url ="jdbc:mysql://127.0.0.1:3366/" + databaseName + "?autoReconnect=true";
		String dClass ="com.mysql.jdbc.Driver";
		String password = "YOUR_PASSWORD";
		String user = "testuser";
		
		Connection connection = null;
		try {
			Class.forName(dClass);
			connection = DriverManager.getConnection(url, user, password);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Like the SQL Server helpers, returns null when loading the driver or connecting fails.
		return connection;
	}	
	
	public static void testMySql() {
		try {
			Connection connection = connectMySql("nin_mcontrol");
			String sql1 = "select userid, username, loginpassword from t_user";
			RowSetDTO dto = queryToRowSetDTO(connection, sql1);
			for ( int i = 1; i <= dto.getCachedRowCount(); i ++ ) {
				// Columns are read by position, 1 to 3, in the order the select lists them.
				System.out.println(i + ":" + dto.col(i, 1) + "-" + dto.col(i, 2) + "-" + dto.col(i, 3));
			}
			
			connection.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Checks tag nesting with a stack. oList holds open tags in order, a closing tag whose name
	 * matches the top entry pops it, and a closing tag that does not match goes to eList without
	 * popping. At the end, eList holds stray closing tags and oList holds tags never closed.
	 */
	public static void testRemoveUnfitTag() {
		String value = "<div align='center' id='year_copper_lme_mt'>";
		value += "<table>";
		value += "<tr><th colspan='6' class='tbltitle'>copper lme cash and 3 month official seller / settlement prices 2010 <small>usd/mt</small></th></tr>";
		value += "<tr>";
		value += "<td>avg 7,386.25 <span>7,412.03</span></td>";
		value += "<td>avg 6,848.18 <span>6,872.45</span></td>";
		value += "<td>avg 7,462.83 <span>7,494.85</span></td>";
		value += "<td>avg 7,745.08 <span>7,780.68</span></td>";
		value += "<td>avg 6,837.68 <span>6,874.08</span></td>";
		value += "<td>avg 6,499.30 <span>6,530.00</span></td>";
		value += "</td>";
		value += "</tr>";
		value += "<tr><td></td></tr>";
		value += "<tr>";
		value += "<th class='tblhead' align='center'>jul</th>";
		value += "<th class='tblhead' align='center'>aug</th>";
		value += "<th class='tblhead' align='center'>sep</th>";
		value += "<th class='tblhead' align='center'>oct</th>";
		value += "<th class='tblhead' align='center'>nov</th>";
		value += "<th class='tblhead' align='center'>dec</th>";
		value += "</tr>";
		value += "<tr>";
		value += "<td>";
		value += "<table>";
		value += "<tr><td></td><td >cash</td><td>3 mo</td></tr>"; 
		value += "<tr><td><span>1</span></td><td>6,354.00</td><td>6,389.00</td></tr>";
		value += "</table>";
		value += "</td>";
		value += "<td></td><td></td><td></td><td></td><td></td>";
		value += "</tr>";
		value += "</table>";
		value += "</table>";
		value += "</div>";
		
		// Matches any tag, opening or closing, with or without attributes; only the whole match,
		// group(), is used.
		Pattern pt = Pattern.compile("<(/?(\\w+))[^>]*>");
		
		Matcher mt = pt.matcher(value);
		ArrayList<String> eList = new ArrayList<String>();
		ArrayList<String> oList = new ArrayList<String>();
		while (mt.find()) {
			String ret = mt.group();
			// Any tag not starting with "</" is pushed, so a self-closing tag such as "<br/>"
			// would stay on the stack.
			if (!ret.startsWith("</")) {
				oList.add(ret);
			} else {
				// Reduces the top open tag to "name>". "\\s.*[^>]" deletes from the first
				// whitespace up to just before the final ">", so "<div align='center' id='x'>"
				// becomes "<div>". "<td >" has nothing but ">" after its space, so only the second
				// replaceAll removes that space, and substring(1) then gives "td>". A closing tag
				// that arrives while oList is empty makes get(-1) throw IndexOutOfBoundsException.
				String oLast = oList.get(oList.size() - 1).replaceAll("\\s.*[^>]", "").replaceAll("\\s*", "").substring(1);
				// ret.substring(2) turns "</div>" into "div>", the same shape as oLast, and the
				// comparison ignores case.
				if (ret.substring(2).compareToIgnoreCase(oLast) == 0) {
					oList.remove(oList.size() - 1);
				} else {
					eList.add(ret);
				}
			}
		}
		// For the markup above this prints "</td>" and "</table>", the two extra closing tags, and
		// oList ends up empty.
		for (int i = 0 ; i < eList.size(); i ++) {
			System.out.println(eList.get(i));
		}
		// print the open tags that were never closed
		if (oList.size() > 0) {
			for (int i = 0 ; i < oList.size(); i ++) {
				System.out.println(oList.get(i));
			}
		}
	}
	
	public static void testImage() {
		String sql = "select operationid from kj_operation_data_image where operationid='111'";
		Connection connection = connectSqlServer("127.0.0.1", "obbelix_jckj_v60", "sa", "YOUR_PASSWORD");
		RowSetDTO dto = queryToRowSetDTO(connection, sql);
		printDTO(dto);
		// Prints each generated statement on its own line; the list comes only from the one-column
		// result of the query above.
		ArrayList<String> sqlInsertList = RowSetDTO_Util.allInsertSQL(dto, "kj_operation_data_image");
		int len = sqlInsertList.size();
		for (int i = 0; i < len; i++) {
			System.out.println(sqlInsertList.get(i));
		}
	}
	
	public static void readImage() {
		String sql = "select img from kj_operation_data_image where operationid='111'";
		Connection connection = connectSqlServer("127.0.0.1", "obbelix_jckj_v60", "sa", "YOUR_PASSWORD");
		try {
			Statement st = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);		
			ResultSet rs = st.executeQuery(sql);				
			// The file is opened, and truncated if it exists, before the row check, so a query
			// that returns no rows still leaves an empty file.
			FileOutputStream o = new FileOutputStream("C:/temp/111.jpg");
			if (rs.next()) {
				InputStream in = rs.getBinaryStream(1);
				byte[] buff = new byte[1024];
				int len;
				// read returns -1 at end of stream, and write uses only len bytes, so the last
				// partial chunk is not padded with stale buffer bytes.
				while((len = in.read(buff)) > 0){
				      o.write(buff, 0, len);   
				} 
				in.close();
			}      
			o.flush();
			o.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				// Runs on both paths. If connectSqlServer returned null, createStatement has
				// already thrown into the catch above, and this close throws a
				// NullPointerException that the inner catch prints.
				connection.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void testXml() {
		String sql = "select teacherid, c_name from sx_teacher"; 
		Connection connection = connectSqlServer("127.0.0.1", "obbelix_jckj_v60", "sa", "YOUR_PASSWORD");
		RowSetDTO dto = queryToRowSetDTO(connection, sql);
		String s = RowSetDTO_Util.changeRowSetDTOtoXML(dto, "teacher", false, true);
		System.out.println(s);
	}
	
	public static void testPDB() {
		// The "?" is a bare parameter marker, so setString(1, ...) binds the organization ID to
		// it.
		String sql = "select  distinct a.courseID,b.courseName from t_chapter_by_training_org a,t_course b where a.organizationID=? and a.courseID=b.courseID";
		
		try {
			Connection connection = connectSqlServer("127.0.0.1", "obbelix_paperless", "sa", "YOUR_PASSWORD");
			PreparedStatement ps = connection.prepareStatement(sql);
			ps.setString(1, "2655B6F9C0A8004B00000007922792");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// Both columns are read by position in select order: courseID first, then
				// courseName.
				System.out.println(rs.getString(1) + " : " + rs.getString(2));
			}
			rs.close();
			ps.close();
			connection.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void testXXX() {
		LoggerRepository r = LogManager.getLoggerRepository();
		java.util.Enumeration loggers = r.getCurrentLoggers();
		while (loggers.hasMoreElements()) {
			Logger c = (Logger)loggers.nextElement();
			Enumeration e = c.getAllAppenders();
			while (e.hasMoreElements()) {
				org.apache.log4j.Appender app = (org.apache.log4j.Appender)e.nextElement();
				System.out.println(app.getName());
			}
		}
	} 
}
