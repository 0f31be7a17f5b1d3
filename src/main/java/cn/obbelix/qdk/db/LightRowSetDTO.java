/*
 * An in-memory table of String[] rows built on ArrayList, read through 1-based accessors. These
 * return "" outside rows 1..size() or columns 1..colCount. colCount is set separately and is not
 * checked against row lengths when rows are added. htmlcol and urlcol encode the result of col,
 * and copy builds a new table with fresh row arrays.
 */
package cn.obbelix.qdk.db;

import cn.obbelix.qdk.util.CharacterSetUtil;
import cn.obbelix.qdk.util.StringUtil;

import java.util.ArrayList;

// 轻量结果集：每行为一个String[]，行、列号均从1开始
public class LightRowSetDTO extends ArrayList
{
	// 列数
	public int colCount = 0;

	public void setColCount(int colCount)
	{
		this.colCount = colCount;
	}

	//返回是否加入成功
	public boolean addOneRow(String[] vals)
	{
		if (super.add(vals))
		{
			return true;
		} else 
		{
			return false;
		}
	}
	
	//1--base返回指定行、列的数据，若无数据，则为空串
	public String col(int rowNo, int colNo)
	{
		//若超过其被认为的范围，则返回空
		if (rowNo > size() || rowNo <= 0) return "";
		// Example: with colCount 3, colNo 4 returns "" even if the stored row is longer.
		if (colNo > colCount || colNo <= 0) return "";
		String[] value = (String[]) get(rowNo - 1);
		if (value == null) return "";
		// This can still return null when the stored array holds a null at that column, which is
		// why htmlcol checks for null.
		return value[colNo - 1];
	}
	
	//2--得到第i行j列的HTML参数化的内容
	public String htmlcol(int rowNo, int colNo)
	{
		String col = col(rowNo, colNo);
		if (col == null) return "";
		return CharacterSetUtil.CharacterSetChange("HTML_VALUE",col.trim());
	}
		
	//3--返回此行号，列号的URL编码值
	public String urlcol(int rowNo, int colNo)
	{
		// An out-of-range cell reaches StringUtil.URLvalue as "".
		return StringUtil.URLvalue(col(rowNo,colNo));
	}
	
	//4--得到结果集的行数
	public int rowCount()
	{
		return size();
	}	
	
	//实现克隆
	public LightRowSetDTO copy()
	{
		LightRowSetDTO obj_copy = new LightRowSetDTO();
		obj_copy.setColCount(this.colCount);
		int size = this.size();		
		for (int i = 0; i < size; i++)
		{
			// Each copied row is exactly colCount long; a shorter source row is padded with nulls.
			String[] vals = new String[this.colCount];
			String[] this_vals = (String[]) this.get(i);
			// Example: with colCount 3, a source row of length 2 copies two values, and a row of
			// length 5 is cut to its first 3.
			System.arraycopy(this_vals, 0, vals, 0, Math.min(this_vals.length, this.colCount));
			// Each row is a new array, so changing a copied row leaves the original unchanged,
			// though the String values themselves are shared.
			obj_copy.add(vals);
		}
		return obj_copy;
	}
}
