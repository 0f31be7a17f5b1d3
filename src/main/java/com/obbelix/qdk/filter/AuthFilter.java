/*
 * Decides, for each request that carries an "action" parameter, whether a login is required, and
 * either passes the request down the chain or forwards it to the configured auth_fail page with a
 * redirecturl back to the original request. Before that check, setAttribute reads the session-id
 * and SSO values from cookies or parameters and decrypts the SSO value into nine pipe-separated
 * fields. When that value matches the request, it copies the login fields into request variables
 * and sets the session login flag. isLogin then compares the stored last-login time with
 * app.sessionTimeout to refresh, keep or clear the SSO cookie. markLogin writes that cookie
 * through generateLoginStr, and readLoginStr is the matching decoder.
 */
package com.obbelix.qdk.filter;

import cn.obbelix.qdk.constant.GlobalConstant;
import cn.obbelix.qdk.util.Funs;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.SessionUtil;

import com.obbelix.codec.CodecHelper;
import com.obbelix.qdk.ShareConfig;
import com.obbelix.qdk.constant.CookieConstant;
import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;
import com.obbelix.qdk.util.CookieUtil;
import com.obbelix.qdk.util.JsonUtil;
import com.obbelix.qdk.util.MapUtil;
import com.obbelix.qdk.util.MathUtil;
import com.obbelix.qdk.util.MyHashMap;
import com.obbelix.qdk.util.ObjectId;
import com.obbelix.qdk.util.StringUtil;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 验证登录是否有效
 */
public class AuthFilter implements IFilter {

    /**
     * Assigned only in init, so it stays null until the filter has been initialised, including for
     * the static markLogin(json) path that logs through it.
     */
    private static ILogger logger = null;
    /**
     * Loaded once when the class is loaded, from app.ssoDomain, and used as the domain of every
     * cookie this class writes or clears.
     */
    private static String ssoDomain = null;
    /**
     * Not reassigned anywhere in this class; it is the max-age given to the session-id and SSO
     * cookies, while clearCookie passes 0 instead.
     */
    private static int cookieMaxAge = -1;

    static {
        ssoDomain = ShareConfig.getShareConfig().get("app.ssoDomain");
    }

    /**
     * 初始化日志对象
     */
    @Override
    public void init(NFilterConfig filterConfig) {
        logger = LoggerFactory.getLogger(AuthFilter.class);
    }

