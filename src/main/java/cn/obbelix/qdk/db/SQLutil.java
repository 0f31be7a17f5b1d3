/*
 * Classifies SQL text by its leading keyword and borrows connections from a DataSource, swallowing
 * connection failures and returning null instead.
 */
package cn.obbelix.qdk.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * SQL执行的基础类
 * 提供SQL语句类型判断及数据库连接的获取
 */
public class SQLutil{

    /**
   * 判断SQL是否SELECT语句
   * @param sqlText String
   * @return boolean
   */
    public static boolean isQuerySQL(String sqlText){
      if(sqlText == null) { return false;}
       // Checks the prefix after trimming and upper-casing; the keyword must be followed by a
       // space, so " select a from t" is true but "SELECT\n*" is false.
       if( sqlText.trim().toUpperCase().indexOf("SELECT ")==0 ){
        return true;
      }else
        return false;
    }

   /**
   * 判断SQL是否INSERT,UPDATE,DELETE语句
   * @param sqlText String
   * @return boolean
   */
    public static boolean is_IsertUpdateDelete_SQL(String sqlText){
      if(sqlText == null) { return false;}
      // Each check trims and upper-cases the text again; a null text was already rejected above.
      if( sqlText.trim().toUpperCase().indexOf("INSERT ")==0 ){
        return true;
      }
      if( sqlText.trim().toUpperCase().indexOf("UPDATE ")==0 ){
        return true;
      }
      if( sqlText.trim().toUpperCase().indexOf("DELETE ")==0 ){
        return true;
      }
      return false;
    }



    /**
     * 从连接池获取CONNECTION对象
     * @param ds DataSource
     * @return Connection
     */
    public static Connection getConnection(DataSource ds){
      Connection con=null;
      try
      {
        // Any SQLException is swallowed, so a null return is the only sign of failure and callers
        // must check for it.
        con = ds.getConnection();
      }
      catch (SQLException ex)
      { con=null; }
      return con;
    }

    /**
     * 从连接池获取CONNECTION对象
     * @param ds DataSource
     * @param user String
     * @param password String
     * @return Connection
     */
    public static Connection getConnection(DataSource ds,String user,String password){
      Connection con=null;
      try
      {
        // Same null-on-failure rule as the single-argument version.
        con = ds.getConnection(user,password);
      }
      catch (SQLException ex)
      { con=null; }
      return con;
    }

    public static void main(String[] args)
    {
    }
}
