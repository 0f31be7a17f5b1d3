/*
 * Reads the app.* entries from ShareConfig on every call and normalizes two of them: the storage
 * URL gains a trailing slash, and the debug flag is true only for a trimmed "true" in any case.
 */
package com.obbelix.qdk.util;

import com.obbelix.qdk.ShareConfig;

/**
 * 应用配置（qdkConfig.properties 中的 app.* 项）
 * 注：app.ak、app.sk、app.nssUrl 三个键名代码中没有出处，为推断的键名；app.isDebug 由 ShareConfig 设默认值。
 */
public class ConfigUtil
{
	public static String getAK()
	{
		return ShareConfig.getShareConfig().get("app.ak");
	}

	public static String getSK()
	{
		return ShareConfig.getShareConfig().get("app.sk");
	}

	/** 文件存储服务地址，保证以 "/" 结尾；未配置时为 null */
	public static String getNssUrl()
	{
		String url = ShareConfig.getShareConfig().get("app.nssUrl");
		if (url != null && !url.endsWith("/"))
		{
			url += "/";
		}
		return url;
	}

	public static boolean isDebug()
	{
		String v = ShareConfig.getShareConfig().get("app.isDebug");
		return v != null && "true".equalsIgnoreCase(v.trim());
	}
}
