/*
 * Formats messages, posts log records over HTTP and, when posting fails, appends them to text
 * files under the web root. logSubmit URL-encodes a record, sends it through httpAction with a
 * 3000 ms timeout and, on a false result, hands it to saveLogsToFile. saveLogsToFile builds its
 * directory with getFilePath and picks one file per five-minute span with roundToFiveMinutes.
 * formatMsg fills {} placeholders from arguments in order.
 */
package com.obbelix.qdk.logger;

import cn.obbelix.qdk.constant.GlobalConstant;
import cn.obbelix.qdk.util.DateUtil;
import cn.obbelix.qdk.util.Funs;

import com.obbelix.codec.CodecHelper;
import com.obbelix.qdk.util.HttpUtil.HttpResult;
import com.obbelix.qdk.util.IOUtil;
import com.obbelix.qdk.util.PathUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public final class LogUtil {
	/**
	 * Keys are the upper-case level names; any other spelling looks up null.
	 */
	private static Map levelCodes = new HashMap();
	static {
		levelCodes.put("DEBUG", "01");
		levelCodes.put("INFO", "02");
		levelCodes.put("WARN", "03");
		levelCodes.put("ERROR", "04");
	}

    /**
     * 格式化
     * @param format ,format字符串，其中用{}表示参数的位置。
     * @param rest,rest参数
     * @return String:格式化后的字符串
     * */
    public static String formatMsg(String format,Object...rest){
    	// With no arguments the format comes back as given, placeholders included.
    	if(format==null||rest==null||rest.length<1) return format;
    	Matcher m=ILogger.PATTERN_PARAMS.matcher(format);
    	boolean found=m.find();
    	if(!found) return format;/*未找到{}，直接返回*/
    	int i=0;
    	int len=rest.length;
    	StringBuffer sb=new StringBuffer();
    	// Each argument uses up one {} in order, surplus arguments are ignored, and appendTail
    	// copies any unused placeholders, so ("a{}b{}", 1) gives "a1b{}".
    	while(found&&i<len){
    		// A null argument skips appendReplacement, so the next call copies that {} along with
    		// the text before its own match: ("x{}y{}", null, 2) gives "x{}y2".
    		if(null!=rest[i]){
    			String toStr=rest[i].toString();
    			/*转义替换串中的反斜杠和$*/
    			toStr=Matcher.quoteReplacement(toStr);
    			m.appendReplacement(sb, toStr);
    		} /*若某一个参数为null，保留对应的{}*/
    		found=m.find();
    		i++;
    	}
    	m.appendTail(sb);
    	return sb.toString();
    }
	/**
	 * 上报nqs日志，当前为空实现
	 * */
	public static void report4Nqs(String level, String category,
			String description, String logtype){
		
	}
	public static void report4Nqs(String level, String category,
			String description, String logtype,Object...rest){
		
		description=formatMsg(description, rest);
	}

	public static String getFilePath(){
		String webRoot=PathUtil.getPathByRelpath("/");
		// Keeps everything before the last "/WEB-INF", so ".../app/WEB-INF/classes/" becomes
		// ".../app"; a path without that segment gives index -1 and substring throws.
		webRoot=webRoot.substring(0, webRoot.lastIndexOf("/WEB-INF"));
		String dir=webRoot+"/userOperationLogs";
		return dir;
	}
	
	/**
	 * http请求
	 * @param method POST | GET .
	 * @param destUrl 请求地址 .
	 * @param headMap 请求头的参数以及value .
	 * @param content 请求内容 .
	 * @param charset 请求字符集,比如utf-8 .
	 * @param timeout 请求响应时间,毫秒 .
	 * @return boolean true|false;true:http请求返回成功，false:http访问失败 .
	 * */
	public static boolean httpAction(String method, String destUrl,
			Map headMap, byte[] content, String charset, int timeout){
		HttpURLConnection conn=null;
		InputStream is=null;
		InputStreamReader isr=null;
		BufferedReader br=null;

		try {
			URL url = new URL(destUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			// Request properties must be set before connect(), which is why headers come first.
			if (null != headMap && 0 < headMap.size()) {
				Set<String> set = headMap.keySet();
				for (String key : set) {
					conn.setRequestProperty(key, (String) headMap.get(key));
				}
			}
			conn.connect();
			if (null != content) {
				OutputStream os = conn.getOutputStream();
				IOUtil.write(content, os);
			}
			StringBuilder strbuilder = new StringBuilder();
			// Reading the response code completes the request, so the body written above is sent
			// by this point.
			int code = conn.getResponseCode();
			// 4xx and 5xx bodies are read from the error stream, and the method returns false
			// for them, as it does for exceptions.
			if (code >= 400) {
				is = conn.getErrorStream();
			} else {
				is = conn.getInputStream();
			}

			isr = new InputStreamReader(is, charset);
			br = new BufferedReader(isr);
			String line = br.readLine();
			while (null != line) {
				strbuilder.append(line).append("\r\n");
				line = br.readLine();
			}
			

			HttpResult result = new HttpResult();
			result.setCode(code);
			result.setContent(strbuilder.toString());

			if (HttpURLConnection.HTTP_OK == code) {
				result.setHeadMap(conn.getHeaderFields());
			}
			// Any code below 400, including redirects, counts as success.
			if (code >= 400) {
				return false;
			}
		} catch (MalformedURLException e) {
			return false;
		} catch (IOException e) {
			return false;
		}catch (Exception e) {
			return false;
		} finally {
			IOUtil.closeQuietly(br);
			IOUtil.closeQuietly(isr);
			IOUtil.closeQuietly(is);
			if (null != conn) {
				conn.disconnect();
			}
		}
		return true;
	}
	
	/**
	 * @param content,需要写入log文件的内容
	 */
	public static void saveLogsToFile(String content){
		String filePath=getFilePath();
		File dir=new File(filePath);
		// mkdir creates only the last directory; if its parent is missing the check below returns
		// and the content is dropped.
		if(!dir.exists()) dir.mkdir();
		if(!dir.exists()) return;
		
		String now=DateUtil.yyyymmddHHMMss_14();
		// The first 12 characters of the timestamp are kept and the last one rounded, so a value
		// ending "1237" becomes "1235" and records from minutes 35 to 39 append to the same file.
		now=now.substring(0, 12);
		now=roundToFiveMinutes(now);
		String fileName=filePath+"/"+now+"_logs.txt";
		FileWriter fw=null;
		try {
			File file=new File(fileName);
			fw=new FileWriter(file, true);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The FileWriter is open here; a failed open has already returned above.
		PrintWriter pw=new PrintWriter(fw);
		pw.println(content);
		pw.flush();
		try {
			fw.flush();
			pw.close();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void logSubmit(String log) {
		// The record is sent as a form body "log=<encoded>" with no extra headers; 3000 ms applies
		// to connecting and to reading.
		boolean result=httpAction("POST", "http://log.example:8080/log_webservice/do?action=log&start=add_log", null,("log="+CodecHelper.encodeURL(log, "UTF-8")).getBytes(),GlobalConstant.CharacterSet, 3000);
		if(!result){
			saveLogsToFile(log);
		}
	}
	/**
	 * 将时间串的最后一位（分钟的个位）归为0或5
	 * @param now
	 */
	private static String roundToFiveMinutes(String now) {
		if(Funs.isBlankOrNull(now))	return "";
		int len=now.length();
		String f=now.substring(len-1);
		try {
			if(Integer.parseInt(f)<5){
				f="0";
			}else{
				f="5";
			}	
		} catch (Exception e) {}
		return now.substring(0,len-1)+f;
	}
}
