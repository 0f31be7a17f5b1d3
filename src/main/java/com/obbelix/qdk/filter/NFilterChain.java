/*
 * Runs its filters in the order added. Each filter moves on by calling chain.doFilter. The index
 * advances and is never reset, so one chain serves one pass through its filters.
 */
package com.obbelix.qdk.filter;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class NFilterChain implements IFilter {

	private List<IFilter> filters = new ArrayList<IFilter>();
	
    /**
     * 责任链模式的数组下标索引 
     */
	private int index = 0;
	public NFilterChain() {
	}
	@Override
	public void init(NFilterConfig config) {		
	}

	public NFilterChain addFilter(IFilter f){
		filters.add(f);
		return this;
	}

	@Override
	public boolean doFilter(ServletRequest request, ServletResponse response, NFilterChain chain) {
		// Reaching the end returns false.
		if(index == filters.size()){
			return false;
		}else{
			// Post-increment hands the next call to the following filter.
			return this.filters.get(index++).doFilter(request, response, chain);
		}
	}

	@Override
	public void destroy() {
		this.filters.clear();
	}
	
	
}
