/*
 * Guards against duplicate form submission by remembering each SUBMITID, with the time it was
 * first seen in milliseconds stored as a string, in a static map shared by all threads. isValidID
 * is synchronized, so the check, insert and purge run as one step.
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.util.RequestUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单重复提交校验：同一SUBMITID在有效期内只视为有效一次。<br>
 *
 */
public class SubmitFormID {
	// 所有线程共享的已提交ID及其提交时间
	private static final HashMap submittedIds = new HashMap();

	public static synchronized boolean isValidID(HttpServletRequest request) {
		boolean isValidIDFlag = true;

		String theSubmitID = RequestUtil.getParameter(request, "SUBMITID");
		// Requests without a SUBMITID are always accepted.
		if ((theSubmitID == null) || ("".equals(theSubmitID.trim()))) {
			return isValidIDFlag;
		}
		boolean hasIt = submittedIds.containsKey(theSubmitID);
		if (!hasIt) {
			submittedIds.put(theSubmitID, Long.toString(Calendar.getInstance().getTimeInMillis()));
		}
		// Purging runs on every call and drops IDs older than 10 seconds, so a repeat after that
		// is accepted again.
		purgeExpiredIds(submittedIds);
		if (!hasIt) {
			isValidIDFlag = true;
		} else {
			isValidIDFlag = false;
		}
		return isValidIDFlag;
	}

	/**
	 * 超过时间过期的值，清除掉
	 * 
	 * @param hm
	 */
	private static void purgeExpiredIds(HashMap hm) {
		Set keys = hm.keySet();
		Iterator i = keys.iterator();
		while (i.hasNext()) {
			String id = (String) i.next();
			long expire = Long.parseLong((String) hm.get(id));
			long now = Calendar.getInstance().getTimeInMillis();
			if ((now - expire) > 10000) // 10sec
			{
				i.remove();
			}
		}
	}
}
