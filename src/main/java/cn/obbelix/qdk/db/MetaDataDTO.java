/*
 * Caches a JDBC ResultSetMetaData snapshot in parallel arrays indexed by column number minus one,
 * and answers lookups by 1-based number or by name or label. cachedFromResultSetMetaData sizes the
 * arrays through initColSize and then fills them column by column with setColInfo. Most getters
 * index those arrays, so this population step must run first. The getColNameForActionFile variants
 * build quoted placeholder references from the cached names and append +0 for numeric column
 * types.
 */
package cn.obbelix.qdk.db;

import cn.obbelix.qdk.util.CharacterSetUtil;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

// 结果集元数据的缓存，列号从1开始
public class MetaDataDTO
{
	int columnCount = 0;
	private ArrayList columnNames;
	private String columnLabels[];
	private int columnTypes[];
	private int columnNullable[];
	private int columnDisplaySizes[];
	
	public void initColSize(int resultTableColCount)
	{
		this.columnCount = resultTableColCount;
		// Names go into a list that setColInfo appends to, while the other arrays are written by
		// index, so setColInfo must be called in ascending order starting at column 1 for names to
		// line up.
		columnNames = new ArrayList(columnCount);
		columnLabels = new String[columnCount];
		columnTypes = new int[columnCount];
		columnNullable = new int[columnCount]; 
		columnDisplaySizes = new int[columnCount];
	}
	
	public void cachedFromResultSetMetaData(ResultSetMetaData rsmd)
	{
		if (rsmd == null) return;
		try {
		initColSize(rsmd.getColumnCount());
		for (int i = 1; i <= columnCount; i++)
		{
			setColInfo(i, 
                                rsmd.getColumnName(i), 
                                rsmd.getColumnLabel(i), 
                                rsmd.getColumnType(i), 
                                rsmd.getColumnDisplaySize(i), 
                                rsmd.isNullable(i));	
		}
		} catch (SQLException ex){return;}
	}
	
	
	public void setColInfo(int colNo, String colName, String colLabel, int colType, int colDisplaySize, int colNullable)
	{
		String colUpName = colName.toUpperCase().trim();
		columnNames.add(colUpName);
		columnLabels[colNo - 1] = colLabel;
		columnTypes[colNo - 1] = colType;
		columnNullable[colNo - 1] = colNullable;
		columnDisplaySizes[colNo - 1] = colDisplaySize;
	}
	
	// 按列名（大写）查找，找不到再按列标签查找；返回从1开始的列号，找不到返回-1
	public int getColId(String colNameorLabel)
	{
		// Names are stored uppercase, but labels are stored as given and compared with the
		// uppercased input, so a label "Name" never matches "name" or "NAME"; a null argument
		// throws.
		String colUpName = colNameorLabel.toUpperCase().trim();
		
		int _tp = -1;		
		_tp = columnNames == null ? -1 : columnNames.indexOf(colUpName);
		if (_tp >= 0) 
			return _tp + 1;
		
		_tp = columnLabels == null ? -1 : Arrays.asList(columnLabels).indexOf(colUpName);
		if (_tp >= 0) 
			return _tp + 1;
		
		return -1;
	}

	public String getColName(int colId)
	{
		// Out-of-range ids are clamped to column 1 here, while getColLabel returns "" for the same
		// input.
		if (colId <= 0) colId = 1;
		if (colId > columnNames.size()) return "";
		String colName = (String)columnNames.get(colId - 1);
		if (colName == null) return "";
		return colName;
	}
	
	public String[] getColNames()
	{
		// Before initColSize both fields are null, so this returns null.
		if (columnNames == null)
			return this.columnLabels;
		else
			return (String[])this.columnNames.toArray(new String[0]);
	}
	
	// 返回调用Action_file时列所用的引用形式，数字型列加上+0
	public String getColNameForActionFile(int colId)
	{
		String colName = getColName(colId);
		String needPrefix = "'[:";
		String wellFix = "]'";
		colName = colName.trim().toUpperCase();
    
        // For a DECIMAL column AMOUNT this returns '[:AMOUNT]'+0; for a VARCHAR column it returns
        // '[:AMOUNT]'.
        if (isColTypeNumber(colId))
        {
        	return  needPrefix + colName + wellFix+"+0";
        } else
        {
        	return  needPrefix + colName + wellFix;
        }  

        
	}
	
