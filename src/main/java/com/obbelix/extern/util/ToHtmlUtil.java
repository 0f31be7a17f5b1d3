/*
 * Turns a command string of the form prefix|json into a signed POST to the configured conversion
 * service, which renders a Word, Excel, PDF or PowerPoint file as HTML. ToHtml parses the JSON
 * after the first pipe and works out a target path. It checks the source extension against the
 * prefix, then signs the access key, the interface name and the source path with the configured
 * secret. It posts these as URL-encoded form fields. On a 200 answer the caller receives the
 * target path; otherwise the service's own result comes back.
 */
package com.obbelix.extern.util;

import cn.obbelix.qdk.util.StringUtil;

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
import com.obbelix.qdk.util.ObjectId;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ToHtmlUtil 
{
	private static final ILogger logger = LoggerFactory.getLogger(ToHtmlUtil.class);	

	/**
	 * Description: transfer document to html file 
	 * @param request
	 * @param body 
	 * @return {@link com.obbelix.extern.common.CommandResult} 
	 */
	public static CommandResult ToHtml(HttpServletRequest request, String body)
	{
		// Everything after the first '|' is treated as JSON; with no '|' at all, indexOf gives -1
		// and the whole body is parsed.
		String jsonStr = body.substring(body.indexOf("|") + 1);
		MyHashMap keyMap = new MyHashMap();
		HttpResult httpResult = null;
		try
		{
			// Keys are upper-cased before lookup, and any parse failure yields a 412 result
			// instead of an exception.
			keyMap = MapUtil.keyToUpper(JsonUtil.parse(jsonStr));
		}
		catch(Exception e)
		{
			logger.warn("qdk 传递无效参数,请检查参数是否符合规范");
			return new CommandResult(412, "qdk 传递无效参数,请检查参数是否符合规范", "");
		}

		String from = keyMap.getString(NssConstant.FROM, "");
		String todir = keyMap.getString(NssConstant.TODIR, "");
		// get html url 
		if(!todir.toUpperCase().endsWith(".HTML"))
		{
			// A todir that does not end in .html is treated as a folder: it goes through
			// StringUtil.addStrAtStartAndEnd with '/', and a freshly generated ObjectId plus .html
			// is appended as the file name.
			todir = StringUtil.addStrAtStartAndEnd(todir, "/");
			ObjectId objectId = new ObjectId();
			todir = todir + objectId.toSimple() + ".html";
		}
		// verify the file name case
		if(body.toUpperCase().indexOf("TOHTML_WORD|") == 0)
		{
			// Prefix matching ignores case and must start at position 0. A source extension that
			// does not fit the prefix returns null rather than a CommandResult, and a body with
			// none of the four prefixes skips this check.
			if(!(from.toUpperCase().endsWith(".DOC") || from.toUpperCase().endsWith(".DOCX")))
			{
				return null;
			}
		}
		else if(body.toUpperCase().indexOf("TOHTML_EXCEL|") == 0)
		{
			if(!(from.toUpperCase().endsWith(".XLS") || from.toUpperCase().endsWith(".XLSX")))
			{
				return null;
			}
		}
		else if(body.toUpperCase().indexOf("TOHTML_PDF|") == 0)
		{
			if(!from.toUpperCase().endsWith(".PDF"))
			{
				return null;
			}
		}
		else if(body.toUpperCase().indexOf("TOHTML_PPT|") == 0)
		{
			if(!(from.toUpperCase().endsWith(".PPT") || from.toUpperCase().endsWith(".PPTX")))
			{
				return null;
			}
		}
		// get ak
		String ak = ConfigUtil.getAK();
		// get sign
		Map<String,String> signMap = new HashMap<String, String>();
		signMap.put(NssConstant.AK, ak);
		signMap.put(NssConstant.INTERFACE, "tohtml");
		// tohtml_word|{"from":"word.doc","todir":"save/"} -->ignore todir when get the sign
		signMap.put(NssConstant.MAINKEY, from);
		// The signature is computed over the raw values, while the form below URL-encodes from,
		// todir and the sign in UTF-8.
		String signstring = AuthUtil.createSign(signMap, ak, ConfigUtil.getSK());

		StringBuilder sb = new StringBuilder();
		sb.append(NssConstant.AK).append("=").append(ak).append("&");
		sb.append(NssConstant.MAINKEY).append("=").append(CodecHelper.encodeURL(from, "UTF-8")).append("&");
		sb.append(NssConstant.DESTKEY).append("=").append(CodecHelper.encodeURL(todir, "UTF-8")).append("&");
		sb.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(signstring, "UTF-8"));
		// doc TOhtml Service url
		String fileServerFrontUrl = ConfigUtil.getNssUrl();
		// 'tohtml' is appended directly to the configured base URL, and the form body is turned
		// into bytes with the platform default charset.
		httpResult = HttpUtil.httpAction("POST", fileServerFrontUrl + "tohtml", null, sb.toString().getBytes());

		CommandResult doResult = HttpUtil.getResultData(httpResult);
		if(200 == doResult.getCode())
		{
			// On success the service payload is replaced by todir, so the caller receives the
			// target path even when it was generated above.
			doResult = new CommandResult( 200, "", todir);
		}
		return doResult;
	}
}
