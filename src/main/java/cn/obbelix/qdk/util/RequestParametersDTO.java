/*
 * Copies every value of every request parameter once, at construction, into lists keyed by
 * upper-cased trimmed names. It then serves them by one-based index for loops.
 */
package cn.obbelix.qdk.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求中所有参数的全部取值（同名参数可有多个值，供循环执行使用）。
 * 参数名去空格、不分大小写，与 RequestUtil.getParameter 一致。
 */
public class RequestParametersDTO {
	private HashMap values = new HashMap(); // 大写参数名 -> ArrayList 取值
	private int maxValueCount = 0;

	public RequestParametersDTO(HttpServletRequest request) {
		Enumeration em = request.getParameterNames();
		while (em.hasMoreElements()) {
			String name = (String) em.nextElement();
			String[] vs = request.getParameterValues(name);
			if (vs == null) continue;
			String key = name.trim().toUpperCase();
			// Names that differ only in case or surrounding spaces share one list. For example,
			// "id" with two values and "ID " with one give a list of three, and maxValueCount
			// counts the merged list.
			ArrayList list = (ArrayList) values.get(key);
			if (list == null) {
				list = new ArrayList();
				values.put(key, list);
			}
			list.addAll(Arrays.asList(vs));
			if (list.size() > maxValueCount) {
				maxValueCount = list.size();
			}
		}
	}

	/** 各参数中取值最多的个数 */
	public int getMaxValueCount() {
		return maxValueCount;
	}

	/**
	 * 参数的第 idx 个值，idx 从 1 开始；参数不存在或没有第 idx 个值时返回 ""（同 RequestUtil.getParameter）
	 */
	public String getParameter(String name, int idx) {
		ArrayList list = getParameterValueArrayList(name);
		if (idx < 1 || idx > list.size()) return "";
		String v = (String) list.get(idx - 1);
		return v == null ? "" : v;
	}

	/** 参数的全部取值，不存在时为空列表（不为 null） */
	public ArrayList getParameterValueArrayList(String name) {
		if (name == null) return new ArrayList();
		ArrayList list = (ArrayList) values.get(name.trim().toUpperCase());
		// The stored list itself is returned, so changes to it alter later getParameter results.
		return list == null ? new ArrayList() : list;
	}
}
