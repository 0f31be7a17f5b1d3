/*
 * Serves requests to doService by loading the action file named in the request from the service
 * folder and running it through DoActionSeries. init resolves that folder and reads the encryption
 * and default data source settings. doFilter then checks Version state and each class's
 * isVerForKJ, validates the request, reads the action series or takes it from the cache, and
 * writes the action's text, XML, JSON or image output. Each failure path ends in showMessagePage,
 * and doFilter returns true on every path.
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.action.execute.CommonAction;
import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import cn.obbelix.qdk.action.result.MessageListDTO;
import cn.obbelix.qdk.constant.GlobalConstant;
import cn.obbelix.qdk.constant.HTMLconstant;
import cn.obbelix.qdk.db.ActionServlet_showDbImg;
import cn.obbelix.qdk.db.DBexecute;
import cn.obbelix.qdk.file.FileUtil;
import cn.obbelix.qdk.util.ApplicationUtil;
import cn.obbelix.qdk.util.Debug;
import cn.obbelix.qdk.util.Funs;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.StringUtil;

import com.obbelix.codec.CodecHelper;
import com.obbelix.qdk.db.DataSourceHelper;
import com.obbelix.qdk.filter.IFilter;
import com.obbelix.qdk.filter.NFilterChain;
import com.obbelix.qdk.filter.NFilterConfig;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * service服务过滤器
 *
 */
public class ServiceFilter implements IFilter {
	
	private String contentType = HTMLconstant.CONTENT_TYPE;
	
	/**
	 * Stays null when Version.existsDog() is false or getRealPath throws.
	 */
	private String servicePath;
	/**
	 * Consulted only when Version.needCachForAccelerate() is true.
	 */
	private ActionFileCachedDTO actionFileCache = new ActionFileCachedDTO();
	/**
	 * Compared with "1" to decide whether action files are decrypted while being read.
	 */
	private String encryptSetting = ""; //程序文件是否被加密
	/**
	 * Used only for uncached reads; cached reads take
	 * ApplicationUtil.getDefaultDataSource(request) instead.
	 */
	private String defaultDataSourceName = ""; //全局 DataSource 定义
	/**
	 * Passed unchanged to DoActionSeries.beginToDo.
	 */
	private String runMode =  "3";
	@Override
	public void init(NFilterConfig config) {
		ServletContext servletContext = config.getServletContext();
		boolean flag = Version.existsDog(); //判断是否存在加密狗
		if(flag) {
	 		try {
	 			if(Version.checkingDog) {
			 		// Version.checkingDog picks the folder: WEB-INF/service when true, the web
			 		// root otherwise.
			 		servicePath = servletContext.getRealPath("/WEB-INF/service/");
	 			} else {
	 				servicePath = servletContext.getRealPath("/");
	 			}
	 		} catch(Exception ex) {}
 		}
		this.encryptSetting = ApplicationUtil.getVarStringValue(null, "ACTIONENCRYPT");
		this.defaultDataSourceName = ApplicationUtil.getVarStringValue(null, "DefaultDataSourceName");
		ApplicationUtil.getVarStringValue(null, "JSSRC");
	}
	@Override
	public boolean doFilter(ServletRequest req, ServletResponse res,
			NFilterChain chain) {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		//判断是否存在加密狗
		if(!Version.checkingDog) {
			showMessagePage(request, response,"没有找到正确的加密狗，请将加密狗插入USB口或并口，并重启服务器！");
			return true;
		}
		//判断加密类是否符合
		if(!Version.isVerForKJ() || !DataSourceHelper.isVerForKJ() || !DBexecute.isVerForKJ() 
				|| !StringUtil.isVerForKJ() || !CommonAction.isVerForKJ()){
			showMessagePage(request, response,"系统故障：cn_obbelix_qdk.jar 非正式 版本 或 文件已损坏！");
			return true;
		}
		
		String fileName ;
		// The URI only has to contain /doService somewhere.
		if(request.getRequestURI().indexOf("/doService") < 0) {
			showMessagePage(request, response,"不允许改变程序名，只能使用doService程序名！！");
		} else if ((fileName=ActionComputeTools.getActionFileNameFromRequest(request)) == null) { //若无法获得 action 文件名
			response.setContentType(this.contentType);
			showMessagePage(request, response,"程序错误：没有传递action文件参数");
		} else {
			String fullName = FileUtil.makeFullName(servicePath, fileName);
			ActionSeriesDTO action_series;
			// A path resolving outside servicePath, e.g. "../x", is treated like a missing file
			// and gets the same read-failure message.
			if(!isInsideFolder(servicePath, fullName)) {
				action_series = null;
			} else if(Version.needCachForAccelerate()) { //若是 程序加速版本
				action_series = actionFileCache.getActionSeriesDTO(fullName, ApplicationUtil.getDefaultDataSource(request), this.encryptSetting.equals("1"));
			} else {
				action_series = ReadActionFile.readFile(fullName, this.defaultDataSourceName, this.encryptSetting.equals("1"));
			}
			if(action_series == null) {
				// The file name is read again from the request and HTML-escaped before it goes
				// into the page.
				showMessagePage(request, response,"程序错误：读取action文件"+escapeHtml(ActionComputeTools.getActionFileNameFromRequest(request))+" 不成功；可能是文件不存在或文件内容为空！");
			} else {
				ActionServletResultDTO actionResult = new ActionServletResultDTO();
				DoActionSeries.beginToDo(request,response, action_series, actionResult, runMode);
				// Direct text wins over image output, which wins over error reporting.
				if(actionResult.isDirectResponseText()) { //若前面动作要求直接返回 html 内容
					String outHtml = null;
					if(actionResult.isDirectResponseXML()) { //若前面动作要求直接返回 XML 内容
						response.setContentType(HTMLconstant.CONTENT_TYPE_XML);
					} else if (actionResult.isDirectResponseJSON()) { //若前面动作要求直接返回 JSON 内容
						response.setContentType(HTMLconstant.CONTENT_TYPE_JSON);
					} else {
						response.setContentType(this.contentType);
						// The serviceCode, serviceMsg and serviceData request values are
						// URL-encoded into response headers, only for plain text output and only
						// when not blank.
						String serviceCode = RequestUtil.getVarStringValue(request, "serviceCode");
						String serviceMsg = RequestUtil.getVarStringValue(request, "serviceMsg");
						String serviceData = RequestUtil.getVarStringValue(request, "serviceData");
						if(!Funs.isBlankOrNull(serviceCode)) {
							response.addHeader("serviceCode", CodecHelper.encodeURL(serviceCode));
						}
						if(!Funs.isBlankOrNull(serviceMsg)) {
							response.addHeader("serviceMsg", CodecHelper.encodeURL(serviceMsg));
						}
						if(!Funs.isBlankOrNull(serviceData)) {
							response.addHeader("serviceData", CodecHelper.encodeURL(serviceData));
						}
					}
					// A signature takes precedence over encryption; with neither set, the raw text
					// buffer is written.
					if(actionResult.isSignature()) {
						outHtml = actionResult.getDirectResponseTextSignature();
					} else if(actionResult.isEncrypt()) {
						outHtml = actionResult.getDirectResponseTextEncrypt();
					} else {
						outHtml = actionResult.getDirectResponseText().toString();
					}
					PrintWriter writer = null;
			       try {
			    	   writer = response.getWriter();
			    	   writer.print(outHtml);
			    	   // Closing the writer ends the response; an IOException is ignored.
			    	   writer.close();
			       } catch(IOException ex) {}
				} else if(actionResult.isDirectResponseCotentImg()) {
					ActionServlet_showDbImg.out_photo_service(request, response, actionResult);
				} else if(!actionResult.isExecuteNormal()) {
					// Error messages are joined with <br>; debug traces are appended only in debug
					// status, under a heading only when some exist.
					StringBuffer errMsg = new StringBuffer();
					MessageListDTO msgList = actionResult.getErrorMessage();
					int size = msgList.size();
					for(int i=0; i<size; i++) {
						errMsg.append(msgList.get(i)).append("<br>");
					}
					if(Debug.isIsInDebugStatus()) {
						msgList = actionResult.getDebugTraceMessage();
						size = msgList.size();
						if(size > 0) {
							errMsg.append("调试信息:<br>");
						}
						for(int i=0; i<size; i++) {
							errMsg.append(msgList.get(i)).append("<br>");
						}
					}	
					showMessagePage(request, response,errMsg.toString());
				} else {
					// Reached when the actions ran normally but produced no direct output.
					showMessagePage(request, response,"service目录下action文件不支持跳转操作，只能返回数据，如：html,xml,json等");
				}
			}
		}
		return true;
	}

