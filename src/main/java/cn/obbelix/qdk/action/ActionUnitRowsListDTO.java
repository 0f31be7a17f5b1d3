/*
 * Turns action-file definition lines of the form var=expression into ActionUnitRowObjectDTO
 * objects and keeps them, in order, in a raw ArrayList. addOneRow splits each line at its first
 * '=' and reads an optional {DBTYPE} tag and an optional leading <datasource> from the left side.
 * It then sorts the right side by its first character and appends the row. getRow and
 * deleteLastRow read or drop rows by position, so a caller that appends a temporary row can remove
 * it again with deleteLastRow.
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.util.StringUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一个节点里面的全部数据定义行对象的列表，用ArrayList保存
 */

public class ActionUnitRowsListDTO extends ArrayList
{

  public ActionUnitRowsListDTO()
  {
    super();
  }

  /**
   * 添加一行数据：从外部读来的一行文本，直接传进来，把文本分解为对象
   * 格式：变量=表达式
   * 变量名前可以用{MYSQL}这种标志指定适用的数据库类型，用<数据源>指定该行的数据源
   *
   * @param strLine View行
   * @return 如果有错误就返回含错误的字符串，没有错误就返回null
   */
  public String addOneRow(String strLine)
  {
//处理空白行
    if (strLine == null || strLine.trim().length() == 0)
    {
      return null;
    }
//处理变量=表达式
    int iPos = strLine.indexOf("=");
    // The first '=' is the split point, so "a=b=c" gets left part "a"; a line with no '=' returns
    // an error message and no row is added.
    if (iPos < 0)
    {
      return "行：" + strLine + " 定义错误，没有=";
    }
    String oneRow = strLine.substring(0, iPos).trim();

    ActionUnitRowObjectDTO oneRowObject = new ActionUnitRowObjectDTO();
//数据库类型，默认为系统的数据库类型
    int db_type_int = Version.getDbType();

//根据{MYSQL}这种标志来判定表达式适用哪种数据库，没有定义或不认识时，保持系统的数据库类型
    Pattern pp0 = Pattern.compile("\\{\\w+\\}", Pattern.CASE_INSENSITIVE);
    Matcher mm0 = pp0.matcher(oneRow);
    String dbTypeStringFromUserDefine = "";
    // Only the first {word} tag counts, uppercased, so {mysql} and {MYSQL} both give 4; an unknown
    // tag such as {DB2} keeps the value from Version.getDbType().
    if (mm0.find())
    {
      dbTypeStringFromUserDefine = mm0.group();
      dbTypeStringFromUserDefine = dbTypeStringFromUserDefine.toUpperCase();
    }
    if (dbTypeStringFromUserDefine != null && !"".equals(dbTypeStringFromUserDefine.trim()))
    {
      dbTypeStringFromUserDefine = dbTypeStringFromUserDefine.replaceAll("\\{|\\}", "").trim();
      if ("SQL2005".equals(dbTypeStringFromUserDefine))
      {
        db_type_int = 2;
      }
      else if ("SQL2008".equals(dbTypeStringFromUserDefine))
      {
        db_type_int = 3;
      }
      else if ("MYSQL5".equals(dbTypeStringFromUserDefine) || "MYSQL".equals(dbTypeStringFromUserDefine))
      {
        db_type_int = 4;
      }
      else if ("ORACLE9".equals(dbTypeStringFromUserDefine))
      {
        db_type_int = 5;
      }
      //ORACLE  自动为 ORACLE10
      else if ("ORACLE10".equals(dbTypeStringFromUserDefine) || "ORACLE".equals(dbTypeStringFromUserDefine))
      {
        db_type_int = 6;
      }
      else if ("ORACLE11".equals(dbTypeStringFromUserDefine))
      {
        db_type_int = 7;
      }
    }
    oneRowObject.setDbType(db_type_int);

//把数据库类型标志去掉，继续
    String oneRow_UnsetDBSign = oneRow.replaceAll("\\{\\w+\\}", "");
//查找数据源
    if (oneRow_UnsetDBSign != null && oneRow_UnsetDBSign.length() > 0 && oneRow_UnsetDBSign.charAt(0) == '<' && oneRow_UnsetDBSign.indexOf(">") > 0)
    {
      // Reached only when, once every {word} tag is removed, the left side starts with '<' and
      // contains '>', e.g. "{MYSQL}<ds1>name" becomes "<ds1>name"; a blank name between the
      // brackets returns an error.
      String dbDefineStringBetweenSymbol = StringUtil.getFirstBetweenStartEnd(oneRow_UnsetDBSign, 0, "<", ">");
      if (dbDefineStringBetweenSymbol == null || dbDefineStringBetweenSymbol.trim().length() == 0)
      {
        return "行：" + strLine + " 定义错误, 行数据源 < > 不能定义为空";
      }
      if (dbDefineStringBetweenSymbol != null && dbDefineStringBetweenSymbol.trim().length() > 0)
      {
        oneRowObject.setDataSourceDefineStrIfNotBlank(dbDefineStringBetweenSymbol);
      }

//取得数据变量的定义
      int idbdefineTagFirstPos = oneRow_UnsetDBSign.indexOf(">");
      // The variable name is everything after the first '>', untrimmed: "<ds1>name" gives "name"
      // and "<ds1>" gives "".
      if (oneRow_UnsetDBSign.length() > idbdefineTagFirstPos + 1)
      {
        oneRowObject.setVar(oneRow_UnsetDBSign.substring(idbdefineTagFirstPos + 1));
      }
      else
      {
        oneRowObject.setVar("");
      }
    }
    else
    {
      oneRowObject.setVar(oneRow_UnsetDBSign);
    }

//考察=后面是什么符号，@、$ 或 , 还是都不是
//用单个字符表示变量类型，' ' 表示不指定
    char c;
    // The type marker is the character right after '='; a line ending in '=' gets ' '.
    int iSign = iPos + 1;
    if (strLine.length() > iSign)
    {
      c = strLine.charAt(iSign);
    }
    else
    {
      c = ' ';
    }
    // For '@', ',' or '$' the marker becomes the row type and
    // StringUtil.substr_after_pos_not_include supplies the value from the marker's position; any
    // other character gives type ' ' and the value from substr_begin_from_pos_include at that
    // position.
    if ("@,$".indexOf(String.valueOf(c)) >= 0)
    {
      oneRowObject.setVarType(c);
      String str = strLine.substring(iPos + 1);
      str = StringUtil.substr_after_pos_not_include(strLine, iPos + 1);
      oneRowObject.setValueString(str);
    }
    else
    {
      oneRowObject.setVarType(' ');
      String str = strLine.substring(iPos + 1);
      oneRowObject.setValueString(str);
      oneRowObject.setValueString(StringUtil.substr_begin_from_pos_include(strLine, iPos + 1));
    }

    this.add(oneRowObject);
    return null;
  }

  /**
   * An index outside 0..size()-1 returns null instead of throwing.
   */
  public ActionUnitRowObjectDTO getRow(int i)
  {
    if (i < 0 || i >= this.size())
    {
      return null;
    }
    ActionUnitRowObjectDTO oneRowObject;
    oneRowObject = (ActionUnitRowObjectDTO) this.get(i);
    return oneRowObject;
  }

  /**
   * Removes only the last element and does nothing on an empty list; DoActionSeries uses it to
   * drop the nextaction row it appended to a common unit.
   */
  public void deleteLastRow()
  {
    int i;
    i = this.size();
    if (i > 0)
    {
      this.remove(i - 1);
    }
  }
}
