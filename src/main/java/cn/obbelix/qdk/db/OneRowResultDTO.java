/*
 * Stores one result row as a HashMap keyed by the trimmed, uppercased column name, so lookups
 * ignore case and surrounding spaces. For example, addOneColValue("Name ", v) can be read back
 * with col("name"). The html and url accessors escape the value that col returns.
 */
package cn.obbelix.qdk.db;

import cn.obbelix.qdk.util.CharacterSetUtil;
import cn.obbelix.qdk.util.StringUtil;

import java.util.HashMap;

// 单行结果：列名（大写）到列值的映射
public class OneRowResultDTO extends HashMap
{
	public void addOneColValue(String columnNameOrLabel, String value)
	{
		this.put(columnNameOrLabel.toUpperCase().trim(), value);
	}

	public String col(String colNameorLabel)
	{
		String col = (String) this.get(colNameorLabel.toUpperCase().trim());
		// Both a missing column and a stored null come back as "".
		if (col == null) return "";
		return col;
	}
	
	// 判断一个列值是否为空
	public boolean isColBlankOrNull(String colNameOrLabel)
	{
		String col = col(colNameOrLabel);
		// col never returns null, so the blank test below decides the result.
		if (col == null) return true;
		if (col.trim().equals("") == true) return true;
		return false;
	}
	
	// 用于html参数化，而非直接显示其值内容
	public String htmlcol(String colNameorLabel)
	{
		String col = col(colNameorLabel);
		if (col == null) return "";
		return CharacterSetUtil.CharacterSetChange("HTML_VALUE",col.trim());
	}
	//返回此列值的URL编码值
	public String urlcol(String colNameorLabel)
	{
		return StringUtil.URLvalue(col(colNameorLabel));
	}

	//得到列数
	public int getColCount()
	{
		// Counts distinct keys, so two columns whose names differ only by case or spaces count
		// once.
		return size();
	}
}
