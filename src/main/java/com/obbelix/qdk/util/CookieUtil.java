/*
 * Builds servlet cookies and finds a cookie's value by name. The two shorter createCookie forms
 * fill in false for the missing httpOnly and secure flags and call the full form.
 */
package com.obbelix.qdk.util;

import javax.servlet.http.Cookie;

/**
 * Cookie 生成与读取
 */
public class CookieUtil
{
	public static Cookie createCookie(String name, String value, int maxAge, String path, String domain)
	{
		return createCookie(name, value, maxAge, path, domain, false, false);
	}

	public static Cookie createCookie(String name, String value, int maxAge, String path, String domain, boolean httpOnly)
	{
		return createCookie(name, value, maxAge, path, domain, httpOnly, false);
	}

	/**
	 * value 为 null 且 maxAge 为 0 时用于清除 cookie；domain 为空白时不设置
	 */
	public static Cookie createCookie(String name, String value, int maxAge, String path, String domain, boolean httpOnly, boolean secure)
	{
		Cookie cookie = new Cookie(name, value);
		cookie.setMaxAge(maxAge);
		cookie.setPath(path);
		// When domain is blank, setDomain is not called, so the cookie carries no Domain
		// attribute.
		if (StringUtil.isNotBlank(domain))
		{
			cookie.setDomain(domain);
		}
		cookie.setHttpOnly(httpOnly);
		cookie.setSecure(secure);
		return cookie;
	}

	/** 按名取值；数组为 null 或无此名时返回 null */
	public static String getCookieVal(Cookie[] cookies, String name)
	{
		if (cookies == null || name == null)
		{
			return null;
		}
		// When names repeat, the first match in array order wins.
		for (Cookie cookie : cookies)
		{
			if (name.equals(cookie.getName()))
			{
				return cookie.getValue();
			}
		}
		return null;
	}
}
