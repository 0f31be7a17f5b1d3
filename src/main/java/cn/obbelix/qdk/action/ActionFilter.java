/*
 * Handles each request to the "do" program by running a configured action file and rendering its
 * result. init reads the filter parameters, publishes them as application variables, sets the run
 * mode and database type on Version, and runs the dongle check that decides actionDirectory.
 * doFilter runs a fixed sequence of gate checks and special action values, then optionally a
 * configured hook class. It then loads the action file, from the cache or read fresh, executes it
 * through DoActionSeries, and renders the result as direct text, an image, an error page, a
 * JavaScript page, a redirect or a forward. Every path through doFilter returns true, and all
 * messages are rendered by writeMessagePage; init must run first because actionDirectory and
 * defaultDsName are set there and read on each request.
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

import com.obbelix.qdk.ShareConfig;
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

/**
 * 按请求参数action读取并执行action文件的过滤器。
 * 初始化参数：
 *  ProductMode：系统运行模式（缺省为run）
 *  DBMODE：以P开头使用连接池，否则不使用；含SQL2005、SQL2008、MYSQL、ORACLE9、ORACLE10、ORACLE11时设定数据库类型
 *  JSSRC：输出JavaScript页面时自动引用的JS文件路径，以;分隔
 *  ACTIONENCRYPT：action文件是否加密，1为加密（缺省为0）
 *  DynamicActionClassName：执行action文件前先执行的类，须实现DynamicClassFor_do
 */
public class ActionFilter implements IFilter {
	
	/**
	 * Used for HTML pages and message pages; direct XML or JSON responses replace it with their
	 * own content type.
	 */
	private String 				contentType  = HTMLconstant.CONTENT_TYPE;
	/**
	 * Set only in init once verifyDog completes without an exception; otherwise it keeps its
	 * default null.
	 */
	private String 				actionDirectory;                          //action目录
	
	/**
	 * Consulted only when Version.needCachForAccelerate() is true; otherwise each request reads
	 * the action file again.
	 */
	private ActionFileCachedDTO actionFileCache = new ActionFileCachedDTO();        //缓存action列表
	
	private String 				defaultDsName = "";                       //缺省的数据库源名称
	
	/**
	 * Cleared only after a successful verifyDog, so an exception there leaves it true.
	 */
	private boolean 			initPending = true;                        //初始化是否未完成，检查加密狗是否成功  true:未完成     false：已完成
	

	/**
	 * Counts down by one per request, and only in the trial edition; once it reaches zero, every
	 * request gets the restart message.
	 */
	private int 				trialRequestsLeft = 40000000;             //试用版剩余可处理的请求数

	private String dynamicActionClassName = "";
	/**
	 * Set to false after a ClassNotFoundException or a failed instantiation and never reset, so
	 * later requests get the configuration error without trying to load the class again.
	 */
	private boolean dynamicClassValid = true;
	
	private String productMode = "run";//ProductMode
	
	private String jsSrc = "";//jsSrc
	
	/**
	 * Only the value "1" makes the readers treat the action file as encrypted.
	 */
	private String actionEncrypt = ""; //ACTIONENCRYPT  普通模式值为0 开启加密为1  
	
	//备用字段
	private String reservedText = null; 
	private boolean reservedFlag = false;
	private boolean reservedFlagTwo = false;
	
	/**
	 * Passed unchanged to DoActionSeries.beginToDo on every request.
	 */
	private String actionDoMode = "1";
	
	/**
	 * Always true; doFilter requires the same-named method to return true on five other classes
	 * before serving.
	 */
	public static boolean isVerForKJ(){
		return true;
	}
	

