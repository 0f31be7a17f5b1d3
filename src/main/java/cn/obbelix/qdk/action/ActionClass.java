/*
 * Request step whose result says whether later action steps stop.
 */
package cn.obbelix.qdk.action;

import javax.servlet.http.HttpServletRequest;

public interface ActionClass {

	//执行操作，返回结果中说明是否终止后续action文件的执行
	public ActionClassResultDTO execute(HttpServletRequest request);

}
