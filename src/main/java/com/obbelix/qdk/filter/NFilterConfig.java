/*
 * Holds one filter's init parameters and servlet context. setParam copies only String values, so
 * other value types never reach getInitParameter, and getInitParameterNames returns the internal
 * map itself.
 */
package com.obbelix.qdk.filter;

import com.obbelix.qdk.util.MyHashMap;

import javax.servlet.ServletContext;

public class NFilterConfig {

	private MyHashMap params = new MyHashMap();
	
	private ServletContext servletContext;
	
	public void setParam(MyHashMap param){
		for(String key:param.keySet()){
			Object o = param.get(key);
			if(o instanceof String){
				this.params.put(key, o.toString());
			}
		}
	}
	
	public void setServletContext(ServletContext servletContext){
		this.servletContext = servletContext;
	}

	public String getInitParameter(String name) {
		return (String) (this.params.get(name));
	}

	public MyHashMap getInitParameterNames() {
		return this.params;
	}
	
	public ServletContext getServletContext() {
        return servletContext;
    }
	
}
