/*
 * Parses a plain-text action file into an ActionSeriesDTO that holds one ActionUnitDTO per
 * section. Lines come one at a time from ReadTxtFileUtil, and blank and comment lines are skipped.
 * A line starting with "[" opens a new unit. A key=value line either sets a unit property (id
 * parameter, database type, data source, encrypt or signature flag) or is stored as a row of the
 * current unit. Each finished unit passes through addUnitToSeries, which fills in the most
 * recently seen data source when the unit defines none.
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.file.FileUtil;
import cn.obbelix.qdk.util.ReadTxtFileUtil;
import cn.obbelix.qdk.util.StringUtil;

public class ReadActionFile {
	
	/**
	 * Reads without passing each line through StringUtil.simpleEncrypt.
	 */
	public static ActionSeriesDTO readFile(String fullName, String dataSourceName) {
		return readFile(fullName, dataSourceName, false);
	}
	/**
	 * 从文件读取 action 定义
	 */
	public static ActionSeriesDTO readFile(String fullName, String dataSourceName, boolean decrypt) {
		ActionSeriesDTO actionSeries = null;
		// A null path gives null rather than an empty series; a file that cannot be opened also
		// gives null, in the else branch below.
		if(fullName == null) return null;
		actionSeries = new ActionSeriesDTO();
		actionSeries.setName(FileUtil.getFileNameFromFullName(fullName));
		ReadTxtFileUtil readTool = new ReadTxtFileUtil();
		ActionUnitDTO actionUnit  = null;
		String line = null;
		// Starts as the caller's default and is replaced by each DataSource= line, so later units
		// without their own source inherit the last one seen.
		String cfgDataSourceName = dataSourceName;
		// True only until the first meaningful line is handled; it decides whether content before
		// the first header forms a common unit.
		boolean is_inner_action_file = true;
		//打开 action 文件
		if( readTool.openFile(fullName) ) {
			line = readTool.readOneLine();
			if(line != null) line = line.trim();
			while( line != null ) {
				// Blank and comment tests run on the raw line, before any decryption below.
				if("".equals(line) || isCommentLine(line)) {
					line = readTool.readOneLine();
					continue;
				}
				if(decrypt) {
					// With decrypt set, every non-skipped line is transformed with argument 0
					// before parsing, so the markers tested below must appear in the transformed
					// text.
					line = StringUtil.simpleEncrypt(line, 0);
				}
				if(line.toUpperCase().indexOf("ENCODEURL[") >= 0) {
					line = StringUtil.encodeUrlInAction(line);
				}
				// A first meaningful line that is not a header starts a unit named
				// [ACTION_FILE_COMMON_UNIT] and becomes its first row, even if it is key=value;
				// later lines up to the next header join that unit.
				if(is_inner_action_file == true && !isActionHeaderLine(line)){
					actionUnit = createUnit();
					actionUnit.addOneRow(line);
					actionUnit.setActionNameAndType("[ACTION_FILE_COMMON_UNIT]");
					is_inner_action_file = false;
				} else if (isActionHeaderLine(line)) { //若是 行技术动作的起始行
					is_inner_action_file = false;
					// Closes the previous unit, if any, before starting one named and typed by
					// this header line.
					addUnitToSeries(actionSeries, actionUnit, cfgDataSourceName);
					actionUnit = createUnit();
					actionUnit.setActionNameAndType( line );
				} else if (isKeyValueLine(line)) { //判断是否是键值对的行
					if(actionUnit == null) return null; //没有指定 action 类型，本行无意义
					if( isIdParameterLine(line) ) { //若是"IdParameter="开头的行，表示是定义 ID
						// Keeps everything after the first '=', untrimmed: IdParameter=userId
						// gives "userId".
						actionUnit.setIdParameter(line.substring(line.indexOf("=")+1) );
					} else if (isDbTypeLine(line)) {
						String val = line.substring(line.indexOf("=")+1);
						if(val == null) val = "";
						else val = val.trim().toUpperCase();
						// The value is trimmed and upper-cased, so "DbType= mysql " maps to 4; an
						// unknown name falls back to Version.getDbType().
						int db_type;
						if("SQL2005".equals(val)) {
							db_type = 2;
						} else if("SQL2008".equals(val)) {
							db_type = 3;
						} else if ("MYSQL5".equals(val) || "MYSQL".equals(val)) {
							db_type = 4;
						} else if ("ORACLE9".equals(val)) {
							db_type = 5;
						} else if ("ORACLE10".equals(val)|| "ORACLE".equals(val)) {
							db_type = 6;
						} else if ("ORACLE11".equals(val)) {
							db_type = 7;
						} else {
							db_type = Version.getDbType();
						}
						actionUnit.setDbType(db_type);
					} else if( isDataSourceLine(line) ) { //若是"DataSource="开头的行，表示是定义 DataSource
						// Also updates cfgDataSourceName, so the following units default to this
						// source.
						cfgDataSourceName = line.substring(line.indexOf("=")+1);
						actionUnit.setDb_DataSourceName(cfgDataSourceName);
					} else if (line != null && line.toUpperCase().trim().startsWith("ENCRYPT")) {
						String val = line.substring(line.indexOf("=")+1);
						if(val == null) val = "";
						else val = val.trim().toUpperCase();
						actionUnit.setEncrypt( val.endsWith("TRUE") );
					} else if (line != null && line.trim().toUpperCase().startsWith("SIGNATURE")) {
						String val = line.substring(line.indexOf("=")+1);
						if(val == null) val = "";
						else val = val.trim().toUpperCase();
						actionUnit.setSignature( val.endsWith("TRUE") );
					} else {
						// Any other key=value line is kept verbatim as a row of the current unit.
						actionUnit.addOneRow( line );
					}
				}
				line = readTool.readOneLine();
			}
			// Flushes the last unit, since no header follows it.
			addUnitToSeries(actionSeries, actionUnit, cfgDataSourceName);
		} else {
			actionSeries = null;
		}
		readTool.closeFile();
		return actionSeries;
	}
	/**
	 * 从文件读取 action
	 */
	public static ActionSeriesDTO readFile1(String fullName, String dataSourceName, boolean decrypt) {
		// Differs from readFile: decryption and ENCODEURL handling run before the blank and
		// comment test, a key=value line before any header returns null, no common unit is built,
		// the DbType value is not trimmed, and Encrypt and Signature lines are kept as rows.
		if(fullName == null) return null;
		ActionSeriesDTO actionSeries = new ActionSeriesDTO();
		actionSeries.setName(FileUtil.getFileNameFromFullName(fullName));
		ReadTxtFileUtil readTool = new ReadTxtFileUtil();
		ActionUnitDTO actionUnit  = null;
		String line = null;
		String cfgDataSourceName = dataSourceName;
		//打开 action 文件
		if( !readTool.openFile(fullName) ) {
			return null;
		}
		line = readTool.readOneLine();
		if(line != null) line = line.trim();
		while( line != null ) {
			if(decrypt) {
				line = StringUtil.simpleEncrypt(line, 0);
			}
			if(line.toUpperCase().indexOf("ENCODEURL[") >= 0) {
				line = StringUtil.encodeUrlInAction(line);
			}
			if( ! isCommentLine(line) && ! line.equals("")) {
				if ( isActionHeaderLine(line) ) { //若是 行技术动作的起始行
					// The first header has no earlier unit to flush.
					if(actionUnit == null) { //若是 第一个 动作
						actionUnit = createUnit();			
						actionUnit.setActionNameAndType( line );	
					} else { //若是 其它 动作
						// Same default-source rule as addUnitToSeries, applied inline.
						if ( actionUnit.getDb_DataSourceName_actionUnit_define() == null && cfgDataSourceName != null ) { //若是 action 注册时没有 定义 DataSource
							actionUnit.setDb_DataSourceName( cfgDataSourceName );
						}
						actionSeries.addAction( actionUnit );
						actionUnit = createUnit();			
						actionUnit.setActionNameAndType( line );	
					}
				} else if (isKeyValueLine(line)) { //判断是否是键值对的行
					if(actionUnit == null) return null; //没有指定 action 类型，本行无意义
					if( isDataSourceLine(line) ) { //若是"DataSource="开头的行，表示是定义 DataSource
						cfgDataSourceName = line.substring(line.indexOf("=")+1);
						actionUnit.setDb_DataSourceName(cfgDataSourceName);
					} else if (isDbTypeLine(line)) {
						String val = line.substring(line.indexOf("=")+1);
						if(val == null) val = "";
						else val = val.toUpperCase();
						int db_type;
						if("SQL2005".equals(val)) {
							db_type = 2;
						} else if("SQL2008".equals(val)) {
							db_type = 3;
						} else if ("MYSQL5".equals(val) || "MYSQL".equals(val)) {
							db_type = 4;
						} else if ("ORACLE9".equals(val)) {
							db_type = 5;
						} else if ("ORACLE10".equals(val)|| "ORACLE".equals(val)) {
							db_type = 6;
						} else if ("ORACLE11".equals(val)) {
							db_type = 7;
						} else {
							db_type = Version.getDbType();
						}
						actionUnit.setDbType(db_type);
					} else if( isIdParameterLine(line) ) { //若是"IdParameter="开头的行，表示是定义 ID
						actionUnit.setIdParameter(line.substring(line.indexOf("=")+1) );
					} else {
						actionUnit.addOneRow( line );
					}
				}
			}
			line = readTool.readOneLine();
		}
		// Flushes the final unit; a file with no header yields an empty series, not null.
		if(actionUnit != null) {
			if ( actionUnit.getDb_DataSourceName_actionUnit_define() == null && cfgDataSourceName != null ) { //若是 action 注册时没有 定义 DataSource
				actionUnit.setDb_DataSourceName( cfgDataSourceName );
			}
			actionSeries.addAction( actionUnit );
		}
		readTool.closeFile();
		return actionSeries;
	}
	/**
	 * A null unit is ignored, which covers files without meaningful lines. The default source
	 * applies only when the unit defined none of its own.
	 */
	private static void addUnitToSeries(ActionSeriesDTO actionSeries, ActionUnitDTO actionUnit, String cfgDataSourceName) {
		if(actionUnit == null) return;
		if ( actionUnit.getDb_DataSourceName_actionUnit_define() == null && cfgDataSourceName != null ) { //若是 action 注册时没有 定义 DataSource
			actionUnit.setDb_DataSourceName( cfgDataSourceName );
		}
		actionSeries.addAction( actionUnit );
	}
	private static ActionUnitDTO createUnit() {
		ActionUnitDTO actionUnit;
		actionUnit = new ActionUnitDTO();
		return actionUnit;
	}
	private static boolean isCommentLine(String line) {
		// Only lines beginning exactly with // or -- count; leading spaces defeat the test.
		if(	line != null && (line.startsWith("//") || line.startsWith("--")) ) return true;
		return false;
	}
	private static boolean isDataSourceLine(String line) {
		// indexOf == 0 on the trimmed, upper-cased line is a prefix test, so "datasource=x"
		// matches.
		if(	line != null && line.trim().toUpperCase().indexOf("DATASOURCE") == 0 ) return true;
		return false;
	}
	private static boolean isIdParameterLine(String line) {
		if(	line != null && line.trim().toUpperCase().startsWith("IDPARAMETER") ) return true;
		return false;
	}
	private static boolean isActionHeaderLine(String line) {
		// No trimming here, so " [X]" is not a header.
		if( line != null && line.startsWith("[") ) return true;
		return false;
	}
	private static boolean isKeyValueLine(String line) {
		// A header or comment containing '=' is never treated as key=value.
		if( line != null && line.indexOf("=") >= 0 && !isActionHeaderLine(line) && !isCommentLine(line) ) return true;
		return false;
	}
	private static boolean isDbTypeLine(String line) {
		if( line != null && line.trim().toUpperCase().indexOf("DBTYPE") == 0) return true;
		return false;
	}
}