    /**
     * setAttribute runs before the blank-action test, so even requests without an action get a
     * session-id cookie when they lack one.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public boolean doFilter(ServletRequest request, ServletResponse response, NFilterChain chain) {
        // 构建复用类型
        HttpServletRequest re = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;
        // 获取操作码
        String action = RequestUtil.getParameter(re, "action");

        // 设置请求中的一些常用参数属性
        setAttribute(re, res);
        boolean isLoginPass = true;

        // Requests without an action code are never checked for login.
        if (StringUtil.isBlank(action)) {
            return chain.doFilter(request, response, chain);
        }

        // 操作码权限配置
        MyHashMap filterGroup = ShareConfig.getShareConfig().getGroup("filter.authFilter");
        // 分页参数
        String start = Funs.decode_blankOrNull(RequestUtil.getParameter(re, "start"), "1");

        // 判断当前操作码和分页是否在配置文件的免权限操作中
        if (actionIsIgnore(action.trim().toLowerCase(), start.trim().toLowerCase(), parseIgnoreActions(filterGroup.getString("ignore_actions")))) {
            // Example: ignore_actions "list:1,2;save" and action "List.action" with start "2"
            // lowercases to "list.action", is stripped to "list", finds "1,2," and matches page
            // "2". "save" matches any page. A blank start defaults to "1".
            return chain.doFilter(request, response, chain);
            // 判断是否登录成功
        } else if (!isLogin(re, res)) {
            isLoginPass = false;
        }

        // 根据参数决定是否执行下一个过滤器
        if (isLoginPass) {
            return chain.doFilter(request, response, chain);
        }

        // The request URL plus "?" is encoded, and the already encoded parameters are appended, so
        // the whole original address travels as the single redirecturl value.
        String reurl = re.getRequestURL() + "?";
        String param = buildParamString(re);
        reurl = CodecHelper.encodeURL(reurl, "UTF-8") + param;
        String url = filterGroup.getString("auth_fail");
        String join_char = "?";
        // If auth_fail already has a query string, the extra parameters are joined with "&"
        // instead of a second "?".
        if (url.indexOf("?") > 0) {
            join_char = "&";
        }
        // 验证不通过拦截，跳出返回登录验证首页
        RequestDispatcher dispatcher = re.getRequestDispatcher(url + join_char + "QDK_AUTH_FAIL=1&redirecturl=" + reurl);
        // 设置请求体字节流 ->String 的转码格式
        try {
            re.setCharacterEncoding(GlobalConstant.CharacterSet);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        // 过滤完成，进行转发
        try {
            // A failed forward is only logged; the method still returns true on this path.
            dispatcher.forward(re, res);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }

        return true;
    }

    /**
     * 设置请求的一些基本属性
     */
    protected void setAttribute(HttpServletRequest re, HttpServletResponse res) {
        // The session id comes from its cookie first and falls back to a request parameter of the
        // same name.
        String sessionId = null;

        /* 获取sessionId的cookie,配置了SSO, 实际上存一个sessionId */
        // 获取请求中的SESSIONID（从cookie和请求参数获取）
        sessionId = CookieUtil.getCookieVal(re.getCookies(), CookieConstant._SESSIONID_COOKIE_NAME);
        if (Funs.isBlankOrNull(sessionId)) {
            // 未能从cookie中获取sessionId,则从请求参数中获取
            sessionId = RequestUtil.getParameter(re, CookieConstant._SESSIONID_COOKIE_NAME);
        }

        // The SSO value is looked up the same way: cookie first, then a parameter.
        String ckSso = null;
        /* 获取SSO的cookie */
        // 请求中的SSO（从cookie和请求参数获取）
        ckSso = CookieUtil.getCookieVal(re.getCookies(), CookieConstant._SSO_COOKIE_NAME);
        if (Funs.isBlankOrNull(ckSso)) {
            // 未能从cookie中获取SSO,则从请求参数中获取
            ckSso = RequestUtil.getParameter(re, CookieConstant._SSO_COOKIE_NAME);
        }

        //// 设置属性 ////

        /* ckSso 为空时 */
        if (StringUtil.isBlank(ckSso)) {
            // With no SSO value, a missing session id is generated and set as a cookie, and the id
            // is exposed either way as _ck_user_sessionId.
            if (StringUtil.isBlank(sessionId)) {
                sessionId = new ObjectId().toSimple();
                res.addCookie(CookieUtil.createCookie(CookieConstant._SESSIONID_COOKIE_NAME, sessionId, cookieMaxAge, "/", ssoDomain));
            }
            RequestUtil.addVar(re, "_ck_user_sessionId", sessionId);
            return;
        } else {

            // Field indexes follow generateLoginStr: 0 login id, 1 name, 2 role ids, 3 role names,
            // 4 IP, 5 client-agent hash, 6 client id, 7 login time, 8 session id. split drops
            // trailing empty strings, so a value whose session id is empty yields fewer than nine
            // fields and is rejected here. In that case no login variables are set.
            String[] ckSsoStr_1 = readLoginStr(ckSso);
            // 解析非法
            if (null == ckSsoStr_1 || 9 != ckSsoStr_1.length) {
                return;
            }
            // 获取请求头ck_ClientAgent
            String clientAgent = re.getHeader("ck_ClientAgent");
            if (null == clientAgent) {
                clientAgent = "";
            }
            // 转为hashCode判断
            int clientAgentCode = clientAgent.hashCode();
            // 请求中的ck_ClientAgent值与解析得到的不同,退出
            if (clientAgentCode != Integer.parseInt(ckSsoStr_1[5])) {
                return;
            }
            // 获取远程地址
            String ipAddr = getRemoteAddr(re);
            if (null != ipAddr) {
                int singleIpAddrLen = ipAddr.length();
            }
            // 获取请求头 ck_clientId
            String clientId = re.getHeader("ck_ClientId");
            if (null == clientId) {
                clientId = "";
            }
            // 请求头 ck_clientId 与解析得到的clientId不同,退出
            if (!clientId.equals(ckSsoStr_1[6])) {
                return;
            }
            if (null == sessionId) {
                sessionId = "";
            }
            // sessionId 为空或与解析得到的sessionId不同,退出
            if (StringUtil.isBlank(sessionId) || !sessionId.equals(ckSsoStr_1[8])) {
                return;
            }
            // 设置当前会话的属性
            RequestUtil.addVar(re, "ck_LoginId", ckSsoStr_1[0]);
            RequestUtil.addVar(re, "ck_LoginName", ckSsoStr_1[1]);
            RequestUtil.addVar(re, "ck_RoleIds", ckSsoStr_1[2]);
            RequestUtil.addVar(re, "ck_roleNames", ckSsoStr_1[3]);
            RequestUtil.addVar(re, "ck_LastLoginTime", ckSsoStr_1[7]);
            RequestUtil.addVar(re, "_ck_user_sessionId", ckSsoStr_1[8]);
            // This session flag is what isLogin reads when the cookie is older than one timeout.
            SessionUtil.addVar(re, CookieConstant._ISLOGIN_, "1");

        }
    }

