/*
 * Sample implementation: it lets execution go on when request parameter ok is "1", and otherwise
 * asks to stop the action file and forward to /1.jsp.
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;

public class DynamicClassFor_do_Example implements DynamicClassFor_do
{

  public DynamicClassFor_do_Example()
  {
  }

  @Override
  public DynamicClassFor_do_ResultDTO execute(HttpServletRequest request)
  {
    DynamicClassFor_do_ResultDTO ResultDTO = new DynamicClassFor_do_ResultDTO();
    if (RequestUtil.getParameter(request, "ok").equals("1"))
    {
      return ResultDTO;
    }
    ResultDTO.setStopActionFileExecute(true);
    ResultDTO.setForwardURL(true);
    ResultDTO.setForwardURL_or_javascript_str("/1.jsp");
    return ResultDTO;
  }

}
