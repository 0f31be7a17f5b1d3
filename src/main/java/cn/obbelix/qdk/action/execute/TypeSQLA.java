/*
 * Runs each row of an action unit in order as a non-query SQL statement in the same way as the
 * plain variant, but hands the database layer a parse of the raw row text together with its
 * substituted form. Common-action rows are resolved through CommonAction: a non-null result ends
 * execution, and a null result continues with the next row. Each success writes the affected-row
 * count to the shared temp result list under IFSUCCESS and RESULT, and optionally under the row's
 * variable. A failure, a query statement, or reaching the end of the rows marks the result
 * abnormal and returns "END".
 */
package cn.obbelix.qdk.action.execute;

import cn.obbelix.qdk.action.ActionUnitDTO;
import cn.obbelix.qdk.action.ActionUnitRowObjectDTO;
import cn.obbelix.qdk.action.ActionUnitRowsListDTO;
import cn.obbelix.qdk.action.Version;
import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import cn.obbelix.qdk.db.DBexecute;
import cn.obbelix.qdk.db.PSQLExecuteContentDTO;
import cn.obbelix.qdk.db.SQLParse;
import cn.obbelix.qdk.db.SQLexecuteResultDTO;
import cn.obbelix.qdk.db.SQLutil;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.TempResultListDTO;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 执行SQL
 */
public class TypeSQLA

{

