/*
 * Turns SQL text holding bracketed variables such as XXX[:NAME] or XXX[@NAME] into a statement
 * with ? placeholders plus the values to bind. parseSql runs in both constructors: it first writes
 * variables found after FROM, UPDATE, ORDER, GROUP, DELETE or INSERT, or before a dot, straight
 * into the text. It then swaps the remaining variables for ? and records their names in order of
 * appearance. The loop constructor then calls expandLoopValues, which rebuilds paramValues as one
 * array of values for each loop index it keeps.
 */
package cn.obbelix.qdk.db;

import cn.obbelix.qdk.action.Version;
import cn.obbelix.qdk.action.execute.ActionVarManagement;
import cn.obbelix.qdk.util.RequestParametersDTO;
import cn.obbelix.qdk.util.StringUtil;
import cn.obbelix.qdk.util.TempResultListDTO;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * SQL语句解析类
 * SQL中的变量都表示为XXX[:VARNAME]或XXX[@VARNAME]这样的语句
 *
 * 解析出以上变量名,然后获取实际变量的值,返回给调用者,并替换 ? 号
 */
public class SQLParse{
  private String nsql;//原始SQL语句
  private String rsql;//替换掉参数变量后的SQL语句
  /**
   * Each regex match appends here, and the matcher scans the text as it was before any
   * replacement, so a variable used twice is recorded twice.
   */
  private ArrayList paramNames = new ArrayList();//SQL语句中包含的所有参数名
  /**
   * After parseSql the keys are variable names with one resolved value each; after
   * expandLoopValues the map is cleared and keyed by loop number ("1", "2", ...), each value a
   * String array in paramNames order.
   */
  private Hashtable paramValues = new Hashtable();//SQL语句中包含的所有实际变量的值

  //查找SQL中参数名的正则表达式
  private static final Pattern paramPattern =Pattern.compile("\\'?([^\\s\\(\\)\\*\\/\\,\\>\\<\\=\\+\\-]*\\[(:|@)[^\\]]+\\][^\\s\\(\\)\\*\\/\\,\\>\\<\\=\\+\\-]*)+\\'?");
  //from|update|order|group|delete|insert 等关键字后的变量
  private static final Pattern queryPattern =Pattern.compile("((from|update|order|group|delete|insert)(([\\s\\w\\,])*\\[(:|@)[^\\]]*\\](\\s|\\())+|(\\[[^\\]]+\\]\\.))",Pattern.CASE_INSENSITIVE );

  private RequestParametersDTO requestParams; //request请求参数
  /**
   * When true, a loop index is expanded only if that row's value of loopParamName is among the
   * CHECK_CONFIRM request values.
   */
  private boolean checkConfirmEnabled = false; //是否在应用本请求时判断CHECK_CONFIRM
  private boolean loop = false; //是否循环执行本SQL语句
  private String loopParamName ; //作为循环依据的参数名

  /**
   * 只需要构造方法中自动解析sql的构造方法
   * @param sql String
   * @param request HttpServletRequest
   * @param tempBox TempResultListDTO
   */
  public SQLParse(String sql,HttpServletRequest request,TempResultListDTO tempBox){
    // Parses at once without loop expansion, so paramValues stays keyed by variable name and
    // requestParams is left unset.
    nsql = sql;
    parseSql(sql,request,tempBox);
  }


  /**
   *
   * @param sql String
   * @param request HttpServletRequest
   * @param tempBox TempResultListDTO
   * @param checkConfirm boolean
   * @param loopParam String
   * @param autoPaged boolean
   */
  public SQLParse(String sql,HttpServletRequest request,TempResultListDTO tempBox,boolean checkConfirm,String loopParam,boolean autoPaged){
    nsql = sql;
    // parseSql must come first, because expandLoopValues reads paramNames; requestParams must also
    // be set before the expansion call.
    parseSql(sql,request,tempBox);
    this.checkConfirmEnabled = checkConfirm; //传递来决定是否使用确认选择项功能?
    this.loopParamName = loopParam; //传递来的限定只有在选择项中才执行的列名
    requestParams = new RequestParametersDTO(request);
    this.loop = autoPaged;
    expandLoopValues(request,tempBox);
  }


  /**
   *在应用SQL和参数到collection中,完成参数变量展开
   * 如果需要有实现选择项功能结构，则根据传递的调用过来的checkConfirm来处理，
   */
  private void expandLoopValues(HttpServletRequest request,TempResultListDTO tempBox ){
    //如果不是应用选择项，则直接按照最大的定义执行处理
    int maxLoop = requestParams.getMaxValueCount();
    // Holds every CHECK_CONFIRM value sent with the request, used as the set of selected loop
    // rows.
    ArrayList confirms = requestParams.getParameterValueArrayList("CHECK_CONFIRM");
    int loopid;
    int realLoop = 0;
    int elementCount;
    String values[];
    // Drops the per-name values left by parseSql, so afterwards only loop-numbered entries remain.
    this.paramValues.clear();
    for(int i=0;i<maxLoop;i++){
      loopid = (i+1); //变量带循环标记 ,从1开始的序号
      // Published before the values are resolved, because the same tempBox is handed to the
      // resolver and lookups can read the current loop number.
      tempBox.addVar("TEMP.LOOP",String.valueOf(loopid).trim());
      // Example: maxLoop 3, with CHECK_CONFIRM holding the loop-parameter values of rows 1 and 3,
      // stores keys "1" and "3" and realLoop ends at 2.
      if(! checkConfirmEnabled || confirms.contains(requestParams.getParameter(this.loopParamName,loopid))){ //循环第i+1次

          realLoop ++;
          values = new String[ elementCount = paramNames.size()];
          for(int j=0;j<elementCount; j++){
              values[j] = ActionVarManagement.replaceRequestParameterLoopValue("",(String)paramNames.get(j),requestParams,request,tempBox,loopid );
          }
          this.paramValues.put( String.valueOf(loopid),values);
     }
  }
     // Set after the loop so it holds the count of kept rows; with no request values maxLoop is 0
     // and this is "0".
     tempBox.addVar("TEMP.REALLOOP",String.valueOf(realLoop).trim());
   }


