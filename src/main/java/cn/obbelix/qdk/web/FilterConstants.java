/*
 * Holds the init parameter names read by the filters' init methods, plus the session variable name
 * PRE_FILTER_IGNORE through which the login and course filters share their ignore decision.
 */
package cn.obbelix.qdk.web;

/**
 * <p>Title: Filter Constants</p>
 */
public class FilterConstants {
    public static final String IGNOREPARAMNAME = "CIS_IGNORE_ACTIONS";
    public static final String USERIDPARAMNAME = "CIS_USERID_SESSIONNAME";
    public static final String LOGINPARAMNAME = "CIS_LOGIN_SESSIONNAME";
    public static final String LOGINURLPARAMNAME = "CIS_LOGIN_URL";
    public static final String USERROLEPARANAME = "CIS_ROLE_SESSIONNAME";
    public static final String PREFILTERIGNORE = "PRE_FILTER_IGNORE";
    public static final String COURSEBYURLPARAMNAME = "COURSE_BUY_URL";
    public static final String COURSELISTPARAMNAME = "USER_COURSELIST_SESSIONNAME";
    public static final String CANREADALLROLELIST = "WHO_CAN_READALL";

    public FilterConstants() {
    }
}