	public void init(NFilterConfig filterConfig) {
		
		// A missing parameter becomes "" so doFilter can test it with equals("") without a null
		// check.
		String className = filterConfig.getInitParameter("DynamicActionClassName");
		if( className!=null ){
			dynamicActionClassName = className;
		}else{
			dynamicActionClassName = "";
		}
		ServletContext context = filterConfig.getServletContext();
		
		
		// A missing or blank value falls back to "run"; the result is stored, published as
		// ProductMode and passed to Version.
		String tmp_ProductMode = filterConfig.getInitParameter("ProductMode");
		if( tmp_ProductMode == null || tmp_ProductMode.trim().length()<=0 ){
			tmp_ProductMode = "run";
		}
		
		productMode = tmp_ProductMode;
		
		ApplicationUtil.addVar(null, "ProductMode", productMode);
		
		Version.setProductMode( productMode );
		
		String tmp_jsSrc = filterConfig.getInitParameter("JSSRC");
		if( tmp_jsSrc == null || tmp_jsSrc.trim().length()<=0 ){
			tmp_jsSrc = "";
		}
		jsSrc = tmp_jsSrc;
		
		ApplicationUtil.addVar(null, "JSSRC", jsSrc);
		
		// Defaults to "0", meaning unencrypted action files.
		String tmp_actionEncrypt = filterConfig.getInitParameter("ACTIONENCRYPT");
		if( tmp_actionEncrypt == null || tmp_actionEncrypt.trim().length()<=0 ){
			tmp_actionEncrypt = "0";
		}
		actionEncrypt = tmp_actionEncrypt;
		
		ApplicationUtil.addVar(null, "ACTIONENCRYPT", actionEncrypt);
		
		
		//****************数据库类型信息赋值***********************
		
		String tmpdbMode = filterConfig.getInitParameter("DBMODE");
		// A missing DBMODE means no pool and dbType 1.
		if( tmpdbMode == null ){
			tmpdbMode = "D";
		}
		
		//dbtype  1:access  2:sql2005 3:sql2008  4:mysql  5:oracle9  6:oracle10  7:oracle11
		String sqltype = tmpdbMode.toUpperCase();
		
		// Only the first character decides pool mode: anything starting with P or p becomes "P",
		// and everything else becomes "D".
		if( tmpdbMode.startsWith("P") || tmpdbMode.startsWith("p") ){
			tmpdbMode="P";
			//设置连接池
		}else{
			tmpdbMode = "D";
		}
		
		ApplicationUtil.addVar(null, "DBMODE", tmpdbMode);
		
		
		// Stays 1 when no keyword matches; the checks run in this order and the first containing
		// match wins, so "PSQL2008" gives 3.
		int dbType = 1;
		if( sqltype.indexOf("SQL2005")>=0 ){
			dbType = 2;
		}
		else if( sqltype.indexOf("SQL2008")>=0 ){
			dbType = 3;
		}
		else if( sqltype.indexOf("MYSQL")>=0 || sqltype.indexOf("MYSQL5")>=0 ){
			dbType = 4;
		}
		else if( sqltype.indexOf("ORACLE9")>=0 ){
			dbType = 5;
		}
		else if( sqltype.indexOf("ORACLE10")>=0 ){
			dbType = 6;
		}
		else if( sqltype.indexOf("ORACLE")>=0 ){
			dbType = 6;
		}
		else if( sqltype.indexOf("ORACLE11")>=0 ){
			dbType = 7;
		}
		
		Version.setDbType( dbType );
		
		
		// Writes one startup line to standard output with the real path, version type and name,
		// run mode and database type.
		StringBuffer strMsg = new StringBuffer();
		strMsg.append( context.getRealPath("") );
		strMsg.append(" cn_obbelix_qdk ").append(Version.VersionType()).append(" version ").append(Version.VersionName());
		strMsg.append("(").append("2013-11-29").append(" RunMode:").append(productMode).append(" DbType:").append(Version.getDbType()).append(")");
		System.out.println(strMsg.toString());
		// A stand-alone install before its cutoff skips the three dongle lookups and goes straight
		// to verification.
		boolean ctl = Version.isStandAloneBeforeCutoff();
		if( initPending ){                                  //这个if()第一次执行，检查加密狗是否安好！
			
			// Any one of existsDog, checkSpecialApps on the application's real path, or
			// checkFileDog on a path under WEB-INF is enough to proceed.
			if( ! ctl ){
				ctl = Version.existsDog();
				
				String tmp_initParam = context.getRealPath("");
				if( Version.checkSpecialApps( tmp_initParam ) ){
					ctl = true;
				}
				if( Version.checkFileDog( context.getRealPath( "/WEB-INF/" + (String) null ) ) )
					ctl = true;
				if( !ctl )
					System.out.println("(AS)找不到加密狗！！");
			}
			
			// The verification outcome is read back from Version.checkingDog: true points action
			// files at /WEB-INF/action/, false points them at the web root.
			if( ctl ){

				try{
					Version.verifyDog();                      //检查加密狗是否可用
					
					if( Version.checkingDog ){				  //判断是否检测是否成功！
						actionDirectory = context.getRealPath("/WEB-INF/action/");
					}else{
						actionDirectory = context.getRealPath("/");
					}
					
					initPending = false;
					
				}catch(Exception e){}
			}
		}
		
		// Used as the data source for uncached reads; it is published as an application variable
		// only when it is not blank.
		this.defaultDsName = DataSourceHelper.me().getDefaultDsName();
		if(this.defaultDsName!=null && !this.defaultDsName.trim().equals("")){
			 ApplicationUtil.addVar(null, "DefaultDataSourceName", this.defaultDsName);
		}
		
	}
	
