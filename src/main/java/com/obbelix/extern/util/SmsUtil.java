/*
 * Sends an SMS by posting the recipient, template id and content, with a signature over ak,
 * interface "sms" and the recipient, to the messaging service's sms endpoint. It takes an already
 * parsed MyHashMap, so there is no JSON parsing and no 412 path.
 */
package com.obbelix.extern.util;

import com.obbelix.codec.CodecHelper;
import com.obbelix.extern.common.CommandResult;
import com.obbelix.qdk.constant.NssConstant;
import com.obbelix.qdk.util.AuthUtil;
import com.obbelix.qdk.util.ConfigUtil;
import com.obbelix.qdk.util.HttpUtil;
import com.obbelix.qdk.util.HttpUtil.HttpResult;
import com.obbelix.qdk.util.MapUtil;
import com.obbelix.qdk.util.MyHashMap;

import java.util.HashMap;
import java.util.Map;

public class SmsUtil {

	/**
	 * 发送手机短信
	 */
	public static CommandResult sendSms(MyHashMap body) {
		HttpResult result = null;
		// An empty map sends nothing and passes a null result to getResultData.
		if(body.size() != 0){
			// Keys are upper-cased so to, templateId and content may be written in any case.
			body = MapUtil.keyToUpper(body);
			String to = body.getString("TO");
	        String templateId = body.getString("TEMPLATEID");
	        String data = body.getString("CONTENT");
	        String ak = ConfigUtil.getAK();
	        Map<String, String> sign = new HashMap<String, String>();
	        sign.put(NssConstant.AK, ak);
	        sign.put(NssConstant.INTERFACE, "sms");
	        sign.put("to", to);
	        String signString = AuthUtil.createSign(sign, ak, ConfigUtil.getSK());
	        StringBuilder paramToSend = new StringBuilder();
	        // The recipient is sent as telNo; values are URL-encoded as UTF-8, while ak is
	        // appended unencoded.
	        paramToSend.append("telNo=").append(CodecHelper.encodeURL(to, "UTF-8"));
	        paramToSend.append("&templateId=").append(CodecHelper.encodeURL(templateId, "UTF-8"));
	        paramToSend.append("&data=").append(CodecHelper.encodeURL(data, "UTF-8"));
	        paramToSend.append("&signString=").append(CodecHelper.encodeURL(signString, "UTF-8"));
	        paramToSend.append("&").append(NssConstant.AK).append("=").append(ak);
	        
	        result = HttpUtil.httpAction("POST", "http://messaging.internal.example/webservice/sms", null, paramToSend.toString().getBytes());
		}
        
		return HttpUtil.getResultData(result);
	}

}