	/**
	 * @return "END" or the result of a common action / next action
	 */
	public static String execute(
			HttpServletRequest request,
			HttpServletResponse response,
			ActionUnitDTO actionUnit,
			ActionServletResultDTO actionServletResultDTO) {
			
		// This list is shared by substitution, SQLParse construction, common actions and the
		// IFSUCCESS/RESULT writes, for every row.
		TempResultListDTO tempResultListDTO=actionServletResultDTO.getTempResultListDTO();
		
		/*******************************/
		/***   1  main  SQL execute 
		 * 按ACTION顺序取ROW
		 * 
		/*******************************/
		
		final ActionUnitRowsListDTO rowsListDTO=actionUnit.getRowsList();
		
		ActionUnitRowObjectDTO actionUnitRowObjectDTO;

		
		PSQLExecuteContentDTO psqlExecuteContentDTO;//SQL
		String varName;
		char varType;
		// sql holds the row text as written, before substitution. SQLParse is built from it, while
		// sqlWithValue drives the query check, logging and the content object.
		String sql,sqlWithValue;
		SQLexecuteResultDTO sqlExecuteResultDTO=null;
		long sqlExe_affectRowCount;
		
		
		
		boolean ER=true;/*顺序执行行*/
		int i;
		String dsNowActionUnit;
		
		
		/********************************/
		/**  内部定义了DB */
		/** 在那个数据源执行*******/
		dsNowActionUnit=actionUnit.getDb_DataSourceName_actionUnit_define();
		// Only the presence of the unit-level name is checked. Each statement runs on its row's
		// dynamic data source name.
		if (dsNowActionUnit == null) {
			actionServletResultDTO.addErrorMessage(
					"程序错误：actionUnit " + actionUnit.getActionName() + " 没有定义DataSource" );
			actionServletResultDTO.setExecuteNormal(false);
			ER = false;
		}
		
		if (!ER) {
			return "END";
		}
		
		
		// Rows run in list order. With no rows, control falls straight to the "no NextAction"
		// error.
		for (i = 0; i < rowsListDTO.size(); i++) {

			actionUnitRowObjectDTO = rowsListDTO.getRow(i);
			varName = actionUnitRowObjectDTO.getVar();
			
			varType=actionUnitRowObjectDTO.getVarType();
			
			
		
			/**SQL语句替换变量*/
			sqlWithValue = ActionVarManagement.replaceAllVarWithValue(
					"DB", 
					sql=actionUnitRowObjectDTO.getValueString(),
					request,
					tempResultListDTO);
			
			Version.printDebugMessage("do:<"+actionUnitRowObjectDTO.getDynamicRow_datasourceName(request,actionServletResultDTO.getTempResultListDTO( )) +">"+varName+"="+varType+sqlWithValue);
			
			
			// Common-action rows return or continue before any SQLParse is built, so they are
			// never parsed.
			if (CommonAction.isCommonActionStatement(actionUnitRowObjectDTO)){
				
				sqlWithValue=CommonAction.actionGetVal(request, 
						response, 
						actionUnitRowObjectDTO,
						sqlWithValue,
						tempResultListDTO);
				
				// A fresh row carries the resolved value, leaving the original row's value string
				// unchanged.
				ActionUnitRowObjectDTO commonActionRow=new ActionUnitRowObjectDTO();
				commonActionRow.set_row_DataSourceDefineStr(actionUnitRowObjectDTO.getRow_DataSourceDefineStr());
				commonActionRow.setVar(actionUnitRowObjectDTO.getVar());
				commonActionRow.setVarType(actionUnitRowObjectDTO.getVarType());
				
				commonActionRow.setValueString(sqlWithValue);
				
				
				String actionStr=CommonAction.NextActionOrForwardOrCommonactionExecute(
						commonActionRow,
						actionServletResultDTO,
						request,response);
				
				
				// This is the only way out that can return something other than the literal "END".
				if (actionStr!=null)return actionStr;	//if null: next row
				continue ;
				
			}
			
			
			/* SQLParse对象  */
			SQLParse sqlParse=new SQLParse(sql,request,tempResultListDTO);
			
			
			/*******	0. statement  ******/
			if (SQLutil.isQuerySQL(sqlWithValue)) {
				// Query statements abort the unit because only affected-row counts are recorded
				// here.
				actionServletResultDTO.addErrorMessage(
						"actionUnit:" + actionUnit.getActionName()
								+ " " + varName + "="
								+ sqlWithValue + " 为查询类SQL语句" );
				/**有错，退出**/
				actionServletResultDTO.setExecuteNormal(false);
				return "END";
			}
			
			
			
			/*******1. execute INSERT / UPDATE / DELETE  *************/
			psqlExecuteContentDTO = new PSQLExecuteContentDTO( sqlParse,sqlWithValue,true);
			
			//var is SAVEBLOB,  save blob 
			if (actionUnitRowObjectDTO.getVar()
					.equals("SAVEBLOB") ) {
					
					// On the blob path the parse-backed content is converted to the plain content
					// object, so the blob call receives the same statement.
					InputStream is = RequestUtil.getInputStreamA(request,
								"BLOB");
					
					if (is != null) {
						try {
							if (is.available() > 0)
								sqlExecuteResultDTO = DBexecute
										.SQLexecute_saveBlob(
												actionUnitRowObjectDTO
														.getDynamicRow_datasourceName(request, actionServletResultDTO.getTempResultListDTO( )),
														psqlExecuteContentDTO.toSQLexecuteContentDTO(),
												is);
							else {
								// An empty upload skips the row without touching IFSUCCESS/RESULT.
								Version.printDebugMessage("没有上传文件:" + sqlWithValue);
								continue;
							}
						} catch (Exception e) {
							Version.printDebugMessage("上传文件IO异常:" + sqlWithValue);
							actionServletResultDTO.addErrorMessage(e.toString());
							actionServletResultDTO
									.addDebugeMessage(e.toString());
							actionServletResultDTO.setExecuteNormal(false);
							return "END";
						}
					} else {
						// 没有BLOB
						Version.printDebugMessage("没有上传文件:" + sqlWithValue);
						continue;
					}
			}else{
				// Non-blob rows pass the parse-backed content object directly.
				sqlExecuteResultDTO = DBexecute.SQLexecute(actionUnitRowObjectDTO.getDynamicRow_datasourceName(request,actionServletResultDTO.getTempResultListDTO( )), 
				 psqlExecuteContentDTO);
			}
			
		
			
			/** fail: abort *************/
			if (!sqlExecuteResultDTO.isDoSuccess()) {
				
				Version.printDebugMessage("execute fail:" + sqlWithValue);
				actionServletResultDTO
						.addErrorMessage(sqlExecuteResultDTO.getErrorMessage());
				actionServletResultDTO
						.addDebugeMessage(sqlExecuteResultDTO
								.getErrorDebugMessage());

				actionServletResultDTO.setExecuteNormal(false);
				
				// Failure sets both variables to "0" before the unit ends.
				tempResultListDTO.addVar("IFSUCCESS","0");
				tempResultListDTO.addVar("RESULT","0");
				return "END";
			}
			
			// For example, a DELETE removing 2 rows gives 2. The count is converted according to
			// varType and stored under varName only when isVarNameForRestore accepts the name.
			sqlExe_affectRowCount = sqlExecuteResultDTO.getSqlExecuteRelatedRowCount();
			

			Object obj=ActionVarManagement.varValueStringToObject(varType,String.valueOf( sqlExe_affectRowCount));
			
			
			//对于INSERT类语句，记录只有0或1，如果记录为0，调Action FAIL ! 目前未作
			if (ActionVarManagement.isVarNameForRestore(varName, request, tempResultListDTO)){
				ActionVarManagement
				.addVar(varName, obj,request,response,tempResultListDTO);
			}
			
			//update 
			tempResultListDTO.addVar("IFSUCCESS","1");
			// Each successful row overwrites RESULT, so only the last statement's count remains.
			tempResultListDTO.addVar("RESULT",String.valueOf(sqlExe_affectRowCount));
			
			
		}
		
		/*******************************/
		/*******   2.  last Action
		/*******************************/
		//add error
		actionServletResultDTO.setExecuteNormal(false);
		// Execution reaches here only when no common-action row returned a value. That counts as
		// an error even after every statement succeeded.
		actionServletResultDTO.addErrorMessage("没有定义 NextAction! ");
		return "END";
		

	}

}
