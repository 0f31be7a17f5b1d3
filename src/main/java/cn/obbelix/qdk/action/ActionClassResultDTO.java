/*
 * Mutable result of an ActionClass step: a stop flag, plus the text shown to the user and the text
 * for the system log when stopping.
 */
package cn.obbelix.qdk.action;

public class ActionClassResultDTO {

	//是否终止后续的action滤镜的执行
	private boolean stopActionFileExecute = false;
	//当终止后续的action滤镜的执行时，向用户输出的信息
	private String stopActionFileExecuteEchoMsgForUser = "";
	//日志记录此种后继错误信息
	private String errorMsgForSysLog = "";
	
	
	/**
	 * Defaults are false and empty strings, so an untouched instance means carry on with no
	 * messages.
	 */
	public void setStopActionFileExecute(boolean b) {
		stopActionFileExecute = b;
	}

	public boolean isStopActionFileExecute() {
		return stopActionFileExecute;
	}

	public void setStopActionFileExecuteEchoMsgForUser(
			String stopActionFileExecuteEchoMsgForUser) {
		this.stopActionFileExecuteEchoMsgForUser = stopActionFileExecuteEchoMsgForUser;
	}

	public String getStopActionFileExecuteEchoMsgForUser() {
		return stopActionFileExecuteEchoMsgForUser;
	}

	public void setErrorMsgForSysLog(String errorMsgForSysLog) {
		this.errorMsgForSysLog = errorMsgForSysLog;
	}

	public String getErrorMsgForSysLog() {
		return errorMsgForSysLog;
	}
}