	@Override
	public void destroy() {
		
	}
	/**
	 * 返回给浏览器显示一个信息提示页面
	 */
	private void showMessagePage(HttpServletRequest request, HttpServletResponse response,String errorMsg) {
		try {
		    // A missing Referer gives an empty return link.
		    String referer = request.getHeader("Referer");
		    if(referer == null) {
		     referer = "";
		    }
		    response.setContentType(this.contentType);
		    PrintWriter writer = response.getWriter();
			 writer.println("<html>");
			 writer.println("<head><title>信息提示</title><meta name='Content-Type' content='text/html;charset="+GlobalConstant.CharacterSet+"'></head>");
			 writer.println("<body>");
				 writer.println("<table width='340px' align='center' style='font-size:12pt;'>");
					writer.println("<tr><th style='font-size:12pt;color:blue;'><span style='font-size:12pt;color:red;font-weight:bold;padding-right:5px;'>※</span>系统提示信息</th></tr>");
					writer.println("<tr><td></td></tr>");
					writer.println("<tr><td style='text-indent:24pt;line-height:18pt;border-top:1px solid #0000FF;border-bottom:1px solid #0000FF;'>"+errorMsg+"</td></tr>");
					writer.println("<tr><td></td></tr>");		   
					writer.println("<tr><td style='text-align:center;'><a href='"+escapeHtml(referer)+"'>返回</a></td></tr>");
				writer.println("</table>");
			 writer.println("</body>");
			 writer.println("</html>");
			 writer.close();
		} catch (Exception e) {
			
		} 
	}
	/**
	 * 判断文件是否位于指定目录之内
	 */
	public static boolean isInsideFolder(String folder, String fullName) {
		// Both paths are made canonical, which resolves ".." and symbolic links, then compared as
		// string prefixes. The appended separator stops /srv/service from accepting
		// /srv/service2/a. Example: /srv/service/../x resolves to /srv/x and fails, and the folder
		// itself fails because its path lacks the trailing separator.
		if(fullName == null) return false;
		try {
			String basePath = new File(folder == null ? "" : folder).getCanonicalFile().getPath();
			if(!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			String targetPath = new File(fullName).getCanonicalFile().getPath();
			return targetPath.startsWith(basePath);
		} catch(IOException ex) {
			return false;
		}
	}
	/**
	 * 转义 HTML 特殊字符，防止请求内容被当作页面代码输出
	 */
	private static String escapeHtml(String text) {
		// "&" is replaced first so the entities added afterwards are not escaped again: "<a>"
		// becomes "&lt;a&gt;".
		if(text == null) return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
