/*
 * Holds the one LogHolder, built when this class first initializes.
 */
package com.obbelix.qdk.logger;

final class LogHolderHolder {
	static final LogHolder instance = new LogHolder();
	private LogHolderHolder(){
	}
}
