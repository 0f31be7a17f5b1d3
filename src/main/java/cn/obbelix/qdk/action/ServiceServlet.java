/*
 * Serves each request sent to the doService path: after licence and library-version gates it
 * either echoes an escaped HTML parameter, forwards to a START address, or loads an action file
 * under basePath (from the cache or read fresh), runs it through DoActionSeries and turns the
 * filled ActionServletResultDTO into a response. init must run first, since it sets basePath and
 * the ACTIONENCRYPT, DefaultDataSourceName and JSSRC settings that service reads on every call.
 * The result is checked in a fixed order: direct text, image content, execution errors, generated
 * JavaScript page, redirect, then a plain forward to the result path. Every refusal goes through
 * showMessagePage, which writes a small HTML notice with a link back to the Referer.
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
import cn.obbelix.qdk.util.CharacterSetUtil;
import cn.obbelix.qdk.util.Debug;
import cn.obbelix.qdk.util.Funs;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.StringUtil;

import com.obbelix.codec.CodecHelper;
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

/**
 * ServiceServlet 类
 * 
 */
public class ServiceServlet extends HttpServlet {

	/**
	 * 输出内容的MIME类型
	 */
	private String contentType = HTMLconstant.CONTENT_TYPE;

	/**
	 * 文件基本路径，会在初始化时读取
	 */
	private String basePath;

	/**
	 * action文件缓存器
	 */
	private ActionFileCachedDTO fileCache = new ActionFileCachedDTO();

	/**
	 * action文件是否加密设置
	 */
	private String actionEncrypt = "";

	/**
	 * 默认的数据源别名
	 */
	private String defaultDataSourceName = "";

	/**
	 * 预连接所需的javascript文件源名字符串，以分号分隔
	 */
	private String jsSrc = "";

	/**
	 * action执行范围控制级别
	 */
	private String actionLevel = "3";

	/**
	 * 应用系统的初始化工作，读取文件基本路径和配置变量
	 * 
	 */
	@Override
	public void init(ServletConfig projectConfig) throws ServletException {
		super.init(projectConfig);
		ServletContext servletContext = projectConfig.getServletContext();
		// basePath is set only when a dongle exists; otherwise it stays null, and any exception
		// thrown while choosing it is swallowed.
		boolean existDog = Version.existsDog();
		if (existDog) {
			try {
				// 检查加密狗内容正确，可接受该加密狗为正品。则可继续运行程序
				if (Version.checkingDog) {
					// With a verified dongle, action files are resolved under /WEB-INF/service/,
					// which the container does not serve to clients directly; otherwise the web
					// root is the base.
					basePath = servletContext.getRealPath("/WEB-INF/service/");
				} else {
					basePath = servletContext.getRealPath("/");
				}
			} catch (Exception e) {
			}
		}
		// These settings are read once at startup; service only uses the stored copies.
		actionEncrypt = ApplicationUtil.getVarStringValue(null, "ACTIONENCRYPT");
		defaultDataSourceName = ApplicationUtil.getVarStringValue(null, "DefaultDataSourceName");
		jsSrc = ApplicationUtil.getVarStringValue(null, "JSSRC");
	}

	/**
	 * 接受客户端请求动作
	 * 
	 * @param request
	 * @param response
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		/**
		 * 检查加密狗内容正确，可接受该加密狗为正品。则可继续运行程序
		 */
		if (!Version.checkingDog) {
			// The gates run before any parameter is looked at, so a server without a valid dongle
			// answers every request with this notice.
			showMessagePage(request, response, "没有找到正确的加密狗，请将加密狗插入USB口或并口，并重启服务器！");
			return;
		}

		// 校验各类库的版本，任一不通过则提示系统故障
		if (!Version.isVerForKJ() || !DataSourceHelper.isVerForKJ() || !DBexecute.isVerForKJ() || !StringUtil.isVerForKJ() || !CommonAction.isVerForKJ()) {
			showMessagePage(request, response, "系统故障：cn_obbelix_qdk.jar 非正式 版本 或 文件已损坏！");
			return;
		}

