/*
 * Works like TypeLoopSQL, but runs each non-query row as a single prepared execution built by
 * SQLParse instead of one statement per pass. The substituted text is used only for the debug
 * output, the common-action call and the query check. SQLParse receives the raw row text together
 * with the request, the temp variables and the unit's id-parameter definition. The pass counts
 * from the parse are stored before the statement runs, and the affected-row count then sets the
 * row var, TEMP.LOOPSQL_SUCCESS, IFSUCCESS and RESULT.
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
import cn.obbelix.qdk.util.RequestParametersDTO;
import cn.obbelix.qdk.util.TempResultListDTO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TypeLoopSQLA {
	
	public static String execute(HttpServletRequest request, HttpServletResponse response, 
			ActionUnitDTO actionUnitDTO, ActionServletResultDTO actionUnitExecuteResultDTO) {
			
		TempResultListDTO tempResultList = actionUnitExecuteResultDTO.getTempResultListDTO();
		
		String currentVar=null;
		char currentVarType=0;
		
		ActionUnitRowsListDTO rowsList = actionUnitDTO.getRowsList();
		ActionUnitRowObjectDTO currentRowObject=null;
		
		//数据源检查
		if(actionUnitDTO.getDb_DataSourceName_actionUnit_define() == null){			
			actionUnitExecuteResultDTO.addErrorMessage(
					"程序错误：actionUnit "+actionUnitDTO.getActionName()+" 没有定义DataSource");
			actionUnitExecuteResultDTO.setExecuteNormal(false);
			return "END";
		}
	
		RequestParametersDTO allRequestParameterValue = new RequestParametersDTO(request);
		allRequestParameterValue.getParameterValueArrayList("CHECK_CONFIRM");
		
		String sqlString;
		String preparedSqlString;
		for(int i=0; i<rowsList.size(); i++){
			currentRowObject = rowsList.getRow(i);
			currentVar = currentRowObject.getVar();
			currentVarType = currentRowObject.getVarType();
			
			sqlString = currentRowObject.getValueString();			
			// The substituted copy is kept separate because the SQL parse below needs the original
			// sqlString.
			preparedSqlString =  ActionVarManagement.replaceAllVarWithValue("DB", sqlString, request, tempResultList);
			
			Version.printDebugMessage("do:<"+ currentRowObject.getDynamicRow_datasourceName(request, actionUnitExecuteResultDTO.getTempResultListDTO())+">"+ 
					currentVar+"="+currentVarType+preparedSqlString);
			
			
			if(CommonAction.isCommonActionStatement(currentRowObject)){
				String returnString = CommonAction.actionGetVal(request, response, currentRowObject, preparedSqlString, tempResultList);
				ActionUnitRowObjectDTO yes_return_action_RowObject = new ActionUnitRowObjectDTO();
				yes_return_action_RowObject.set_row_DataSourceDefineStr( currentRowObject.getRow_DataSourceDefineStr() );
				yes_return_action_RowObject.setVar(currentRowObject.getVar());
				yes_return_action_RowObject.setVarType(currentRowObject.getVarType());
				yes_return_action_RowObject.setValueString( returnString);
				
				String returnForward = CommonAction.NextActionOrForwardOrCommonactionExecute(yes_return_action_RowObject, actionUnitExecuteResultDTO, request, response);
				// The continue keeps the SQL handling below from also running for a common-action
				// row.
				if(returnForward == null)
					continue;
				else
					return returnForward;
			}
			
			// A query row ends the whole unit as a configuration error.
			if(SQLutil.isQuerySQL(preparedSqlString)){
				actionUnitExecuteResultDTO.addErrorMessage(
						"actionUnit:"+actionUnitDTO.getActionName()+" "+ currentVar+"="+preparedSqlString+" 为查询类SQL语句");
				actionUnitExecuteResultDTO.setExecuteNormal(false);
				return "END";
			}
			
			// Parsed from sqlString, not preparedSqlString, with the id-parameter settings
			// controlling which values take part.
			SQLParse sqlParse = new SQLParse(sqlString, request,  tempResultList, 
					actionUnitDTO.hasIdParameterDefine(), actionUnitDTO.getIdParameter(), true);		
			
			// Set once per row from the parse's totals, not updated per pass, so TEMP.LOOP holds
			// the total pass count rather than a running index.
			tempResultList.addVar( "TEMP.LOOP" ,  String.valueOf(sqlParse.loopCount()).trim());
			tempResultList.addVar( "TEMP.REALLOOP" ,  String.valueOf(sqlParse.realLoopCount()).trim());
			
			
			PSQLExecuteContentDTO sqlExecuteContentDTO = new PSQLExecuteContentDTO(
					sqlParse, sqlString, true);			
			
			long successRowsCount;
			SQLexecuteResultDTO  tempSqlResult = DBexecute.SQLexecute(
						currentRowObject.getDynamicRow_datasourceName(request, actionUnitExecuteResultDTO.getTempResultListDTO()), 
						sqlExecuteContentDTO);
				
			// On failure the affected count is forced to 0, so every value written below reports
			// 0.
			if(! tempSqlResult.isDoSuccess()){
				successRowsCount = 0; 
				Version.printDebugMessage("execute fail: "+sqlParse.getNsql());
			}else{
				successRowsCount = tempSqlResult.getSqlExecuteRelatedRowCount(); 
				Version.printDebugMessage("execute success: update "+ 
						sqlParse.realLoopCount()+" rows, "+
						sqlParse.getNsql());
			}

			// Unlike TypeLoopSQL, the row var receives the affected-row count rather than a count
			// of successful passes.
			Object tempObject = ActionVarManagement.varValueStringToObject(currentVarType, String.valueOf(successRowsCount) );
			if(ActionVarManagement.isVarNameForRestore(currentVar, request, tempResultList))
				ActionVarManagement.addVar( currentVar ,
						tempObject, request, response, tempResultList);
		
			//把相关返回结果放到temp中    
			ActionVarManagement.addVar( "TEMP.LOOPSQL_SUCCESS" ,
					String.valueOf(successRowsCount), request, response, tempResultList);
	
			// Success depends on affected rows, so a statement that runs without error but touches
			// no rows still gives IFSUCCESS "0".
			if(successRowsCount == 0){
				tempResultList.addVar("IFSUCCESS", "0");
				tempResultList.addVar("RESULT", String.valueOf(0));
			}else{
				tempResultList.addVar("IFSUCCESS", "1");
				tempResultList.addVar("RESULT", String.valueOf(successRowsCount));
			}
						
		}
		
		// Reached only when no common-action row returned a forward.
		actionUnitExecuteResultDTO.setExecuteNormal(false);
		actionUnitExecuteResultDTO.addErrorMessage("没有定义 NextAction! ");
		return "END";
		
	}
	
	
	
	
	
	
}
