/*
 * Executes an action unit's query rows in order and publishes each result as request variables.
 * Each row's SQL is variable-substituted first. The row then does one of three things: it runs a
 * common action, whose non-null result ends the unit; it hands its SQL to a SHOWDBIMG image
 * response; or it becomes an SQLexecuteContentDTO, optionally paged by a leading {…} prefix, which
 * must be a query and is served from the cache or DBexecute. The row set is bound whole for '$'
 * and '@' types, or column by column through bindRowSetColumns. IFSUCCESS and RESULT in the shared
 * TempResultListDTO report the latest outcome.
 */
package cn.obbelix.qdk.action.execute;

import cn.obbelix.qdk.action.ActionUnitDTO;
import cn.obbelix.qdk.action.ActionUnitRowObjectDTO;
import cn.obbelix.qdk.action.ActionUnitRowsListDTO;
import cn.obbelix.qdk.action.Version;
import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import cn.obbelix.qdk.action.result.ShowDbImg_ExecuteUnitDTO;
import cn.obbelix.qdk.db.DBexecute;
import cn.obbelix.qdk.db.RowSetDTO;
import cn.obbelix.qdk.db.SQLexecuteContentDTO;
import cn.obbelix.qdk.db.SQLexecuteResultDTO;
import cn.obbelix.qdk.db.SQLutil;
import cn.obbelix.qdk.util.ApplicationUtil;
import cn.obbelix.qdk.util.CacheUtil;
import cn.obbelix.qdk.util.StringUtil;
import cn.obbelix.qdk.util.TempResultListDTO;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TypeQuery
{
	// 分页前缀之后的 SELECT 关键字，其后可为任一空白
	static final Pattern SELECT_KEYWORD = Pattern.compile("SELECT\\s");

	/**
	 * Returns a common-action row's non-null result, which is a next action or forward. Every
	 * other exit returns "END", and all of those except SHOWDBIMG mark the result abnormal. Rows
	 * must run in sequence because each row's SQL is substituted from the same TempResultListDTO
	 * that earlier rows write into.
	 */
	public static String execute(HttpServletRequest request,
			HttpServletResponse response, ActionUnitDTO actionUnit,
			ActionServletResultDTO servletResult)
	{
		TempResultListDTO tempResultListDTO = servletResult.getTempResultListDTO();
		ActionUnitRowsListDTO rowsList = actionUnit.getRowsList();
		String r = null;
		int counter = 0;
		boolean isSuccess = true;

		ActionServletResultDTO resultDTO = servletResult;
		ActionUnitDTO unitDTO = actionUnit;
		String srn=actionUnit.getDb_DataSourceName_actionUnit_define();
		if (srn == null)
		{ // 无DataSource 结束本action执行。
			resultDTO.addErrorMessage("程序错误：actionUnit " + unitDTO.getActionName() + " 没有定义DataSource");
			resultDTO.setExecuteNormal(false);
			isSuccess = false;
		}

		if( !isSuccess ) return "END";


		for( int i=0; i<rowsList.size(); i++ )
		{
			ActionUnitRowObjectDTO actionUnitRowObjectDTO 		= rowsList.getRow(i);
			String originalVarName									= actionUnitRowObjectDTO.getVar();
			char varType 												= actionUnitRowObjectDTO.getVarType();
			String valueString 										= actionUnitRowObjectDTO.getValueString();
			boolean cacheRequested = false;
			cacheRequested = originalVarName.startsWith("@") &&
					ApplicationUtil.getVarStringValue(request,"CACHEUSED").trim().equals("1");
			int isRowData = 0;
			isRowData  = originalVarName.startsWith("@") && !originalVarName.startsWith("@@") ? 1:0;
			// "@@list" gives list with isRowData 0, "@row" gives row with isRowData 1, and an
			// unprefixed "a;b" stays whole for column binding.
			String varName = originalVarName.substring(originalVarName.startsWith("@")?(isRowData==1?1:2):0);
			// Substituting first means the '{' test, the SELECT search and isQuerySQL all see the
			// final SQL text.
			valueString=ActionVarManagement.replaceAllVarWithValue("DB", valueString, request, tempResultListDTO);
			Version.printDebugMessage("do:<"+ actionUnitRowObjectDTO.getDynamicRow_datasourceName(request,servletResult.getTempResultListDTO())+ ">"+ varName+"="+ varType+valueString);
			if( CommonAction.isCommonActionStatement(actionUnitRowObjectDTO) )
			{
				valueString = CommonAction.actionGetVal(request,response,actionUnitRowObjectDTO,valueString,tempResultListDTO);
				ActionUnitRowObjectDTO rCADTO= new ActionUnitRowObjectDTO();
				rCADTO.set_row_DataSourceDefineStr(actionUnitRowObjectDTO.getRow_DataSourceDefineStr());
				rCADTO.setVar(actionUnitRowObjectDTO.getVar());
				rCADTO.setVarType(actionUnitRowObjectDTO.getVarType());
				rCADTO.setValueString(valueString);
				r = CommonAction.NextActionOrForwardOrCommonactionExecute(rCADTO,servletResult,request,response);
				// A null result is not an exit; the loop simply continues with the next row.
				if( r!=null )
				{
					return r; // NextAction or forward
				}
			}
			else
			{
				if( varName.trim().equalsIgnoreCase("SHOWDBIMG") )
				{
					ShowDbImg_ExecuteUnitDTO showDbjImg_ExecuteUnitDTO = new ShowDbImg_ExecuteUnitDTO();
					showDbjImg_ExecuteUnitDTO.setDataSourceName(actionUnitRowObjectDTO.getDynamicRow_datasourceName(request,servletResult.getTempResultListDTO() ));
					showDbjImg_ExecuteUnitDTO.setSql(valueString);
					servletResult.setDirectResponseCotentImg(true);
					servletResult.setShowdbimg_execute_dto(showDbjImg_ExecuteUnitDTO);
					return "END";
				}

				SQLexecuteContentDTO sc = null;
				long cachedRowsCount = 0;


				//分页形式：{pageNo},SQL 或 {pageNo,pageSize},SQL，pageSize 缺省为20；{-n,pageSize} 时随机返回行集。

				if( valueString.trim().indexOf("{")==0 ) // paged ?
				{
					Matcher selectMatcher = SELECT_KEYWORD.matcher(valueString.toUpperCase());
					int pos = selectMatcher.find() ? selectMatcher.start() : -1;
					// Everything before SELECT is the paging prefix. When nothing matches, pos is
					// -1 and substring throws StringIndexOutOfBoundsException.
					String firstsql = valueString.substring(0,pos);
					valueString = valueString.substring(pos);
					int pageNo = 1;
					int pageSize = 20;
					boolean randomRowSet =false;
					int randomBaseInt=0;

					// Example: "{3,50},SELECT * FROM t" gives firstsql "{3,50},", paginationFixed
					// "3,50", so pageNo 3 and pageSize 50. "{4},SELECT ..." gives page 4 of 20
					// rows.
					String paginationFixed = StringUtil.getFirstBetweenStartEnd(firstsql,0,"{","}");
							//{pageNo} or {pageNo,pageSize}
					if( paginationFixed.indexOf(",")>=0 )
					{
						String _pageNo =paginationFixed.substring(0,paginationFixed.indexOf(","));
						String _pageSize = paginationFixed.substring(paginationFixed.indexOf(",")+1);

						if( _pageNo==null || _pageNo.equals("") )
						{
							pageNo = 1;
						}
						else
						{
							// A leading '-' that StringUtil.isNumber accepts selects random mode,
							// so "{-5,10}" sets randomBaseInt 5, pageNo 1 and pageSize 10. Only
							// the comma form reaches this test; "{-5}" goes to Integer.parseInt
							// below and yields pageNo -5.
							if( _pageNo.trim().indexOf("-")==0 && StringUtil.isNumber(_pageNo) )
							{
									randomRowSet = true;
									randomBaseInt = -1 * (StringUtil.parseInt(_pageNo));
									pageNo = 1;
							}
							else
							{
								// The whole string must be digits, so "x", or " 2" with its space,
								// falls back to page 1, and "0" is raised to 1.
								pageNo = _pageNo.matches("\\d+")==true? StringUtil.parseInt(_pageNo): 1;
								if( pageNo==0 )pageNo=1;
							}
						}

						if( _pageSize==null || _pageSize.equals("") )
							pageSize = 20;
						else
							pageSize = StringUtil.parseInt(_pageSize);
					}
					else
					{
						// A single value must parse as an int; "{abc}" makes Integer.parseInt
						// throw NumberFormatException out of execute.
						pageNo = Integer.parseInt(paginationFixed);
						pageSize = 20;
					}

					if( !randomRowSet )
					{
						sc = new SQLexecuteContentDTO(valueString,pageNo,pageSize);
						sc.setCurrentPageNo(pageNo);
					}
					else
					{
						System.out.println("randomRowSet =TRUE, randomBaseInt="+randomBaseInt);
						sc = new SQLexecuteContentDTO(valueString,pageSize, randomRowSet,randomBaseInt);
					}
					sc.setDbType(actionUnitRowObjectDTO.getDbType());
					//如果已经做过统计，直接取用。
					long rownum = -1;
					// A SQLROWCOUNT left by an earlier step is consumed here. A missing,
					// non-string or non-numeric value becomes -1, and the finally block removes it
					// in every case, so it applies to this paged query only.
					try
					{
						rownum = Long.parseLong( (String)tempResultListDTO.getVar("SQLROWCOUNT"));
					}
					catch (Exception e)
					{
						rownum = -1;
					}
					finally
					{
						tempResultListDTO.remove("SQLROWCOUNT");
					}
					sc.setSqlRowCount(rownum);
					sc.setPaged(true);
				}

				else if( varType=='@' || varType=='$' )
				{
					// Non-paged rows pass 0L as the third argument for '@' and '$' types and 1L
					// for all others. Only these two branches call setCached.
					sc = new SQLexecuteContentDTO(valueString,1L,0L);
					sc.setCached(cacheRequested);
				}
				else
				{
					sc = new SQLexecuteContentDTO(valueString,1L,1L);
					sc.setCached(cacheRequested);
				}


				if( !SQLutil.isQuerySQL(valueString) )
				{
					resultDTO.addErrorMessage("actionUnit:" + unitDTO.getActionName() +" "+ varName +"="+ valueString + " 为非查询类SQL语句");
					resultDTO.setExecuteNormal(false);
					isSuccess=false;
					return "END";
				}
				else
				{
					// The cache key is the substituted SQL text, so rows producing identical SQL
					// look up the same entry.
					Object o_cacheRowCount = cacheRequested ? CacheUtil.getVar(request,"OBBELIX_DEFAULT_CACHE",valueString):null;
					if( o_cacheRowCount == null ) //cache中没有
					{
						SQLexecuteResultDTO  rs = null;
						rs = DBexecute.QuerySQLexecute(actionUnitRowObjectDTO.getDynamicRow_datasourceName(request,servletResult.getTempResultListDTO()),sc,varType);
						cachedRowsCount = rs.getSqlExecuteRelatedRowCount();
						if( !rs.isDoSuccess() )
						{
							resultDTO.addErrorMessage(rs.getErrorMessage());
							resultDTO.addDebugeMessage(rs.getErrorDebugMessage());
							resultDTO.setExecuteNormal(false);
							isSuccess=false;
							// On failure, '$' and '@' variables are set to null and column
							// variables are blanked by clearNamedVars. IFSUCCESS and RESULT are
							// both set to "0" before the unit ends.
							switch(varType)
							{
								case '$':
									ActionVarManagement.addVar(varName,null,request,response,tempResultListDTO);
									break;
								case '@':
									ActionVarManagement.addVar(varName,null,request,response,tempResultListDTO);
									break;
								default:
									clearNamedVars(varName,request,response,tempResultListDTO);
									break;
							}
							tempResultListDTO.addVar("IFSUCCESS","0");
							tempResultListDTO.addVar("RESULT","0");
							return "END";
						}
						else
						{
							o_cacheRowCount = rs.getSuccessReturningObject();
							// Only non-empty row sets are stored, so an empty result is queried
							// again the next time the same SQL runs.
							if( cacheRequested && ((RowSetDTO)o_cacheRowCount).getCachedRowCount() > 0 )
								CacheUtil.addVar(request,valueString,o_cacheRowCount);
						}
					}
					else // cache 中有
					{
						cachedRowsCount = ((RowSetDTO)o_cacheRowCount).getCachedRowCount();
					}

					//查询结果
					if( cacheRequested && isRowData==1 && ((RowSetDTO)o_cacheRowCount).getCachedRowCount() > 0 )
					{
						// Only single-'@' names take the clone() result; '@@' names and uncached
						// results bind the row set object itself.
						o_cacheRowCount = ((RowSetDTO)o_cacheRowCount).clone();
					}
					// Example: a '$' row named list binds list and list_count, such as "12". Any
					// type other than '$' or '@' spreads the first row over the listed names.
					switch(varType)
					{
						case '$':
							ActionVarManagement.addVar(varName,o_cacheRowCount,request,response,tempResultListDTO);
							ActionVarManagement.addVar(varName+"_count",String.valueOf(cachedRowsCount),request,response,tempResultListDTO);
							break;
						case '@':
							ActionVarManagement.addVar(varName,o_cacheRowCount,request,response,tempResultListDTO);
							break;
						default:
							bindRowSetColumns(varName,(RowSetDTO)o_cacheRowCount,request,response,tempResultListDTO);
							break;
					}
					tempResultListDTO.addVar("IFSUCCESS","1");
					tempResultListDTO.addVar("RESULT",String.valueOf(cachedRowsCount));
				}
			}

			//while over
		}

		// Reaching here means no common-action row returned a next action or forward, so a unit
		// that completes normally must finish on one.
		servletResult.setExecuteNormal(false);
		servletResult.addErrorMessage("没有定义 NextAction! ");
		return "END";
	}

	private static void bindRowSetColumns(String vars,RowSetDTO rs,HttpServletRequest request,HttpServletResponse response,TempResultListDTO  tempResultListDTO)
	{
		StringTokenizer st = new StringTokenizer(vars,";,",false);
		int i=0;
		String colValue = null;
		int cachedRowCount = rs.getCachedRowCount();
		while( st.hasMoreElements() )
		{
			String varName = st.nextToken();
			if( varName.equals(";") ) continue;
			// i counts every name, including those isVarNameForRestore rejects, so positions stay
			// aligned with columns. Names beyond getColCount are dropped; for example, "a,b,c"
			// over two columns assigns only a and b. With no rows, every name gets null.
			if( ((++i)>rs.getColCount()) )
			{
				break;
			}
			colValue = cachedRowCount > 0 ? rs.col(1,i):null;
			if( ActionVarManagement.isVarNameForRestore(varName,request,tempResultListDTO) )
				ActionVarManagement.addVar(varName,colValue,request,response,tempResultListDTO);
		}
	}

	private static void clearNamedVars(String varNames,HttpServletRequest request,HttpServletResponse  response, TempResultListDTO  tempResultListDTO)
	{
		// Only ';' separates names here, unlike bindRowSetColumns, which also splits on ','. The
		// delimiters come back as tokens and are skipped below.
		StringTokenizer st = new StringTokenizer(varNames,";",true);
		int i=0;
		while(st.hasMoreElements())
		{
			String varName = st.nextToken();
			if( varName.equals(";") ) continue;
			if( (++i)>999999 ) break;
			String defaultv = "";
			if( ActionVarManagement.isVarNameForRestore(varName,request,tempResultListDTO) )
				ActionVarManagement.addVar(varName,defaultv,request,response,tempResultListDTO);
		}
	}
}
