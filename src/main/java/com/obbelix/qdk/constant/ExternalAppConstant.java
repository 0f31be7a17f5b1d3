/*
 * Holds the fixed endpoint URLs for the remote storage, mail, message-queue, SMS and log web
 * services; every field is a final compile-time constant, so changing an endpoint requires
 * recompiling the classes that read it.
 */
package com.obbelix.qdk.constant;

import java.io.Serializable;

public class ExternalAppConstant implements Serializable{
	/**
	 * 存储服务调用URL
	 */
	public static final String NSSURL = "http://nss.internal.corp.example/webservice/";
	/**
	 * 邮件服务调用URL
	 */
	public static final String SENDEMAILURL = "http://nmail.internal.corp.example/webservice/mail";
	/**
	 * 消息队列服务URL
	 */
	public static final String QUEUEURL = "http://nqs.internal.corp.example/webservice/";
	/**
     * 短信服务URL
     */
    public static final String SENDSMSURL = "http://nmail.internal.corp.example/webservice/sms";
	/**
	 * 日志服务URL
	 */
	public static final String LOGURL = "http://log.corp.example:8080/log_webservice/do?action=log&start=add_log";
	

}