	// 循环形式的列引用，数字型列加上+0
	public String getColNameForActionFile_typeLoop(int colId)
	{
		String colName = getColName(colId);
		// Same as getColNameForActionFile but with the "[@" prefix, e.g. '[@AMOUNT]'+0 for a
		// numeric column.
		String needPrefix = "'[@";
		String wellFix = "]'";
		colName = colName.trim().toUpperCase();
		
        if (isColTypeNumber(colId))
        {
        	return  needPrefix + colName + wellFix+"+0";
        }else 
        {
        	return  needPrefix + colName + wellFix;
        }

	}
	
	//查一列是否含有
	public boolean hasCol(String colNameorLabel)
	{
		return hasCol(getColId(colNameorLabel));
	}
	
	public boolean hasCol(int colId)
	{
		// A -1 from getColId falls below 1, so names that are not found report false.
		if (colId <= 0 || colId > columnCount) return false;
		return true;
	}

	
	public int getColCount()
	{
		return columnCount;
	}
	
	
	public String getColLabel(int colId)
	{
		if (hasCol(colId) == false) return "";
		return columnLabels[colId - 1];
	}
	
	//返回HTML转义后的列标签
	public String htmlColLabel(int colId)
	{
		return CharacterSetUtil.CharacterSetChange("HTML_VALUE",getColLabel(colId));
	}
	
	public int getColType(int colId)
	{
		if (colId <= 0) colId = 1;
		// Out-of-range ids are clamped to the first or last column; with zero columns the index
		// becomes -1 and the lookup throws.
		if (colId > columnCount) colId = columnCount;
		return columnTypes[colId - 1];
	}
	
	public boolean isColNullable(int colId)
	{
		if (colId <= 0) colId = 1;
		if (colId > columnCount) colId = columnCount;
		// Only columnNullable counts; columnNoNulls and columnNullableUnknown both give false.
		if ( columnNullable[colId - 1] == java.sql.ResultSetMetaData.columnNullable)
		{
			return true;
		} else
		{
			return false;
		}
	}

	//返回一列的nullable特性
	public int getColNullable(int colId)
	{
		if (colId <= 0) colId = 1;
		if (colId > columnCount) colId = columnCount;
		return columnNullable[colId - 1];
	}

	// 返回此列是否是数字型列
	public boolean isColTypeNumber(int colId)
	{
		int colType = getColType(colId);
		switch(colType)
		{
		// Integer, decimal and floating types count as numeric; BIT, character and date types fall
		// through to false.
		case java.sql.Types.BIGINT: case java.sql.Types.NUMERIC:case java.sql.Types.REAL:
		case java.sql.Types.DECIMAL:case java.sql.Types.INTEGER:case java.sql.Types.FLOAT:
		case java.sql.Types.TINYINT: case java.sql.Types.SMALLINT:case java.sql.Types.DOUBLE:
		return true;						
		}
		return false;
	}
	
	public String getColLabel(String colName) 
 	{
		if (hasCol(colName) == false) 
			return "";
		// The name is resolved twice, once by hasCol and once here, both through getColId.
		return getColLabel(getColId(colName));
 	}
 
 	//返回HTML转义后的列标签
 	public String htmlColLabel(String colName)
 	{
		return CharacterSetUtil.CharacterSetChange("HTML_VALUE", getColLabel(colName));
	}

 	//返回列的显示宽度
	public int getColDisplaySize(int colId)
	{
		if (hasCol(colId) == false) return 0;
		if (colId > columnCount) return 0;
		return columnDisplaySizes[colId - 1];
 	}
 

 	public int getColDisplaySize(String colName)
 	{
		if (hasCol(colName) == false) return 0;
		return getColDisplaySize(getColId(colName));
 	}
}
