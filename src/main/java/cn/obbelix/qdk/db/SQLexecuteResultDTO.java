/*
 * Carries the outcome of one SQL execution: a success flag, a success message and returned object,
 * the count of rows the statement touched, and a short error message with a more detailed debug
 * text. Every field starts in a failed, empty state until a setter fills it.
 */
package cn.obbelix.qdk.db;

/*
用于封装SQL执行返回的结果
 */
public class SQLexecuteResultDTO{
        //标记是否是成功的执行
	private boolean doSuccess = false ;
        //如果执行成功,返回的文字消息
	private String successMessage ="" ;
        //成功执行返回的对象
	private Object successReturningObject = null ;
        //SQL执行相关的行数（添加，修改的行数）
	private long  sqlExecuteRelatedRowCount = 0;
        //如果执行失败,返回的错误提示信息
	private String errorMessage = "" ;
         //如果执行失败, 返回的错误具体信息
	private String errorDebugMessage = "";

   /**
    * Stays 0 unless set, so callers cannot tell an untouched result from one that changed no rows.
    */
   public void setSqlExecuteRelatedRowCount(long sqlExecuteRelatedRowCount){
          this.sqlExecuteRelatedRowCount = sqlExecuteRelatedRowCount ;
    }
   public long getSqlExecuteRelatedRowCount(){
          return this.sqlExecuteRelatedRowCount ;
    }


   public void setDoSuccess(boolean doSuccess){
          this.doSuccess = doSuccess ;
    }
   public boolean isDoSuccess(){
          return this.doSuccess ;
    }
   public void setSuccessMessage(String successMessage){
          this.successMessage = successMessage ;
    }
   public String getSuccessMessage(){
          return this.successMessage ;
    }
   /**
    * Holds any object; the getter returns it uncast, so callers cast it themselves.
    */
   public void setSuccessReturningObject(Object successReturningObject){
          this.successReturningObject = successReturningObject ;
    }
   public Object getSuccessReturningObject(){
          return this.successReturningObject ;
    }
   public void setErrorMessage(String errorMessage){
          this.errorMessage = errorMessage ;
    }
   public String getErrorMessage(){
          return this.errorMessage ;
    }
   public void setErrorDebugMessage(String errorDebugMessage){
          this.errorDebugMessage = errorDebugMessage ;
    }
   public String getErrorDebugMessage(){
          return this.errorDebugMessage ;
    }

}