		/**
		 * 服务器上运行程序名必须为doService
		 */
		String theUrl = request.getRequestURI();
		// This is a substring test: any URI containing /doService passes, for example
		// /app/doService/x.
		if (theUrl.indexOf("/doService") < 0) {
			showMessagePage(request, response, "不允许改变程序名，只能使用doService程序名！！");
			return;
		}

		/**
		 * 判断是否为直接把HTML参数(转义为文字)发送给客户端。还是根据action的定义
		 */
		String actionValue = RequestUtil.getParameter(request, "action");
		// action=blank, in any case and with surrounding spaces ignored, returns the HTML
		// parameter escaped as text without touching any action file.
		if (actionValue.trim().equalsIgnoreCase("blank")) {
			response.setContentType(contentType);
			PrintWriter out = response.getWriter();
			String responseText = CharacterSetUtil.escapeChangeForHTMLvalue(RequestUtil.getParameter(request, "HTML"));
			out.println(responseText);
			out.close();
			return;
		}

		/**
		 * ForwardURL，直接转发到START参数指定的地址
		 */
		if (RequestUtil.getParameter(request, "action").trim().equalsIgnoreCase("FORWARDURL")) {
			String forwardURL = RequestUtil.getParameter(request, "START");
			if (forwardURL.indexOf("/") != 0 && forwardURL.toLowerCase().indexOf("www.") != 0 && forwardURL.toLowerCase().indexOf("http://") != 0) {
				forwardURL = "/" + forwardURL.trim();
			}
			// Targets that dojsp.isInternalPath flags are refused before any dispatch.
			if (dojsp.isInternalPath(forwardURL)) {
				showMessagePage(request, response, "程序错误：不允许转发到该地址");
				return;
			}
			try {
				RequestDispatcher requestDispatcher = getServletContext().getRequestDispatcher(forwardURL);
				request.setCharacterEncoding(GlobalConstant.CharacterSet);
				requestDispatcher.forward(request, response);
			} catch (Exception e) {
				response.setContentType(contentType);
				PrintWriter out = response.getWriter();
				out.close();
				Debug.println("ForwardURL 目标(" + forwardURL + ")不存在或错误:");
			}
			return;
		}

		String actionFileName = ActionComputeTools.getActionFileNameFromRequest(request);
		if (actionFileName == null) {
			response.setContentType(contentType);
			showMessagePage(request, response, "程序错误：没有传递action文件参数");
			return;
		}

		// The requested name is joined to basePath, and the joined path must pass
		// ServiceFilter.isInsideFolder before any file is read.
		String theActionFilePath = FileUtil.makeFullName(basePath, actionFileName);
		if (!ServiceFilter.isInsideFolder(basePath, theActionFilePath)) {
			showMessagePage(request, response, "程序错误：action文件路径不正确");
			return;
		}
		ActionSeriesDTO actionSeriesDTO = null;
		// With acceleration on, the parsed file comes from fileCache using the request's default
		// data source; otherwise it is parsed on every request with the configured default data
		// source name. ACTIONENCRYPT equal to "1" marks the file as encrypted.
		if (Version.needCachForAccelerate()) {// 使用缓存读取
			actionSeriesDTO = fileCache.getActionSeriesDTO(theActionFilePath, ApplicationUtil.getDefaultDataSource(request), actionEncrypt.equals("1"));
		} else {
			actionSeriesDTO = ReadActionFile.readFile(theActionFilePath, defaultDataSourceName, actionEncrypt.equals("1"));
		}
		if (actionSeriesDTO == null) {
			showMessagePage(request, response, "程序错误：读取action文件" + CharacterSetUtil.escapeChangeForHTMLvalue(ActionComputeTools.getActionFileNameFromRequest(request)) + " 不成功；可能是文件不存在或文件内容为空！");
			return;
		}

