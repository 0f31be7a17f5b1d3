/*
 * Wraps a message-queue web service: creating, updating, reading and deleting queues, and putting,
 * receiving, re-timing and deleting messages. Each call builds a form body with ak, the queue name
 * and the operation's fields, signs ak, interface name and queue name through buildSignature, and
 * posts with a 10000 timeout argument to the address that buildUrl gives for that interface.
 * Inputs are JSON with keys in any case, except that getMsg takes a bare queue name and
 * queueAction accepts one as well. queueAction and getMsg rename reply fields to caller-facing
 * names, while the other message calls return HttpUtil's result unchanged.
 */
package com.obbelix.extern.util;

import cn.obbelix.qdk.util.Funs;
import cn.obbelix.qdk.util.StringUtil;

import com.obbelix.codec.CodecHelper;
import com.obbelix.extern.common.CommandResult;
import com.obbelix.qdk.ShareConfig;
import com.obbelix.qdk.constant.NssConstant;
import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;
import com.obbelix.qdk.util.AuthUtil;
import com.obbelix.qdk.util.ConfigUtil;
import com.obbelix.qdk.util.HttpUtil;
import com.obbelix.qdk.util.HttpUtil.HttpResult;
import com.obbelix.qdk.util.JsonUtil;
import com.obbelix.qdk.util.MapUtil;
import com.obbelix.qdk.util.MyHashMap;

import java.util.HashMap;
import java.util.Map;

public class QueueUtil {

	private static final ILogger logger = LoggerFactory.getLogger(NssFileUtil.class);

	/**
	 * 创建、更新、获取、删除队列
	 * @param param		json字符串或者queueName
	 * @param specialInterface 队列服务的接口名
	 */
	private static CommandResult queueAction(String param, String specialInterface){
		MyHashMap body = new MyHashMap();
		// A parameter not shaped as {...} is taken as the queue name itself, so create("orders")
		// works without JSON.
		if(!StringUtil.isMatchingStartAndEnd(param, "{", "}")){
			body.put("QUEUENAME",param);
		}else{
			try {
				body = MapUtil.keyToUpper(JsonUtil.parse(param));
			} catch (Exception e) {
				logger.warn("qdk 传递无效参数,请检查参数是否符合规范");
				return new CommandResult(412, "qdk 传递无效参数,请检查参数是否符合规范", "");
			}
		}

		String queueName = body.getString("QUEUENAME","");
		// When absent, the visibility timeout defaults to "1800" and retention to "1296000"; they
		// are sent as visibilityTimeout and messageRetentionPeriod.
		String invisibleTime = body.getString("INVISIBLETIME","1800");
		String expireTime = body.getString("EXPIRETIME","1296000");

		// The signature uses the same specialInterface as the URL, so the interface name must
		// match in both places.
		String sign = buildSignature(queueName, specialInterface);
		StringBuilder paramToSend = new StringBuilder();
		paramToSend.append(NssConstant.AK).append("=").append(ConfigUtil.getAK()).append("&");
		paramToSend.append("queueName=").append(CodecHelper.encodeURL(queueName, "UTF-8")).append("&");
		paramToSend.append("visibilityTimeout=").append(CodecHelper.encodeURL(invisibleTime, "UTF-8")).append("&");
		paramToSend.append("messageRetentionPeriod=").append(CodecHelper.encodeURL(expireTime, "UTF-8")).append("&");
		paramToSend.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(sign, "UTF-8"));

		HttpResult result = HttpUtil.httpAction("POST", QueueUtil.buildUrl(specialInterface), null, paramToSend.toString().getBytes(), "UTF-8", 10000);
		CommandResult cr = HttpUtil.getResultData(result);
		Map<String,Object> resultMap = new HashMap<String,Object>();
		resultMap.put("code", cr.getCode());
		resultMap.put("msg", cr.getMsg());
		Object value = cr.getData();
		// A map reply has its service field names translated back to the names callers use
		// (visibilityTimeout to invisibleTime, messageRetentionPeriod to expireTime), while any
		// other data passes through unchanged.
		if(value instanceof Map){
			Map<String,Object> data = new HashMap<String,Object>();
			data.put("queueName", ((Map) value).get("queueName"));
			data.put("invisibleTime", ((Map) value).get("visibilityTimeout"));
			data.put("expireTime", ((Map) value).get("messageRetentionPeriod"));
			resultMap.put("data", data);
		}else{
			resultMap.put("data", value);
		}

