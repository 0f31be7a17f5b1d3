/*
 * Wraps the servlet request so parameter lookups are answered from fields gathered during
 * multipart parsing instead of the wrapped request, and carries the list of uploaded files. Names
 * are upper-cased both when stored and when looked up, which makes lookups case-insensitive and
 * makes getParameterNames return upper-case names.
 */
package com.obbelix.qdk.file;

import com.obbelix.qdk.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class UploadRequest extends HttpServletRequestWrapper {
	/**
	 * Upper-case name to String[] of values.
	 */
	private final Map parameterMap = new HashMap(); // 参数封装Map

	private final List files = new ArrayList(); // 上传的所有文件

	public UploadRequest(HttpServletRequest request) {
		super(request);
	}

	/**
	 * Returns the live list itself, not a copy.
	 */
	public List addFile(UploadFile upFile) {
		this.files.add(upFile);
		return this.files;
	}

	public List getFiles() {
		return this.files;
	}

	public void setParameter(String name, String value) {
		// "file" and "FILE" share one entry.
		String upperName = name.toUpperCase();
		if (parameterMap.containsKey(upperName)) {
			String[] value_array = (String[]) this.parameterMap.get(upperName);
			// The stored array is replaced by the result of ArrayUtil.addItem with the new value.
			value_array = ArrayUtil.addItem(value_array, value);
			this.parameterMap.put(upperName, value_array);
		} else {
			this.parameterMap.put(upperName, new String[] { value });
		}
	}
	
	public void setParameters(String name, String[] values) {
		String upperName = name.toUpperCase();
		// Replaces any earlier values for this name.
		this.parameterMap.put(upperName, values);
	}

	public Enumeration getParameterNames() {
		Vector list = new Vector();
		list.addAll(this.parameterMap.keySet());
		return list.elements();
	}

	public String getParameter(String name) {
		String upperName = name.toUpperCase();
		if (parameterMap.containsKey(upperName)) {
			String[] parameterArray = (String[]) parameterMap.get(upperName);
			// Only the first stored value; an unknown name gives null.
			return parameterArray[0];
		}
		return null;
	}

	public String[] getParameterValues(String name) {
		String upperName = name.toUpperCase();
		String[] parameterArray = (String[]) parameterMap.get(upperName);
		return parameterArray;
	}
	
	public Map getParameterMap() {
		// The live internal map with upper-case keys, so changes through it alter what the getters
		// return.
		return this.parameterMap;
	}
}