		// 自动执行action空间内文件，获取数据后，最后返回页面
		ActionServletResultDTO actionServletResultDTO = new ActionServletResultDTO();
		// DoActionSeries fills actionServletResultDTO, and everything after this reads only that
		// DTO to pick the response; actionLevel is fixed at "3".
		DoActionSeries.beginToDo(request, response, actionSeriesDTO, actionServletResultDTO, actionLevel);

		// Direct text takes precedence over every other outcome.
		if (actionServletResultDTO.isDirectResponseText()) {
			if (actionServletResultDTO.isDirectResponseXML()) {
				response.setContentType(HTMLconstant.CONTENT_TYPE_XML);
			} else if (actionServletResultDTO.isDirectResponseJSON()) {
				response.setContentType(HTMLconstant.CONTENT_TYPE_JSON);
			} else {
				// Only plain text responses carry the serviceCode, serviceMsg and serviceData
				// headers, each URL-encoded and skipped when blank or null; XML and JSON responses
				// get none of them.
				response.setContentType(contentType);
				// 填充 serviceCode、serviceMsg、serviceData 信息。
				String serviceCode = RequestUtil.getVarStringValue(request, "serviceCode");
				String serviceMsg = RequestUtil.getVarStringValue(request, "serviceMsg");
				String serviceData = RequestUtil.getVarStringValue(request, "serviceData");
				if (!Funs.isBlankOrNull(serviceCode)) {
					response.addHeader("serviceCode", CodecHelper.encodeURL(serviceCode));
				}
				if (!Funs.isBlankOrNull(serviceMsg)) {
					response.addHeader("serviceMsg", CodecHelper.encodeURL(serviceMsg));
				}
				if (!Funs.isBlankOrNull(serviceData)) {
					response.addHeader("serviceData", CodecHelper.encodeURL(serviceData));
				}
			}

			// 返回数据
			PrintWriter out = response.getWriter();

			String res = "";
			// Signature takes precedence over encryption, and plain text is used only when neither
			// flag is set.
			if (actionServletResultDTO.isSignature()) {
				res = actionServletResultDTO.getDirectResponseTextSignature();
			} else if (actionServletResultDTO.isEncrypt()) {
				res = actionServletResultDTO.getDirectResponseTextEncrypt();
			} else {
				res = actionServletResultDTO.getDirectResponseText().toString();
			}

			out.print(res);
			out.close();
			return;
		}

		if (actionServletResultDTO.isDirectResponseCotentImg()) {
			ActionServlet_showDbImg.out_photo_service(request, response, actionServletResultDTO);
			return;
		}

		// Errors are joined with <br>; debug trace lines are appended under a heading only in
		// debug mode, and the heading appears only when there is at least one trace line.
		if (!actionServletResultDTO.isExecuteNormal()) {
			StringBuffer tempStr = new StringBuffer();
			MessageListDTO messageListDTO = actionServletResultDTO.getErrorMessage();
			int messageCount = messageListDTO.size();
			for (int i = 0; i < messageCount; i++) {
				tempStr.append(messageListDTO.get(i)).append("<br>");
			}
			if (Debug.isIsInDebugStatus()) {
				messageListDTO = actionServletResultDTO.getDebugTraceMessage();
				messageCount = messageListDTO.size();
				if (messageCount > 0) {
					tempStr.append("调试信息:<br>");
				}
				for (int i = 0; i < messageCount; i++) {
					tempStr.append(messageListDTO.get(i)).append("<br>");
				}
			}
			showMessagePage(request, response, tempStr.toString());
			return;
		}

