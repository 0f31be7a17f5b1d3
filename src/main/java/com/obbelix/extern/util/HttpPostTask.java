/*
 * Runnable that sends its body as an HTTP POST to one URL when run, and logs the URL through
 * DoServiceUtil's logger if the call throws.
 */
package com.obbelix.extern.util;

import com.obbelix.qdk.util.HttpUtil;

/**
 * Description:Http工具类，转发请求到具体服务器地址<br>
 */
final class HttpPostTask implements Runnable 
{

	private String url;
	
	private String body;
	
	HttpPostTask(String url, String body)
	{
		this.url = url;
		this.body = body;
	}
	
	@Override
	public final void run() 
	{
		try 
		{
			HttpUtil.httpAction("POST", this.url , null , this.body.getBytes());
		} 
		catch (Exception e) 
		{
			DoServiceUtil.logger.error("doService{}发生异常！", this.url);
		}
	}

}
