/*
 * Handles every request mapped to this servlet. init reads the servlet init parameters, publishes
 * them under fixed keys through ApplicationUtil, sets Version's run mode and database type, and
 * runs the license check that sets actionBasePath. service passes each request through a fixed
 * chain of gates, answers a few built-in action values directly, can hand off to a configured
 * DynamicClassFor_do class, and otherwise loads an action series file and runs it with
 * DoActionSeries. The ActionServletResultDTO filled by that run chooses the reply: direct text, an
 * image, a JavaScript page, a redirect, a forward or a showMessage error page.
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
import cn.obbelix.qdk.util.CacheUtil;
import cn.obbelix.qdk.util.CharacterSetUtil;
import cn.obbelix.qdk.util.Debug;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.StringUtil;
import cn.obbelix.qdk.util.SystemUtil;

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
 * .action 为扩展名 的 SERVLET 处理程序
 * 
 *
 */

public class ActionServlet extends HttpServlet {

	/**
	 * Default reply type; a reply uses the XML or JSON type only when the action result asks for
	 * it.
	 */
	private String contentType = HTMLconstant.CONTENT_TYPE;
	/**
	 * Stays null unless verifyDog succeeds in init; every action file name is joined onto it by
	 * FileUtil.makeFullName.
	 */
	private String actionBasePath; // action 文件所在目录
	/**
	 * One cache shared by all requests to this servlet instance, and consulted only when
	 * Version.needCachForAccelerate() is true.
	 */
	private ActionFileCachedDTO fileCache = new ActionFileCachedDTO();
	private String defaultDsName = "";
	/**
	 * Cleared only after verifyDog returns without throwing.
	 */
	private boolean needLicenseCheck = true;
	/**
	 * Requests a trial edition may still serve; service decrements it once per accepted request
	 * and it resets only when a new servlet instance is created.
	 */
	private int trialCountdown = 40000000;
	private String dynamicClassName = ""; // 动态类
	/**
	 * Once false it stays false, so later requests get the error page without retrying the class
	 * load.
	 */
	private boolean dynamicClassOk = true; // 动态类成功加载

	private String productMode = "run";// 用于执行的模式 debug 或 run
	private String jsSrc="";//可以在参数中指定js的src
	/**
	 * Only the value "1" makes action files be read in encrypted mode; the default "0" and any
	 * other value read them plainly.
	 */
	private String actionEncrypt="";//是否加密
	private String cacheUsed="0";
	private String licenseName=null;
	//学习网络或资源网络url是否有效
	private boolean studyUrlValid=false;
	private boolean resourceUrlValid=false;
	//学习网络  或 资源网络网址
	private String studyOnlineUrl="";
	private String resourceOnlineUrl="";
	/**
	 * Passed unchanged to DoActionSeries.beginToDo; nothing in this class changes it.
	 */
	private String executeMode="1";

	public static boolean isVerForKJ()
	{
		return true;
	}
	
