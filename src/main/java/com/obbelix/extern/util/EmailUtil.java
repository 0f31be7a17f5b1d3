/*
 * Sends mail by posting form parameters to a messaging web service. sendEmail parses a JSON
 * parameter string with upper-cased keys and signs ak, interface 'mail' and the recipient with the
 * configured ak and sk. It chooses a text, HTML or template-data payload, then returns what
 * HttpUtil.getResultData makes of the response.
 */
package com.obbelix.extern.util;

import cn.obbelix.qdk.util.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.obbelix.codec.CodecHelper;
import com.obbelix.extern.common.CommandResult;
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

public class EmailUtil {

	private static final ILogger logger = LoggerFactory.getLogger(EmailUtil.class);

	/**
	 * 发送邮件
	 */
	public static CommandResult sendEmail(String param) {
		MyHashMap header = new MyHashMap();
		MyHashMap body = null;
		try {
			// Upper-casing keys lets 'to', 'To' and 'TO' all be read as TO. Unparseable input
			// returns a 412 CommandResult without any request.
			body = MapUtil.keyToUpper(JsonUtil.parse(param));
		} catch (Exception e) {
			logger.warn("qdk 传递无效参数,请检查参数是否符合规范");
			return new CommandResult(412, "qdk 传递无效参数,请检查参数是否符合规范", "");
		}
		HttpResult result = null;
		// An empty object skips the POST, leaving result null for getResultData.
		if(body.size() != 0){
			String to = body.getString("TO");
	        String subject = body.getString("TITLE");
	        String content = body.getString("CONTENT");
	        // The 'mail-1' default survives only in the object-content branch. The text and HTML
	        // branches clear the template.
	        String template = body.getString("TEMPLATEID","mail-1");
	        String from = body.getString("FROM");
	        String attachmentFiletype = "ali";
	        String attachment = body.getString("ATTACHFILE");
	        String attachmentFilename = body.getString("ATTACHMENTFILENAME");
	        String ak = ConfigUtil.getAK();
	        // The signature covers only ak, the interface name and the recipient, not subject or
	        // content.
	        Map<String, String> sign = new HashMap<String, String>();
	        sign.put(NssConstant.AK, ak);
	        sign.put(NssConstant.INTERFACE, "mail");
	        sign.put("to", to);
	        String signString = AuthUtil.createSign(sign, ak, ConfigUtil.getSK());
	        String data = null;
	        // The match is case-insensitive and can sit anywhere in the content. The text starts
	        // after the first colon, so 'txt:Hi' sends 'Hi', while 'Re: txt:Hi' sends ' txt:Hi'.
	        if(content.toUpperCase().indexOf("TXT:") >= 0){		//邮件为文本方式
		        data = content.substring(content.toUpperCase().indexOf(":") + 1);
		        data = "{\"text\":" + JSONObject.toJSONString(data) + ",\"ishtml\":\"false\"}";
		        template = "";
	        }else if(StringUtil.isMatchingStartAndEnd(content, "{", "}")){
	        	//邮件内容为对象形式，传递模板以及对应的数据对象
	        	data = "{\"textData\":" + content + "}";
	        }
	        else{								//邮件为网页方式
		        data = "{\"text\":" + JSONObject.toJSONString(content) + ",\"ishtml\":\"true\"}";
		        template = "";
	        }
	        StringBuilder paramToSend = new StringBuilder();
			// Every value is URL-encoded as UTF-8 except ak and the fixed attachmentFiletype.
			paramToSend.append("to=").append(CodecHelper.encodeURL(to, "UTF-8"));
			paramToSend.append("&subject=").append(CodecHelper.encodeURL(subject, "UTF-8"));
			paramToSend.append("&template=").append(CodecHelper.encodeURL(template, "UTF-8"));
			paramToSend.append("&from=").append(CodecHelper.encodeURL(from, "UTF-8"));
			paramToSend.append("&data=").append(CodecHelper.encodeURL(data, "UTF-8"));
			paramToSend.append("&signString=").append(CodecHelper.encodeURL(signString, "UTF-8"));
			paramToSend.append("&ak=").append(ak);
			paramToSend.append("&attachmentFiletype=").append(attachmentFiletype);
			paramToSend.append("&attachment=").append(CodecHelper.encodeURL(attachment, "UTF-8"));
			paramToSend.append("&attachmentFilename=").append(CodecHelper.encodeURL(attachmentFilename, "UTF-8"));
	        
	        result = HttpUtil.httpAction("POST", "http://messaging.internal.example/webservice/mail", null, paramToSend.toString().getBytes());
		}
		
		return HttpUtil.getResultData(result);
	}

}
