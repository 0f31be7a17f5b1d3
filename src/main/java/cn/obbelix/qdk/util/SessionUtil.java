/*
 * Keeps per-session values in a shared cache through CacheHelper instead of the servlet session.
 * Each key joins with underscores the ConfigUtil AK, the request variable _ck_user_sessionId and
 * the trimmed upper-case variable name, so names are case-insensitive. A request without that
 * variable gets an empty middle part in its keys. Lifetimes come from the app sessionTimeout
 * setting in minutes, converted to seconds, and reads refresh them through getAndTouch.
 */
package cn.obbelix.qdk.util;

import com.obbelix.qdk.ShareConfig;
import com.obbelix.qdk.cache.CacheHelper;
import com.obbelix.qdk.util.ConfigUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 会话变量存取，变量保存在缓存中，键由 AK、会话 ID 和变量名组成，每次读取时刷新有效期
 */
public class SessionUtil
{
	public static void addVar(HttpServletRequest req, String varName, Object obj)
	{
		// A sessionTimeout of 0 falls back to one minute; 30 gives an expiry of 1800 seconds.
		int nPeriod = ShareConfig.getShareConfig().getGroup("app").getInt("sessionTimeout");
		if (nPeriod == 0)
		{
			nPeriod = 1;// 分钟
		}
		String sPlusID = ConfigUtil.getAK() + "_" + RequestUtil.getVarStringValue(req, "_ck_user_sessionId") + "_" + varName.trim().toUpperCase();
		if (obj == null)
		{
			// Null is stored as "", so a later read cannot tell it apart from an empty string.
			obj = "";
		}
		CacheHelper.set(sPlusID, obj, nPeriod * 60);
	}

	public static Object getVar(HttpServletRequest req, String varName)
	{
		int nPeriod = ShareConfig.getShareConfig().getGroup("app").getInt("sessionTimeout");
		if (nPeriod == 0)
		{
			nPeriod = 1;// 分钟
		}
		String sPlusID = ConfigUtil.getAK() + "_" + RequestUtil.getVarStringValue(req, "_ck_user_sessionId") + "_" + varName.trim().toUpperCase();
		Object ret = CacheHelper.getAndTouch(sPlusID, nPeriod * 60);
		return ret;
	}

	public static String getVarStringValue(HttpServletRequest req, String varName)
	{
		int nPeriod = ShareConfig.getShareConfig().getGroup("app").getInt("sessionTimeout");
		if (nPeriod == 0)
		{
			nPeriod = 1;// 分钟
		}
		String sPlusID = ConfigUtil.getAK() + "_" + RequestUtil.getVarStringValue(req, "_ck_user_sessionId") + "_" + varName.trim().toUpperCase();
		// A non-String cached value makes this cast throw ClassCastException. A missing or expired
		// key gives "".
		String ret = (String) CacheHelper.getAndTouch(sPlusID, nPeriod * 60);
		if (ret == null){
			return "";
		}
		return ret;
	}
}