		return new CommandResult(resultMap);
	}

	/**
	 * 创建队列
	 */
	public static CommandResult create(String param) {

		return queueAction(param, "createQueue");
	}

	public static CommandResult update(String param) {

		return queueAction(param, "updateQueue");
	}

	/**
	 * Reads queue settings through selectQueue, and the default visibility and retention values
	 * are still sent in the body.
	 */
	public static CommandResult getInfo(String param) {

		return queueAction(param, "selectQueue");
	}

	/**
	 * deleteQueue goes through the same path, so the default time fields are sent here as well.
	 */
	public static CommandResult delete(String param) {

		return queueAction(param, "deleteQueue");
	}

	private static String buildUrl(String specialInterface){
		// The fixed address is replaced only in debug mode and only when app.test_queue_url is
		// set; a slash is added if missing, so "host/ws" and "host/ws/" both lead to
		// "host/ws/createQueue".
		String queueUrl = "http://queue.internal.example/webservice/";
		String conf_key = "app.test_queue_url";
		String testQueue = ShareConfig.getShareConfig().get(conf_key);
		if(ConfigUtil.isDebug() && !Funs.isBlankOrNull(testQueue)){
			queueUrl = testQueue + (testQueue.endsWith("/") ? "" : "/");
		}
		String url = queueUrl + specialInterface;

		return url;
	}

	private static String buildSignature(String resource, String specialInterface){
		String ak = ConfigUtil.getAK();
        // The map signed by AuthUtil with the ak and SK holds exactly ak, the interface and
        // QUEUENAME.
        Map<String, String> sign = new HashMap<String, String>();
        sign.put(NssConstant.AK, ak);
        sign.put(NssConstant.INTERFACE, specialInterface);
        sign.put("QUEUENAME", resource);
        String signString = AuthUtil.createSign(sign, ak, ConfigUtil.getSK());
        return signString;
	}

	/*
	 * 消息部分
	 */
	/**
	 * 发送消息
	 */
	public static CommandResult putMsg(String param){
		MyHashMap body = new MyHashMap();
		try {
			body = MapUtil.keyToUpper(JsonUtil.parse(param));
		} catch (Exception e) {
			logger.warn("qdk 传递无效参数,请检查参数是否符合规范");
			return new CommandResult(412, "qdk 传递无效参数,请检查参数是否符合规范", "");
		}

		// When absent, the message defaults to empty, the delay to "0" and the priority to "8".
		String queueName = body.getString("QUEUENAME","");
		String messageBody = body.getString("MSG","");
		String delaySeconds = body.getString("DELAYTIME","0");
		String priority = body.getString("PRIORITY","8");

		String sign = buildSignature(queueName, "createMessage");
		StringBuilder paramToSend = new StringBuilder();
		paramToSend.append(NssConstant.AK).append("=").append(ConfigUtil.getAK()).append("&");
		paramToSend.append("queueName=").append(CodecHelper.encodeURL(queueName, "UTF-8")).append("&");
		paramToSend.append("messageBody=").append(CodecHelper.encodeURL(messageBody, "UTF-8")).append("&");
		paramToSend.append("delaySeconds=").append(CodecHelper.encodeURL(delaySeconds, "UTF-8")).append("&");
		paramToSend.append("priority=").append(CodecHelper.encodeURL(priority, "UTF-8")).append("&");
		paramToSend.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(sign, "UTF-8"));

		HttpResult result = HttpUtil.httpAction("POST", QueueUtil.buildUrl("createMessage"), null, paramToSend.toString().getBytes(), "UTF-8", 10000);
		// The reply is returned as getResultData gives it, with no renaming of fields.
		CommandResult cr = HttpUtil.getResultData(result);

		return cr;
	}

	/**
	 * 获取队列消息
	 */
	public static CommandResult getMsg(String queueName){


		String sign = buildSignature(queueName, "receiveMessage");
		StringBuilder paramToSend = new StringBuilder();
		paramToSend.append(NssConstant.AK).append("=").append(ConfigUtil.getAK()).append("&");
		paramToSend.append("queueName=").append(CodecHelper.encodeURL(queueName, "UTF-8")).append("&");
		paramToSend.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(sign, "UTF-8"));

		HttpResult result = HttpUtil.httpAction("POST", QueueUtil.buildUrl("receiveMessage"), null, paramToSend.toString().getBytes(), "UTF-8", 10000);
		CommandResult cr = HttpUtil.getResultData(result);

		Map<String,Object> resultMap = new HashMap<String,Object>();
		resultMap.put("code", cr.getCode());
		resultMap.put("msg", cr.getMsg());
		Object value = cr.getData();
		// Maps the reply's capitalised fields to camel-case names; ReceiptHandle becomes
		// operationId, the value that changeMsgTime and deleteMsg expect as OPERATIONID.
		if(value instanceof Map){
			Map<String,Object> data = new HashMap<String,Object>();
			data.put("messageId", ((Map) value).get("MessageId"));
			data.put("operationId", ((Map) value).get("ReceiptHandle"));
			data.put("messageBody", ((Map) value).get("MessageBody"));
			data.put("messageBodyMD5", ((Map) value).get("MessageBodyMD5"));
			data.put("enqueueTime", ((Map) value).get("EnqueueTime"));
			data.put("firstDequeueTime", ((Map) value).get("FirstDequeueTime"));
			resultMap.put("data", data);
		}else{
			resultMap.put("data", value);
		}

		return new CommandResult(resultMap);
	}

	/**
	 * 修改消息不可见时间
	 */
	public static CommandResult changeMsgTime(String param){
		MyHashMap body = new MyHashMap();
		try {
			body = MapUtil.keyToUpper(JsonUtil.parse(param));
		} catch (Exception e) {
			logger.warn("qdk 传递无效参数,请检查参数是否符合规范");
			return new CommandResult(412, "qdk 传递无效参数,请检查参数是否符合规范", "");
		}

		String queueName = body.getString("QUEUENAME","");
		// OPERATIONID is the operationId returned by getMsg and is sent as receiptHandle; the
		// visibility time defaults to "0".
		String receiptHandle = body.getString("OPERATIONID","");
		String invisibleTime = body.getString("INVISIBLETIME","0");

		String sign = buildSignature(queueName, "changeMessageVisibility");
		StringBuilder paramToSend = new StringBuilder();
		paramToSend.append(NssConstant.AK).append("=").append(ConfigUtil.getAK()).append("&");
		paramToSend.append("queueName=").append(CodecHelper.encodeURL(queueName, "UTF-8")).append("&");
		paramToSend.append("receiptHandle=").append(CodecHelper.encodeURL(receiptHandle, "UTF-8")).append("&");
		paramToSend.append("visibilityTimeout=").append(CodecHelper.encodeURL(invisibleTime, "UTF-8")).append("&");
		paramToSend.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(sign, "UTF-8"));

		HttpResult result = HttpUtil.httpAction("POST", QueueUtil.buildUrl("changeMessageVisibility"), null, paramToSend.toString().getBytes(), "UTF-8", 10000);
		CommandResult cr = HttpUtil.getResultData(result);

		return cr;
	}

	/**
	 * 删除消息
	 */
	public static CommandResult deleteMsg(String param){
		MyHashMap body = new MyHashMap();
		try {
			body = MapUtil.keyToUpper(JsonUtil.parse(param));
		} catch (Exception e) {
			logger.warn("qdk 传递无效参数,请检查参数是否符合规范");
			return new CommandResult(412, "qdk 传递无效参数,请检查参数是否符合规范", "");
		}

		String queueName = body.getString("QUEUENAME","");
		// Deleting a message needs the operationId from getMsg to identify which received message
		// to remove.
		String receiptHandle = body.getString("OPERATIONID","");

		String sign = buildSignature(queueName, "deleteMessage");
		StringBuilder paramToSend = new StringBuilder();
		paramToSend.append(NssConstant.AK).append("=").append(ConfigUtil.getAK()).append("&");
		paramToSend.append("queueName=").append(CodecHelper.encodeURL(queueName, "UTF-8")).append("&");
		paramToSend.append("receiptHandle=").append(CodecHelper.encodeURL(receiptHandle, "UTF-8")).append("&");
		paramToSend.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(sign, "UTF-8"));

		HttpResult result = HttpUtil.httpAction("POST", QueueUtil.buildUrl("deleteMessage"), null, paramToSend.toString().getBytes(), "UTF-8", 10000);
		CommandResult cr = HttpUtil.getResultData(result);

		return cr;
	}
}
