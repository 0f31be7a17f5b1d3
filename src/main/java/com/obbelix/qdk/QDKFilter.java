/*
 * Servlet filter that, at init, loads the shared properties configuration and then sets up
 * locales, the cache implementation, Druid data sources and the named sub-filters, in that order,
 * because every later step reads ShareConfig. On each request it strips the context path from the
 * URI. It then collects every registered sub-filter whose ';'-separated URL patterns match that
 * path into a fresh NFilterChain and runs it. The request goes on to the container's chain only
 * when the custom chain reports false. Pattern matching follows servlet-style exact, path-prefix
 * and extension rules.
 */
package com.obbelix.qdk;

import cn.obbelix.qdk.util.Funs;

import com.obbelix.qdk.cache.CacheHelper;
import com.obbelix.qdk.cache.ICache;
import com.obbelix.qdk.cache.ehcache.CacheHelperEhcache;
import com.obbelix.qdk.cache.memcached.CacheHelperMemcached;
import com.obbelix.qdk.db.DataSourceFacotry;
import com.obbelix.qdk.db.DataSourceHelper;
import com.obbelix.qdk.db.IDataSource;
import com.obbelix.qdk.filter.FilterFacotry;
import com.obbelix.qdk.filter.FilterHelper;
import com.obbelix.qdk.filter.NFilterChain;
import com.obbelix.qdk.i18n.Locale;
import com.obbelix.qdk.i18n.R;
import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;
import com.obbelix.qdk.util.ReadMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class QDKFilter implements Filter
{
	/**
	 * Static and assigned only in init, so it stays null until the container has initialized an
	 * instance.
	 */
	private static ILogger logger = null;
	//配置文件的路径
	private String configFilePath = null;
	
	@Override
	public void destroy()
	{
		// Only the stored path is cleared; the cache, data sources and sub-filters registered in
		// init are not released here.
		configFilePath = null;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		// The context path is removed so patterns are matched against the application-relative
		// path; for example, URI /app/foo/bar with context /app gives /foo/bar.
		HttpServletRequest req = (HttpServletRequest) request;
		
		// 创建初始化chain
		String urlPath = req.getRequestURI().substring(req.getContextPath().length());
		boolean requestSucceed = false;
		
		// A new chain is built per request, so the set of filters depends only on the current
		// path.
		NFilterChain filterChain = new NFilterChain();
		FilterHelper filterHelper = FilterHelper.me();
		Map<String, String> urlMap = filterHelper.getUrlMap();
		// Each key is a sub-filter name and its value is a ';'-separated pattern list. A filter is
		// added once for each of its patterns that matches, in the map's iteration order.
		for ( String key : urlMap.keySet())
		{
			String urlPatternStr = urlMap.get(key);
			String[] urlPatterns = urlPatternStr.split(";");
			for(String urlPattern : urlPatterns)
			{
				if( isRequestoUrlPatternMatch( urlPattern, urlPath) )
				{
					filterChain.addFilter(filterHelper.getFilter(key));
				}
			}	
		}
		//执行方法
		requestSucceed = filterChain.doFilter(request, response,filterChain);
		// When the custom chain returns false, the request continues down the container's chain;
		// when it returns true, the container chain is not called.
		if(!requestSucceed)
		{
			chain.doFilter(request, response);
		}
	}

	/**
	 * 匹配:
	 * urlPattern   urlMapping 
	 * eg:               
      /foo/bar/*   /foo/bar/baz 
      /foob/*      /foob/index.html
      *.foo        /bar/baz.foo
      注意不能匹配:
      *.action  
      /root/action
	 * @param urlPattern
	 * @param urlPath
	 * @return
	 */
	boolean isRequestoUrlPatternMatch(final String urlPattern, final String urlPath)
	{
		//若filter的mapping为空，或req的url为空则一定不用过滤直接调用下一个
		if (Funs.isBlankOrNull(urlPattern) || Funs.isBlankOrNull(urlPath))
		{
			// A blank pattern or path never matches, so a filter without a URL mapping is never
			// added to a chain.
			return false;
		}
		// 处理最常用的两种请求path
		boolean matchBool = false;

		if (urlPattern.equals(urlPath))
		{
			matchBool = true;
		}
		else if (urlPattern.equals("/*"))
		{
			matchBool = true;
		}
		else if (urlPattern.endsWith("/*"))
		{
			if (!urlPattern.regionMatches(0, urlPath, 0, urlPattern.length() - 2))
				matchBool = false;
			else if (urlPath.length() == urlPattern.length() - 2)
				matchBool = true;
			else if ('/' == urlPath.charAt(urlPattern.length() - 2))
				matchBool = true;
		}
		else if (urlPattern.startsWith("*."))
		{

			// The last '.' must come after the last '/', must not end the path, and must leave as
			// many trailing characters as the pattern's extension. For *.foo against /bar/baz.foo:
			// slash is 4, period is 8, and 12-8 equals 5-1, so foo is compared with foo.
			// /root/action has no dot, so *.action fails.
			int slash = urlPath.lastIndexOf('/');
			int period = urlPath.lastIndexOf('.');
			if ((slash >= 0) && (period > slash) && (period != urlPath.length() - 1)
					&& ((urlPath.length() - period) == (urlPattern.length() - 1)))
			{
				matchBool = urlPattern.regionMatches(2, urlPath, period + 1, urlPattern.length() - 2);
			}
		}
		else
		{
			// Any other pattern form gives false unless it already equalled the path above.
			matchBool = false;
		}
		return matchBool;
	}

	
	@Override
	public void init(FilterConfig filterConfig) 
	{
		// The configuration must be parsed before the locale, cache, data source and filter steps,
		// since each of them reads ShareConfig.
		logger = LoggerFactory.getLogger(QDKFilter.class);
		
		ShareConfig share = ShareConfig.getShareConfig();
		
		//获取配置文件路径
		configFilePath = filterConfig.getInitParameter("configFilePath");
		if (Funs.isBlankOrNull(configFilePath))
		{
			// The file is parsed only when the path contains qdkConfig.properties, so any other
			// init parameter value leaves ShareConfig unloaded by this method.
			configFilePath = "qdkConfig.properties";
		}
		
		//初始解析qdkConfig.properties
		if( configFilePath.indexOf("qdkConfig.properties") >=0 )
			share.propertiesAnalysis(configFilePath);
		//国际化初始化
		String languageResources = null;
		// app.languageResource is a comma-separated list; each entry goes to Locale.valueOf, and
		// R.init is skipped when the key is blank.
		if(!Funs.isBlankOrNull(languageResources = share.getGroup("app").getString("languageResource")))
		{
			languageResources = languageResources.trim();
			String[] stringlocales = languageResources.split(",");
			Locale[] locales = getLocales(stringlocales);
			R.init(locales);
		}
		
		//获取使用缓存信息
		ShareConfig shareConfig = ShareConfig.getShareConfig();
		String cacheImpl = shareConfig.get("app.cache.impl");
		String cacheHosts = shareConfig.get("app.cache.hosts");
		
		ICache cache = null;
		// Memcached is chosen only when app.cache.impl is exactly memcache and hosts are given;
		// every other case, including a missing impl, uses Ehcache.
		if("memcache".equals(cacheImpl) && !Funs.isBlankOrNull(cacheHosts))
		{
			String user = shareConfig.get("app.cache.user");
			String password = shareConfig.get("app.cache.password");
			
			cache = new CacheHelperMemcached(cacheHosts, user, password);
		}
		else
		{
			cache = new CacheHelperEhcache();
		}
		CacheHelper.init(cache);	
		
		//数据源初始化
		QDKFilter qf = this;
		ShareConfig shareCo = ShareConfig.getShareConfig();
		DataSourceHelper dsHelper = DataSourceHelper.me();
		Map paramMap = null;
		String dsList = "";
		// app.dsList is comma-separated, and the first name's ds.<name> group is the base for all.
		// For example, main,log makes ds.main the defaults that ds.log overrides key by key.
		if(!Funs.isBlankOrNull(dsList = shareCo.get("app.dsList")))
		{
			String[] dsNames = dsList.split(",");
			try
			{
	        	String defaultKey = "ds." + dsNames[0];
	        	ReadMap defaultDsConfMap = shareCo.getGroup(defaultKey);
	        	for(int i = 0; i < dsNames.length; i++)
	        	{
	        		paramMap = new HashMap<String, String>();
	        		String dsName = dsNames[i];
	        		try
	        		{
	            		String dsKey = "ds." + dsName;
	            		paramMap = shareCo.getGroup(dsKey);
	            		// convertNewMap writes into a copy of the default group, so each data
	            		// source starts from the defaults alone and only its own keys override them.
	            		paramMap = qf.convertNewMap(new HashMap(defaultDsConfMap), paramMap);
	        		}
	        		catch(Exception e)
	        		{
	        			logger.error("配置信息获取失败:{"+e.getMessage()+"}");
	        		}

	    			IDataSource dataSource = DataSourceFacotry.createDruidDataSourceByMap(paramMap);
	    			dsHelper.addDataSource(dsName, dataSource);
	        	}
			}
			catch(Exception e)
			{
				// An error here stops the remaining names; data sources already added stay
				// registered.
				logger.error("配置信息获取失败:{"+e.getMessage()+"}");
			}
			
		}	
		//过滤器初始化
		initFilters(filterConfig.getServletContext());
		
	}
	
	/**
	 * 选择配置文件
	 * @return
	 */
	protected String selectConfigFilePath(ServletRequest request)
	{
		// The request is not consulted; the path fixed in init is returned.
		return configFilePath;
	}
	
	/**
	 * 处理filter
	 * @param servletContext
	 */
	private static void initFilters(ServletContext servletContext)
	{
		
		
		// Each name in app.filterList reads filter.<name>.class and filter.<name>.url. The built
		// filter and its URL mapping are both registered under that name, which doFilter later
		// looks up.
		ShareConfig shareConfig = ShareConfig.getShareConfig();
		FilterHelper filterHelper = FilterHelper.me();
		String filtersList = "";
		if(!Funs.isBlankOrNull(filtersList = shareConfig.get("app.filterList")))
		{
			
			String[] filtersArray = filtersList.split(",");
			for(String filterStr : filtersArray)
			{
				String className = shareConfig.get("filter." + filterStr  +".class");
				String urlMapping = shareConfig.get("filter." + filterStr  +".url");				

				filterHelper.addFilter(filterStr, FilterFacotry.createFilterChain(filterStr, className, servletContext));
				//UrlMapping
				filterHelper.addUrlPattern(filterStr, urlMapping);
			}
		}
		
	}

	/**
	 * Description:根据字符串返回Locale
	 * @param stringlocales
	 * @return 
	 */
	public Locale[] getLocales(String[] stringlocales)
	{
		// The output keeps the input order with one Locale per string; entries are not trimmed
		// individually, so spaces after commas reach Locale.valueOf.
		Locale[] locales = new Locale[stringlocales.length];
		int index = 0;
		for(String localStr : stringlocales)
		{
			Locale loce = Locale.valueOf(localStr);
			locales[index] = loce;
			index++;
		}
		return locales;
	}
	
	@SuppressWarnings("rawtypes")
	public Map convertNewMap(Map man1, Map man2)
	{
		// Copies every entry of man2 into man1 and returns man1 itself, so man1 is modified and
		// man2 wins on shared keys. Keys and values must be Strings, or the casts throw
		// ClassCastException.
		Iterator ite = man2.keySet().iterator();
		while(ite.hasNext())
		{
			String key = (String)ite.next();
			String value = (String)man2.get(key);
			man1.put(key, value);
		}
		return man1;
	}
	
}
