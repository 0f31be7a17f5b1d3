/*
 * Calls an external application's doService endpoint over HTTP POST and turns the reply into a
 * JSON envelope with code, msg and data, or into a RowSetDTO. The text before the first '?' of the
 * uri names a shared config group whose url, plus '/doService', is the target. The rest of the
 * uri, with an ak parameter appended, is the POST body. doServiceGetDTO takes the waiting path and
 * hands the envelope to parseRowSet, which builds rows from data.list and copies the paging
 * fields.
 */
package com.obbelix.extern.util;

import cn.obbelix.qdk.db.RowSetDTO;
import cn.obbelix.qdk.util.Funs;
import cn.obbelix.qdk.util.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obbelix.codec.CodecHelper;
import com.obbelix.qdk.ShareConfig;
import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;
import com.obbelix.qdk.util.ConfigUtil;
import com.obbelix.qdk.util.HttpUtil;
import com.obbelix.qdk.util.HttpUtil.HttpResult;
import com.obbelix.qdk.util.MyHashMap;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DoServiceUtil {

	static final ILogger logger = LoggerFactory.getLogger(DoServiceUtil.class);

	/**
	 * 调用外部应用doService接口
	 * @param uri <uri>?<parameter>
	 * @param usePool 为false时在新线程中发送请求并直接返回null
	 */
	public static String doService(String uri, boolean usePool) {
		String serviceCode = null, serviceMsg = null, serviceData = null, content = "";
		boolean errorFlag = false;
		// The uri must contain '?'. For 'orders?id=7', svcName is 'orders' and params is 'id=7'.
		String svcName = uri.substring(0, uri.indexOf("?"));
		String ak = "&ak=" + ConfigUtil.getAK();
		String params = uri.substring(uri.indexOf("?") + 1);
		MyHashMap service = ShareConfig.getShareConfig().getGroup("service."+svcName);
		String url = service.getString("url")+"/doService";
		String param = params + ak;
		// When usePool is false, the request runs on a new thread with an HttpPostTask and the
		// caller gets null instead of an envelope.
		if (!usePool) {
			Thread thread = new Thread(new HttpPostTask(url,param));
			thread.start();
			//不等待直接结束本次请求
			return null;
		}else {
			HttpResult result = null;
			try {
				result = HttpUtil.httpAction("POST", url, null, param.getBytes());
			} catch (Exception e) {
				logger.error("doService{}发生异常！", url);
			}
			// A thrown POST leaves result null, so errorFlag later sets code to 500 and data to an
			// empty array.
			if (result == null) {
				errorFlag = true;
			} else {
				// These response headers are URL-decoded. When they are not blank, they override
				// the code, msg and data built below.
				serviceCode = CodecHelper.decodeURL(result.getHead("serviceCode"));
				serviceMsg = CodecHelper.decodeURL(result.getHead("serviceMsg"));
				serviceData = CodecHelper.decodeURL(result.getHead("serviceData"));
				String value = result.getContent();
				// Cuts at the last CRLF, so 'abc\r\n' becomes 'abc'. With no CRLF the whole body
				// is kept.
				int pos = value.lastIndexOf("\r\n");// 避免最后一行的空行，而计算出有误的content
				if (pos == -1) pos = value.length();
				content = value.substring(0, pos);
			}
			//内容为空或者发生异常，则返回空数组
			if(Funs.isBlankOrNull(content) || errorFlag){
				content = "[]";
			}
			// Text not wrapped in braces, brackets or quotes is serialized as a JSON string, so ok
			// becomes "ok" and the data value stays valid JSON.
			if(!StringUtil.isMatchingStartAndEnd(content, "{", "}") && !StringUtil.isMatchingStartAndEnd(content, "[", "]") && !StringUtil.isMatchingStartAndEnd(content, "\"", "\"")){
				content = JSONObject.toJSONString(content);
			}

			// Code falls back to 500 on error and to 200 otherwise. Msg falls back to empty, and
			// data falls back to content.
			String returnJson = new StringBuilder("{\"code\":\"").append(Funs.decode_blankOrNull(serviceCode, errorFlag ? String.valueOf(500) : String.valueOf(200))).append("\",")
			     .append("\"msg\":\"").append(Funs.decode_blankOrNull(serviceMsg, "")).append("\",")
			     .append("\"data\":").append(Funs.decode_blankOrNull(serviceData, content)).append("}").toString();
			return returnJson;
		}
	}

	/**
	 * 调用外部应用doService接口
	 */
	public static String doService(String uri) {

		return doService(uri,true);
	}

	/**
	 * 调用doService，并返回RowSetDTO
	 */
	public static RowSetDTO doServiceGetDTO(String uri){
		String data = doService(uri);
		System.out.println(data);
		RowSetDTO dto = parseRowSet(data);
		// Row indexes run from 1 to the cached row count.
		for(int i = 1; i <= dto.getCachedRowCount(); i++){
			System.out.println(dto.col(i,"taskID"));
			System.out.println(dto.col(i,"zytitle"));
		}
		return dto;
	}

	/**
	 * 解析doService返回值为RowSetDTO
	 */
	private static RowSetDTO parseRowSet(String data){
		RowSetDTO dto = new RowSetDTO();
		JSONObject jsObj = (JSONObject) JSONObject.parse(data);
		JSONObject jsData = null;
		JSONArray jsList = null;
		long curPage = 0,
				curRowCount = 0,
				curLastPage = 0;
		// A missing data object throws inside the try, and the catch returns the empty dto. A
		// missing page, RowCount or total reads as 0 through getLongValue.
		try {
			jsData = jsObj.getJSONObject("data");
			jsList = jsData.getJSONArray("list");
			curPage = jsData.getLongValue("page");
			curRowCount = jsData.getLongValue("RowCount");
			curLastPage = jsData.getLongValue("total");
		} catch (Exception e) {
			logger.error("doService返回数据异常！", data);
			return dto;
		}
		// With no list, the dto keeps no columns, rows or paging.
		if(jsList == null) return dto;
		int colSize = 0;
		String[] colNameList = null;
		for(int i = 0; i < jsList.size(); i++){
			JSONObject jsRow = (JSONObject) jsList.get(i);
			String typeNames = "";
			List<String> columnArr = new ArrayList<String>();
			// The first row fixes the columns: its keys, in entrySet order, become VARCHAR columns
			// sized by name length. Later rows are read by those names, so a key missing from a
			// later row stores null and any extra keys are ignored.
			if(i == 0){
				for (Map.Entry<String,Object> entry:jsRow.entrySet()){
					typeNames += entry.getKey()+",";
					columnArr.add(jsRow.getString(entry.getKey()));
					colSize++;
				}
				dto.initColSize(colSize);
				colNameList = typeNames.split(",");
				for(int c = 0; c < colSize; c++){
					dto.setColInfo(c+1,colNameList[c],colNameList[c],Types.VARCHAR,colNameList[c].length(),0);
				}
				String[] strColumnArr = new String[colSize];
				for(int c = 0; c < colSize; c++){
					strColumnArr[c] = columnArr.get(c);
				}
				dto.addOneRow(strColumnArr);
			}else {
				String[] strColumnArr = new String[colSize];
				for(int c = 0; c < colSize; c++){
					strColumnArr[c] = jsRow.getString(colNameList[c]);
				}
				dto.addOneRow(strColumnArr);
			}

		}
		// page maps to current page, RowCount to rows per page and total to query row count. The
		// cached range then spans every row just added.
		dto.setCurrentPageNo(curPage);
		dto.setRowCountPerPage(curRowCount);
		dto.setQueryRowCount(curLastPage);
		dto.setStartRowCached(0);
		dto.setEndRowCached(dto.getCachedRowCount());
		return dto;
	}

}
