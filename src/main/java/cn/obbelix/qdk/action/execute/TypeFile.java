/*
 * Executes an action unit whose rows each describe one file operation. Each row's content first
 * has its variables replaced. Rows that are common-action statements go to CommonAction, and a
 * non-null forward from that call ends the unit. Other rows are matched on their var name,
 * ignoring case, and call the matching FileUtil method; the outcome is written to the temp result
 * list as IFSUCCESS and RESULT, and later rows write the same names. If no row returns a forward,
 * the unit is marked abnormal and "END" is returned.
 */
package cn.obbelix.qdk.action.execute;

import cn.obbelix.qdk.action.ActionUnitDTO;
import cn.obbelix.qdk.action.ActionUnitRowObjectDTO;
import cn.obbelix.qdk.action.ActionUnitRowsListDTO;
import cn.obbelix.qdk.action.Version;
import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import cn.obbelix.qdk.file.FileUtil;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.TempResultListDTO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TypeFile {

	/**
	 * Returns the first non-null forward produced by a common-action row or a DOWNLOAD row, and
	 * otherwise "END" after flagging an error.
	 */
	public static String execute(HttpServletRequest request, HttpServletResponse response, ActionUnitDTO actionUnitDTO, ActionServletResultDTO actionUnitExecuteResultDTO) {
	
		TempResultListDTO tempResultList = actionUnitExecuteResultDTO.getTempResultListDTO();
	
		String currentContent= null;
		String currentVar=null;
		char currentVarType=0;
		
		ActionUnitRowsListDTO rowsList = actionUnitDTO.getRowsList();
		ActionUnitRowObjectDTO currentRowObject=null;
		
		for(int i=0; i<rowsList.size(); i++){
			currentRowObject = rowsList.getRow(i);
			currentVar = currentRowObject.getVar();
			currentVarType = currentRowObject.getVarType();
			
			currentContent = currentRowObject.getValueString();
			// Substitution runs before dispatch, so paths in every branch may contain variables;
			// the empty first argument differs from the "DB" passed by the SQL executors.
			currentContent = ActionVarManagement.replaceAllVarWithValue("", currentContent, request, tempResultList);
			
			Version.printDebugMessage("execute:"+currentContent);
			
			
			if(CommonAction.isCommonActionStatement(currentRowObject)){
				String returnString = CommonAction.actionGetVal(request, response, currentRowObject, currentContent, tempResultList);
				// A new row copies the data-source string, var and type but carries the common
				// action's returned string as its value, so the next-step handler sees the
				// computed value rather than the raw content.
				ActionUnitRowObjectDTO yes_return_action_RowObject = new ActionUnitRowObjectDTO();
				yes_return_action_RowObject.set_row_DataSourceDefineStr( currentRowObject.getRow_DataSourceDefineStr() );
				yes_return_action_RowObject.setVar(currentRowObject.getVar());
				yes_return_action_RowObject.setVarType(currentRowObject.getVarType());
				yes_return_action_RowObject.setValueString( returnString);
				
				String returnForward = CommonAction.NextActionOrForwardOrCommonactionExecute(yes_return_action_RowObject, actionUnitExecuteResultDTO, request, response);
				// A null forward lets the loop move on to the next row; the else-if chain already
				// keeps any file branch from also running for this row.
				if(returnForward != null)
					return returnForward;
			}else if(currentVar.equalsIgnoreCase("MKDIR")){
				boolean flag = FileUtil.createDirectory(currentContent.trim());
				if(flag){
					tempResultList.addVar("IFSUCCESS", "1");
					tempResultList.addVar("RESULT", "1");
				}else{
					tempResultList.addVar("IFSUCCESS", "0");
					tempResultList.addVar("RESULT", "0");
				}
						
			}else if(currentVar.equalsIgnoreCase("RMDIR")){
				boolean flag = FileUtil.delete(currentContent.trim());
				if(flag){
					tempResultList.addVar("IFSUCCESS", "1");
					tempResultList.addVar("RESULT", "1");
				}else{
					tempResultList.addVar("IFSUCCESS", "0");
					tempResultList.addVar("RESULT", "0");
				}
				
			}else if(currentVar.equalsIgnoreCase("DELETEABSOLUTE")){
				boolean flag = FileUtil.deleteAbsolute(currentContent.trim());
				if(flag){
					tempResultList.addVar("IFSUCCESS", "1");
					tempResultList.addVar("RESULT", "1");
				}else{
					tempResultList.addVar("IFSUCCESS", "0");
					tempResultList.addVar("RESULT", "0");
				}
				
			}else if(currentVar.equalsIgnoreCase("RENAME")){
				// Content has the form "source|destination" and is split at the first pipe:
				// "a/x.txt | b/y.txt" gives "a/x.txt " and " b/y.txt", both trimmed before the
				// call, and any further pipe stays in the destination.
				int index = currentContent.indexOf("|");
				String srcP = currentContent.substring(0, index);
				String destP = currentContent.substring(index+1);
				
				boolean flag = FileUtil.rename(srcP.trim(), destP.trim());
				if(flag){
					tempResultList.addVar("IFSUCCESS", "1");
					tempResultList.addVar("RESULT", "1");
				}else{
					tempResultList.addVar("IFSUCCESS", "0");
					tempResultList.addVar("RESULT", "0");
				}
				
			}else if(currentVar.equalsIgnoreCase("COPY")){
				int index = currentContent.indexOf("|");
				String srcP = currentContent.substring(0, index);
				String destP = currentContent.substring(index+1);
				
				boolean flag = FileUtil.copy(srcP.trim(), destP.trim());
				if(flag){
					tempResultList.addVar("IFSUCCESS", "1");
					tempResultList.addVar("RESULT", "1");
				}else{
					tempResultList.addVar("IFSUCCESS", "0");
					tempResultList.addVar("RESULT", "0");
				}
				
			}else if(currentVar.equalsIgnoreCase("COPYFILES")){
				int index = currentContent.indexOf("|");
				String srcP = currentContent.substring(0, index);
				String destP = currentContent.substring(index+1);
				
				// copyFiles returns a count; any positive count is success, but RESULT is "1"
				// rather than the count.
				int flag = FileUtil.copyFiles(srcP.trim(), destP.trim());
				tempResultList.addVar("IFSUCCESS", ((flag>0)?"1":"0"));
				tempResultList.addVar("RESULT", ((flag>0)?"1":"0"));

			}else if(currentVar.equalsIgnoreCase("DELETE_INWEB")){
				boolean flag=false;				
				String srcP;
				srcP = "";
				srcP = currentContent;
				
				// The path is resolved to a real path through the request; blank content is
				// reported as failure without calling delete.
				String realPathTemp = RequestUtil.getRealPath(request, currentContent.trim());
				if(srcP==null || srcP.trim().equals(""))
				{
					flag=false;
				}else{					
					flag = FileUtil.delete(realPathTemp);
				}
				
				if(flag){
					tempResultList.addVar("IFSUCCESS", "1");
					tempResultList.addVar("RESULT", "1");
				}else{
					tempResultList.addVar("IFSUCCESS", "0");
					tempResultList.addVar("RESULT", "0");
				}
				
			}else if(currentVar.equalsIgnoreCase("DELETE")){
				boolean flag = FileUtil.delete(currentContent.trim());
				if(flag){
					tempResultList.addVar("IFSUCCESS", "1");
					tempResultList.addVar("RESULT", "1");
				}else{
					tempResultList.addVar("IFSUCCESS", "0");
					tempResultList.addVar("RESULT", "0");
				}
			
			}else if(currentVar.equalsIgnoreCase("DELETEMULTIFILE")){
				// Unlike the other branches, RESULT carries the returned count itself, so a count
				// of 3 gives IFSUCCESS "1" and RESULT "3".
				int flag = FileUtil.deleteMultiFile(currentContent.trim());
				if(flag>0){
					tempResultList.addVar("IFSUCCESS", "1");
					tempResultList.addVar("RESULT", String.valueOf(flag));
				}else{
					tempResultList.addVar("IFSUCCESS", "0");
					tempResultList.addVar("RESULT", "0");
				}
				
			}else if(currentVar.equalsIgnoreCase("UNZIP")){
				// The archive name is expanded to a full name and cut at whichever separator, '/'
				// or '\', comes later: "/data/up/a.zip" gives the destination "/data/up", so
				// extraction goes into the archive's own directory.
				currentContent = FileUtil.makeFullName(currentContent); 
				int index = currentContent.trim().lastIndexOf('/');
				int index_2 = currentContent.trim().lastIndexOf('\\');
				String destPath;
				
				if(index>index_2)
					destPath = currentContent.trim().substring(0, index); 
				else
					destPath = currentContent.trim().substring(0, index_2);
				
				boolean flag = FileUtil.unzip(currentContent.trim(), destPath);
				if(flag){
					tempResultList.addVar("IFSUCCESS", "1");
					tempResultList.addVar("RESULT", "1");
				}else{
					tempResultList.addVar("IFSUCCESS", "0");
					tempResultList.addVar("RESULT", "0");
				}
				
			}else if(currentVar.equalsIgnoreCase("UPLOAD")){
					
				
			}else if(currentVar.equalsIgnoreCase("MOVE")){
			
				
				
			}else if(currentVar.equalsIgnoreCase("UPLOADTHENUNZIP")){
			
				
				
			}else if(currentVar.equalsIgnoreCase("DOWNLOAD")){			
				// Stores the full file name in the request under this key, then builds a
				// FORWARDURL row pointing at /commondownloadfile and passes it to the next-step
				// handler.
				RequestUtil.addVar(request, "CommonDownloadFileName_RequestAttribteName", FileUtil.makeFullName(
							currentContent
							));
				ActionUnitRowObjectDTO yes_return_action_RowObject = new ActionUnitRowObjectDTO();
				yes_return_action_RowObject.setVar("FORWARDURL");
				
				yes_return_action_RowObject.setValueString("/commondownloadfile");
				
				String returnForward = CommonAction.NextActionOrForwardOrCommonactionExecute(yes_return_action_RowObject, actionUnitExecuteResultDTO, request, response);
				if(returnForward != null)
					return returnForward;
			}
						
		}
		
		// Reached only when no row produced a forward; the unit ends abnormal with an error saying
		// no NextAction was defined.
		actionUnitExecuteResultDTO.setExecuteNormal(false);
		actionUnitExecuteResultDTO.addErrorMessage("没有定义 NextAction! ");
		return "END";
		
	}
	
	
	/**
	 * Only creates an instance; execute is static and is not called here.
	 */
	public static void main (String[] arg){
		new TypeFile();
	}
		
}
