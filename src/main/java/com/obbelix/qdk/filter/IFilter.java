package com.obbelix.qdk.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 系统过滤器接口.
 * <br/>
 */
public interface IFilter {

	/***
	 * 初始化过滤器
	 * @param config NFilterConfig
	 */
    void init(NFilterConfig config);

    /***
    * doFilter(ServletRequest request, ServletResponse response, NFilterChain chain)
    * 1> ServletRequest request :有关进入的请求的信息的请求对象 
    * 2> ServletResponse response :为过滤器准备的响应对象 
    * 3> NFilterChain chain :过滤器链 
	 */
    boolean doFilter(ServletRequest request, ServletResponse response, NFilterChain chain);

	/***
	 * 销毁过滤器
	 */
	void destroy();
}
