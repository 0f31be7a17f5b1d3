/*
 * Holds a single row on top of the column metadata inherited from MetaDataDTO, as a map from
 * upper-cased, trimmed column name to value. Lookups by index map the position to a name through
 * getColName, then read the map. The html and url variants reformat a value for page output.
 */
package cn.obbelix.qdk.db;

import cn.obbelix.qdk.util.CharacterSetUtil;
import cn.obbelix.qdk.util.StringUtil;

import java.util.HashMap;

/*
 实现单数据表内容封装的基本类,只封装一行数据

*/

public class SingleRowSetDTO extends MetaDataDTO{
  public boolean hasRow  = false ;
  private HashMap oneRow = new HashMap();

  /**
   * Keys are upper-cased and trimmed, so "id " and "ID" share an entry and the later value
   * replaces the earlier.
   */
  public void setColValue(String colName,String value){ //已存在则覆盖
    oneRow.put(
               colName.toUpperCase().trim(),value
               );
  }


   public String getColValue(int i){
     return (String)oneRow.get( getColName(i) );
  }

   public String getColValue(String colName){ //默认全部字符大写
     return (String)oneRow.get( colName.toUpperCase().trim() );
  }


   public String col(int i){
     return (String)oneRow.get( getColName(i) );
  }

   public String col(String colName){ //默认全部字符大写
     return (String)oneRow.get( colName.toUpperCase().trim() );
  }

   //转成HTML
   public String htmlcol(String colName){
     String tColValue = getColValue(colName);
     // A missing column gives "" instead of null, and the value is trimmed before the HTML
     // conversion.
     if(tColValue==null) return "";
     return CharacterSetUtil.CharacterSetChange("HTML_VALUE",tColValue.trim());

   }


   public String htmlcol(int colId ){
     String tColValue = getColValue(colId);
     if(tColValue==null) return "";
     return CharacterSetUtil.CharacterSetChange("HTML_VALUE",tColValue.trim());

   }


   public String urlcol(int colId ){ //URL
     // Passes col's result as is, which is null for an unknown column.
     return StringUtil.URLvalue(col(colId));
   }
   public String urlcol(String colName){//URL
     return StringUtil.URLvalue(col(colName));
   }


}