    /**
     * 判断用户是否已登录
     */
    @SuppressWarnings("unused")
    protected boolean isLogin(HttpServletRequest re, HttpServletResponse res) {
        // Example with sessionTimeout 30: under 25 minutes since login passes unchanged. From 25
        // to 30 minutes, markLogin reissues the cookie with the current time. Over 60 minutes
        // clears the SSO cookie and fails. Between 30 and 60 minutes, it refreshes if the session
        // flag is "1" and otherwise clears and fails. If setAttribute set no last-login time, the
        // value is 0, elapsed equals the current epoch milliseconds and the request fails.
        MyHashMap appGroup = ShareConfig.getShareConfig().getGroup("app");
        //系统会话过期时间 分钟
        long loginTimeout = appGroup.getLong("sessionTimeout");
        long nowTime = System.currentTimeMillis();
        long ck_LastLoginTime = MathUtil.parseLong(RequestUtil.getVarStringValue(re, "ck_LastLoginTime"), 0L);
        long timeout = nowTime - ck_LastLoginTime;
        // 最后一刻偿试登录
        if (timeout >= ((loginTimeout - 5) * 60 * 1000) && timeout <= (loginTimeout * 60 * 1000)) {
            markLogin(RequestUtil.getVarStringValue(re, "ck_LoginId"), RequestUtil.getVarStringValue(re, "ck_LoginName"), RequestUtil.getVarStringValue(re, "ck_RoleIds"), RequestUtil.getVarStringValue(re, "ck_roleNames"), nowTime, re, res);
        }
        // 两倍时间外,退出登录
        else if (timeout > (2 * loginTimeout * 60 * 1000)) {
            clearCookie(res, CookieConstant._SSO_COOKIE_NAME);
            return false;
        }
        // 单倍时间外,判断session中是否登录
        else if (timeout > (loginTimeout * 60 * 1000)) {
            if (Funs.equals_1(SessionUtil.getVarStringValue(re, CookieConstant._ISLOGIN_))) {
                // 刷新单点登录
                markLogin(RequestUtil.getVarStringValue(re, "ck_LoginId"), RequestUtil.getVarStringValue(re, "ck_LoginName"), RequestUtil.getVarStringValue(re, "ck_RoleIds"), RequestUtil.getVarStringValue(re, "ck_roleNames"), nowTime, re, res);
            } else {
                // 清除单点登录
                clearCookie(res, CookieConstant._SSO_COOKIE_NAME);
                return false;
            }
        }

        return true;
    }

    /**
     * 解析 SSO （ck_SSO_Cookie）字符串变量
     */
    protected String[] readLoginStr(String ckSsoStr) {
        // 判空
        if (StringUtil.isBlank(ckSsoStr)) {
            // A blank input yields null, which setAttribute treats as an invalid SSO value.
            return null;
        }
        // 解码 SSO
        String str1 = CodecHelper.decodeURL(ckSsoStr, ShareConfig.getShareConfig().get("app.encoding"));
        // 解密 SSO
        String str2 = CodecHelper.decodeDES(str1, ShareConfig.getShareConfig().get("app.ssoKey"));
        // 再次判空
        if (StringUtil.isBlank(str2)) {
            // A blank decryption result also yields null; otherwise the decrypted text is split on
            // "|".
            return null;
        } else {
            // 按字段长度解析,数据格式有定义
            return str2.split("\\|");
        }
    }


