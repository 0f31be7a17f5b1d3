/*
 * Groups the string constants behind login cookies: the key for each stored user and client
 * attribute, the names of the SSO, session-ID and i18n cookies, a crypto key string and a default
 * IP. The field separator appears twice, as the literal "|" used to join values and as the escaped
 * "\\|" needed by regex-based splitting such as String.split, where a bare "|" would mean
 * alternation.
 */
package com.obbelix.qdk.constant;

import java.io.Serializable;

public class CookieConstant implements Serializable {

    // 存入cookie值:用户ID
    public static final String _ck_LoginId = "ck_LoginId";

    // 存入cookie值:用户名称
    public static final String _ck_LoginName = "ck_LoginName";

    // 存入cookie值:用户角色
    public static final String _ck_RoleIds = "ck_RoleIds";

    // 存入cookie值:用户角色Name
    public static final String _ck_roleNames = "ck_roleNames";

    // 存入cookie值:上次登录时间
    public static final String _ck_LastLoginTime = "ck_LastLoginTime";

    // 存入cookie值:最大登录SESSION时间
    public static final String _ck_maxTime = "ck_maxTime";

    // 存入cookie值:请求设备类型
    public static final String _ck_ClientAgent = "ck_ClientAgent";

    // 存入cookie值:请求设备ID
    public static final String _ck_ClientId = "ck_ClientId";

    // 存入cookie值:请求设备IP
    public static final String _ck_ClientIp = "ck_ClientIp";

    // 存入cookie值:登录唯一SESSIONID
    public static final String _ck_user_sessionId = "_ck_user_sessionId";

    // cookie中的分隔符
    public static final String _SPLIT = "|";

    // cookie中的分隔符
    public static final String _SPLIT1 = "\\|";

    // 加密key串
    public static final String _CRYPTO_KEY = "CHANGEME";

    // 默认IP
    public static final String _DEFAULT_IP = "127.0.0.1";

    // 全局SSOCOOKIE名称
    public static String _SSO_COOKIE_NAME = "SSO_COOKIE";
    // 全局登录SESSIONID名称
    public static String _SESSIONID_COOKIE_NAME = "_SESSIONID_COOKIE_NAME";
    // 国际化COOKIE名称
    public static String _I18N_COOKIE_NAME = "I18N_COOKIE";

    /**
     * Unlike the final constants above, this field and the three cookie-name fields are not final,
     * so any code can reassign them at runtime and every later reader in the JVM sees the new
     * name.
     */
    public static String _ISLOGIN_ = "_ISLOGIN_";

}