	@Override
	public void init(ServletConfig config) throws ServletException
	{
		dynamicClassName = config.getInitParameter("DynamicActionClassName");
		if ( dynamicClassName == null )
			dynamicClassName = "";
		// super.init stores the config, which getServletContext() in service and destroy relies
		// on.
		super.init(config);
		ServletContext context = config.getServletContext();
		productMode = config.getInitParameter("ProductMode");
		if ( productMode == null || productMode.trim().length() <= 0 )
			productMode = "run";
		ApplicationUtil.addVar(null, "ProductMode", productMode);
		Version.setProductMode(productMode);
		jsSrc = config.getInitParameter("JSSRC");
		if ( jsSrc == null || jsSrc.trim().length() <= 0 )
			jsSrc = "";
		ApplicationUtil.addVar(null, "JSSRC", jsSrc);
		actionEncrypt=config.getInitParameter("ACTIONENCRYPT");
		if (actionEncrypt==null||actionEncrypt.trim().length()<=0) {
			actionEncrypt="0";
		}
		ApplicationUtil.addVar(null, "ACTIONENCRYPT", actionEncrypt);
		
		//是否使用缓存
		cacheUsed=config.getInitParameter("CACHEUSED");
		if(cacheUsed==null||cacheUsed.trim().length()<=0){
			cacheUsed="0";
		}
		ApplicationUtil.addVar(null, "CACHEUSED", cacheUsed);
		
		//license名称
		licenseName=config.getInitParameter("LICENSENAME");
		ApplicationUtil.addVar(null, "LICENSENAME", licenseName);
		
		//学习网络url 
		studyOnlineUrl=config.getInitParameter("STUDYONLINEURL");
		if(studyOnlineUrl==null||"".equals(studyOnlineUrl)){
			studyOnlineUrl="http://www.study-portal.example/ad/student_show.html";
		}
		// Checked once here; the TEACHERADURL and STUADURL actions write a URL only when the
		// matching flag is true.
		studyUrlValid=SystemUtil.isValidUrl(studyOnlineUrl);
		
		//资源网络
		resourceOnlineUrl=config.getInitParameter("RESOURCEONLINEURL");
		if(resourceOnlineUrl==null||"".equals(resourceOnlineUrl)){
			resourceOnlineUrl="http://www.study-portal.example/ad/teacher_show.html";
		}
		resourceUrlValid=SystemUtil.isValidUrl(resourceOnlineUrl);
		
		
		// Only a leading P or p yields "P"; anything else yields "D". The numeric type comes from
		// substring tests in order, first match winning: "P_MYSQL5" contains no SQL2005 or SQL2008
		// but does contain MYSQL, giving 4, while plain "D" matches nothing and gives 1.
		String dbtype = config.getInitParameter("DBMODE");
		if ( dbtype == null )
			dbtype = "D";
		if ( dbtype.startsWith("P") || dbtype.startsWith("p") )
		{
			ApplicationUtil.addVar(null, "DBMODE", "P");
		}
		else
		{
			ApplicationUtil.addVar(null, "DBMODE", "D");
		}
		Version.setDbType(dbtype.toUpperCase().indexOf("SQL2005") >= 0 ? 2
			: (dbtype.toUpperCase().indexOf("SQL2008") >= 0? 3: 
			(dbtype.toUpperCase().indexOf("MYSQL") >= 0||dbtype.toUpperCase().indexOf("MYSQL5") >= 0? 4: 
				(dbtype.toUpperCase().indexOf("ORACLE9") >= 0? 5:
					(dbtype.toUpperCase().indexOf("ORACLE10") >= 0? 6:
					(dbtype.toUpperCase().indexOf("ORACLE") >= 0? 6:
					(dbtype.toUpperCase().indexOf("ORACLE11") >= 0? 7:1)))))));
		StringBuffer ver = new StringBuffer(context.getRealPath(""));
		ver.append(" cn_obbelix_qdk ");
		ver.append(Version.VersionType());
		ver.append(" version ");
		ver.append(Version.VersionName());
		ver.append("(").append("2013-11-29");
		ver.append(" RunMode:").append(productMode);
		ver.append(" DbType:").append(Version.getDbType());
		ver.append(")");
		System.out.println(ver.toString());
		// A standalone edition inside its cutoff starts as licensed; otherwise a device, a special
		// application path or the named license file under WEB-INF can each set isCtr.
		boolean isCtr = Version.isStandAloneBeforeCutoff() ;
		if ( needLicenseCheck )
		{
			if ( !isCtr )
			{
				isCtr = Version.existsDog();
				if(Version.checkSpecialApps(context.getRealPath("")))
					isCtr=true;
				//判断是否存在license文件
				if(Version.checkFileDog(context.getRealPath("/WEB-INF/"+licenseName)))
					isCtr=true;
				if ( !isCtr )
					System.out.println("(AS)找不到加密狗！！");
			}
			if ( isCtr )
			{
				try
				{
					// If verifyDog throws, the exception is swallowed, actionBasePath stays null
					// and needLicenseCheck stays true. Version.checkingDog picks the base folder
					// for action files.
					Version.verifyDog();
					if ( Version.checkingDog )
					{
						actionBasePath = context.getRealPath("/WEB-INF/action/");
					}
					else
					{
						actionBasePath = context.getRealPath("/");
					}
					needLicenseCheck = false;
				}
				catch (Exception e)
				{
				}
			}
		}
		
		// The field keeps the name even when blank, because the uncached read in service passes it
		// on; only a non-blank name is published.
		defaultDsName = DataSourceHelper.me().getDefaultDsName();
		if ( defaultDsName != null && !defaultDsName.trim().equals("") )
		{
			ApplicationUtil.addVar(null, "DefaultDataSourceName", defaultDsName);
		}

	}

