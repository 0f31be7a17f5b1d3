/*
 * Redirects requests from sessions that are not logged in to a login URL, unless the request's
 * action and start values match the configured ignore table. Every request has its ignore decision
 * written to the session under PRE_FILTER_IGNORE, and its courseid parameter copied into the
 * session when the session holds none, so a filter reading those values later sees them. A session
 * counts as logged in when its user id variable is non-blank and its login flag is "1". Before
 * redirecting, the current URL is rebuilt, stored in the session and passed as nexturl. init must
 * run before doFilter.
 */
package cn.obbelix.qdk.web;

import cn.obbelix.qdk.constant.GlobalConstant;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.SessionUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Title: CIS Login Filter</p>
 * <p>Description: 对cis系统进行登录检查,包括非人工操作(页面打开)</p>
 */
public class LoginFilter implements Filter {

    private String loginUrl = "do?action=cislogin";
    /**
     * The same action-to-starts table the course filter builds, always containing getversion
     * mapped to "*".
     */
    private Hashtable ignoreActions = null;
    private String userIdSessionName = "CIS_USERID";
    private String loginSessionName = "CIS_LOGIN";
    /**
     * Session variable under which the URL to return to after login is stored; it has no init
     * parameter.
     */
    private String returnUrlSessionName = "RETURN.URL";
    protected FilterConfig filterConfig = null;

    /**
     * Values without a "%" are URL-encoded in GlobalConstant.CharacterSet, so "a b" becomes "a+b";
     * values already containing "%" are kept as they are, and if encoding throws the raw value is
     * used. Names are appended unencoded and the result ends in "?" or "&".
     */
    private static String buildCurrentUrl(HttpServletRequest request) {
        //获取当前地址
        StringBuffer rurl = request.getRequestURL();
        Enumeration parmsnames = request.getParameterNames();
        rurl.append("?");
        String tmpn = null;
        String tmpv = null;
        while (parmsnames.hasMoreElements()) {
            tmpn = (String)parmsnames.nextElement();
            tmpv = RequestUtil.getParameter(request, tmpn);
            if (tmpv != null && tmpv.indexOf("%") < 0) {
                try {
                    tmpv = URLEncoder.encode(tmpv, GlobalConstant.CharacterSet);
                }
                catch (Exception e) {
                }
            }
            rurl.append(tmpn).append("=").append(tmpv).append("&");
        }
        return rurl.toString();
    }

    public void destroy() {
        this.filterConfig = null;
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
                         FilterChain filterChain) throws IOException, ServletException {
        try
        {
            HttpServletRequest request = (HttpServletRequest)servletRequest;
            HttpServletResponse response = (HttpServletResponse)servletResponse;
            boolean isIgnore = false;
            // Normalization mirrors the course filter: lower-cased, trimmed, trailing ".action"
            // cut, and a missing start treated as "1".
            String tmp_action = RequestUtil.getParameter(request, "action");
            tmp_action = tmp_action == null ? "" : tmp_action.trim().toLowerCase();
            if (tmp_action.endsWith(".action")) {
                tmp_action = tmp_action.substring(0, tmp_action.indexOf(".action"));
            }
            String tmp_start = RequestUtil.getParameter(request, "start");
            tmp_start = tmp_start == null ? "" : tmp_start.trim().toLowerCase();
            if (tmp_start == null || tmp_start.equals("")) {
                tmp_start = "1";
            }
            // Whole-item match against the comma list: stored "1,2" and start "2" give ",1,2,"
            // containing ",2,".
            if (ignoreActions.containsKey(tmp_action)) {
                String _tmpstarts = (String)ignoreActions.get(tmp_action);
                if (_tmpstarts.equals("*") || ("," + _tmpstarts + ",").indexOf("," + tmp_start + ",") >= 0) {
                    isIgnore = true;
                }
            }
            // 前期过滤指定 action 后不再进行后续过滤检查
            SessionUtil.addVar(request, FilterConstants.PREFILTERIGNORE,
                               isIgnore ? "1" : "0");
            //处理存在courseid的情况
            String courseid = SessionUtil.getVarStringValue(request, "courseid");
            // The course id is copied even for ignored actions, but only when the session has
            // none; unlike the course filter, values are neither trimmed before the emptiness
            // check nor before storage.
            String tmpid = RequestUtil.getParameter(request, "courseid");
            if ((courseid == null || "".equals(courseid)) && tmpid != null && !"".equals(tmpid)) {
                SessionUtil.addVar(request, "courseid", tmpid);
            }
            if (!isIgnore) {
                String userid = SessionUtil.getVarStringValue(request, userIdSessionName);
                String cislogin = SessionUtil.getVarStringValue(request, loginSessionName);
                // Both conditions are needed: a user id with the flag unset or other than "1"
                // still counts as not logged in.
                boolean hasLogined = (userid != null && userid.trim().length() > 0)
                                     && cislogin != null && cislogin.trim().equals("1");
                if (!hasLogined) {
                    // The return URL is built twice, once for the session and once for the
                    // redirect; the separator is "&" when the login URL contains "?" anywhere, so
                    // the default gives "do?action=cislogin&nexturl=...".
                    SessionUtil.addVar(request, this.returnUrlSessionName,
                                       buildCurrentUrl(request));
                    response.sendRedirect(loginUrl +
                                          (this.loginUrl.indexOf("?") >= 0 ? "&" : "?") +
                                          "nexturl=" + buildCurrentUrl(request));
                    // Returning skips the chain so the protected target is not reached.
                    return;
                }
            }
        }
        catch (Exception e) {
            // Failures before the chain call, such as a non-HTTP request, are logged and wrapped
            // in a ServletException.
            e.printStackTrace();
            throw new ServletException(e);
        }
        filterChain.doFilter(servletRequest, servletResponse);
    }