		ForwardDTO forwardDTO = actionServletResultDTO.getForwardDTO();
		String javaScriptStr = forwardDTO.getJavaScriptStr();
		String src = "";
		// A non-null script means the response is an HTML page that loads scripts and runs the
		// script, instead of a forward.
		if (javaScriptStr != null) {
			if (javaScriptStr.toLowerCase().indexOf("[src=") >= 0) {
				// A marker such as [src=a.js;b.js] in the script names extra script sources:
				// 'x();[src=a.js;b.js]' yields 'a.js;b.js' after the cut at ']'.
				src = (javaScriptStr.substring(javaScriptStr.toLowerCase().indexOf("[src=") + 5));
				if (src != null && src.indexOf("]") > 0) {
					src = src.substring(0, src.indexOf("]"));
				}
			}
			// JSSRC entries come first, so JSSRC 'base.js' and src 'a.js' give 'base.js;a.js',
			// which is then split on ';' into one script tag each.
			src = (jsSrc != null && jsSrc.trim().length() > 0 ? jsSrc + ";" : "") + (src != null && src.trim().length() > 0 ? src : "");
			String srcs[] = null;
			srcs = src != null ? src.split(";") : srcs;
			// 写出主内容信息
			response.setContentType(contentType);
			PrintWriter out = response.getWriter();
			out.println("<html>");
			out.println("<head><title>ActionServlet</title>");
			if (srcs != null && srcs.length > 0) {
				for (int i = 0; i < srcs.length; i++) {
					out.println("<script src='" + srcs[i] + "' language='JavaScript'></script>");
				}
			}
			out.println(" <script language=\"JavaScript\"> {");
			// The regex is greedy, so it removes everything from the first [src= to the last ] in
			// the script.
			String tempStr = forwardDTO.getJavaScriptStr().replaceAll("\\[src=.*\\]", "");
			out.println(tempStr); // 去除了多余的src控制信息
			out.println("} </script>");
			out.println("</head>");
			out.println("<body>");
			out.println("</body>");
			out.println("</html>");
			out.close();
			return;
		}
		// Redirect sends the client to the result path; if that fails, the response ends with an
		// empty body.
		if (forwardDTO.isReDirect()) {
			try {
				response.sendRedirect(forwardDTO.getPath());
			} catch (Exception e) {
				response.setContentType(contentType);
				PrintWriter out = response.getWriter();
				out.close();
			}
			return;
		}
		try {
			// This is the default outcome: a server-side forward to the result path.
			RequestDispatcher requestDispatcher = getServletContext().getRequestDispatcher(forwardDTO.getPath());
			request.setCharacterEncoding(GlobalConstant.CharacterSet);
			requestDispatcher.forward(request, response);
		} catch (Exception e) {
			response.setContentType(contentType);
			PrintWriter out = response.getWriter();
			out.close();
		}
		return;
	}

	/**
	 * 显示一个信息页面。页面有蓝色边线
	 * 
	 * @param request
	 * @param response
	 * @param tempStr
	 */
	private void showMessagePage(HttpServletRequest request, HttpServletResponse response, String tempStr) {
		try {
			// 获取Referer页面地址
			String referer = request.getHeader("Referer");
			// A missing Referer leaves the back link's href empty.
			referer = referer == null ? "" : referer;
			// 设置输出格式
			response.setContentType(contentType);
			PrintWriter out = response.getWriter();
			out.println("<html>");
			out.println("<head><title>信息提示</title><meta name='Content-Type' content='text/html;charset=" + GlobalConstant.CharacterSet + "'></head>");
			out.println("<body>");
			out.println("<table width='340px' align='center' style='font-size:12pt;'>");
			out.println("<tr><th style='font-size:12pt;color:blue;'><span style='font-size:12pt;color:red;font-weight:bold;padding-right:5px;'>※</span>系统提示信息</th></tr>");
			out.println("<tr><td></td></tr>");
			// The message is inserted as markup, so the <br> separators built by service render as
			// line breaks.
			out.println("<tr><td style='text-indent:24pt;line-height:18pt;border-top:1px solid #0000FF;border-bottom:1px solid #0000FF;'>" + tempStr + "</td></tr>");
			out.println("<tr><td></td></tr>");
			out.println("<tr><td style='text-align:center;'><a href='" + referer + "'>返回</a></td></tr>");
			out.println("</table>");
			out.println("</body>");
			out.println("</html>");
			out.close();
		} catch (Exception e) {
		}
	}

}
