/*
 * Redirects a request to the URL that NssFileUtil returns for its path without the context path.
 * It returns true whether or not it redirects and never calls the chain.
 */
package com.obbelix.qdk.filter;

import com.obbelix.extern.util.NssFileUtil;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TextEditorFilter implements IFilter {

	@Override
	public void init(NFilterConfig config) {
		
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public boolean doFilter(ServletRequest request, ServletResponse response, NFilterChain chain) {
		
		HttpServletRequest re = (HttpServletRequest)request;
		HttpServletResponse res = (HttpServletResponse) response;
		// Strips the context path. For example, context "/app" and URI "/app/doc/a.txt" give
		// "/doc/a.txt".
		String requesturi =   re.getRequestURI().substring(re.getContextPath().length());             
		Object urlobject = NssFileUtil.NssFileGetUrl(requesturi).getData();
		// With no URL found, nothing is written, yet true is still returned.
		if(urlobject!=null){
			try {
				/**
				 * sendRedirect将通知浏览器去重新请求另一个页面，这时候浏览器的地址栏也会跟着发生变化，原先的地址将完全失效，并且原先request作用域里
				 * 面的值也将会丢失；
				 * forward方法将意味着这个过程不需要浏览器的参与，只不过将原先的request中的某些变量修改了值，
				 */
                res.sendRedirect(urlobject.toString());
			} catch (IOException e) {
				// A failed redirect is only printed, and the method still returns true.
				e.printStackTrace();
			}
		}
		return true;
	}

}