    public void init(FilterConfig filterConfig) {
        Hashtable ignoreActions = new Hashtable();
        // Seeded before parsing so getversion is always ignored; because its value holds "*",
        // configured entries for getversion are dropped by the merge rule below.
        ignoreActions.put("getversion", "*");
        String strParam = filterConfig.getInitParameter(FilterConstants.
            IGNOREPARAMNAME);
        if (strParam != null && strParam.trim().length() > 0) {
            String[] tmps = strParam.split(",|;");
            int tmpcount = tmps.length;
            for (int counter = 0; counter < tmpcount; counter++) {
                if (tmps[counter] != null && tmps[counter].trim().length() > 0) {
                    // Parsing matches the course filter: action before the first dot, starts after
                    // it or "*", and repeated actions merged into one comma list.
                    int dotpos = tmps[counter].indexOf(".");
                    String actname = dotpos > 0 ? tmps[counter].substring(0, dotpos) : tmps[counter];
                    actname = actname.trim().toLowerCase();
                    String starts = dotpos > 0 ? tmps[counter].substring(dotpos + 1) : "*";
                    starts = starts.trim().toLowerCase();
                    String _tmpstart = "";
                    if (ignoreActions.containsKey(actname)) {
                        _tmpstart = (String)ignoreActions.get(actname);
                    }
                    if (_tmpstart.indexOf("*") < 0) {
                    	if (_tmpstart.length() > 0) {
                    		ignoreActions.remove(actname);
                    		starts = starts.equals("*") ? starts : _tmpstart + "," + starts;
                    	}
                    	ignoreActions.put(actname, starts);
                    }
                }
            }
        }
        this.ignoreActions = ignoreActions;
        // User id and login flag session names default to CIS_USERID and CIS_LOGIN when missing or
        // blank and are upper-cased otherwise; the login URL falls back when blank but keeps its
        // case.
        this.userIdSessionName = filterConfig.getInitParameter(
            FilterConstants.USERIDPARAMNAME);
        this.userIdSessionName = this.userIdSessionName == null ||
                                 "".equals(this.userIdSessionName.
                                           trim()) ? "CIS_USERID" :
                                 this.userIdSessionName.toUpperCase();
        this.loginSessionName = filterConfig.getInitParameter(FilterConstants.
            LOGINPARAMNAME);
        this.loginSessionName = this.loginSessionName == null ||
                                "".equals(this.loginSessionName.trim()) ?
                                "CIS_LOGIN" : this.loginSessionName.toUpperCase();
        this.loginUrl = filterConfig.getInitParameter(FilterConstants.
            LOGINURLPARAMNAME);
        this.loginUrl = this.loginUrl == null || "".equals(this.loginUrl.trim()) ?
                        "do?action=cislogin" : this.loginUrl;
        System.out.println("Login Filter is start......");
        printIgnoreActions();
    }
    
    /**
     * Prints the table at startup, including the built-in getversion entry.
     */
    private void printIgnoreActions() {
    	Object ignoreacts = null;
    	System.out.println("==== Ignore Actions ====");
    	for (Enumeration e = this.ignoreActions.keys(); e.hasMoreElements(); ) {
    		ignoreacts = e.nextElement();
    		System.out.println("===> " + (String)ignoreacts + "." + this.ignoreActions.get(ignoreacts));
    	}
    }
}
