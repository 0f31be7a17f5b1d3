/*
 * Endless consumer: takes each queued entry from LogHolder and submits non-blank ones via
 * LogUtil.logSubmit.
 */
package com.obbelix.qdk.logger;

import cn.obbelix.qdk.util.Funs;

public class LogThread extends Thread{

	@Override
	@SuppressWarnings("static-access")
	public void run() {
		while (true) {
			String element= LogHolder.me().getAndRemoveListElement();
			
			if(!Funs.isBlankOrNull(element)){
				LogUtil.logSubmit(element);
			}
		}
	}
}
