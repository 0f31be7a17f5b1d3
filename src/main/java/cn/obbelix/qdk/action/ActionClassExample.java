/*
 * Sample ActionClass: when request variable "ok" equals "1" it rewrites it to "okok" and lets
 * processing continue, otherwise it returns a result that stops later steps with placeholder user
 * and log messages.
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;

public class ActionClassExample implements ActionClass {
	
    public ActionClassResultDTO execute(HttpServletRequest request) {
    	// A fresh DTO means continue with empty messages, so the success branch needs no setters.
    	ActionClassResultDTO actionClassResultDTO = new ActionClassResultDTO(); 
        String ok = RequestUtil.getVarStringValue(request,"ok");
        if( ok.equals("1") ) {
            RequestUtil.addVar(request,"ok","okok");
            return actionClassResultDTO;
        } else {
        	actionClassResultDTO.setStopActionFileExecute(true);
        	actionClassResultDTO.setStopActionFileExecuteEchoMsgForUser("aaaaaaaaaaaaaaaaaaaaaaaa");
        	actionClassResultDTO.setErrorMsgForSysLog("bbbbbbbbbbbbbbbbbbbbbbb");//向日志记录此种后继错误信息
            return actionClassResultDTO;
        }
    }
}