  /**
   * 解析SQL语句
   * @param sql String
   * @param request HttpServletRequest
   * @param tempBox TempResultListDTO
   */
  private void parseSql(String sql,HttpServletRequest request,TempResultListDTO tempBox){
    String _sql = sql;
    String pname;
    String rname;
    String p; //保存正则匹配出的参数变量名称

    HttpSession sess = request.getSession();
    sess.getServletContext();

    //**** 先处理替换 FROM、UPDATE 等关键字后的变量
    Matcher m = queryPattern.matcher(_sql);
    // Keyword variables become literal text first, so the ? pass below never turns a table or
    // column name into a bind parameter; this replacement ignores case.
    while(m.find()){
      p = m.group();
      if(p!=null){
          //获取相应级别变量的值,需要遍历所有的变量

        rname = ActionVarManagement.replaceAllVarWithValue("DB", p,request,tempBox); //替换变量的值
        _sql =  StringUtil.StringGlobalReplaceIgnoreCase(_sql, p, rname );

      }
    }

    // Runs on the text already rewritten by the keyword pass.
    m = paramPattern.matcher(_sql);
    while(m.find()){
      p = m.group();
      if(p!=null){
        //去掉连在一起的多余的"'"
        pname = p.startsWith("'")? p.substring(1) : p;
        // Strips one leading and one trailing quote, e.g. 'abc[:ID]' gives the name abc[:ID],
        // while the whole quoted match is what becomes ?.
        pname = pname.endsWith("'")? pname.substring(0,pname.length()-1):pname;
        //获取相应级别变量的值,需要遍历所有的变量
        rname = ActionVarManagement.replaceAllVarWithValue("DB",pname,request,tempBox); //替换变量的值
        //含 'DYNAMIC_SQL_ARGUMENTS' 或 '.FUNC_' 的变量直接替换为值,不作为参数
        if( pname.toUpperCase().indexOf("DYNAMIC_SQL_ARGUMENTS") >= 0
        || pname.toUpperCase().indexOf(".FUNC_") >= 0
        ){
          // Replaces the name without its surrounding quotes, so any quotes in the SQL stay around
          // the substituted value.
          _sql =  StringUtil.StringGlobalReplace(_sql, pname,rname);

        }else{
                paramNames.add(pname); //将变量名记录下来
              paramValues.put(pname,ActionVarManagement.replaceAllVarWithValue("",pname,request,tempBox)); //绑定的参数值不做 ' 转义
          // The whole match, quotes included, becomes a bare ?.
          _sql =  StringUtil.StringGlobalReplace(_sql, p, "?");

        }
      }
    }
rsql = _sql;
Version.printDebugMessage(">>> SQL >>> " +rsql);
  }

  public String getNsql(){
    return nsql;
  }

  public String getRsql(){
    return rsql;
  }
  /**
   * 获取索引指定参数变量的对应的值
   * @param i int
   * @return String
   */
  public String getParamValue(int i){
    // Looks up by the i-th recorded name, so it reads the name-keyed map filled by parseSql.
    return (String)this.paramValues.get( (String)this.paramNames.get(i));
  }

  /**
   * 获取索引指定的参数名称
   * @param i int
   * @return String
   */
  public String getParamName(int i){
    return (String)paramNames.get(i);
  }

  /**
   * 获取所有参数值,可用于循环取值
   * @return Enumeration
   */
  public Enumeration getRowValues(){
    // Hashtable enumeration order is unspecified, so after loop expansion the per-loop arrays need
    // not come back in loop-number order.
    return paramValues.elements();
  }

  /**
   * 获取参数的个数
   * @return int
   */
  public int getParamSize(){
    return paramNames.size();
  }

  /**
   * 获取循环执行的次数
   * @return int
   */
  public int loopCount(){
    // Counts every loop row the request supplies, selected or not.
    return this.requestParams.getMaxValueCount();
  }

  /**
   * 获取实际执行的次数
   * @return int
   */
  public int realLoopCount(){
    // After loop expansion this equals the number of kept loop rows; after a plain parse it counts
    // distinct variable names.
    return this.paramValues.size();
  }

  /**
   * 是否循环执行本SQL语句
   * @return boolean
   */
  public boolean isLoop(){
    return loop;
  }

  /**
   * Builds name=value pairs joined by commas, e.g. "A[:X]=1,B[:Y]=2", with no comma after the last
   * pair.
   */
  public String  paramsToString(){
    int size = paramNames.size();
    StringBuffer sb = new StringBuffer();
    String pname;
    String pvalue;
    for(int i=0;i<size;i++){
      pname = (String)paramNames.get(i);
      pvalue = getParamValue(i);
      sb.append(pname).append("=").append(pvalue).append(i<(size-1)?",":"");
    }
    return sb.toString();
  }

}