    /**
     * 生成当前登录用户信输入信息,同时生成SSO字串
     */
    protected static String generateLoginStr(String ckLoginId, String ckLoginName, String ckRoleIds, String ckRoleNames, String ipAddr, String clientCode, String clientId, long loginTime, String sessionId) {
        if (null == ipAddr) {
            // 默认
            ipAddr = "127.0.0.1";
        }
        if (16 < ipAddr.length()) {
            // 默认
            ipAddr = "127.0.0.1";
        }
        StringBuilder encryptStr = new StringBuilder();

        // The field order must match the indexes read in setAttribute. A "|" inside any value
        // would add fields and fail the nine-field check.
        encryptStr.append(ckLoginId).append("|");
        encryptStr.append(ckLoginName == null ? "" : ckLoginName).append("|");
        encryptStr.append(ckRoleIds == null ? "" : ckRoleIds).append("|");
        encryptStr.append(ckRoleNames == null ? "" : ckRoleNames).append("|");
        encryptStr.append(ipAddr).append("|");
        // Only the hash of the client-agent header is stored, with 0 for null, and setAttribute
        // compares hashes.
        encryptStr.append(clientCode == null ? 0 : clientCode.hashCode()).append("|");
        encryptStr.append(clientId == null ? "" : clientId).append("|");
        encryptStr.append(loginTime).append("|");
        encryptStr.append(sessionId == null ? "" : sessionId);
        // The string is DES-encrypted with app.ssoKey and then URL-encoded with app.encoding, the
        // reverse of readLoginStr; a null encryption result returns null.
        String enS = CodecHelper.encodeDES(encryptStr.toString(), ShareConfig.getShareConfig().get("app.ssoKey"));

        if (null == enS) {
            return null;
        } else {
            return CodecHelper.encodeURL(enS, ShareConfig.getShareConfig().get("app.encoding"));
        }
    }

    /**
     * 标记当前用户已经登录
     */
    public static String markLogin(String ck_LoginId, String ck_LoginName, String ck_RoleIds, String ck_RoleNames, long _timestent, HttpServletRequest request, HttpServletResponse response) {
        // A value below 1 means "now"; markLogin(json) relies on this by passing 0.
        long loginTime = (1 > _timestent) ? System.currentTimeMillis() : _timestent;

        /* 获取sessionId的cookie,配置了SSO, 实际上存一个sessionId */
        // 获取请求中的SESSIONID（从cookie中获取）
        String sessionId = CookieUtil.getCookieVal(request.getCookies(), CookieConstant._SESSIONID_COOKIE_NAME);
        // Unlike setAttribute, only the cookie is consulted here, not a request parameter; a
        // missing id is generated and sent as a new cookie.
        if (StringUtil.isBlank(sessionId)) {
            // 初始化sessionId
            sessionId = new ObjectId().toSimple();
            // 设置到响应头内
            response.addCookie(CookieUtil.createCookie(CookieConstant._SESSIONID_COOKIE_NAME, sessionId, cookieMaxAge, "/", ssoDomain));
        }
        // 设置sessionId属性
        RequestUtil.addVar(request, "_ck_user_sessionId", sessionId);

        // 设置请求域内 请求属性
        RequestUtil.addVar(request, "ck_LoginId", ck_LoginId);
        RequestUtil.addVar(request, "ck_LoginName", ck_LoginName);
        RequestUtil.addVar(request, "ck_RoleIds", ck_RoleIds);
        RequestUtil.addVar(request, "ck_roleNames", ck_RoleNames);
        // Setting the login time and flag here lets later code in the same request see the
        // refreshed login without reading the new cookie.
        RequestUtil.addVar(request, "ck_LastLoginTime", loginTime);

        RequestUtil.addVar(request, "_ck_user_sessionId", sessionId);
        SessionUtil.addVar(request, CookieConstant._ISLOGIN_, "1");

        // 生成SSO字段串
        String ssoStr = generateLoginStr(ck_LoginId, ck_LoginName, ck_RoleIds, ck_RoleNames, AuthFilter.getRemoteAddr(request), request.getHeader("ck_ClientAgent"), request.getHeader("ck_ClientId"), loginTime, sessionId);

        // The SSO cookie carries the same session id as the session-id cookie, which setAttribute
        // later requires to match.
        response.addCookie(CookieUtil.createCookie(CookieConstant._SSO_COOKIE_NAME, ssoStr, cookieMaxAge, "/", ssoDomain, true));
        return ssoStr;
    }

    /**
     * 供应用系统二次开发使用
     */
    public static void markLogin(String json, HttpServletRequest request, HttpServletResponse response) {
        // If parsing fails, the empty map created here remains, so every field lookup falls back
        // to the map's default for a missing key.
        MyHashMap paramMap = new MyHashMap();
        try {
            paramMap = JsonUtil.parse(json);
            // Keys are uppercased and looked up in uppercase, so JSON keys match regardless of
            // case, e.g. "ck_loginid".
            paramMap = MapUtil.keyToUpper(paramMap);
        } catch (Exception e) {
            logger.warn("传递无效参数,请检查参数是否符合规范");
        }
        markLogin(paramMap.getString("ck_LoginId".toUpperCase()), paramMap.getString("ck_LoginName".toUpperCase()), paramMap.getString("ck_RoleIds".toUpperCase()), paramMap.getString("ck_roleNames".toUpperCase()), 0, request, response);
    }

