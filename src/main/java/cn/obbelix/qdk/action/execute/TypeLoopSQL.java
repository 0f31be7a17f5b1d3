/*
 * Runs non-query SQL rows once for each position in the submitted request values. The unit must
 * name a data source. All request parameters and the CHECK_CONFIRM values are read once. Each row
 * has its variables replaced: common-action rows go to CommonAction, and query SQL stops the unit.
 * Any other row runs in a loop from 1 to the largest value count among the parameters, filling in
 * the value at that position each time. When the unit defines an id parameter, a pass runs only if
 * its id is among the CHECK_CONFIRM values. Counts go to TEMP.LOOPSQL_* and to IFSUCCESS/RESULT.
 */
package cn.obbelix.qdk.action.execute;

import cn.obbelix.qdk.action.ActionUnitDTO;
import cn.obbelix.qdk.action.ActionUnitRowObjectDTO;
import cn.obbelix.qdk.action.ActionUnitRowsListDTO;
import cn.obbelix.qdk.action.Version;
import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import cn.obbelix.qdk.db.DBexecute;
import cn.obbelix.qdk.db.SQLexecuteContentDTO;
import cn.obbelix.qdk.db.SQLexecuteResultDTO;
import cn.obbelix.qdk.db.SQLutil;
import cn.obbelix.qdk.util.RequestParametersDTO;
import cn.obbelix.qdk.util.TempResultListDTO;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TypeLoopSQL {
	
	public static String execute(HttpServletRequest request, HttpServletResponse response, 
			ActionUnitDTO actionUnitDTO, ActionServletResultDTO actionUnitExecuteResultDTO) {
			
		TempResultListDTO tempResultList = actionUnitExecuteResultDTO.getTempResultListDTO();
		
		String currentContent= null;
		String currentVar=null;
		char currentVarType=0;
		
		ActionUnitRowsListDTO rowsList = actionUnitDTO.getRowsList();
		ActionUnitRowObjectDTO currentRowObject=null;
		
		//数据源检查
		if(actionUnitDTO.getDb_DataSourceName_actionUnit_define() == null){			
			// A unit without a data source stops here, before any row runs, and is marked
			// abnormal.
			actionUnitExecuteResultDTO.addErrorMessage(
					"程序错误：actionUnit "+actionUnitDTO.getActionName()+" 没有定义DataSource");
			actionUnitExecuteResultDTO.setExecuteNormal(false);
			return "END";
		}
		
		RequestParametersDTO allRequestParameterValue = new RequestParametersDTO(request);
		// These values select which loop passes run: ids [7,8,9] with CHECK_CONFIRM [7,9] run
		// passes 1 and 3 only.
		ArrayList  CHECK_CONFIRM_RequestValueArray = allRequestParameterValue.getParameterValueArrayList("CHECK_CONFIRM");
		
		
		
		
		for(int i=0; i<rowsList.size(); i++){
			currentRowObject = rowsList.getRow(i);
			currentVar = currentRowObject.getVar();
			currentVarType = currentRowObject.getVarType();
			
			currentContent = currentRowObject.getValueString(); 
			// The "DB" substitution runs once per row; the values for each position are filled in
			// later, inside the loop.
			currentContent =  ActionVarManagement.replaceAllVarWithValue("DB", currentContent, request, tempResultList);
			
			Version.printDebugMessage("do:<"+ currentRowObject.getDynamicRow_datasourceName(request, actionUnitExecuteResultDTO.getTempResultListDTO())+">"+ 
					currentVar+"="+currentVarType+currentContent);
			
			
			if(CommonAction.isCommonActionStatement(currentRowObject)){
				String returnString = CommonAction.actionGetVal(request, response, currentRowObject, currentContent, tempResultList);
				ActionUnitRowObjectDTO yes_return_action_RowObject = new ActionUnitRowObjectDTO();
				yes_return_action_RowObject.set_row_DataSourceDefineStr( currentRowObject.getRow_DataSourceDefineStr() );
				yes_return_action_RowObject.setVar(currentRowObject.getVar());
				yes_return_action_RowObject.setVarType(currentRowObject.getVarType());
				yes_return_action_RowObject.setValueString( returnString);
				
				String returnForward = CommonAction.NextActionOrForwardOrCommonactionExecute(yes_return_action_RowObject, actionUnitExecuteResultDTO, request, response);
				// The continue is needed because the SQL handling below would otherwise also run
				// for this row.
				if(returnForward == null)
					continue;
				else
					return returnForward;
			}
			
			// A query among the loop SQL is treated as a configuration error and ends the whole
			// unit.
			if(SQLutil.isQuerySQL(currentContent)){
				actionUnitExecuteResultDTO.addErrorMessage(
						"actionUnit:"+actionUnitDTO.getActionName()+" "+ currentVar+"="+currentContent+" 为查询类SQL语句");
				actionUnitExecuteResultDTO.setExecuteNormal(false);
				return "END";
			}
			
			int successCount=0;
			int failCount=0;
			long successRowsCount = 0;
			SQLexecuteContentDTO sqlExecuteContentDTO=null;
			int loopCount=0, realLoopCount=0;
			String loopedContent;
			// The pass count comes from the parameter with the most values; if it is zero no SQL
			// runs, every count stays 0 and IFSUCCESS becomes "0".
			for(loopCount=1; loopCount <= allRequestParameterValue.getMaxValueCount(); loopCount++){
				
				// TEMP.LOOP holds the 1-based pass number and is available to the substitution
				// below.
				tempResultList.addVar( "TEMP.LOOP" ,  String.valueOf(loopCount).trim());
				
				if(actionUnitDTO.hasIdParameterDefine()){
					String id = allRequestParameterValue.getParameter(actionUnitDTO.getIdParameter(), loopCount);
					String timeStr = id;
					
					// Unconfirmed passes are skipped before REALLOOP is incremented, so in the
					// example above pass 3 sees TEMP.REALLOOP "2".
					if( ! CHECK_CONFIRM_RequestValueArray.contains(timeStr.trim()) )
						continue;
					
					realLoopCount++;
					tempResultList.addVar( "TEMP.REALLOOP" ,  String.valueOf(realLoopCount).trim());
					
				}
				
				
				// Each pass starts again from the row-level substituted text, so values filled in
				// by one pass never carry into the next.
				loopedContent = ActionVarManagement.replaceRequestParameterLoopValue("DB", currentContent, allRequestParameterValue, request, tempResultList,loopCount);
				sqlExecuteContentDTO = new SQLexecuteContentDTO(
						loopedContent, true);
				SQLexecuteResultDTO  tempSqlResult = DBexecute.SQLexecute(
						currentRowObject.getDynamicRow_datasourceName(request, actionUnitExecuteResultDTO.getTempResultListDTO()), 
						sqlExecuteContentDTO);
				
				// A failed statement is only counted; the loop goes on with the remaining passes.
				if(! tempSqlResult.isDoSuccess()){
					Version.printDebugMessage("execute fail:"+loopedContent);
					failCount++;
					
				}else{
					Version.printDebugMessage("execute success:"+loopedContent);
					successCount++;
					successRowsCount = successRowsCount + tempSqlResult.getSqlExecuteRelatedRowCount();
						
				}
				
			}
			
			
			// The row's own var receives the number of successful passes, converted by its var
			// type, not the number of affected rows.
			Object tempObject = ActionVarManagement.varValueStringToObject(currentVarType, String.valueOf(successCount) );
			if(ActionVarManagement.isVarNameForRestore(currentVar, request, tempResultList))
				ActionVarManagement.addVar( currentVar ,
						tempObject, request, response, tempResultList);
		
			//把相关返回结果放到temp中    
			ActionVarManagement.addVar( "TEMP.LOOPSQL_SUCCESS" ,
					String.valueOf(successCount), request, response, tempResultList);
			ActionVarManagement.addVar( "TEMP.LOOPSQL_FAILURE" ,
					String.valueOf(failCount), request, response, tempResultList);
			ActionVarManagement.addVar( "TEMP.LOOPSQL_SUCCESSROWCOUNT" ,
					String.valueOf(successRowsCount), request, response, tempResultList);
			// Two successful passes touching 5 and 1 rows give IFSUCCESS "1", RESULT "6" and
			// TEMP.LOOPSQL_SUCCESS "2".
			if(successCount != 0){
				tempResultList.addVar("IFSUCCESS", "1");
				tempResultList.addVar("RESULT", String.valueOf(successRowsCount));
			}else{
				tempResultList.addVar("IFSUCCESS", "0");
				tempResultList.addVar("RESULT", String.valueOf(0));
			}
						
		}
		
		// Reached only when no common-action row returned a forward.
		actionUnitExecuteResultDTO.setExecuteNormal(false);
		actionUnitExecuteResultDTO.addErrorMessage("没有定义 NextAction! ");
		return "END";
		
	}
	
	
	
	
	
	
}
