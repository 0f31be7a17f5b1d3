/*
 * Contract for user classes that take the request and return a DynamicClassFor_do_ResultDTO.
 */
package cn.obbelix.qdk.action;

import javax.servlet.http.HttpServletRequest;

/**
 * 用户自定义处理类接口
 */

public interface DynamicClassFor_do
{

  public DynamicClassFor_do_ResultDTO execute(HttpServletRequest request);

}
