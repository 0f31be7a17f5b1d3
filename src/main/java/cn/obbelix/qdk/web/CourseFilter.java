/*
 * Gates requests by course access. A request passes without checks when its action is in the
 * configured ignore table, or when the session variable PRE_FILTER_IGNORE already holds "1" from
 * an earlier filter. Otherwise it passes only if the session role is in the read-all role list, no
 * course id is known, or the course id is in the session's course list; if none holds, it is
 * redirected to the course purchase URL with that id. init must run first because doFilter relies
 * on the ignore table and role list it builds.
 */
package cn.obbelix.qdk.web;

import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.SessionUtil;

import java.io.IOException;
import java.util.ArrayList;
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
 * <p>Title: Courses Filter</p>
 * <p>Description: 检查课程访问权限是否开放</p>
 */
public class CourseFilter implements Filter {

    private String courseBuyUrl = "do?action=coursepay";
    private String courseListSessionName = "USER_COURSELIST";
    /**
     * Maps a lower-case action name to either "*" (every start value) or a comma-separated list of
     * start values; built in init and only read afterwards.
     */
    private Hashtable ignoreActions = null;
    /**
     * Semicolon-separated role ids whose holders skip the course-list check, read from the
     * WHO_CAN_READALL init parameter.
     */
    private String readAllRoles = null;
    protected FilterConfig filterConfig = null;

    /**
     * 过滤器终止前执行
     */
    public void destroy() {
        this.filterConfig = null;
    }

