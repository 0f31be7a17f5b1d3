/*
 * Gates every HTTP request behind licence and edition checks, answers a few built-in actions, lets
 * an optional configured hook class intercept the request, and otherwise loads an action file
 * under basePath and runs it through DoActionSeries. init must run first: it reads the init
 * parameters, publishes several of them through ApplicationUtil, and sets basePath only when the
 * licence probe succeeds. service then reads that state along with the static Version.checkingDog
 * flag. The outcome is written as an HTML message page, a JavaScript-only page, raw text or an
 * image, or it is sent as a redirect or a forward.
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.action.execute.CommonAction;
import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import cn.obbelix.qdk.action.result.ForwardDTO;
import cn.obbelix.qdk.action.result.MessageListDTO;
import cn.obbelix.qdk.constant.GlobalConstant;
import cn.obbelix.qdk.constant.HTMLconstant;
import cn.obbelix.qdk.db.ActionServlet_showDbImg;
import cn.obbelix.qdk.db.DBexecute;
import cn.obbelix.qdk.file.FileUtil;
import cn.obbelix.qdk.util.ApplicationUtil;
import cn.obbelix.qdk.util.Debug;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.StringUtil;

import com.obbelix.qdk.db.DataSourceHelper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActionServletRef extends HttpServlet {

    /**
     * Content type set on every page this servlet writes itself.
     */
    private String contentType = HTMLconstant.CONTENT_TYPE;
    /**
     * Assigned only in init after Version.verifyDog returns without an exception; otherwise it
     * stays null.
     */
    private String basePath; // ActionFile存放的根目录
    /**
     * Cache of parsed action files, consulted only when Version.needCachForAccelerate() is true.
     */
    private ActionFileCachedDTO actionFileCache = new ActionFileCachedDTO();
    /**
     * Name from the DataSource init parameter, possibly null after init; only the uncached
     * action-file read uses it.
     */
    private String dataSourceName = "";
    /**
     * Guards the licence probe in init and is cleared only after verifyDog succeeds.
     */
    private boolean needsInit = true;

    /**
     * Trial-edition request budget kept per servlet instance; once it reaches zero every request
     * gets the restart message until the instance is created again.
     */
    private short trialRequestsLeft = 4000;

    // 系统动态挂接的类(每个http请求先执行此类，必须是DynamicClassFor_do类型)
    // 此类的构造方法必须是没参数的
    private String dynamicActionClassName = "";
    /**
     * Becomes false for good once the hook class cannot be found or instantiated, so later
     * requests fail at once instead of retrying the load.
     */
    private boolean dynamicClassValid = true;

    /**
     * Defaults to "run" when the ProductMode parameter is missing or blank.
     */
    private String productMode = "run";

    /**
     * Semicolon-separated script URLs added before any action-file script on every JavaScript
     * result page.
     */
    private String jsSrc = "";

    /**
     * Only the exact value "1" makes action files be read as encrypted, because service compares
     * with equals("1").
     */
    private String actionEncrypt = "";

    /**
     * Passed unchanged to DoActionSeries.beginToDo on every request.
     */
    private String actionEncryptFlag = "1";

    /**
     * Constant marker that always returns true, the same shape as the isVerForKJ checks service
     * makes on other classes.
     */
    public static boolean isVerForKJ() {
        return true;
    }

    // Initialize global variables
    @Override
    public void init(ServletConfig config) throws ServletException {

        // Read before super.init; null becomes "", which turns the hook step in service off.
        this.dynamicActionClassName = config.getInitParameter("DynamicActionClassName");
        this.dynamicActionClassName = this.dynamicActionClassName == null ? "" : this.dynamicActionClassName
                .trim();

        // Stores the config so that getServletContext works in service.
        super.init(config);
        ServletContext context = config.getServletContext();

        System.out.println(context.getRealPath("") + " cn_obbelix_qdk " + Version.VersionType() + " version "
                + Version.VersionName() + "(" + "2013-11-29" + ")");

        // A missing or blank value falls back to "run", and the result is published
        // application-wide with a null request.
        this.productMode = config.getInitParameter("ProductMode");
        if (this.productMode == null || this.productMode.trim().length() <= 0) {
            this.productMode = "run";
        }
        ApplicationUtil.addVar(null, "ProductMode", this.productMode);

        this.jsSrc = config.getInitParameter("JSSRC");
        if (this.jsSrc == null || this.jsSrc.trim().length() <= 0) {
            this.jsSrc = "";
        }
        ApplicationUtil.addVar(null, "JSSRC", this.jsSrc);

        this.actionEncrypt = config.getInitParameter("ACTIONENCRYPT");
        if (this.actionEncrypt == null || this.actionEncrypt.trim().length() <= 0) {
            this.actionEncrypt = "";
        }
        ApplicationUtil.addVar(null, "ACTIONENCRYPT", this.actionEncrypt);

        // Standalone editions before the cutoff, and the special applications recognised from the
        // context path, skip the hardware-key probe.
        boolean v_ok = Version.isStandAloneBeforeCutoff();
        if (!v_ok) {
            v_ok = Version.checkSpecialApps(context.getRealPath(""));
        }

        // The probe and the basePath setup run only while needsInit is still true.
        if (needsInit) {
            if (!v_ok) {
                try {
                    // Resets, initialises and searches for the key unit, then cleans up; any
                    // exception is only printed and leaves v_ok false.
                    SentinelLicense hsml = new SentinelLicense();
                    hsml.releaseLicenseAndFormatPacket();
                    hsml.initializeSpro();
                    hsml.setDefaultContactServer();
                    v_ok = hsml.findFirstUnit("987f");
                    hsml.sentinel.RNBOsproCleanup();
                    if (!v_ok) {
                        System.out.println("(AS)找不到加密狗！！");
                    }
                } catch (Exception e) {
                    System.out.println("(AS)寻找加密狗遇到异常错误！！");
                }
            }
            // basePath becomes /WEB-INF/action/ when Version.checkingDog is set after verifyDog,
            // and the webapp root otherwise; an exception leaves basePath unset and needsInit
            // true.
            if (v_ok) {
                try {
                    Version.verifyDog();
                    if (Version.checkingDog) {
                        this.basePath = context.getRealPath("/WEB-INF/action/");
                    } else {
                        this.basePath = context.getRealPath("/");
                    }
                    this.needsInit = false;
                } catch (Exception ex) {

                }
            }
        }

        config.getInitParameter("JNDI_Prefix");
        // Published as DefaultDataSourceName only when non-blank.
        this.dataSourceName = config.getInitParameter("DataSource");
        if (this.dataSourceName != null && this.dataSourceName.trim().length() > 0) {
            ApplicationUtil.addVar(null, "DefaultDataSourceName", this.dataSourceName);
        }

    }

    /**
     * Handles every HTTP method the same way; the checks run in a fixed order, and the first one
     * that fails writes a message page and returns.
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {

        if (!Version.checkingDog) {
            this.showMessage(request, response, "没有找到正确的加密狗，请将加密狗插入USB口或并口，并重启服务器！");
            return;
        }

        // Each listed class must report true, or the request is refused.
        if (!Version.isVerForKJ() || !DataSourceHelper.isVerForKJ() || !DBexecute.isVerForKJ()
                || !StringUtil.isVerForKJ() || !CommonAction.isVerForKJ()) {
            this.showMessage(request, response, "系统故障：cn_obbelix_qdk.jar 非正式 版本 或 文件已损坏！");
            return;
        }
        // 是否限制为单机版
        if (Version.isStandAloneBeforeCutoff() && request.getRequestURL().indexOf("//127.0.0.1") <= 0) {
            this.showMessage(request, response, "这是单机版，请使用 类似 http://127.0.0.1  的地址访问！");
            return;
        }

        // 判断是不是 试用版
        if (Version.isTrialEdition()) {
            // 判断试用控制，是否用完了使用次数
            if (this.trialRequestsLeft <= 0) {
                this.showMessage(request, response, "因为是试用版，服务器启用时间已超长，请重启服务器！");
                return;
            } else {
                this.trialRequestsLeft--;
            }
        }

        // The URI only has to contain "/do" somewhere.
        if (request.getRequestURI().indexOf("/do") < 0) {
            this.showMessage(request, response, "不允许改变程序名，只能使用do程序名！！");
            return;
        }

        if (RequestUtil.getParameter(request, "action").trim().equalsIgnoreCase("getVersion")) {
            this.showMessage(request, response, Version.describeVersion());
            return;
        }

        if (RequestUtil.getParameter(request, "action").trim().equalsIgnoreCase("blank")) {
            // The HTML parameter is escaped and echoed back as the message text.
            this.showMessage(request, response, escapeHtml(RequestUtil.getParameter(request, "HTML")));
            return;
        }

        if (RequestUtil.getParameter(request, "action").trim().equalsIgnoreCase("FORWARDURL")) {
            String start = RequestUtil.getParameter(request, "START");
            String forwardURL = (start.startsWith("/") || start.toLowerCase().startsWith("www.") || start
                    .startsWith("http://")) ? "" : "/";
            forwardURL = forwardURL + start.trim();
            // Internal targets are refused before any dispatch happens.
            if (dojsp.isInternalPath(forwardURL)) {
                this.showMessage(request, response, "ForwardURL 目标(" + escapeHtml(forwardURL) + ")不允许访问！！");
                return;
            }
            try {
                RequestDispatcher dispatcher = this.getServletContext().getRequestDispatcher(forwardURL);
                // The encoding is set before forwarding so the target decodes parameters as
                // GlobalConstant.CharacterSet.
                request.setCharacterEncoding(GlobalConstant.CharacterSet);
                dispatcher.forward(request, response);
            } catch (Exception e) {
                this.showMessage(request, response, "ForwardURL 目标(" + escapeHtml(forwardURL) + ")不存在或错误！！");
                Debug.println("ForwardURL 目标(" + forwardURL + ")不存在或错误:");
            }
            return;
        }

        // step1、拦截请求，交动态挂接程序处理
        if (this.dynamicActionClassName.length() > 0) {
            if (!this.dynamicClassValid) {
                this.showMessage(request, response, "系统设置错误，找不到" + this.dynamicActionClassName + "或类型不对！");
                return;
            }
            Class aClass = null;
            try {
                aClass = Class.forName(this.dynamicActionClassName.trim());
            } catch (ClassNotFoundException e) {
                this.dynamicClassValid = false;
                this.showMessage(request, response, "系统设置错误，找不到" + this.dynamicActionClassName);
                return;
            }

            DynamicClassFor_do do_obj = null;
            DynamicClassFor_do_ResultDTO do_res;
            try {
                do_obj = (DynamicClassFor_do) aClass.newInstance();
                do_res = do_obj.execute(request);
            } catch (Exception e) {
                // A null do_obj means instantiation or the cast failed, which disables the hook
                // for good; an exception from execute fails only this request.
                if (do_obj == null) {
                    this.dynamicClassValid = false;
                }
                this.showMessage(request, response, this.dynamicActionClassName + "程序执行异常！" + e.toString());
                return;
            }
            // When the hook does not ask to stop, processing falls through to the action file;
            // otherwise the string is either JavaScript wrapped in a script block or a path to
            // forward to.
            if (do_res.isStopActionFileExecute()) {
                if (!do_res.isForwardURL()) {
                    response.setContentType(this.contentType);
                    PrintWriter out = response.getWriter();
                    out.println("<html><head><title>ActionServlet</title><script language=\"JavaScript\"> {");
                    out.println(do_res.getForwardURL_or_javascript_str());
                    out.println("} </script></head><body></body></html>");
                    out.close();
                    return;
                } else {
                    try {
                        RequestDispatcher dispatcher = this.getServletContext().getRequestDispatcher(
                                do_res.getForwardURL_or_javascript_str());
                        request.setCharacterEncoding(GlobalConstant.CharacterSet);
                        dispatcher.forward(request, response);
                        return;
                    } catch (Exception e) {
                        // If the forward fails, an empty response is closed and the bad target is
                        // logged.
                        response.setContentType(this.contentType);
                        PrintWriter out = response.getWriter();
                        out.close();
                        Version.printDebugMessage("ForwardURL 定义错误:"
                                + do_res.getForwardURL_or_javascript_str());
                        return;
                    }
                }
            }
        }

        // step1、读取Action操作文件；
        String actionFileName = ActionComputeTools.getActionFileNameFromRequest(request);
        // A null name means the request carried no action-file parameter.
        if (actionFileName == null) {
            this.showMessage(request, response, "程序错误：没有传递action文件参数");
            return;
        }
        // The request's file name is resolved against basePath, so it depends on init having set
        // it.
        String actionFileFullName = FileUtil.makeFullName(this.basePath, actionFileName);

        ActionSeriesDTO actionSeriesDTO = null;
        // The cached read uses the request's default data source; the uncached read uses the
        // DataSource init parameter instead.
        if (Version.needCachForAccelerate()) {
            actionSeriesDTO = actionFileCache.getActionSeriesDTO(actionFileFullName,
                    ApplicationUtil.getDefaultDataSource(request), this.actionEncrypt.equals("1"));
        } else {
            actionSeriesDTO = ReadActionFile.readFile(actionFileFullName, this.dataSourceName, this.actionEncrypt
                    .equals("1"));
        }
        // A null result covers both a missing file and an empty one.
        if (actionSeriesDTO == null) {
            this.showMessage(request, response, "程序错误：读取action文件" + escapeHtml(ActionComputeTools.getActionFileNameFromRequest(request))
                    + " 不成功；可能是文件不存在或文件内容为空！");
            return;
        }

        // 执行
        ActionServletResultDTO actionServletResultDTO = new ActionServletResultDTO();

        // beginToDo fills the result object; the branches below act on it in priority order:
        // direct text, image, errors, JavaScript, redirect, then forward.
        DoActionSeries.beginToDo(request, response, actionSeriesDTO, actionServletResultDTO,
                this.actionEncryptFlag);

        if (actionServletResultDTO.isDirectResponseText()) {
            response.setContentType(this.contentType);
            PrintWriter out = response.getWriter();
            out.print(actionServletResultDTO.getDirectResponseText());
            out.close();
            return;
        }

        if (actionServletResultDTO.isDirectResponseCotentImg()) {
            ActionServlet_showDbImg.out_photo_service(request, response, actionServletResultDTO);
            return;
        }

        // 输出结果
        if (!actionServletResultDTO.isExecuteNormal()) {
            // Error messages are joined with <br>, and the debug trace is appended only while
            // Debug reports debug status.
            StringBuffer sb = new StringBuffer();

            MessageListDTO error_these = actionServletResultDTO.getErrorMessage();
            int nmb = error_these.size();
            for (int mmb = 0; mmb < nmb; mmb++) {
                sb.append(error_these.get(mmb)).append("<br>");

            }
            if (Debug.isIsInDebugStatus()) {
                MessageListDTO debugMessage_these = actionServletResultDTO.getDebugTraceMessage();
                int debugMessage_these_n = debugMessage_these.size();
                if (debugMessage_these_n > 0) {
                    sb.append("调试信息:<br>");
                    for (int ii = 0; ii < debugMessage_these_n; ii++) {
                        sb.append(debugMessage_these.get(ii)).append("<br>");
                    }

                }
            }
            this.showMessage(request, response, sb.toString());
            return;
        }

        ForwardDTO forwardDTO = actionServletResultDTO.getForwardDTO();
        String jstr = forwardDTO.getJavaScriptStr();
        String src_en = "";
        if (jstr != null) {

            // Pulls out a [src=...] directive: "go();[src=/js/a.js;/js/b.js]" gives
            // "/js/a.js;/js/b.js"; with no closing "]", the whole rest of the string is kept.
            if (jstr.toLowerCase().indexOf("[src=") >= 0) {
                src_en = jstr.substring(jstr.toLowerCase().indexOf("[src=") + 5);
                if (src_en != null && src_en.indexOf("]") > 0) {
                    src_en = src_en.substring(0, src_en.indexOf("]"));
                }
            }
            // The configured scripts come first, so jsSrc "/js/base.js" combined with the example
            // above splits into three script tags.
            String src = (this.jsSrc != null && this.jsSrc.trim().length() > 0 ? this.jsSrc + ";" : "")
                    + (src_en != null && src_en.trim().length() > 0 ? src_en : "");
            String[] srcArr = src != null ? src.split(";") : null;

            response.setContentType(this.contentType);
            PrintWriter out = response.getWriter();
            out.println("<html>");
            out.println("<head><title>ActionServlet</title>");
            if (srcArr != null && srcArr.length > 0) {
                for (int i = 0; i < srcArr.length; i++) {
                    out.println("<script src='" + srcArr[i] + "' language='JavaScript'></script>");
                }
            }
            out.println(" <script language=\"JavaScript\"> {");
            // The greedy pattern deletes everything from the first "[src=" to the last "]" before
            // the script body is written.
            out.println(forwardDTO.getJavaScriptStr().replaceAll("\\[src=.*\\]", ""));
            out.println("} </script>");
            out.println("</head>");
            out.println("<body>");
            out.println("</body>");
            out.println("</html>");
            out.close();
            return;
        } else if (forwardDTO.isReDirect()) {
            try {
                response.sendRedirect(forwardDTO.getPath());
            } catch (Exception e) {
                response.setContentType(this.contentType);
                PrintWriter out = response.getWriter();
                out.close();
                return;
            }
        } else {
            // Otherwise the path is dispatched inside this webapp, and on failure an empty
            // response is closed.
            try {
                RequestDispatcher dispatcher = this.getServletContext().getRequestDispatcher(
                        forwardDTO.getPath());
                request.setCharacterEncoding(GlobalConstant.CharacterSet);
                dispatcher.forward(request, response);
            } catch (Exception e) {
                response.setContentType(this.contentType);
                PrintWriter out = response.getWriter();
                out.close();
                return;
            }
        }
    }

    /**
     * Writes the message unescaped, so callers escape any part that comes from the request; the
     * Referer is escaped for the back link, and any write failure is swallowed.
     */
    private void showMessage(HttpServletRequest request, HttpServletResponse response, String message) {
        try {
            String referer = request.getHeader("Referer");
            referer = referer == null ? "" : referer;
            response.setContentType(this.contentType);
            PrintWriter out = response.getWriter();
            out.println("<html>");
            out.println("<head><title>信息提示</title>"
                    + "<meta name='Content-Type' content='text/html;charset="
                    + GlobalConstant.CharacterSet + "'></head>");
            out.println("<body>");
            out.println("<table width='340px' align='center' style='font-size:12pt;'>");
            out.println("<tr><th style='font-size:12pt;color:blue;'>" + "<span style='font-size:12pt;color:red;font-weight:bold;padding-right:5px;'>"
                    + "※" + "</span>" + "系统提示信息" + "</th></tr>");
            out.println("<tr><td></td></tr>");
            out.println("<tr><td style='text-indent:24pt;line-height:18pt;border-top:1px solid #0000FF;border-bottom:1px solid #0000FF;'>"
                    + message + "</td></tr>");
            out.println("<tr><td></td></tr>");
            out.println("<tr><td style='text-align:center;'><a href='" + escapeHtml(referer) + "'>返回</a></td></tr>");
            out.println("</table>");
            out.println("</body>");
            out.println("</html>");
            out.close();
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the five HTML-special characters, so "<a href='x'>" becomes "&lt;a
     * href=&#39;x&#39;&gt;"; all other characters pass through unchanged.
     */
    private static String escapeHtml(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
