/*
 * Serves requests to the /doView program. It runs a fixed series of gate checks:
 * Version.checkingDog, the isVerForKJ flags of five classes, the URI and the action file
 * parameter. It then loads an action series from a file under realBasePath, either through the
 * shared actionFileCache or by reading the file each time, and runs it with DoActionSeries at
 * level actionLevel. The ActionServletResultDTO filled by that run picks one response: a message
 * page, an image, a generated script page, a redirect or a servlet forward. init must run first,
 * since it sets realBasePath, encryptFlag, defaultDataSourceName and jsSrc, and every path of
 * doFilter returns true.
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
import cn.obbelix.qdk.util.StringUtil;

import com.obbelix.qdk.db.DataSourceHelper;
import com.obbelix.qdk.filter.IFilter;
import com.obbelix.qdk.filter.NFilterChain;
import com.obbelix.qdk.filter.NFilterConfig;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewFilter implements IFilter {
	private String contentType = HTMLconstant.CONTENT_TYPE;
	/**
	 * Set only in init and only when Version.existsDog() is true; otherwise it stays null when
	 * passed to FileUtil.makeFullName.
	 */
	private String realBasePath;
	/**
	 * One instance is shared by every request this filter handles, and it is consulted only when
	 * Version.needCachForAccelerate() is true.
	 */
	private ActionFileCachedDTO actionFileCache = new ActionFileCachedDTO(); //动作文件缓存
	/**
	 * Compared with "1" in doFilter; any other value passes false as the encryption argument to
	 * both readers.
	 */
	private String encryptFlag = "";
	private String defaultDataSourceName = "";
	private String jsSrc = "";
	/**
	 * Passed unchanged as the level argument of DoActionSeries.beginToDo on every request; it is
	 * the string "2", not a number.
	 */
	private String actionLevel = "2";

	/**
	 * 过滤器初始化
	 */
	@Override
	public void init(NFilterConfig  config) {
		ServletContext ss = config.getServletContext();
		boolean isExistsDog = Version.existsDog();
		if (isExistsDog) {
			// Any exception from getRealPath is swallowed, leaving realBasePath null.
			try {
				//校验通过时只使用 WEB-INF/view 目录下的 action 文件，否则使用应用根目录
				if (Version.checkingDog) {
					this.realBasePath = ss.getRealPath("/WEB-INF/view/");
				} else {
					this.realBasePath = ss.getRealPath("/");
				}
			} catch (Exception e) {}
		}
		// These globals are read once here, so later changes to them are not seen by doFilter.
		this.encryptFlag = ApplicationUtil.getVarStringValue(null, "ACTIONENCRYPT"); //全局变量 ACTIONENCRYPT 为 1 表示加密 ！
		this.defaultDataSourceName = ApplicationUtil.getVarStringValue(null,"DefaultDataSourceName"); //默认的数据源名称
		this.jsSrc = ApplicationUtil.getVarStringValue(null,"JSSRC");
	}

	@Override
	public boolean doFilter(ServletRequest request, ServletResponse response, NFilterChain chain) {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;

		//过滤器第一级，加密狗校验未通过时直接输出提示！
		if (!Version.checkingDog) { 
			this.writeMessagePage(req, resp, "没有找到正确的加密狗，请将加密狗插入USB口或并口，并重启服务器！");
			return true;
		}
		
		//过滤器第二级，判断各核心类是否为正式版本！
		boolean isVerForKJ = true;
		// Because of &&, once one check returns false the remaining isVerForKJ methods are not
		// called.
		isVerForKJ = isVerForKJ && Version.isVerForKJ();
		isVerForKJ = isVerForKJ && DataSourceHelper.isVerForKJ();	
		isVerForKJ = isVerForKJ && DBexecute.isVerForKJ(); 					
		isVerForKJ = isVerForKJ && StringUtil.isVerForKJ(); 					
		isVerForKJ = isVerForKJ && CommonAction.isVerForKJ(); 
		
		if (!isVerForKJ) { 
			this.writeMessagePage(req, resp, "系统故障：cn_obbelix_qdk.jar 非正式 版本 或 文件已损坏！");
			return true;
		}	

		//过滤器第三级，判断请求是否是指向“/doView”，是则执行下面的程序。
		String requestURI = req.getRequestURI();
		// indexOf matches "/doView" anywhere in the URI, e.g. "/app/doView" or "/a/doView/b" both
		// pass.
		if (requestURI.indexOf("/doView") < 0) {
			this.writeMessagePage(req, resp,  "不允许改变程序名，只能使用doView程序名！！");
			return true;
		}
		
		String actionFileName = ActionComputeTools.getActionFileNameFromRequest(req); //从请求里面获取action程序文件名！
		if (actionFileName == null) {
			resp.setContentType(contentType);
			this.writeMessagePage(req, resp,  "程序错误：没有传递action文件参数");
			return true;
		}

		ActionSeriesDTO actionSeries;
		String actionFileFullPath = FileUtil.makeFullName(this.realBasePath, actionFileName); //加上绝对路径！
		// The cached path uses the request's default data source, while the uncached path uses
		// defaultDataSourceName read in init.
		boolean canRunProcessSerial = Version.needCachForAccelerate(); //是否使用缓存
		if (canRunProcessSerial) {
			actionSeries = actionFileCache.getActionSeriesDTO(actionFileFullPath, ApplicationUtil.getDefaultDataSource(req), encryptFlag.equals("1")); //从缓存取的实例！
		}else { //不使用缓存模式读取文件内容！
			actionSeries = ReadActionFile.readFile(actionFileFullPath, this.defaultDataSourceName, encryptFlag.equals("1"));
		}
		if (actionSeries == null) {
			// The file name is read from the request again and HTML-escaped before it is put into
			// the page.
			this.writeMessagePage(req, resp,  "程序错误：读取action文件"+CharacterSetUtil.escapeChangeForHTMLvalue(ActionComputeTools.getActionFileNameFromRequest(req))+" 不成功；可能是文件不存在或文件内容为空！");
			return true;
		}

		//业务逻辑控制部分：
		ActionServletResultDTO actionResult = new ActionServletResultDTO();
		// beginToDo fills actionResult; the checks below read it in order, and the first one that
		// matches writes the response and returns.
		DoActionSeries.beginToDo(req, resp, actionSeries, actionResult, actionLevel); //正式的开始调用业务逻辑模块！最后一个参数为级别编号。

		//执行意外或错误时的提示信息显示：
		if (actionResult.isDirectResponseText()) { //决定直接输出文本！
			// A direct-text result is not sent; a fixed message page replaces it.
			this.writeMessagePage(req, resp, "view目录下action文件只支持视图相关操作，如跳转，重定向，javascript等");
			return true;
		}
		
		if (actionResult.isDirectResponseCotentImg()) { //决定直接输出图片！
			ActionServlet_showDbImg.out_photo_service(req, resp, actionResult);
			return true;
		}
		
		if (! actionResult.isExecuteNormal()) { //动作执行不正常！
			// Each error is followed by "<br>", e.g. errors "e1","e2" give "e1<br>e2<br>"; in
			// debug status the heading is added only when at least one trace message exists.
			StringBuffer showMsg = new StringBuffer();
			MessageListDTO msgList = actionResult.getErrorMessage();
			for (int i=0; i< msgList.size(); i++) {
				showMsg.append(msgList.get(i)).append("<br>");
			}
			if (Debug.isIsInDebugStatus()) {
				MessageListDTO debugMsgList = actionResult.getDebugTraceMessage();
				int msgNum = debugMsgList.size();
				if ( msgNum > 0) {
					showMsg.append("调试信息:<br>");
				}
				for (int i=0; i< msgNum; i++) {
					showMsg.append(debugMsgList.get(i)).append("<br>");
				}
			}
			this.writeMessagePage(req, resp,  showMsg.toString());
			return true;
		}
		
		//正常流程部分！
		ForwardDTO forWard = actionResult.getForwardDTO(); //取得动作执行完毕以后的流程指向！
		// A non-null script takes priority over both redirect and forward.
		String javaScriptStr = forWard.getJavaScriptStr();
		String actionJsSrc = "";
		if (javaScriptStr != null) {
			// The lowercase copy only locates the marker, and the substring comes from the
			// original, so case is kept: "go()[SRC=A.js;b.js]" gives "A.js;b.js".
			if (javaScriptStr.toLowerCase().indexOf("[src=") >= 0) {
				actionJsSrc = javaScriptStr.substring(javaScriptStr.toLowerCase().indexOf("[src=") + 5);
				if (actionJsSrc != null && actionJsSrc.indexOf("]") > 0) {
					actionJsSrc = actionJsSrc.substring(0, actionJsSrc.indexOf("]"));
				}
			}
			// Global sources come first: jsSrc "g.js" plus "A.js;b.js" joins to "g.js;A.js;b.js",
			// which splits into three script tags.
			String joinSrc = "";
			if (this.jsSrc != null && this.jsSrc.trim().length() > 0) {
				joinSrc += this.jsSrc+";";
			}
			if (actionJsSrc != null && actionJsSrc.trim().length() > 0) {
				joinSrc += actionJsSrc;
			}
			String srcArry[] = null;
			srcArry = joinSrc!=null? joinSrc.split(";") : null;
			try {
				resp.setContentType(contentType);
				PrintWriter out = resp.getWriter();
				out.println("<html>");
				out.println("<head><title>ActionServlet</title>");
				if (srcArry!=null && srcArry.length>0) {
					for(int ii=0; ii<srcArry.length; ii++) {
						out.println("<script src='"+ srcArry[ii] + "' language='JavaScript'></script>");
					}	
				}
				out.println(" <script language=\"JavaScript\"> {");
				// The greedy ".*" removes from the first "[src=" to the last "]" on the same line,
				// e.g. "go()[src=a.js]" prints "go()".
				out.println(forWard.getJavaScriptStr().replaceAll("\\[src=.*\\]", "")); //替换掉[src=*]的指令字符串，否则会被显示到页面上！
				out.println("} </script>");
				out.println("</head>");
				out.println("<body>");
				out.println("</body>");
				out.println("</html>");
				out.close();
		      }catch (IOException e) {}
		} else if (forWard.isReDirect()) { //执行重定向操作！
			try {
				// Exceptions from sendRedirect are swallowed, so a failed redirect leaves an empty
				// response.
				resp.sendRedirect(forWard.getPath()); //重定向！
			}catch( Exception err) {	}
		} else {
			try {	 
				// getSession() creates a session if the request has none, just to reach the
				// servlet context.
				RequestDispatcher disp = req.getSession().getServletContext().getRequestDispatcher(forWard.getPath());
				req.setCharacterEncoding(GlobalConstant.CharacterSet); //设置字符类型
				disp.forward(req,resp); //执行跳转或进入 JSP 或 HTML 动态页面！
			} catch (Exception err) { }
		}	
		return true;
	}

	@Override
	public void destroy() {}

	/**
	 * msg is written into the page as HTML without escaping, which is why the "<br>" tags built in
	 * doFilter render as line breaks; the back link uses Referer, or an empty href when the header
	 * is absent, and any exception is swallowed.
	 */
	private void writeMessagePage(HttpServletRequest request, HttpServletResponse response, String msg) {
		try {
			String referer = request.getHeader("Referer");
			if (referer==null) {
				referer = "";
			}
			response.setContentType(this.contentType);
			PrintWriter out = response.getWriter();
			
			out.println("<html>");
			out.println("<head><title>信息提示</title><meta name='Content-Type' content='text/html;charset="+ GlobalConstant.CharacterSet +"'></head>");
			out.println("<body>");
			out.println("<table width='340px' align='center' style='font-size:12pt;'>");
				out.println("<tr><th style='font-size:12pt;color:blue;'><span style='font-size:12pt;color:red;font-weight:bold;padding-right:5px;'>※</span>系统提示信息</th></tr>");
				out.println("<tr><td></td></tr>");
				out.println("<tr><td style='text-indent:24pt;line-height:18pt;border-top:1px solid #0000FF;border-bottom:1px solid #0000FF;'>"+msg+"</td></tr>");
				out.println("<tr><td></td></tr>");
				out.println("<tr><td style='text-align:center;'><a href='"+ referer +"'>返回</a></td></tr>");
			out.println("</table>");
			out.println("</body>");
			out.println("</html>");
			out.close();
		}catch (Exception e) {
			
		}
	}
}