    /**
     * 清除指定cookie
     */
    private static void clearCookie(HttpServletResponse response, String ckeyName) {
        // A cookie is cleared by resending it with a null value, max-age 0 and the same path and
        // domain it was written with.
        response.addCookie(CookieUtil.createCookie(ckeyName, null, 0, "/", ssoDomain, true));
    }

    /**
     * 清空登录标记
     */
    public static void markLogout(HttpServletRequest request, HttpServletResponse response) {
        clearCookie(response, CookieConstant._SSO_COOKIE_NAME); // 清除SSO
        clearCookie(response, CookieConstant._SESSIONID_COOKIE_NAME); // 清除SESSIONID
    }

    /**
     * 获取客户端地址
     */
    public static String getRemoteAddr(HttpServletRequest request) {
        // The address is taken from x-forwarded-for, then Proxy-Client-IP, then
        // WL-Proxy-Client-IP, then the socket address. A header that is absent, empty or "unknown"
        // falls through to the next, and a forwarding list is returned as-is.
        String ip = request.getHeader("x-forwarded-for");
        if (ip == null || 0 == ip.length() || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (ip == null || 0 == ip.length() || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (ip == null || 0 == ip.length() || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        return ip;
    }

    /**
     * 退出资源
     */
    @Override
    public void destroy() {
    }

    /**
     * 获取配置文件中各操作码下的免权限分页信息
     * <p>格式: <其实操作码,分页字符串></p>
     */
    public Hashtable parseIgnoreActions(String strIgnoreActions) {
        // Format is "action:page,page;action". Example: "list:1,2;save" gives list -> "1,2," and
        // save -> "*". Keys and pages are trimmed and lowercased, a trailing comma is ensured, and
        // a repeated action keeps its last entry.
        Hashtable retTable = new Hashtable();
        if (StringUtil.isNotBlank(strIgnoreActions)) {
            strIgnoreActions = strIgnoreActions.trim();
            String[] outStrs = strIgnoreActions.split(";");
            for (String value : outStrs) {
                String[] innerStrs = value.split(":");
                String key = innerStrs[0].trim().toLowerCase();
                if (2 > innerStrs.length) {
                    retTable.put(key, "*"); // 全部通过
                } else {
                    value = innerStrs[1].trim().toLowerCase();
                    if (!value.endsWith(",")) {
                        value += ",";
                    }
                    retTable.put(key, value);
                }
            }
        }
        return retTable;
    }

    /**
     * 以 table 的数据为准,根据传进来的 action 和 start 判定是否在免权限操作中
     */
    public boolean actionIsIgnore(String paramActionStr, String paramStartStr, Hashtable table) {
        // A blank action never counts as exempt.
        if (StringUtil.isBlank(paramActionStr)) {
            return false;
        }

        // Seven characters are removed, the length of ".action", so "list.action" and "list" look
        // up the same key.
        if (paramActionStr.endsWith(".action")) {
            paramActionStr = paramActionStr.substring(0, paramActionStr.length() - 7);
        }

        if (null != table && table.containsKey(paramActionStr)) {
            if ("*".equals(table.get(paramActionStr))) {
                return true;
            }

            // Each listed page is trimmed and compared with start, which the caller has already
            // trimmed and lowercased.
            for (String page : ((String) table.get(paramActionStr)).split(",")) {
                if (page.trim().equals(paramStartStr)) {
                    return true;
                }
            }
        }

        return false;
    }

    // 将请求参数拼接为编码后的查询串
    private static String buildParamString(HttpServletRequest request) {
        // Each "=value" and each "&" separator is URL-encoded, so the query becomes part of one
        // redirecturl value. A repeated parameter adds one pair per value, and the result is null
        // when there are no parameters.
        String param = null;
        Enumeration paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String name = (String) paramNames.nextElement();
            String[] values = request.getParameterValues(name);
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                value = "=" + value;
                value = CodecHelper.encodeURL(value, "UTF-8");
                if (param == null) {
                    param = name + value;
                } else {
                    param += CodecHelper.encodeURL("&", "UTF-8") + name + value;
                }
            }
        }
        return param;
    }
}