    /**
     * 同步请求过滤
     */
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
                         FilterChain filterChain) throws IOException, ServletException {
        try
        {
            HttpServletRequest request = (HttpServletRequest)servletRequest;
            HttpServletResponse response = (HttpServletResponse)servletResponse;
            boolean isIgnore = false;
            // 前期过滤指定 action 后不再进行后续过滤检查
            String preFilterIgnore = SessionUtil.getVarStringValue(request,
                FilterConstants.PREFILTERIGNORE);
            // Only the exact value "1" after trimming counts; a missing variable or "0" makes this
            // filter run its own ignore check.
            if (preFilterIgnore != null && preFilterIgnore.trim().equals("1")) {
                isIgnore = true;
            }
            if (!isIgnore) {
                String tmp_action = RequestUtil.getParameter(request, "action");
                // A missing action becomes "", then it is trimmed and lower-cased and a trailing
                // ".action" is cut, so "GetList.action" matches the table key "getlist".
                tmp_action = tmp_action == null ? "" : tmp_action.trim().toLowerCase();
                if (tmp_action.endsWith(".action")) {
                    tmp_action = tmp_action.substring(0, tmp_action.indexOf(".action"));
                }
                String tmp_start = RequestUtil.getParameter(request, "start");
                tmp_start = tmp_start == null ? "" : tmp_start.trim().toLowerCase();
                // A missing or blank start is treated as "1", so a table entry "getlist.1" also
                // covers requests with no start parameter.
                if (tmp_start == null || tmp_start.equals("")) {
                    tmp_start = "1";
                }
                if (ignoreActions.containsKey(tmp_action)) {
                    String _tmpstarts = (String)ignoreActions.get(tmp_action);
                    // Wrapping both sides in commas forces a whole-item match: with stored "1,12"
                    // and start "2", ",1,12," does not contain ",2,", so start 2 is not ignored.
                    if (_tmpstarts.equals("*") || ("," + _tmpstarts + ",").indexOf("," + tmp_start + ",") >= 0) {
                        isIgnore = true;
                    }
                }
            }
            // 后期过滤指定 action 后不再进行后续过滤检查
            SessionUtil.addVar(request, FilterConstants.PREFILTERIGNORE,
                               isIgnore ? "1" : "0");
            // The decision, inherited or computed, has already been written back to the session,
            // so a skip carries on to later readers of that variable; only non-ignored requests
            // reach the checks below.
            if (!isIgnore) {
                // The session course id wins; the request parameter is used only when the session
                // has none, and is then stored trimmed so later requests reuse it.
                String courseid = SessionUtil.getVarStringValue(request, "courseid");
                if (courseid == null || "".equals(courseid.trim())) {
                    courseid = RequestUtil.getParameter(request, "courseid");
                    if (courseid != null && !"".equals(courseid.trim())) {
                        SessionUtil.addVar(request, "courseid", courseid.trim());
                    }
                }
                boolean isPassed = false;
                // A read-all role bypasses the course check whether or not a course id is present.
                if (isHasRole(request, this.readAllRoles)) {
                    isPassed = true;
                }
                else {
                    if (courseid != null && !"".equals(courseid.trim())) {
                        ArrayList userCourseList = (ArrayList) SessionUtil.getVar(request, this.courseListSessionName);
                        // Passes only if the session list exists and contains an element equal to
                        // the course id string.
                        isPassed = userCourseList != null && userCourseList.contains(courseid);
                    }
                    else {
                        // With no course id from session or request there is no course to check,
                        // so the request passes.
                        isPassed = true;
                    }
                }
                if (!isPassed) {
                    // The separator is "&" when the purchase URL has a "?" after its first
                    // character, else "?"; with the default "do?action=coursepay" and id 42 the
                    // target is "do?action=coursepay&courseid=42".
                    response.sendRedirect(this.courseBuyUrl +
                                          (this.courseBuyUrl.indexOf("?") > 0 ? "&" : "?") +
                                          "courseid=" + courseid);
                    // Returning here skips the chain, so the redirected request never reaches its
                    // target.
                    return;
                }
            }
        }
        catch (Exception e) {
            // Failures in the checks, such as a request that is not HTTP, are logged and rethrown
            // wrapped in a ServletException; the chain call below sits outside the try, so its own
            // exceptions propagate unwrapped.
            e.printStackTrace();
            throw new ServletException(e);
        }
        filterChain.doFilter(servletRequest, servletResponse);
    }

    /**
     * 判断会话中的角色是否在以分号分隔的角色列表中
     */
    private boolean isHasRole(HttpServletRequest request, String roles) {
        String roleid = SessionUtil.getVarStringValue(request, "roleid");
        // Wrapping both in semicolons forces a whole-id match: with roles "admin;teacher" and
        // session roleid "teacher", ";admin;teacher;" contains ";teacher;", while roleid "teach"
        // does not match.
        return (";" + roles + ";").indexOf(";" + roleid + ";") >= 0;
    }

    /**
     * 过滤器初始化
     */
    public void init(FilterConfig filterConfig) {
        Hashtable ignoreActions = new Hashtable();
        String strParam = filterConfig.getInitParameter(FilterConstants.
            IGNOREPARAMNAME);
        if (strParam != null && strParam.trim().length() > 0) {
            // Entries are split on commas or semicolons; each is action or action.starts, the text
            // before the first dot becomes the lower-case key, and an entry with no dot or a dot
            // in first position gets "*".
            String[] tmps = strParam.split(",|;");
            int tmpcount = tmps.length;
            for (int counter = 0; counter < tmpcount; counter++) {
                if (tmps[counter] != null && tmps[counter].trim().length() > 0) {
                    int dotpos = tmps[counter].indexOf(".");
                    String actname = dotpos > 0 ? tmps[counter].substring(0, dotpos) : tmps[counter];
                    actname = actname.trim().toLowerCase();
                    String starts = dotpos > 0 ? tmps[counter].substring(dotpos + 1) : "*";
                    starts = starts.trim().toLowerCase();
                    String _tmpstart = "";
                    // Repeated actions merge: "list.1,list.2" gives "1,2"; a later bare "list"
                    // replaces the list with "*", and once a value contains "*" later entries for
                    // that action are ignored.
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
        // Missing init parameters fall back to the defaults; a supplied course list session name
        // is upper-cased, while the purchase URL is kept as given.
        this.courseBuyUrl = filterConfig.getInitParameter(FilterConstants.
            COURSEBYURLPARAMNAME);
        this.courseBuyUrl = this.courseBuyUrl == null ? "do?action=coursepay" :
                            this.courseBuyUrl;
        this.courseListSessionName = filterConfig.getInitParameter(
            FilterConstants.COURSELISTPARAMNAME);
        this.courseListSessionName = this.courseListSessionName == null ?
                                     "USER_COURSELIST" :
                                     this.courseListSessionName.toUpperCase();
        this.readAllRoles = filterConfig.getInitParameter(FilterConstants.CANREADALLROLELIST);
        System.out.println("Courses Filter is start...");
        printIgnoreActions();
    }

    /**
     * 反向构建URL
     * @param request HttpServletRequest
     * @return String
     */
    protected String getUrlFromRequest(HttpServletRequest request) {
        // Appends every parameter as name=value& with values taken through RequestUtil unencoded,
        // so the result always ends in "?" or "&", e.g. ".../do?action=view&courseid=7&".
        StringBuffer rurl = request.getRequestURL();
        Enumeration parmsnames = request.getParameterNames();
        rurl.append("?");
        String tmpn = null;
        String tmpv = null;
        while (parmsnames.hasMoreElements()) {
            tmpn = (String)parmsnames.nextElement();
            tmpv = RequestUtil.getParameter(request, tmpn);
            rurl.append(tmpn).append("=").append(tmpv).append("&");
        }
        return rurl.toString();
    }
    
    /**
     * Logs each ignore table entry as action.starts at startup, e.g. "===> getlist.1,2".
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
