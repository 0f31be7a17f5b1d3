/*
 * Log level constants, declared in order from ALL to OFF.
 */
package com.obbelix.qdk.logger;

public enum Level {
	ALL,
	DEBUG,
	INFO,
	WARN,
	ERROR,
	OFF;
}
