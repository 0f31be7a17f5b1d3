/*
 * Prepares each request before passing it down the filter chain. It sets the request character
 * encoding and adds caching headers chosen by matching the URI against an extension pattern built
 * in init. It also makes sure the client has a session id cookie, which is stored as the request
 * variable _ck_user_sessionId. init must run before doFilter, which relies on cachePattern.
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.constant.GlobalConstant;
import cn.obbelix.qdk.util.RequestUtil;

import com.obbelix.qdk.ShareConfig;
import com.obbelix.qdk.constant.CookieConstant;
import com.obbelix.qdk.filter.IFilter;
import com.obbelix.qdk.filter.NFilterChain;
import com.obbelix.qdk.filter.NFilterConfig;
import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;
import com.obbelix.qdk.util.CookieUtil;
import com.obbelix.qdk.util.ObjectId;
import com.obbelix.qdk.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 请求过滤器
 *
 */
public class RequestFilter implements IFilter{
	private String encoding = null;//编码
	private String cacheFile = null;//缓存文件
	private Pattern cachePattern = null;
	private String cacheControl = "no-cache";//缓存控制
	/**
	 * The logger is static, so all instances share it, and each init call sets it again.
	 */
	private static ILogger logger = null;
	@Override
	public void init(NFilterConfig config) {
		logger = LoggerFactory.getLogger(RequestFilter.class);
		this.encoding = config.getInitParameter("encoding");
		this.cacheFile = config.getInitParameter("cachefile");
		// The parameter replaces the no-cache default with whatever value it holds.
		this.cacheControl = config.getInitParameter("cachecontrol");
		// The cachefile parameter becomes a regex group of extensions. For example, js|css gives
		// ^(.+[.])(js|css)$, which matches /app/a.js, and an empty value matches only URIs ending
		// with a dot.
		cacheFile = (cacheFile == null || cacheFile.trim().equals("")) ? "" : cacheFile;
		cacheFile = "^(.+[.])("+cacheFile+")$";
		cachePattern = Pattern.compile(cacheFile);
	}

	/**
	 * 选择编码
	 */
	protected String selectEncoding(ServletRequest request) {
		// Ignores the request and returns the configured value. Because the method is protected, a
		// subclass can override it to choose an encoding per request.
		return (this.encoding);
	}


	@Override
	public void destroy() {
		this.encoding = null;
	}
	@Override
	public boolean doFilter(ServletRequest req, ServletResponse res,
			NFilterChain chain) {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		//设置提交编码
		String encoding=selectEncoding(req);
		String uri = request.getRequestURI();
		// Without a configured encoding, GlobalConstant.CharacterSet is forced on every request.
		// With one, the configured encoding is applied only when the client sent none.
		if(encoding == null){
			try {
				request.setCharacterEncoding(GlobalConstant.CharacterSet);
			} catch (UnsupportedEncodingException e) {
				logger.error(e.getMessage());
			}
		} else {
			if (req.getCharacterEncoding() == null || req.getCharacterEncoding().trim().equals("")) {
				try {
					req.setCharacterEncoding(encoding);
				} catch (UnsupportedEncodingException e) {
					logger.error(e.getMessage());
				}
			}
		}
		//设置浏览器缓存
		try{
			// Non-matching URIs are marked uncacheable. Matching ones get the configured
			// Cache-Control and an Expires value six months ahead in Date.toString() format.
			// Exceptions here are ignored.
			if(!cachePattern.matcher(uri).matches()){
				response.setHeader("Pragma", "No-cache");
				response.setHeader("Cache-Control", "no-cache");
				response.setHeader("Expires", "0");
			} else {
				//缓存时间
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.MONTH, 6);
				Date expires = cal.getTime();
				response.setHeader("Cache-Control", cacheControl);
				response.setHeader("Expires", expires.toString());
			}
		} catch (Exception e){}
		String sessionId=CookieUtil.getCookieVal(request.getCookies(), CookieConstant._SESSIONID_COOKIE_NAME);
		// A missing or blank cookie gets a new ObjectId value, set with path / and the
		// app.ssoDomain domain from ShareConfig.
		if(StringUtil.isBlank(sessionId)){
			sessionId=new ObjectId().toSimple();
			response.addCookie(CookieUtil.createCookie(CookieConstant._SESSIONID_COOKIE_NAME, sessionId, -1, "/", ShareConfig.getShareConfig().get("app.ssoDomain")));
		}
		RequestUtil.addVar(request, "_ck_user_sessionId", sessionId);
		
		// The chain's result becomes this filter's result.
		return chain.doFilter(req, res, chain);
	}
}
