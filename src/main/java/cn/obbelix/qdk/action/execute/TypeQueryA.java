/*
 * Runs an action unit's query rows the same way TypeQuery does, except that each query goes
 * through a PSQLExecuteContentDTO together with an SQLParse. The parse is built from the row's raw
 * SQL, before variable substitution and with any text up to the first '}' cut off. The substituted
 * SQL still drives the paging test, the query check and the cache key. execute walks the rows in
 * order, and clearNamedVars or bindRowSetColumns write the per-name variables after a failed or
 * successful query. IFSUCCESS and RESULT in the shared TempResultListDTO report the last outcome.
 */
package cn.obbelix.qdk.action.execute;

import cn.obbelix.qdk.action.ActionUnitDTO;
import cn.obbelix.qdk.action.ActionUnitRowObjectDTO;
import cn.obbelix.qdk.action.ActionUnitRowsListDTO;
import cn.obbelix.qdk.action.Version;
import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import cn.obbelix.qdk.action.result.ShowDbImg_ExecuteUnitDTO;
import cn.obbelix.qdk.db.DBexecute;
import cn.obbelix.qdk.db.PSQLExecuteContentDTO;
import cn.obbelix.qdk.db.RowSetDTO;
import cn.obbelix.qdk.db.SQLParse;
import cn.obbelix.qdk.db.SQLexecuteResultDTO;
import cn.obbelix.qdk.db.SQLutil;
import cn.obbelix.qdk.util.ApplicationUtil;
import cn.obbelix.qdk.util.CacheUtil;
import cn.obbelix.qdk.util.StringUtil;
import cn.obbelix.qdk.util.TempResultListDTO;

