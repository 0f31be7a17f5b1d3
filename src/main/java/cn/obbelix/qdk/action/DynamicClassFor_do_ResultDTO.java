/*
 * Carries a user class's decision back to its caller. The defaults are to keep executing, not to
 * forward, and an empty target string. One string field holds either the forward address or
 * JavaScript text.
 */
package cn.obbelix.qdk.action;

/**
 * 用户自定义处理类的返回结果：
 * 1. 是否中断action文件的执行
 * 2. 是否跳转，以及跳转的地址或javascript文本
 */
public class DynamicClassFor_do_ResultDTO
{

  private boolean stopActionFileExecute = false;
  private boolean forwardURL = false;
  private String forwardURL_or_javascript_str = "";

  public DynamicClassFor_do_ResultDTO()
  {
  }

  public void setStopActionFileExecute(boolean stopActionFileExecute)
  {
    this.stopActionFileExecute = stopActionFileExecute;
  }

  public boolean isStopActionFileExecute()
  {
    return stopActionFileExecute;
  }

  public void setForwardURL_or_javascript_str(String forwardURL_or_javascript_str)
  {
    this.forwardURL_or_javascript_str = forwardURL_or_javascript_str;
  }

  public String getForwardURL_or_javascript_str()
  {
    return forwardURL_or_javascript_str;
  }

  public void setForwardURL(boolean forwardURL)
  {
    this.forwardURL = forwardURL;
  }

  public boolean isForwardURL()
  {
    return forwardURL;
  }
}