	/**
	 * Each gate writes its own reply and returns, so the order matters: a request stopped by an
	 * earlier gate never reaches the later ones or the action file.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		// checkingDog is static state on Version, set during init's license verification.
		if ( !Version.checkingDog )
		{
			showMessage(request,response,"没有找到正确的加密狗，请将加密狗插入USB口或并口，并重启服务器！");
			return ;
		}
		// 验证版本是否被修改过及版本类别是否 与qdk.jar的相同
		if ( Version.isVerForKJ()&&DataSourceHelper.isVerForKJ()                                                       
			&&DBexecute.isVerForKJ()&&StringUtil.isVerForKJ() 
			&&CommonAction.isVerForKJ()) 
		{
			if ( Version.isStandAloneBeforeCutoff()  //当前是单机service请求
				&&( request.getRequestURL().indexOf("//127.0.0.1") <= 0)) 
			{
				showMessage(request,response,"这是单机版，请使用 类似 http://127.0.0.1  的地址访问！");
				return ;
			}

			if ( Version.isTrialEdition() )
			{
				// Starting at 40000000 and decrementing after the check, the first 40000000
				// requests pass and request 40000001 is refused.
				if ( trialCountdown <= 0 ) // 剩余可处理的请求次数
				{
					showMessage(request,response,"因为是试用版，服务器启用时间已超长，请重启服务器！");
					return ;
				}
				trialCountdown--;
			}

			// The text "/do" may appear anywhere in the URI.
			if ( request.getRequestURI().indexOf("/do") < 0 ) // 不允许修改程序名
			{
				showMessage(request,response,"不允许改变程序名，只能使用do程序名！！");
				return ;
			}

			// 检查系统版本
			if ( RequestUtil.getParameter(request, "action").trim().equalsIgnoreCase("getVersion") )
			{
				showMessage(request,response,Version.describeVersion());
				return ;
			}
			// When the matching URL flag is false, the response is returned with nothing written.
			if ( RequestUtil.getParameter(request, "action").trim().equalsIgnoreCase("TEACHERADURL")||RequestUtil.getParameter(request, "action").trim().equalsIgnoreCase("STUADURL")) 
			{
				boolean isTeacher=RequestUtil.getParameter(request, "action").trim().equalsIgnoreCase("TEACHERADURL");
				boolean isUrl=isTeacher?resourceUrlValid:studyUrlValid;
				if(isUrl){
					response.setContentType(contentType);
					PrintWriter out = null;
					out = response.getWriter();
					out.println(SystemUtil.getCwrsUrl(isTeacher));
					out.close();
				}
				return ;
			}

			if ( !dynamicClassName.equals("") )
			{// 动态类
				if ( !dynamicClassOk )
				{
					showMessage(request, response, "系统设置错误，找不到" + dynamicClassName + "或类型不对！");
					return ;
				}
				try
				{
					// The class is looked up and a new instance is made on every request.
					Class dynaClass = Class.forName(dynamicClassName.trim());
					DynamicClassFor_do dynaObj = null;
					DynamicClassFor_do_ResultDTO result;
					try
					{
						dynaObj = (DynamicClassFor_do) dynaClass.newInstance();
						result = dynaObj.execute(request);
					}
					catch (Exception e)
					{
						// A null dynaObj means the failure happened while creating or casting the
						// instance, so the class is marked bad; an exception thrown by execute
						// leaves it usable for later requests.
						if ( dynaObj == null )
							dynamicClassOk = false;
						showMessage(request, response, dynamicClassName + "程序执行异常！" + e.toString());
						return;
					}
					// When the result does not stop execution, control falls through to the action
					// file handling below.
					if ( result.isStopActionFileExecute() )
					{
						if ( result.isForwardURL() )
						{
							try
							{
								// If the forward fails, an empty page is closed and the bad URL is
								// reported through Version.printDebugMessage.
								RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(result.getForwardURL_or_javascript_str());
								request.setCharacterEncoding(GlobalConstant.CharacterSet );
								dispatcher.forward(request, response);
								return;
							}
							catch (Exception e)
							{
								response.setContentType(contentType);
								PrintWriter out = null;
								out = response.getWriter();
								out.close();
								Version.printDebugMessage("ForwardURL 定义错误:" + result.getForwardURL_or_javascript_str());
								return;
							}
						}
						else
						{
							response.setContentType(contentType);
							PrintWriter out = null;
							out = response.getWriter();
							// Otherwise the returned string is run as script inside a braced block
							// on an empty page.
							out.println("<html><head><title>ActionServlet</title><script language=\"JavaScript\"> {");
							out.println(result.getForwardURL_or_javascript_str());
							out.println("} </script></head><body></body></html>");
							out.close();
							return;
						}
					}

				}
				catch (ClassNotFoundException e)
				{
					dynamicClassOk = false;
					showMessage(request, response, "系统设置错误，找不到" + dynamicClassName);
					return ;
				}
			}

			if ( RequestUtil.getParameter(request, "action").trim().equalsIgnoreCase("blank") )
			{
				response.setContentType(contentType);
				PrintWriter out = null;
				out = response.getWriter();
				// The HTML parameter is escaped with escapeChangeForHTMLvalue before being echoed.
				out.println(CharacterSetUtil.escapeChangeForHTMLvalue(RequestUtil.getParameter(request, "HTML")));
				out.close();
				return ;
			}
			if ( RequestUtil.getParameter(request, "action").trim().equalsIgnoreCase("FORWARDURL") )
			{
				String url = RequestUtil.getParameter(request, "START");
				if ( url.indexOf("/") != 0
					&& url.toLowerCase().indexOf("www.") != 0
					&& url.toLowerCase().indexOf("http://") != 0 )
				{
					url = "/" + url.trim();
				}
				// Paths that dojsp.isInternalPath accepts are refused before any forward is
				// attempted.
				if ( dojsp.isInternalPath(url) )
				{
					showMessage(request, response, "不允许访问该地址！");
					return ;
				}
				try
				{
					RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(url);
					request.setCharacterEncoding(GlobalConstant.CharacterSet);
					dispatcher.forward(request, response);
				}
				catch (Exception e)
				{
					response.setContentType(contentType);
					PrintWriter out = null;
					out = response.getWriter();
					out.close();
					Debug.println("ForwardURL 目标(" + url + ")不存在或错误:");
				}
				return ;
			}

			String actionFileName = ActionComputeTools.getActionFileNameFromRequest(request);
			if ( actionFileName == null )
			{
				response.setContentType(contentType);
				showMessage(request,response,"程序错误：没有传递action文件参数");
				return;
			}
			ActionSeriesDTO actionSeries = null;
			String fileFullName = FileUtil.makeFullName(actionBasePath, actionFileName);

			// The cached path reads the default data source from the request, while the uncached
			// path uses the name read in init.
			if ( Version.needCachForAccelerate() )
				actionSeries = fileCache.getActionSeriesDTO(fileFullName
						, ApplicationUtil.getDefaultDataSource(request), actionEncrypt.equals("1"));
			else
			{
				actionSeries = ReadActionFile.readFile(
						fileFullName, defaultDsName, actionEncrypt.equals("1"));
			}
			if ( actionSeries == null )
			{
				// The file name is escaped because showMessage inserts the message into the page
				// unchanged.
				showMessage(request,response,"程序错误：读取action文件"
					+ CharacterSetUtil.escapeChangeForHTMLvalue(ActionComputeTools.getActionFileNameFromRequest(request))
					+ " 不成功；可能是文件不存在或文件内容为空！");
				return ;
			}

			ActionServletResultDTO doResultDTO = new ActionServletResultDTO();
			// beginToDo fills doResultDTO; the branches below read it in priority order: direct
			// text first, then image, then normal or error result.
			DoActionSeries.beginToDo(request, response, actionSeries, doResultDTO, executeMode);
			// 直接回应
			if ( doResultDTO.isDirectResponseText() )
			{
				// 判断回应类型: XML、JSON, 其它为text/html
				if ( doResultDTO.isDirectResponseXML() )
					response.setContentType(HTMLconstant.CONTENT_TYPE_XML);
				else if ( doResultDTO.isDirectResponseJSON())
					response.setContentType(HTMLconstant.CONTENT_TYPE_JSON );
				else
					response.setContentType(contentType);
				PrintWriter out = response.getWriter();
				String stringBuff = null;
				// A signed body takes precedence over an encrypted one; the plain text is used
				// only when neither flag is set.
				if ( doResultDTO.isSignature() )
				{
					stringBuff =  doResultDTO.getDirectResponseTextSignature();
				}
				else if ( doResultDTO.isEncrypt() )
				{
					stringBuff =  doResultDTO.getDirectResponseTextEncrypt();
				}
				else
				{
					stringBuff = doResultDTO.getDirectResponseText().toString();
				}
				out.print(stringBuff);
				out.close();
			}
			else if (doResultDTO.isDirectResponseCotentImg())
			{
				ActionServlet_showDbImg.out_photo_service(request, response,doResultDTO);
			}
			else 
			{
				if ( doResultDTO.isExecuteNormal() )
				{
					ForwardDTO forwardPage = doResultDTO.getForwardDTO();

					String js = forwardPage.getJavaScriptStr();
					String pkg = "";
					if(js!=null)//增加变量来设置js的src
					{
						if(js.toLowerCase().indexOf("[src=")>=0){					
							pkg=js.substring(js.toLowerCase().indexOf("[src=")+5);
							if(pkg!=null&&pkg.indexOf("]")>0)
							pkg=pkg.substring(0,pkg.indexOf("]"));
						}
						js=jsSrc==null||jsSrc.trim().length()<=0?"":(jsSrc+";");//最外层优先
						pkg=pkg==null||pkg.trim().length()<=0?"":pkg;//方法中的在后
						pkg=js+pkg;
					}
					// When js is null, pkg stays "" and the split result is never used.
					String[] pkgs = null;
					if(pkg!=null){
						pkgs = pkg.split(";");
					}
					if(js!=null)
					{
						response.setContentType(contentType);
						PrintWriter out = null;
						out = response.getWriter();
						out.println("<html>");
						out.println("<head><title>ActionServlet</title>");
						if(pkgs!=null&&pkgs.length>0)
						{
							for(int i=0;i<pkgs.length;i++)
							{
								out.println("<script src='"+pkgs[i]+"' language='JavaScript'></script>");
							}
						}
						out.println(" <script language=\"JavaScript\"> {");
						// The script body is read again from forwardPage, and the greedy pattern
						// removes everything from the first "[src=" to the last "]".
						out.println(forwardPage.getJavaScriptStr().replaceAll("\\[src=.*\\]", ""));
						out.println("} </script>");
						out.println("</head>");
						out.println("<body>");
						out.println("</body>");
						out.println("</html>");
						out.close();
					}
					else if ( forwardPage.isReDirect() )
					{
						try
						{
							// A redirect or forward that fails leaves only an empty page, with no
							// message.
							response.sendRedirect(forwardPage.getPath());
						}
						catch (Exception e)
						{
							response.setContentType(contentType);
							PrintWriter out = null;
							out = response.getWriter();
							out.close();
						}
					}
					else
					{
						try
						{
							RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(forwardPage.getPath());
							request.setCharacterEncoding(GlobalConstant.CharacterSet );
							dispatcher.forward(request, response);
						}
						catch (Exception e)
						{
							response.setContentType(contentType);
							PrintWriter out = null;
							out = response.getWriter();
							out.close();
						}
					}
				}
				else
				{
					// Each error message is followed by <br>; debug trace lines are added only in
					// debug status, with the heading shown only when at least one exists.
					StringBuffer message = new StringBuffer();
					MessageListDTO messageList = doResultDTO.getErrorMessage();
					int messageCount = messageList.size();
					for (int i = 0;i< messageCount; i++)
						message.append(messageList.get(i)).append("<br>");
					if ( Debug.isIsInDebugStatus() )
					{
						messageList = doResultDTO.getDebugTraceMessage();
						messageCount = messageList.size();
						if ( messageCount > 0 )
							message.append("调试信息:<br>");
						for (int i = 0;i< messageCount; i++)
							message.append(messageList.get(i)).append("<br>");
					}
					showMessage(request, response, message.toString());
					return ;
				}
			}
		}
		else
		{
			showMessage(request,response,"系统故障：cn_obbelix_qdk.jar 非正式 版本 或 文件已损坏！");
			return ;
		}
	}

	/**
	 * The caches are cleared before they are shut down; any exception is ignored so shutdown
	 * carries on.
	 */
	public void destroy()
	{
		try
		{

			getServletContext();
			CacheUtil.clearCached(null);
			CacheUtil.shutdownCached(null);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * message goes into the page unchanged, so callers must escape any request text themselves;
	 * any exception while writing is ignored.
	 */
	private void showMessage(HttpServletRequest request,HttpServletResponse response,String message) {
		try {
			String isReferd = request.getHeader("Referer");
			if (isReferd==null) {
				isReferd="";
			}
			// Referer 写入 href 属性前转义
			isReferd = isReferd.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
			response.setContentType(contentType);
			PrintWriter out = null;
			out = response.getWriter();
			out.println("<html>");
			out.println("<head><title>信息提示</title><meta name='Content-Type' content='text/html;charset="+GlobalConstant.CharacterSet+"'></head>");
			out.println("<body>");
			out.println("<table width='340px' align='center' style='font-size:12pt;'>");
			out.println("<tr><th style='font-size:12pt;color:blue;'><span style='font-size:12pt;color:red;font-weight:bold;padding-right:5px;'>※</span>系统提示信息</th></tr>");
			out.println("<tr><td></td></tr>");
			out.println("<tr><td style='text-indent:24pt;line-height:18pt;border-top:1px solid #0000FF;border-bottom:1px solid #0000FF;'>"+message+"</td></tr>");
			out.println("<tr><td></td></tr>");
			out.println("<tr><td style='text-align:center;'><a href='"+isReferd+"'>返回</a></td></tr>");
			out.println("</table>");
			out.println("</body>");
			out.println("</html>");
			out.close();
		} catch (Exception e) {
		}
	}
}
