/*
 * Static helpers that pull action references out of requests and strings. Normalising removes
 * spaces and upper-cases; a start label sits in square brackets, and a cross reference looks like
 * file[label], where the text before the bracket is the file name and gets ".action" appended when
 * absent.
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.StringUtil;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class ActionComputeTools {
	
	/**
	 * 从请求中得到action的文件名称
	 *
	 */
	public static String getActionFileNameFromRequest(HttpServletRequest request) {
		// Parameter names are matched against ACTION case-insensitively and the first match
		// decides, e.g. action=Foo gives "foo.action"; an empty value or no match gives null.
		String getConvert = null;
		Enumeration enparam = request.getParameterNames();
		while (enparam.hasMoreElements()) {
			String paraName = (String) enparam.nextElement();
			paraName = paraName.trim();
			String paraValue = request.getParameter(paraName);
			if (paraName.compareToIgnoreCase("ACTION") == 0) {
				if(paraValue==null || paraValue.equals("")){
					return null;
				}
				getConvert = paraValue;
				getConvert = getConvert.toLowerCase().trim();
				
				if(getConvert.indexOf(".action")>= 0){
					return getConvert;
				}else{
					return getConvert+".action";
				}
				
				
				
			}
		}
		return getConvert;
	}
	
	
	public static String getStartActionName(HttpServletRequest request){
		
		String start = RequestUtil.getParameter(request,"START");
		String result = "";
		// An empty START yields the default label "[1]"; otherwise e.g. " step 2" becomes
		// "[STEP2]".
		if( start.trim().length()> 0 ){
			result = actionName(start);
		}else{
			result = "[1]";
		}
		return result;
	}
	
	
	public static String actionName(String actionName){
		
		String result = "";
		
		if( actionName==null || actionName.equals("") ){
			return result;
		}
		
		actionName = disposeString(actionName);
		
		// Names already starting with "[" and containing "]" are kept, while "x" becomes "[X]".
		if(actionName.indexOf("[")==0 && actionName.indexOf("]")>=0 ){
			result = actionName;
		}else{
			result = "["+actionName+"]";
		}
		
		return result;
	}
	
	
	public static boolean ifCrossAction(String action){
		
		if(action==null || action.equals("")){
			return false;
		}
		
		action = disposeString(action);
		
		// True only when a bracket follows some file name, e.g. "A[B]"; "[B]" alone has the
		// bracket at index 0 and counts as local.
		if(action.indexOf("[")>0){
			return true;
		}else{
			return false;
		}
		
	}
	
	
	public static String getActionFileNameFromAction(String action){
		
		if(action==null || action.equals("")){
			return "";
		}
		
		// Only spaces are removed and case is kept; the caller must pass a string containing "[",
		// e.g. "Foo [x]" gives "Foo.action".
		action = StringUtil.StringGlobalReplace(action, " ", "");
		int bracketPos = action.indexOf("[");
		String result = action.substring(0,bracketPos);
		if(result.indexOf(".action")>= 0){
			return result;
		}else{
			return result+".action";
		}
		
	}
	
	
	
	
	
	public static String getStartNameFromAction(String action){
		
		if(action==null || action.equals("")){
			return "";
		}
		
		action = disposeString(action);
		int bracketPos = action.indexOf("[");
		// Keeps the normalised bracketed tail, e.g. "foo [b]" gives "[B]".
		String result = action.substring(bracketPos);
		
		return result;
	}
	
	
	public static String disposeString(String obj){
		String result = "";
		
		result = StringUtil.StringGlobalReplace(obj, " ", "");
		result = result.toUpperCase();
		return result;
		
	}
	
	


}
