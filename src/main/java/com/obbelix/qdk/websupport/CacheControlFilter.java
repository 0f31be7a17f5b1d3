/*
 * Copies the filter's init parameters once at startup into a name/value table, then sets each pair
 * as a header on every response before passing the request on.
 */
package com.obbelix.qdk.websupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class CacheControlFilter implements Filter {

	/**
	 * Each row is {name, value}; it is filled only by init, so doFilter depends on init having run
	 * first.
	 */
	private String[][] headers;
	private int headerCount;
	
	// Every init parameter becomes a response header: parameter name -> header name, parameter value -> header value.
	public void init(FilterConfig filterConfig) {
		Enumeration<String> initParameterNames = filterConfig.getInitParameterNames();
		List<String[]> nameValuePairs = new ArrayList<String[]>();
		while (initParameterNames.hasMoreElements()) {
			String name = initParameterNames.nextElement();
			String value = filterConfig.getInitParameter(name);
			nameValuePairs.add(new String[] { name, value });
		}
		this.headers = new String[nameValuePairs.size()][2];
		// The array is exactly the list's size, so toArray fills it in place, replacing the
		// preallocated rows with the pairs themselves.
		nameValuePairs.toArray(headers);
		headerCount = headers.length;
	}

	public void destroy() {}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
	    // A non-HTTP response makes this cast throw ClassCastException.
	    HttpServletResponse r = (HttpServletResponse) response;
	    for (int i = 0; i < headerCount; i++) {
	        // setHeader replaces any earlier value of the same name.
	        r.setHeader(headers[i][0], headers[i][1]);
	    }
	    // Headers go on before the chain runs, so they are in place before downstream output can
	    // commit the response.
	    chain.doFilter(request, response);
	}

}