import java.util.StringTokenizer;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TypeQueryA
{
	/**
	 * Returns the first non-null common-action result; all other exits give "END". Running past
	 * the last row also marks the result abnormal with a missing-NextAction error, so a unit that
	 * completes has to finish on a common-action row.
	 */
	public static String execute(HttpServletRequest request,
			HttpServletResponse response, ActionUnitDTO actionUnit,
			ActionServletResultDTO servletResult)
	{
		String r = null;
		int counter = 0;


		TempResultListDTO tempResultListDTO = servletResult.getTempResultListDTO();
		ActionUnitRowsListDTO rowsList = actionUnit.getRowsList();

		ActionServletResultDTO resultDTO = servletResult;
		ActionUnitDTO unitDTO = actionUnit;
		String srn=actionUnit.getDb_DataSourceName_actionUnit_define();
		boolean isDataSourceDefined = true;
		if (srn == null)
		{ // 无DataSource 结束本action执行。
			resultDTO.addErrorMessage("程序错误：actionUnit " + unitDTO.getActionName() + " 没有定义DataSource");
			resultDTO.setExecuteNormal(false);
			isDataSourceDefined = false;
		}

		if( !isDataSourceDefined ) return "END";

		for( int i=0,size=rowsList.size(); i<size; i++ )
		{
			ActionUnitRowObjectDTO actionUnitRowObjectDTO 		= rowsList.getRow(i);
			String originalVarName									= actionUnitRowObjectDTO.getVar();

			char varType 												= actionUnitRowObjectDTO.getVarType();
			String originalValueString 								= actionUnitRowObjectDTO.getValueString();
			// The cut happens at the first '}' anywhere in the raw text, whether or not the row is
			// paged. "{2,10},SELECT a FROM t" gives ",SELECT a FROM t", and text without '}' is
			// used whole.
			String parseSql 											= originalValueString.indexOf("}") < 0 ? originalValueString : originalValueString.substring(originalValueString.indexOf("}") + 1); //去掉分页属性

			boolean cacheRequested = false;
			// Caching is considered only for '@'-prefixed names, and only while CACHEUSED trims to
			// "1". The flag below then separates single '@' names from '@@' names.
			cacheRequested = originalVarName.startsWith("@") &&
					ApplicationUtil.getVarStringValue(request,"CACHEUSED").trim().equals("1");

			int isRowData = 0;
			isRowData = originalVarName.startsWith("@")&& !originalVarName.startsWith("@@") ? 1:0;
			String varName = originalVarName.substring(originalVarName.startsWith("@")?(isRowData==1?1:2):0);


			// Only valueString is substituted; parseSql keeps the unsubstituted text that SQLParse
			// receives.
			String valueString=ActionVarManagement.replaceAllVarWithValue("DB", originalValueString, request, tempResultListDTO);
			Version.printDebugMessage("do:<"+ actionUnitRowObjectDTO.getDynamicRow_datasourceName(request,servletResult.getTempResultListDTO())+ ">"+ varName+"="+ varType+valueString);

			if( CommonAction.isCommonActionStatement(actionUnitRowObjectDTO) )
			{
				valueString = CommonAction.actionGetVal(request,response,actionUnitRowObjectDTO,valueString,tempResultListDTO);
				ActionUnitRowObjectDTO rCADTO= new ActionUnitRowObjectDTO();
				rCADTO.set_row_DataSourceDefineStr(actionUnitRowObjectDTO.getRow_DataSourceDefineStr());
				rCADTO.setVar(actionUnitRowObjectDTO.getVar());
				rCADTO.setVarType(actionUnitRowObjectDTO.getVarType());
				rCADTO.setValueString(valueString);
				// The copied row carries the computed value, leaving the unit's own row object
				// unmodified. A null return lets the loop continue with the next row.
				r = CommonAction.NextActionOrForwardOrCommonactionExecute(rCADTO,servletResult,request,response);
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

				// Built for every query row, paged or not, before the paging prefix is stripped
				// from valueString. It receives the request and temp results alongside the raw
				// text.
				SQLParse sqlParse = new SQLParse(parseSql,request,tempResultListDTO);
				PSQLExecuteContentDTO psc;

				//分页形式：{pageNo},SQL 或 {pageNo,pageSize},SQL，pageSize 缺省为20；{-n,pageSize} 时随机返回行集。

				if( valueString.trim().indexOf("{")==0 )
				{
					// The SELECT position found in the upper-cased copy splits the substituted
					// text into the paging prefix and the SQL that is executed.
					Matcher selectMatcher = TypeQuery.SELECT_KEYWORD.matcher(valueString.toUpperCase());
					int pos = selectMatcher.find() ? selectMatcher.start() : -1;
					String firstsql = valueString.substring(0,pos);
					valueString = valueString.substring(pos);
					int pageNo = 1;
					int pageSize = 20;
					boolean randomRowSet =false;
					int randomBaseInt=0;

					// Example: "{2,10},SELECT ..." yields "2,10", so page 2 with 10 rows.
					// "{-3,15}" selects random mode with randomBaseInt 3 and 15 rows, and "{7}"
					// gives page 7 of 20.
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
							if( _pageNo.trim().indexOf("-")==0 && StringUtil.isNumber(_pageNo) )
							{
									randomRowSet = true;
									randomBaseInt = -1 * (StringUtil.parseInt(_pageNo));
									pageNo = 1;
							}
							else
							{
								// A page part that is not all digits, such as "a", becomes 1, and
								// so does "0".
								pageNo = _pageNo.matches("\\d+")==true? StringUtil.parseInt(_pageNo): 1;
								if( pageNo==0 )pageNo=1;
							}
						}

						// An empty size part, as in "{2,}", keeps the default of 20.
						if( _pageSize==null || _pageSize.equals("") )
							pageSize = 20;
						else
							pageSize = StringUtil.parseInt(_pageSize);
					}
					else
					{
						// The single-value form has no random mode and throws
						// NumberFormatException for non-numeric text.
						pageNo = Integer.parseInt(paginationFixed);
						pageSize = 20;
					}

					if( !randomRowSet )
					{
						psc = new PSQLExecuteContentDTO(sqlParse,valueString,pageNo,pageSize);

						psc.setCurrentPageNo(pageNo);
					}
					else
					{
						System.out.println("randomRowSet =TRUE, randomBaseInt="+randomBaseInt);
						psc = new PSQLExecuteContentDTO(sqlParse,valueString,pageSize, randomRowSet,randomBaseInt);
					}
					psc.setDbType(actionUnitRowObjectDTO.getDbType());
					//如果已经做过统计，直接取用。
					long rownum = -1;
					// SQLROWCOUNT from an earlier step is read once. A missing or unparseable
					// value becomes -1, and the finally block removes it either way, so the next
					// paged row does not see it.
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
					psc.setSqlRowCount(rownum);
					psc.setPaged(true);
				}
				else if( varType=='@' || varType=='$' )
				{
					// The third argument is 0L for '@' and '$' variables and 1L for column
					// binding. The cache flag is set only on non-paged content.
					psc = new PSQLExecuteContentDTO(sqlParse,valueString,1L,0L);
					psc.setCached(cacheRequested);
				}
				else
				{
					psc = new PSQLExecuteContentDTO(sqlParse,valueString,1L,1L);
					psc.setCached(cacheRequested);
				}

				SQLexecuteResultDTO sqlExecuteResultDTO = null;
				if( !SQLutil.isQuerySQL(valueString) )
				{
					resultDTO.addErrorMessage("actionUnit:" + unitDTO.getActionName() +" "+ varName +"="+ valueString + " 为非查询类SQL语句");
					resultDTO.setExecuteNormal(false);
					return "END";
				}
				else
				{
					// The lookup happens only when caching was requested, and a hit skips
					// DBexecute entirely.
					Object o_cacheRowCount = cacheRequested ? CacheUtil.getVar(request,"OBBELIX_DEFAULT_CACHE",valueString):null;
					long cachedRowsCount = 0;

					if( o_cacheRowCount == null )
					{
						sqlExecuteResultDTO = DBexecute.QuerySQLexecute(actionUnitRowObjectDTO.getDynamicRow_datasourceName(request,servletResult.getTempResultListDTO()),psc,varType);

						cachedRowsCount = sqlExecuteResultDTO.getSqlExecuteRelatedRowCount();

						if( !sqlExecuteResultDTO.isDoSuccess() )
						{
							resultDTO.addErrorMessage(sqlExecuteResultDTO.getErrorMessage());
							resultDTO.addDebugeMessage(sqlExecuteResultDTO.getErrorDebugMessage());
							resultDTO.setExecuteNormal(false);
							// Failure leaves '$' and '@' variables null and blanks the listed
							// column names, so none of them keeps an earlier value.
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
							o_cacheRowCount = sqlExecuteResultDTO.getSuccessReturningObject();
							// Empty row sets are never cached, so only results with at least one
							// row are reused.
							if( cacheRequested && ((RowSetDTO)o_cacheRowCount).getCachedRowCount() > 0 )
								CacheUtil.addVar(request,valueString,o_cacheRowCount);
						}
					}
					else //cache 中有
					{
						// A hit reports the cached row set's count instead of the database's
						// related row count.
						cachedRowsCount = ((RowSetDTO)o_cacheRowCount).getCachedRowCount();
					}

					//查询结果
					if( cacheRequested && isRowData==1 && ((RowSetDTO)o_cacheRowCount).getCachedRowCount() > 0 )
					{
						// Cached single-'@' results are bound as a clone() of the cached row set,
						// while '@@' names bind the cached object.
						o_cacheRowCount = ((RowSetDTO)o_cacheRowCount).clone();
					}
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

		servletResult.setExecuteNormal(false);
		servletResult.addErrorMessage("没有定义 NextAction! ");
		return "END";
	}

	/**
	 * Blanks each restorable name after a failed query. Names are separated by ';' only, the
	 * returned ';' tokens are skipped, and at most 999999 names are handled.
	 */
	private static void clearNamedVars(String varNames,HttpServletRequest request,HttpServletResponse  response, TempResultListDTO  tempResultListDTO)
	{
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

	/**
	 * Assigns the first row's columns, in order, to the names in vars, which are split on ';' or
	 * ','.
	 */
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
			// Names that isVarNameForRestore rejects still use up a column position, and names
			// past getColCount are dropped.
			if( ((++i)>rs.getColCount()) )
			{
				break;
			}
			// An empty row set binds null to every listed name.
			colValue = cachedRowCount > 0 ? rs.col(1,i):null;
			if( ActionVarManagement.isVarNameForRestore(varName,request,tempResultListDTO) )
				ActionVarManagement.addVar(varName,colValue,request,response,tempResultListDTO);
		}
	}
}