	/**
	 * Each gate that fails writes a message page and returns at once, so a later step never sees a
	 * request that failed an earlier one.
	 */
	public boolean doFilter(ServletRequest req, ServletResponse res, NFilterChain chain) {
		
		
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		// Version.checkingDog is read on every request, so a failed verification at init blocks
		// all requests until restart.
		if( ! Version.checkingDog ){                              //检查是否满足加密狗要求吗！
			writeMessagePage(request, response, "没有找到正确的加密狗，请将加密狗插入USB口或并口，并重启服务器！");
			return true;
		}
		// All five classes must report true, or every request is refused.
		if( ! ( Version.isVerForKJ()
				&&
				DataSourceHelper.isVerForKJ()
				&&
				DBexecute.isVerForKJ()
				&&
				StringUtil.isVerForKJ()
				&&
				CommonAction.isVerForKJ()
		) ){

			writeMessagePage(request, response, "系统故障：cn_obbelix_qdk.jar 非正式 版本 或 文件已损坏！");
			return true;
			
		}
		
		if( Version.isStandAloneBeforeCutoff() ){
			if( ! ( request.getRequestURL().indexOf("//127.0.0.1")>0 ) ){
				writeMessagePage(request, response, "这是单机版，请使用 类似 http://127.0.0.1  的地址访问！");
				return true;
			}
		}
		
		if( Version.isTrialEdition() ){  
			if( trialRequestsLeft<=0 ){
				writeMessagePage(request, response, "因为是试用版，服务器启用时间已超长，请重启服务器！");
				return true;
			}else{
				trialRequestsLeft-- ;
			}
		}
		
		// The URI only has to contain "/do" somewhere; "/app/do" passes, while "/app/run" is
		// refused.
		String tmp_requestURL = request.getRequestURI();
		
		if( tmp_requestURL.indexOf("/do")<0 ){  
			writeMessagePage(request, response, "不允许改变程序名，只能使用do程序名！！");
			return true;
		}
		// The action value is trimmed and compared case-insensitively, so "GETVERSION" also
		// returns the version text.
		if( RequestUtil.getParameter(request,"action").trim().equalsIgnoreCase("getVersion") ){
			String msgVersion = Version.describeVersion();
			writeMessagePage(request, response, msgVersion);
			return true;
		}
		//TEACHERADURL、STUADURL请求不作任何输出
		if( RequestUtil.getParameter(request,"action").trim().equalsIgnoreCase("TEACHERADURL")
				|| RequestUtil.getParameter(request,"action").trim().equalsIgnoreCase("STUADURL") ){
			RequestUtil.getParameter(request,"action").trim().equalsIgnoreCase("TEACHERADURL");
			int Teacher_ItemsMaker = 0;
			return true;
		}
		
		// An empty class name skips the hook; otherwise the hook runs only while dynamicClassValid
		// holds, and it is reported as an error once that flag is false.
		if( dynamicActionClassName.equals("") ){
			//不做任何动作
		}else if( dynamicClassValid ){
			try{
    			// The class is loaded and a new instance is created on every request.
    			Class dynamicClass = Class.forName( dynamicActionClassName.trim() );
    			DynamicClassFor_do dynamicInstance = null;
    			DynamicClassFor_do_ResultDTO resultDTO;
    			try{
    			dynamicInstance = (DynamicClassFor_do)dynamicClass.newInstance();
    			resultDTO = dynamicInstance.execute(request);
    			}catch (Exception e) { 
                      // Only a failure to create the instance disables the hook permanently; an
                      // exception thrown by execute produces an error page for this request alone.
                      if( dynamicInstance == null ) dynamicClassValid = false;
                      writeMessagePage(request, response, dynamicActionClassName+"程序执行异常！"+e.toString());
                      return true;
                }
    			// When the hook asks to stop, its string is either a forward target or a
    			// JavaScript body wrapped in a minimal page; otherwise handling continues with the
    			// action file.
    			if( resultDTO.isStopActionFileExecute() ){
    				if( resultDTO.isForwardURL() ) {
    					try {
                             RequestDispatcher rd = null;
                             rd = request.getSession().getServletContext().getRequestDispatcher( resultDTO.getForwardURL_or_javascript_str() );
                             // The encoding is set before forwarding so the target decodes
                             // parameters in GlobalConstant.CharacterSet.
                             request.setCharacterEncoding( GlobalConstant.CharacterSet );
                             rd.forward( request,response);
                         }catch(Exception e){
                        	 writeMessagePage(request, response, "ForwardURL 定义错误:"+resultDTO.getForwardURL_or_javascript_str());
                             return true;
                         }
    				} else {
    					try{
    						response.setContentType(contentType);                       //设置内容格式  GB2312或utf-8
    						PrintWriter out = response.getWriter();
    						out.println("<html><head><title>ActionServlet</title><script language=\"JavaScript\"> {");
    						out.println(resultDTO.getForwardURL_or_javascript_str());
    						out.println("} </script></head><body></body></html>");
    						out.close();
    					}catch(IOException e){}
    				}
    				return true;
    			}
			}catch(ClassNotFoundException e) {
				dynamicClassValid = false;
				writeMessagePage(request, response, "系统设置错误，找不到"+dynamicActionClassName);
				return true;
			}
		}else{
			writeMessagePage(request, response, "系统设置错误，找不到"+dynamicActionClassName+"或类型不对！");
			return true;
		}
		
		
		// The "blank" action echoes the HTML parameter, passed through escapeChangeForHTMLvalue,
		// inside the message page.
		if( RequestUtil.getParameter(request,"action").trim().equalsIgnoreCase("blank") ){        //显示空白页
			
			StringBuffer sbReturn = new StringBuffer();
			String htmlStr = CharacterSetUtil.escapeChangeForHTMLvalue(RequestUtil.getParameter(request,"HTML"));
			sbReturn.append(htmlStr);
			writeMessagePage(request, response, sbReturn.toString());
			return true;
		}
		
		if( RequestUtil.getParameter(request,"action").trim().equalsIgnoreCase("FORWARDURL") ){       //仅导航
			String forwardURL = RequestUtil.getParameter(request,"START");
			if( forwardURL.indexOf("/")!=0 ){
				if( forwardURL.toLowerCase().indexOf("www.")!=0 && forwardURL.toLowerCase().indexOf("http://")!=0 ){
					forwardURL = "/"+forwardURL.trim();
				}
			}
			if( dojsp.isInternalPath(forwardURL) ){
				writeMessagePage(request, response, "ForwardURL 目标不允许访问！");
				return true;
			}
			try{
				RequestDispatcher rd = null;
				rd = request.getSession().getServletContext().getRequestDispatcher( forwardURL );
				request.setCharacterEncoding( GlobalConstant.CharacterSet );
				rd.forward( request,response);
			}catch(Exception e){
				writeMessagePage(request, response, "ForwardURL 目标("+CharacterSetUtil.escapeChangeForHTMLvalue(forwardURL)+")不存在或错误:");
				return true;
			}
			return true;
		}
		
		String actionFileName = ActionComputeTools.getActionFileNameFromRequest(request);
		if( actionFileName == null ){
			response.setContentType(contentType);
			writeMessagePage(request, response, "程序错误：没有传递action文件参数");
			return true;
		}
		
		// The name from the request is resolved against the actionDirectory chosen in init.
		String actionFullFileName = FileUtil.makeFullName( actionDirectory, actionFileName );
		ActionSeriesDTO actionSeriesDTO = null;
		// The cached path takes the request's default data source, while the uncached path takes
		// defaultDsName from init; both pass the encrypted flag.
		if( Version.needCachForAccelerate() ){
			actionSeriesDTO = actionFileCache.getActionSeriesDTO(actionFullFileName,ApplicationUtil.getDefaultDataSource(request),actionEncrypt.equals("1"));
		}else{
			actionSeriesDTO = ReadActionFile.readFile(actionFullFileName,defaultDsName,actionEncrypt.equals("1"));
		}
		if( actionSeriesDTO==null ){
			
			StringBuffer sbReturn = new StringBuffer();
			// The file name is escaped before it is embedded in the HTML message.
			sbReturn.append("程序错误：读取action文件").append(CharacterSetUtil.escapeChangeForHTMLvalue(ActionComputeTools.getActionFileNameFromRequest(request))).append(" 不成功；可能是文件不存在或文件内容为空！");
			writeMessagePage(request, response, sbReturn.toString());
			
			return true;
		}
		
		// beginToDo fills this result, which is then checked in a fixed order: direct text, image,
		// errors, the forbid flag, and finally JavaScript, redirect or forward.
		ActionServletResultDTO actionServletResultDTO = new ActionServletResultDTO();
		
		DoActionSeries.beginToDo(request, response, actionSeriesDTO, actionServletResultDTO,actionDoMode);
		
		if( actionServletResultDTO.isDirectResponseText() ){  //直接返回文本数据如回应Ajax用的xml
			
			// XML is tested before JSON; if neither is set, the default content type applies.
			if(actionServletResultDTO.isDirectResponseXML()){
				response.setContentType(HTMLconstant.CONTENT_TYPE_XML);
			}else if(actionServletResultDTO.isDirectResponseJSON()){
				response.setContentType(HTMLconstant.CONTENT_TYPE_JSON);
			}else{
				response.setContentType(contentType);
			}
			
			
			String content = "";
			// A signature takes precedence over encryption, which takes precedence over plain
			// text.
			if(actionServletResultDTO.isSignature()){
				content = actionServletResultDTO.getDirectResponseTextSignature();
			}else if(actionServletResultDTO.isEncrypt()){
				content = actionServletResultDTO.getDirectResponseTextEncrypt();
			}else{
				content = actionServletResultDTO.getDirectResponseText().toString();
			}
			
			try{
				PrintWriter out = response.getWriter();
				out.print(content); 
				out.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			
			return true;
			
		}
		if( actionServletResultDTO.isDirectResponseCotentImg() ){
			ActionServlet_showDbImg.out_photo_service(request, response, actionServletResultDTO);
			return true;
		}
		// Error messages are joined with <br>; the debug trace is added only in debug status, and
		// its heading only when there is at least one trace line.
		if( ! actionServletResultDTO.isExecuteNormal() ){   //执行不正常

			
			StringBuffer sbReturn = new StringBuffer();
			MessageListDTO errorMessage = actionServletResultDTO.getErrorMessage();
			int Count = errorMessage.size();
			for( int i=0;i<Count;i++ ){
				sbReturn.append(errorMessage.get(i)).append("<br>");
			}
			
			
			if( Debug.isIsInDebugStatus() ){
				MessageListDTO debugMessage = actionServletResultDTO.getDebugTraceMessage();
				Count = debugMessage.size();
				if(Count>0){
					sbReturn.append("调试信息:").append("<br>");
				}
				for( int i=0;i<Count;i++ ){
					sbReturn.append(debugMessage.get(i)).append("<br>");
				}
			}
			writeMessagePage(request, response, sbReturn.toString());
			return true;
		}
		
		// Forwarding is allowed only when app.actionForbid is exactly "false"; a missing key or
		// any other value refuses it.
		if( ! "false".equals(ShareConfig.getShareConfig().get("app.actionForbid")) ){
			String msg="action目录下action文件不支持跳转操作，只能返回数据，如：html,xml,json等";
			writeMessagePage(request, response, msg);
			return true;
		}
		else{
			//正常执行
			ForwardDTO forwardDTO = actionServletResultDTO.getForwardDTO();
			// A non-null JavaScript string takes precedence over both redirect and forward.
			String jsStr = forwardDTO.getJavaScriptStr();//javascript
			
			String forwardSrc = "";
			if( jsStr!=null ){
				//取出javascript中[src=...]指定的JS文件
				int srcPos_1 = jsStr.toLowerCase().indexOf("[src=");
				if( srcPos_1>=0 ){
					String tt = jsStr.substring(srcPos_1+5);
					forwardSrc = tt;
					if(tt!=null && tt.indexOf("]")>0){
						forwardSrc = tt.substring(0,tt.indexOf("]"));
					}
				}
				if(forwardSrc==null || forwardSrc.trim().length()<=0) forwardSrc = "";
				
				String jsBasic = "";
				if( jsSrc!=null && jsSrc.trim().length()>0 ){
					jsBasic = jsSrc+";";
				}
				// JSSRC files come first; when there is no [src=] marker, the trailing ";" adds no
				// empty entry because split drops trailing empty strings.
				forwardSrc = jsBasic + forwardSrc;
				
				String[] srcArr = null;
				if( forwardSrc!=null && !forwardSrc.equals("") ){
					srcArr = forwardSrc.split(";");
				}
				
				
				response.setContentType(contentType);
				try{
					PrintWriter out = response.getWriter();
					out.println("<html>");
					out.println("<head><title>ActionServlet</title>");
					
					if( srcArr!=null && srcArr.length>0 ){
						for(int i=0;i<srcArr.length;i++){
							out.println("<script src='"+srcArr[i]+"' language='JavaScript'></script>");
						}
					}
					
					out.println(" <script language=\"JavaScript\"> {");
					// The greedy pattern removes everything from the first "[src=" to the last "]"
					// before the script is printed.
					out.println(forwardDTO.getJavaScriptStr().replaceAll("\\[src=.*\\]", ""));
					
					out.println("} </script>");
					out.println("</head>");
					out.println("<body>");
					out.println("</body>");
					out.println("</html>");
					out.close();
				}catch(IOException e){}
				
				
				
				return true;
			}
			
			
			// A redirect sends the client to the path, and any exception from sendRedirect is
			// ignored.
			if( forwardDTO.isReDirect() ){
				
				try{
					response.sendRedirect(forwardDTO.getPath());
				}catch(Exception ee){}
				return true;
				
			}
			
			// In all other cases the request is forwarded on the server to the path from the
			// action file.
			try{
				RequestDispatcher rd = null;
				
				rd = request.getSession().getServletContext().getRequestDispatcher( forwardDTO.getPath() );
				request.setCharacterEncoding( GlobalConstant.CharacterSet );
				rd.forward( request,response);
			}catch(Exception e){
				writeMessagePage(request, response, "action文件定义错误，ForwardURL 定义错误:"+forwardDTO.getPath()+":"+e.toString());
				return true;
			}
			return true;
			
		}
	}
	
	/**
	 * Clears and shuts down the cache on shutdown; any exception is ignored.
	 */
	public void destroy() {
		try{
			CacheUtil.clearCached(null);
			CacheUtil.shutdownCached(null);
		}catch(Exception e){
			
		}
    }
	/**********************************************************************************/
	//消息输出
	private void writeMessagePage(HttpServletRequest request, HttpServletResponse response, String msg) {
		try{
			// A missing Referer gives an empty link target; the five replacements keep the value
			// inside the single-quoted href attribute.
			String Referer = request.getHeader("Referer");
			if(Referer==null){
				Referer="";
			}
			//转义后放入链接属性
			Referer = Referer.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
			response.setContentType(contentType);                       //设置内容格式  GB2312或utf-8
			PrintWriter out = response.getWriter();
			out.println("<html>");
			out.println("<head><title>信息提示</title><meta name='Content-Type' content='text/html;charset="+GlobalConstant.CharacterSet+"'></head>");
			out.println("<body>");
			out.println("<table width='340px' align='center' style='font-size:12pt;'>");
			out.println("<tr><th style='font-size:12pt;color:blue;'><span style='font-size:12pt;color:red;font-weight:bold;padding-right:5px;'>※</span>系统提示信息</th></tr>");
			out.println("<tr><td></td></tr>");
			// msg is inserted as given, so it can carry markup such as the <br> separators built
			// for error lists.
			out.println("<tr><td style='text-indent:24pt;line-height:18pt;border-top:1px solid #0000FF;border-bottom:1px solid #0000FF;'>"+msg+"</td></tr>");
			out.println("<tr><td></td></tr>");
			out.println("<tr><td style='text-align:center;'><a href='"+Referer+"'>返回</a></td></tr>");
			out.println("</table>");
			out.println("</body>");
			out.println("</html>");
			// Any failure while writing is swallowed, so a message page never throws back into
			// doFilter.
			out.close();
		}catch(Exception e){}
		
	}
}
