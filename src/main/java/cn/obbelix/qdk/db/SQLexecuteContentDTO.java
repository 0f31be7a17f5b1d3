/*
 * Carries one SQL statement with its execution options: commit after run, page number and page
 * size, random-row sampling, data-source type, and paged and cached flags. It also holds a total
 * row count. From the page settings it derives the 1-based window of rows to return.
 */
package cn.obbelix.qdk.db;

/**
 *
 * 用于封装需要执行的SQL内容
 */
public class SQLexecuteContentDTO{
  private String sqlStatement  = "";
  private boolean commitAfterExecute  = true ;
  public long getStartRowForReturn(){
    // Example: page 3 with 20 rows per page gives start row 41.
    return (this.currentPageNo-1) * this.rowCountPerPage +1;
  }
  public long getEndRowForReturn(){
    // For page 3 at 20 rows this is 60; the window is never allowed to span more than 100000 rows
    // past the start.
    long tEndRow = this.currentPageNo * this.rowCountPerPage;
    if((tEndRow-this.getStartRowForReturn())>100000){
      // Example: page 1 with 200000 rows per page gives end 200000, start 1, a gap of 199999, so
      // the end becomes 100001.
      tEndRow = this.getStartRowForReturn()+100000;
    }
    return tEndRow;
  }
  /**
   * Page size defaults to 20 here, and the page stays at 1.
   */
  public SQLexecuteContentDTO(String sql, boolean commitAfterExecute){
          this.sqlStatement =sql ;
          this.commitAfterExecute = commitAfterExecute;
          this.rowCountPerPage = 20;
   }
  private long currentPageNo   = 1 ;
  private long rowCountPerPage ;
  //随机取行
  private boolean randomRows  = false ;
  private int randomBaseInt  = 0 ;

  //数据源类型,默认为1
  private int dbType  = 1;

  //标记是否已经分页
  private boolean paged  = false ;

  private boolean cached  = false ;

  /**
   * 总行数，在页面上取得的总记录行数，或传递过来的总行数
   */
  private long sqlRowCount = -1;


  public SQLexecuteContentDTO(String sql,long currentPageNo,long rowCountPerPage){
      this.sqlStatement  = sql;
      this.commitAfterExecute = true;
      this.currentPageNo = currentPageNo;
      // A page size of 0 means a single large page of 100000 rows.
      if(rowCountPerPage ==0) this.rowCountPerPage = 100000;
      else this.rowCountPerPage = rowCountPerPage;
  }

  /**
   * The page number keeps its default of 1; a page size of 0 again becomes 100000.
   */
  public SQLexecuteContentDTO(String sql,int rowCountPerPage,boolean randomRows,int randomBaseInt){
      this.sqlStatement  = sql;
      this.commitAfterExecute = true;
      this.randomRows = randomRows;
      this.randomBaseInt = randomBaseInt;
      if(rowCountPerPage ==0) this.rowCountPerPage = 100000;
      else this.rowCountPerPage = rowCountPerPage;
  }

   public void setSqlStatement(String sql){
          this.sqlStatement =sql ;
    }
   public String getSqlStatement(){
          return this.sqlStatement ;
    }
   public void setCommitAfterExecute(boolean commitAfterExecute){
          this.commitAfterExecute =commitAfterExecute ;
    }
   public boolean isCommitAfterExecute(){
          return this.commitAfterExecute ;
    }
   /**
    * Takes an int, widened into the long field.
    */
   public void setCurrentPageNo(int cp){
          this.currentPageNo =cp ;
    }
   public long getCurrentPageNo(){
          return this.currentPageNo ;
    }
   public void setRowCountPerPage(long pn){
          this.rowCountPerPage =pn ;
    }
   public long getRowCountPerPage(){
          return this.rowCountPerPage ;
   }

   //随机取行
   public boolean isGetRandomRows(){
          return this.randomRows ;
    }
   public int getrandomBaseInt(){
          return this.randomBaseInt ;
    }
   public void setCached(boolean cached){
          this.cached = cached ;
    }
   public boolean isCached(){
          return this.cached ;
    }
   //数据源类型
   public void setDbType(int dbType){
          this.dbType = dbType ;
    }
   public int getDbType(){
          return this.dbType ;
    }

   public void setPaged(boolean paged){
          this.paged = paged ;
    }
   public boolean isPaged(){
          return this.paged ;
    }

   /**
    * 总行数，在页面上取得的总记录行数，或传递过来的总行数
    */
   public void setSqlRowCount(long rowCount){
          this.sqlRowCount = rowCount ;
    }
   public long getSqlRowCount(){
          return this.sqlRowCount ;
    }

}
