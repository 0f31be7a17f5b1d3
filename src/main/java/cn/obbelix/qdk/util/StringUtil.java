/*
 * Static string helpers: padding, number parsing with fallback values, marker-based search and
 * removal, separator-based field extraction, Base64, query-value encoding, hex conversion and a
 * table-based character swap. Except for the Base64 decode table, filled once in the static
 * initializer and read by decodeBase64, the methods keep no shared state. Several separator
 * methods choose sep1 when it occurs anywhere in the input and fall back to sep2 otherwise.
 * encodeUrlInAction calls getFirstBetweenStartEndIgnoreCase1, encodeURL and
 * StringGlobalReplaceIgnoreCase, and encodeURL and decodeURL call the Base64 pair and
 * StringGlobalReplace. loop returns an empty string unless six isVerForKJ checks pass.
 */
package cn.obbelix.qdk.util;

import cn.obbelix.qdk.action.ActionServlet;
import cn.obbelix.qdk.action.Version;
import cn.obbelix.qdk.action.execute.CommonAction;
import cn.obbelix.qdk.constant.GlobalConstant;
import cn.obbelix.qdk.db.DBexecute;

import com.obbelix.qdk.db.DataSourceHelper;
import com.obbelix.qdk.util.IOUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * Returns whatever ActionServlet.isVerForKJ() reports; loop calls this as one of its six
	 * checks, so ActionServlet ends up consulted twice there.
	 */
	public static boolean isVerForKJ(){

		if (!ActionServlet.isVerForKJ()){
			return false;
		}
		
		return true;
	}

	/**
	 * 将字符串从 str 的开始固定填充为固定长度
	 * @param str   // 要填充的字符串
	 * @param len    // 填充到的固定长度
	 * @return
	 */
	public static String fixLength(String str,int len){
		// A non-positive len returns "" before str is looked at, so null input is handled too.
		// Example: fixLength("abc",5) gives "abc  " and fixLength("abcdef",4) gives "abcd".
		if (len<=0){
			return "";
		}
		String ret = str;
		if (str==null){
			ret = "";
		}
		if (ret.length()>len){
			return ret.substring(0,len);
		} else {
			// 填充长度
			while (ret.length()<len){
				// Adds one space per pass until the length equals len exactly.
				ret = ret + " ";
			}
		}
		
		return ret;
	}
	
	/**
	 * 对给定字符串执行 URL 编码
	 * @param value
	 * @return
	 */
	public static String URLvalue(String value){
		// Null comes back as null, not "", unlike most helpers here.
		if (value==null){
			return value;
		}
		
		String charset = GlobalConstant.CharacterSet;
		try {
			// 返回编码过后的字符串
			return URLEncoder.encode(value,charset);
		} catch (Exception ex){
			// An unknown charset name or any other failure returns the text unencoded, so the
			// caller cannot tell from the result whether encoding took place.
			return value;
		}
	}
	
	public static boolean isNumber(String value){
		// 验证给定的字符串是否为数字串
		try{
			// Accepts anything Double.parseDouble accepts, such as "1e3", " 2 ", "NaN" or
			// "Infinity"; only NumberFormatException is caught, so null input throws
			// NullPointerException.
			double dValue = Double.parseDouble(value);
			return true;
		} catch (NumberFormatException nfe){
			return false;
		}
	}
	
	public static double parseDouble(String value){
		double dValue;
		
		// 验证给定的字符串是否为数字串
		try{
			// Unparsable text gives 0.0, the same as a real "0"; as in isNumber, null throws
			// because only NumberFormatException is caught.
			dValue = Double.parseDouble(value);
		} catch (NumberFormatException nfe){
			dValue = 0.00;
		}
		
		return dValue;
	}
	
	public static boolean isInt(String value){
		// Every exception is caught, so null and out-of-range text such as "2147483648" both give
		// false.
		try{
			int iValue = Integer.parseInt(value);
			return true;
		} catch (Exception ex){
			return false;
		}
	}
	
	public static int parseInt(String value){
		int iValue;
		
		// 验证给定的字符串是否为数字串
		try{
			// Null, non-numeric and out-of-range text all give 0.
			iValue = Integer.parseInt(value);
		} catch (Exception ex){
			iValue = 0;
		}
		
		return iValue;
	}
	
	// 移除匹配的起始与结束字符串中间的所有内容
	// 例如：移除 ABCDEFGH 中 A 开始至 E 结束的所有数据，即剩下 FGH
	public static String RemoveGlobalMatchingStartEnd(String sStr,String sStart,String sEnd){
		// Each pass cuts from the first sStart up to and including the single character at the
		// first sEnd index, then searches again. Example: ("ABCDEFGH","A","E") finds 0 and 4 and
		// leaves "" + "FGH". With a longer sEnd, its later characters remain. The loop stops when
		// the first sEnd lies at or before the first sStart, even if later pairs exist.
		String ret = sStr;
		int iIndex1 = sStr.indexOf(sStart);
		int iIndex2 = ret.indexOf(sEnd);
		while (iIndex1>=0 && iIndex2>iIndex1){
			ret = ret.substring(0,iIndex1) + ret.substring(iIndex2+1);
			// 继续在新的源字符串中去找开始与结束字符串
			iIndex1 = ret.indexOf(sStart);
			iIndex2 = ret.indexOf(sEnd);
		}
		
		return ret;
	}
	
	// 移除给定字符串中的所有空格，返回 null 表示源字符串为空，返回的是对给字符串移除空格后的新字符串
	public static String RemoveAllBlank(String sStr){
		if (sStr==null){
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		char sChar;
		for (int i=0;i<sStr.length();i++){
			sChar = sStr.charAt(i);
			// Only the ASCII space is dropped; tabs, line breaks and other whitespace are kept.
			if (sChar!=' '){   // 不能是空格
				sb.append(sChar);
			}
		}
		
		return sb.toString();
	}
	
	// 在给定的字符串 sSource 中将 sOldStr 全部替换成 sNewStr
	public static String StringGlobalReplace(String sSource,String sOldStr,String sNewStr){
		String ret = sSource;
		if (sSource==null){
			return "";
		}
		if (sOldStr==null || sOldStr.length()==0){
			return sSource;
		}
		
		// Null source returns "", while a null or empty sOldStr returns the source unchanged; the
		// empty check keeps indexOf("") from matching at every position.
		int iIndex = ret.indexOf(sOldStr);
		while (iIndex>=0){
			// 找到一处
			ret = ret.substring(0,iIndex) + sNewStr + ret.substring(iIndex+sOldStr.length());
			// 继续找下一处
			iIndex = ret.indexOf(sOldStr,iIndex+sNewStr.length());
		}
		
		return ret;
	}
	
	// 在给定的字符串 sSource 中将 sOldStr 全部替换成 sNewStr
	public static String StringGlobalReplaceEx(String sSource,String sOldStr,String sNewStr){
		// sOldStr is a regular expression and sNewStr a replacement string in which $ and \ are
		// special (main passes the character class "[']"); null sSource throws.
		return sSource.replaceAll(sOldStr, sNewStr);
	}
	
	// 在给定的字符串 sSource 中将 sOldStr 全部替换成 sNewStr，忽略大小写
	public static String StringGlobalReplaceIgnoreCase(String sSource,String sOldStr,String sNewStr){
		if (sSource==null){
			return ""; 
		}
		if (sOldStr==null || sOldStr.length()==0){
			return sSource;
		}
		String ret = sSource;
		String sSourceTmp = sOldStr.toUpperCase();
		// Positions are found in an uppercased copy but cut from ret, which keeps its original
		// case; this assumes uppercasing leaves the string length unchanged.
		sSource = ret.toUpperCase();  // 重新获得全大写后的串
		
		
		int iIndex = sSource.indexOf(sSourceTmp);
		while (iIndex>=0){
			// 找到一处
			ret = ret.substring(0,iIndex) + sNewStr + ret.substring(iIndex+sOldStr.length());
			// 继续找下一处
			sSource = ret.toUpperCase();  // 重新获得全大写后的串
			// The uppercased copy is rebuilt after each cut because ret has changed, and the
			// search resumes after the inserted text.
			iIndex = sSource.indexOf(sSourceTmp,iIndex+sNewStr.length());
		}
		
		return ret;
	}
	
	// 在给定的字符串 sSource 中将 sOldStr 全部替换成 sNewStr
	public static String StringGlobalReplaceIgnoreCaseEx(String sSource,String sOldStr,String sNewStr){
		// The pattern is a regex; CASE_INSENSITIVE alone folds case only for ASCII letters.
		Pattern p = Pattern.compile(sOldStr, Pattern.CASE_INSENSITIVE);   // 忽略大小写
		Matcher m = p.matcher(sSource);
		return m.replaceAll(sNewStr);
	}
	
	// 从字符串给定位置开始提取第一个匹配的开始与结束字符串
	public static String getFirstMatchingStartEnd(String sStr,int iStartIndex,String sStart,String sEnd){
		String ret = sStr;
		int iIndex1 = sStr.indexOf(sStart,iStartIndex);
		// When sStart is missing, iIndex1 is -1 and the end search may still succeed, but the
		// check below rejects that case.
		int iIndex2 = ret.indexOf(sEnd,iIndex1+sStart.length());   // 至少从给定的开始字符串之后开始找
		if (iIndex1>=0 && iIndex2>iIndex1){
			// Both markers are kept in the result. Example: ("k[ab]c",0,"[","]") finds 1 and 4 and
			// returns "[ab]".
			return ret.substring(iIndex1,iIndex2+sEnd.length());
		} else {
			return null;
		}
	}
	
	// 从字符串给定位置开始提取第一个匹配的开始与结束字符串（忽略大小写）
	public static String getFirstMatchingStartEndIgnoreCase(String sStr,int iStartIndex,String sStart,String sEnd){
		// Search runs on uppercased copies and the cut is taken from the original, so the result
		// keeps its case.
		String sTmp = sStr.toUpperCase();
		int iIndex1 = sTmp.indexOf(sStart.toUpperCase(),iStartIndex);
		int iIndex2 = sTmp.indexOf(sEnd.toUpperCase(),iIndex1+sStart.length());
		if (iIndex1>=0 && iIndex2>iIndex1){
			// 注意：这里截取的是源字符串，不是大写后的串
			return sStr.substring(iIndex1,iIndex2+sEnd.length());
		} else {
			return null;
		}
	}
	
	// 从字符串给定位置开始提取第一个匹配的开始与结束字符串之间的所有内容
	public static String getFirstBetweenStartEnd(String sStr,int iStartIndex,String sStart,String sEnd){
		String ret = sStr;
		int iIndex1 = sStr.indexOf(sStart,iStartIndex);
		int iIndex2 = ret.indexOf(sEnd,iIndex1+sStart.length());
		if (iIndex1>=0 && iIndex2>iIndex1){
			// Both markers are dropped: ("k[ab]c",0,"[","]") gives "ab", and "[]" gives "" rather
			// than null.
			return ret.substring(iIndex1+sStart.length(),iIndex2);
		} else {
			return null;
		}
	}
	
	// 从字符串给定位置开始提取第一个匹配的开始与结束字符串之间的所有内容（忽略大小写）
	public static String getFirstBetweenStartEndIgnoreCase1(String sStr,int iStartIndex,String sStart,String sEnd){
		// encodeUrlInAction uses this variant to find encodeurl[...] blocks in any letter case.
		String sTmp = sStr.toUpperCase();
		int iIndex1 = sTmp.indexOf(sStart.toUpperCase(),iStartIndex);
		int iIndex2 = sTmp.indexOf(sEnd.toUpperCase(),iIndex1+sStart.length());
		if (iIndex1>=0 && iIndex2>iIndex1){
			// 注意：这里截取的是源字符串，不是大写后的串
			return sStr.substring(iIndex1+sStart.length(),iIndex2);
		} else {
			return null;
		}
	}
	
	// 判断给定的字符串是否是以给定的字符串开始并以另一个给定的字符串结束
	public static boolean isMatchingStartAndEnd(String sStr,String sStart,String sEnd){
		int iIndex1 = sStr.indexOf(sStart);
		int iIndex2 = sStr.lastIndexOf(sEnd);
		int iLen = sStr.length();
		// Start must be at index 0, and the last sEnd must begin at the final index, which fits a
		// one-character sEnd. Example: ("(abc)","(",")") gives 0 and 4 == 5-1, so true.
		if (iIndex1==0 && iIndex2==iLen-1){
			// 起始与结束均匹配
			return true;
		} else {
			return false;
		}
	}
	
	// 在给定的字符串 sStr 中 —— 如果开始或结束没有指定字符串 sAdd 则在对应的地方添加之
	public static String addStrAtStartAndEnd(String sStr,String sAdd){
		// Each end is checked separately. "abc" with "'" becomes "'abc'", "'" stays "'", and ""
		// becomes "'", because after prefixing it already ends with "'".
		if (!sStr.startsWith(sAdd)){
			// 开始不是以指定字符串开始
			sStr = sAdd + sStr;
		}
		if (!sStr.endsWith(sAdd)){
			// 结束不是以指定字符串结束
			sStr = sStr + sAdd;
		}
		
		return sStr;
	}
	
	// 将给定字符串按默认字符集取得字节后，以 utf-8 解码返回
	public static String asciiToChineseGBK(String sAsciiStr){
		try{
			String ret;
			// getBytes uses the platform default charset and the bytes are then read as UTF-8;
			// null input throws inside the try, so the catch returns null.
			byte[] bytes = sAsciiStr.getBytes();
			ret = new String(bytes,"utf-8");
			return ret;
		} catch (Exception ex){
			ex.printStackTrace();
			return sAsciiStr;
		}
	}
	
	public static ArrayList getStringListBySeperator(String str,String separator){
		// StringTokenizer treats each character of separator as its own delimiter; empty tokens
		// never appear, whitespace-only tokens are dropped, and kept tokens are not trimmed.
		StringTokenizer token = new StringTokenizer(str,separator,false);
		ArrayList list = new ArrayList();
		
		while (token.hasMoreElements()){
			String s = token.nextToken();
			if (s==null || s.trim().equals("")){
				continue;
			}
			list.add(s);  // 添加到记录至
		}
		
		return list;   // 返回得到的字符串链表
	}
	
	public static ArrayList getStringListBySeperator(String str,String sep1,String sep2){
		ArrayList list = new ArrayList();
		if (str==null){
			return list;
		}
		
		String separator;
		// The whole sep1 string decides the choice, but tokenizing then splits on each of its
		// characters. Example from main: "request.dto,varname,[row1,row2]" has no ";", so ","
		// gives request.dto, varname, [row1, row2].
		if (str.indexOf(sep1)>=0){   // 包含第一组分隔符
			separator = sep1;
		} else {
			separator = sep2;
		}
		
		StringTokenizer token = new StringTokenizer(str,separator,false);
		
		while (token.hasMoreElements()){
			String s = token.nextToken();
			if (s==null || s.trim().equals("")){
				continue;
			}
			list.add(s);  // 添加到记录至
		}
		
		return list;   // 返回得到的字符串链表
	}
	
	public static String getStrBeforFirstSeperator(String sStr,String sep1,String sep2){
		if (sStr==null || sStr.trim().equals("")){
			return "";
		}
		
		// A sep1 anywhere wins even if sep2 comes earlier: "a;b,c" with sep1 "," and sep2 ";"
		// gives "a;b". Input with neither separator comes back whole.
		int iIndex = sStr.indexOf(sep1);
		if (iIndex>=0){
			return sStr.substring(0,iIndex);
		}
		
		iIndex = sStr.indexOf(sep2);
		if (iIndex>=0){
			return sStr.substring(0,iIndex);
		} else {
			return sStr;
		}
	}

	public static String getStrBeforSecondSeperator(String sStr,String sep1,String sep2){
		if (sStr==null || sStr.trim().equals("")){
			return "";
		}
		
		String sAuxiliary;  // 辅助分隔符，即主分隔符找不到时就用辅助分割符做分隔，注意：主分隔符优先
		if (sStr.indexOf(sep1)>=0){
			sAuxiliary = sep1;
		} else if (sStr.indexOf(sep2)>=0){
			sAuxiliary = sep2;
		} else {  // 两个都找不到
			return "";
		}
		
		// The +1 offsets step over the separator, so one-character separators are assumed.
		// Example: "a,b,c" gives indexes 1 and 3, so "b".
		int iIndex1 = sStr.indexOf(sAuxiliary);
		int iIndex2 = sStr.indexOf(sAuxiliary,iIndex1+1);
		// iIndex2 is searched after iIndex1, so any hit is above 0 and >0 means found; with one
		// separator, as in "a,b", the rest "b" is returned.
		if (iIndex2>0){
			return sStr.substring(iIndex1+1,iIndex2);
		} else {
			return Funs.decode_null(sStr.substring(iIndex1+1),"");
		}
	}
	
	public static String getStrBeforThirdSeperator(String sStr,String sep1,String sep2){
		if (sStr==null || sStr.trim().equals("")){
			return "";
		}
		
		String sAuxiliary;  // 辅助分隔符，即主分隔符找不到时就用辅助分割符做分隔，注意：主分隔符优先
		if (sStr.indexOf(sep1)>=0){
			sAuxiliary = sep1;
		} else if (sStr.indexOf(sep2)>=0){
			sAuxiliary = sep2;
		} else {  // 两个都找不到
			return "";
		}
		
		// 找第一个辅助分隔符同时必须得找到，否则找第三个就是没有意义的
		int iIndex1 = sStr.indexOf(sAuxiliary);
		int iIndex2 = sStr.indexOf(sAuxiliary,iIndex1+1);
		if (iIndex2<0){
			// 第二个分隔符没有找到，则第三个也就无法找到
			return "";
		}
		
		// Example: "a,b,c,d" gives "c"; "a,b,c" gives the trailing "c"; "a,b" returns "" above.
		int iIndex3 = sStr.indexOf(sAuxiliary,iIndex2+1);
		if (iIndex3>0){
			return sStr.substring(iIndex2+1,iIndex3);
		} else {
			return Funs.decode_null(sStr.substring(iIndex2+1),"");
		}
	}
	
	public static String getStrBeforFourthSeperator(String sStr,String sep1,String sep2){
		if (sStr==null || sStr.trim().equals("")){
			return "";
		}
		
		String sAuxiliary;  // 辅助分隔符，即主分隔符找不到时就用辅助分割符做分隔，注意：主分隔符优先
		if (sStr.indexOf(sep1)>=0){
			sAuxiliary = sep1;
		} else if (sStr.indexOf(sep2)>=0){
			sAuxiliary = sep2;
		} else {  // 两个都找不到
			return "";
		}
		
		// 找第一个辅助分隔符同时必须得找到，否则找第四个就是没有意义的
		int iIndex1 = sStr.indexOf(sAuxiliary);
		int iIndex2 = sStr.indexOf(sAuxiliary,iIndex1+1);
		if (iIndex2<0){
			// 第二个分隔符没有找到，则第三个也就无法找到
			return "";
		}
		int iIndex3 = sStr.indexOf(sAuxiliary,iIndex2+1);
		if (iIndex3<0){
			// 第三个分隔符没有找到，则第四个也就无法找到
			return "";
		}
		// Third field onward follows the same steps: three separators must exist, and text after
		// the third runs up to the fourth or to the end.
		int iIndex4 = sStr.indexOf(sAuxiliary,iIndex3+1);
		if (iIndex4>0){
			return sStr.substring(iIndex3+1,iIndex4);
		} else {
			return Funs.decode_null(sStr.substring(iIndex3+1),"");
		}
	}
	
	public static String getStrBeforFifthSeperator(String sStr,String sep1,String sep2){
		if (sStr==null || sStr.trim().equals("")){
			return "";
		}
		
		String sAuxiliary;  // 辅助分隔符，即主分隔符找不到时就用辅助分割符做分隔，注意：主分隔符优先
		if (sStr.indexOf(sep1)>=0){
			sAuxiliary = sep1;
		} else if (sStr.indexOf(sep2)>=0){
			sAuxiliary = sep2;
		} else {  // 两个都找不到
			return "";
		}
		
		// 找第一个辅助分隔符同时必须得找到，否则找第五个就是没有意义的
		int iIndex1 = sStr.indexOf(sAuxiliary);
		int iIndex2 = sStr.indexOf(sAuxiliary,iIndex1+1);
		if (iIndex2<0){
			// 第二个分隔符没有找到，则第三个也就无法找到
			return "";
		}
		int iIndex3 = sStr.indexOf(sAuxiliary,iIndex2+1);
		if (iIndex3<0){
			// 第三个分隔符没有找到，则第四个也就无法找到
			return "";
		}
		int iIndex4 = sStr.indexOf(sAuxiliary,iIndex3+1);
		if (iIndex4<0){
			// 第四个分隔符没有找到，则第五个也就无法找到
			return "";
		}
		// Same steps for the fifth field: "a,b,c,d,e,f" gives "e", and fewer than four separators
		// give "".
		int iIndex5 = sStr.indexOf(sAuxiliary,iIndex4+1);
		if (iIndex5>0){
			return sStr.substring(iIndex4+1,iIndex5);
		} else {
			return Funs.decode_null(sStr.substring(iIndex4+1),"");
		}
	}
	
	public static String getStrAfterFirstSeperator(String sStr,String sep1,String sep2){
		if (sStr==null || sStr.trim().equals("")){
			return "";
		}
		
		// Everything after the first sep1, or failing that the first sep2: "a,b,c" gives "b,c"; no
		// separator gives "".
		int iIndex = sStr.indexOf(sep1);
		if (iIndex>=0){
			return Funs.decode_null(sStr.substring(iIndex+1),"");
		}
		
		iIndex = sStr.indexOf(sep2);
		if (iIndex>=0){
			return Funs.decode_null(sStr.substring(iIndex+1),"");
		} else {
			return "";
		}
	}
	
	public static String getStrAfterSecondSeperator(String sStr,String sep1,String sep2){
		if (sStr==null || sStr.trim().equals("")){
			return "";
		}
		
		String sAuxiliary;  // 辅助分隔符，即主分隔符找不到时就用辅助分割符做分隔，注意：主分隔符优先
		if (sStr.indexOf(sep1)>=0){
			sAuxiliary = sep1;
		} else if (sStr.indexOf(sep2)>=0){
			sAuxiliary = sep2;
		} else {  // 两个都找不到
			return "";
		}
		
		int iIndex1 = sStr.indexOf(sAuxiliary);
		int iIndex2 = sStr.indexOf(sAuxiliary,iIndex1+1);
		// Example: "a,b,c" gives "c"; a single separator gives "".
		if (iIndex2>0){
			return Funs.decode_null(sStr.substring(iIndex2+1),"");
		} else {
			return "";
		}
	}
	
	public static String getStrAfterThirdSeperator(String sStr,String sep1,String sep2){
		if (sStr==null || sStr.trim().equals("")){
			return "";
		}
		
		String sAuxiliary;  // 辅助分隔符，即主分隔符找不到时就用辅助分割符做分隔，注意：主分隔符优先
		if (sStr.indexOf(sep1)>=0){
			sAuxiliary = sep1;
		} else if (sStr.indexOf(sep2)>=0){
			sAuxiliary = sep2;
		} else {  // 两个都找不到
			return "";
		}
		
		// 找第一个辅助分隔符同时必须得找到，否则找第三个就是没有意义的
		int iIndex1 = sStr.indexOf(sAuxiliary);
		int iIndex2 = sStr.indexOf(sAuxiliary,iIndex1+1);
		if (iIndex2<0){
			// 第二个分隔符没有找到，则第三个也就无法找到
			return "";
		}
		
		int iIndex3 = sStr.indexOf(sAuxiliary,iIndex2+1);
		// Needs three separators: "a,b,c,d" gives "d".
		if (iIndex3>0){
			return Funs.decode_null(sStr.substring(iIndex3+1),"");
		} else {
			return "";
		}
	}
	
	public static String getStrAfterFourthSeperator(String sStr,String sep1,String sep2){
		if (sStr==null || sStr.trim().equals("")){
			return "";
		}
		
		String sAuxiliary;  // 辅助分隔符，即主分隔符找不到时就用辅助分割符做分隔，注意：主分隔符优先
		if (sStr.indexOf(sep1)>=0){
			sAuxiliary = sep1;
		} else if (sStr.indexOf(sep2)>=0){
			sAuxiliary = sep2;
		} else {  // 两个都找不到
			return "";
		}
		
		// 找第一个辅助分隔符同时必须得找到,否则找第四个就是没有意义的
		int iIndex1 = sStr.indexOf(sAuxiliary);
		int iIndex2 = sStr.indexOf(sAuxiliary,iIndex1+1);
		if (iIndex2<0){
			// 第二个分隔符没有找到，则第三个也就无法找到
			return "";
		}
		int iIndex3 = sStr.indexOf(sAuxiliary,iIndex2+1);
		if (iIndex3<0){
			// 第三个分隔符没有找到，则第四个也就无法找到
			return "";
		}
		int iIndex4 = sStr.indexOf(sAuxiliary,iIndex3+1);
		// Needs four separators before returning the tail after the fourth.
		if (iIndex4>0){
			return Funs.decode_null(sStr.substring(iIndex4+1),"");
		} else {
			return "";
		}
	}
	
	public static String getStrAfterFifthSeperator(String sStr,String sep1,String sep2){
		if (sStr==null || sStr.trim().equals("")){
			return "";
		}
		
		String sAuxiliary;  // 辅助分隔符，即主分隔符找不到时就用辅助分割符做分隔，注意：主分隔符优先
		if (sStr.indexOf(sep1)>=0){
			sAuxiliary = sep1;
		} else if (sStr.indexOf(sep2)>=0){
			sAuxiliary = sep2;
		} else {  // 两个都找不到
			return "";
		}
		
		// 找第一个辅助分隔符同时必须得找到,否则找第五个就是没有意义的
		int iIndex1 = sStr.indexOf(sAuxiliary);
		int iIndex2 = sStr.indexOf(sAuxiliary,iIndex1+1);
		if (iIndex2<0){
			// 第二个分隔符没有找到，则第三个也就无法找到
			return "";
		}
		int iIndex3 = sStr.indexOf(sAuxiliary,iIndex2+1);
		if (iIndex3<0){
			// 第三个分隔符没有找到，则第四个也就无法找到
			return "";
		}
		int iIndex4 = sStr.indexOf(sAuxiliary,iIndex3+1);
		if (iIndex4<0){
			return "";
		}
		int iIndex5 = sStr.indexOf(sAuxiliary,iIndex4+1);
		// Needs five separators; with fewer, each earlier check returns "".
		if (iIndex5>0){
			return Funs.decode_null(sStr.substring(iIndex5+1),"");
		} else {
			return "";
		}
	}
	
	// 循环给定次数生成所需要的字符串
	public static String loop(String str,int times){
		// Any failing check returns "" whatever str and times are. Otherwise times copies are
		// joined: ("ab",3) gives "ababab", and times of 0 or less gives "".
		if (!Version.isVerForKJ() || !DataSourceHelper.isVerForKJ() || !DBexecute.isVerForKJ() ||
			!isVerForKJ() || !CommonAction.isVerForKJ() || !ActionServlet.isVerForKJ()){
			return "";
		}
		
		String ret = "";
		if (str==null){
			str = "";
		}
		for (int i=1;i<=times;i++){
			ret = ret + str;
		}
		
		return ret;
	}
	
	// 循环给定次数生成所需要的字符串
	// exceptAtIndex ——从 1 开始
	public static String loop_except(String str,int times,int exceptAtIndex,String newStr){
		String ret = "";
		if (str==null){
			str = "";
		}
		for (int i=1;i<=times;i++){
			// exceptAtIndex counts from 1; a value outside 1..times leaves plain repetition.
			// Example: ("?",3,2,"X") gives "?X?". No version checks run here, unlike loop.
			if (i==exceptAtIndex){
				ret = ret + newStr;
			} else {
				ret = ret + str;
			}
		}
		
		return ret;
	}
	
	public static boolean isBlankOrNull(String str){
		if (str==null){
			return true;
		}
		
		// trim removes every character up to U+0020, so tabs and line breaks alone also count as
		// blank.
		if (str.trim().equals("")){
			return true;  // 是空字符串
		}
		
		return false;  // 有内容
	}
	
	public static boolean equals_1(String str){
		if (str==null){
			return false;  // null
		}
		// Surrounding whitespace is ignored, so " 1 " is true while "01" and "1.0" are false.
		if (str.trim().equals("1")){
			return true; // 正好等于 1
		} else {
			return false; // 不等于1
		}
	}
	
	
	// 从给定位置开始截取到末尾
	public static String substr_begin_from_pos_include(String str,int pos){
		if (str==null){
			return "";
		}
		// pos equal to the length gives "" through substring; a negative pos is not checked and
		// throws.
		if (pos>str.length()){
			return "";
		}
		
		return str.substring(pos);
	}
	
	// 从给定位置之后的地方开始截取到末尾
	public static String substr_after_pos_not_include(String str,int pos){
		if (str==null){
			return "";
		}
		// Example: ("abc",1) gives "c", and ("abc",2) gives "" because pos+1 equals the length.
		if (pos+1>str.length()){
			return "";
		}
		
		return str.substring(pos+1);
	}
	
	// 多字段比较 —— 字段1是 str1,...字段4是 str4，pk1--pk4 为索引键的前 4 个字段上的取值
	public static int mult_str_compare(String str1,String str2,String str3,String str4,
									   String pk1,String pk2,String pk3,String pk4){
		if (str1==null){
			str1="";
		}
		if (pk1==null){
			pk1 = "";
		}
		// Fields are compared in order, with null as "" and values trimmed, and the first non-zero
		// compareTo is returned, so only its sign is meaningful. Example: equal first fields, then
		// "b" against "c", give -1.
		int iCompResult = str1.trim().compareTo(pk1.trim());  // 比较第一个字段的取值
		if (iCompResult!=0){
			return iCompResult;   // 第一个字段比较已经有结果 
		}
		
		// 第一个字段相同，则比较第二个字段
		if (str2==null){
			str2="";
		}
		if (pk2==null){
			pk2 = "";
		}
		iCompResult = str2.trim().compareTo(pk2.trim());
		if (iCompResult!=0){
			return iCompResult;   // 第二个字段比较已经有结果
		}
		
		// 第二个字段相同，则比较第三个字段
		if (str3==null){
			str3="";
		}
		if (pk3==null){
			pk3 = "";
		}
		iCompResult = str3.trim().compareTo(pk3.trim());
		if (iCompResult!=0){
			return iCompResult;   // 第三个字段比较已经有结果
		}
		
		// 第三个字段相同，则比较第四个字段
		if (str4==null){
			str4="";
		}
		if (pk4==null){
			pk4 = "";
		}
		iCompResult = str4.trim().compareTo(pk4.trim());
		
		return iCompResult;
	}
	
	public static String[] splitBySeperator(String sStr,String sep1,String sep2){
		if (sStr==null || sStr.trim().equals("")){
			return null;
		}
		
		String sSep = null;
		// When sep1 is absent, sep2 is used even if it is absent too, and the whole string becomes
		// one element.
		if (sStr.indexOf(sep1)<0){   // 没有找到 - 则用辅助分隔符
			sSep = sep2;
		} else {  // 找到 - 则用主分隔符进行分隔
			sSep = sep1;
		}
		
		// "."需要使用转义字符
		if (sSep.equals(".")){
			sSep = "\\.";
		}
		
		// The separator is compiled as a regex; only "." is escaped above, so other regex symbols
		// such as "|" keep their regex meaning. Pattern.split drops trailing empty fields.
		Pattern pattern = Pattern.compile(sSep);  // 用当前分隔符创建匹配模式
		return pattern.split(sStr);  // 返回分拆后的字符串数组
	}
	
	// 从给定字符串中按分隔符将指定段的数据提取出来，由 iIndex 进行控制
	// iIndex -- 从 1 开始
	public static String[] splitBySeperator(String sStr,String sep1,String sep2,int iIndex){
		// Returns the fields from iIndex through the end, and iIndex must be at least 1. Example:
		// "a,b,c,d" with iIndex 3 gives ["c","d"].
		String[] sArr = StringUtil.splitBySeperator(sStr,sep1,sep2);
		if (sArr==null || sArr.length<iIndex){
			return null;   // 没有足够的段数据
		}
		
		String[] sArr2 = new String[sArr.length-iIndex+1];  // 构建新的数组
		for (int i=0;i<sArr.length-iIndex+1;i++){
			sArr2[i] = sArr[iIndex-1+i];  // 将需要的段复制至新数组
		}
		
		return sArr2;
	}
	
	
	//密码加密
	public static String MD5Crypt(String pwds) {
		String mi = null;
		byte[] digest;
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.reset();
			// Password bytes are taken in GB2312; null input or an unavailable algorithm or
			// charset makes the catch return the input unchanged.
			md.update(pwds.getBytes("GB2312"));
		} catch (Exception e) {
			return pwds;
		}
		digest = md.digest();
		StringBuffer miwen = new StringBuffer();
		for (byte b : digest) {
			// Each byte is masked to 0..255 and single-digit hex gets a leading "0", so the result
			// is 32 lowercase hex digits.
			miwen.append(Integer.toHexString(0xFF & b).length() == 1 ? "0" : "").append(Integer.toHexString(0xFF & b));
		}
		mi = miwen.toString();
		return mi;
	}
	
	//模拟的简单加密
	final public static String simpleEncrypt(String sSource,int iEncodeOrDecode){
		String ret = "";
		if (sSource==null || sSource.trim().length()==0){
			return ret;
		}
		
		String sRefEncode = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890abcdefghijklmnopqrstuvwxyz~!@#$%^&*(),.;[]{}";
		String sEncodeValue = "&*()AD;[BFLCGH]{PQ}EI!JKRYZ1MSTXNO23UV,.Wcd45ef6lm7g@h0a#$nij8ob%^ptvz9ku~qrswxy";
		String sSourceTmp = sSource;
		String sReference = "";   // 内部参照
		String sValue = "";       // 内部 value
		
		// Mode 1 maps each character's position in the first table to the same position in the
		// second and mode 0 maps back; any other mode returns the input, while blank input returns
		// "" above.
		if (iEncodeOrDecode==1){   // 正向加密
			sReference = sRefEncode;
			sValue = sEncodeValue;
		} else if (iEncodeOrDecode==0){   // 反向解密
			sReference = sEncodeValue;
			sValue = sRefEncode;
		} else {    // 参数不匹配 - 返回原值
			return sSource;
		}
		
		int iIndex;
		String temp;
		StringBuffer sb = new StringBuffer();
		for (int i=0;i<sSource.length();i++){
			temp = sSource.substring(i,i+1);   // 每次取一个字符
			// A character absent from the reference table is copied as is; for a found one, the
			// single character at the same index in the value table is appended, after trim.
			iIndex = sReference.indexOf(temp);
			if (iIndex>=0){
				sb.append(sValue.substring(iIndex,iIndex+1).trim());
			} else {
				sb.append(temp);
			}
		}
		
		return sb.toString();
	}
	
	// 判断在给定的字符串 str 是否在 as 中存在，如果存在则返回 true，否则返回 false
	public static boolean inStringArray(String str,String[] as){
			
		// 首先对数组排序（会改变原数组的顺序）
		Arrays.sort(as);
		// 在数组中进行二分查找
		int iIndex = java.util.Arrays.binarySearch(as,str);
		
		// binarySearch gives a non-negative index only for a match; a miss gives a negative
		// insertion point. Null str or null elements make the sort or search throw.
		if (iIndex>=0){
			// 在数组中存在字符串 - 找到
			return true;
		} else {
			// 在数组中未存在字符串
			return false;
		}
	}
	
	
	/**
	 * The 64 Base64 symbols followed by '=' at index 64, which encodeBase64 uses for padding.
	 */
	private static char[] base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();  
	/**
	 * Indexed by character code masked to 0..255; -1 marks characters outside the alphabet, '='
	 * among them.
	 */
	private static byte[] base64DecodeTable = new byte[256];    // 解码表  
	static {  
		// Every entry starts at -1, and the letters, digits, '+' and '/' then get their alphabet
		// index 0..63.
		for (int i = 0; i<256; i++){
			base64DecodeTable[i] = -1;    //默认全部为 -1
		}
		for (int i = 0; i<26; i++){
			base64DecodeTable['A'+i] = (byte)i;   // 字母 - A-Z
		}
		for (int i = 0; i<26; i++) {
			base64DecodeTable['a'+i] = (byte)(i+26);  // 字母 - a-z
		} 
		for (int i = 0; i<10; i++){
			base64DecodeTable['0'+i] = (byte)(i+52);  // 数字
		}
		
		base64DecodeTable['+'] = (byte)62;
		base64DecodeTable['/'] = (byte)63;
	}  
	  
	// 将原始数据编码为base64编码  
	public static String encodeBase64(byte[] data){  
		// Empty input gives ""; null data throws on the length check.
		if (data.length == 0){
			return "";
		}

		// Four characters per started 3-byte group: 4 bytes give ((4+2)/3)*4 = 8 characters.
		char[] chars = new char[((data.length + 2) / 3) * 4];   // 向上取整
		// 循环初始条件
		int i = 0;
		int j = 0;
		while (i < data.length){  
			// 将最多 3 个字节拼成一个 24 位的值
			int val = data[i] & 0xFF;
			boolean hasB2 = false;
			boolean hasB3 = false;
		
			// Up to three bytes are packed big-endian into 24 bits, and a missing byte leaves
			// zeros that are later written as '='.
			val <<= 8;
			if (i + 1 < data.length) {
				val |= data[i + 1] & 0xFF;
				hasB2 = true;   
			}
			val <<= 8;
			if (i + 2 < data.length) {
				val |= data[i + 2] & 0xFF;
				hasB3 = true;   
			}
			
			// 每次取右边 6 位，缺少的字节用 '=' 填充
			chars[j + 3] = base64Alphabet[hasB3 ? val & 0x3F : 64];
			val >>= 6;
			chars[j + 2] = base64Alphabet[hasB2 ? val & 0x3F : 64];
			val >>= 6;
			// Example: the single byte 0x4D gives val 0x4D0000; both padding slots become '=',
			// then 0x4D0 & 0x3F = 16 ('Q') and 0x13 = 19 ('T'), so "TQ==".
			chars[j + 1] = base64Alphabet[val & 0x3F];
			val >>= 6;
			chars[j] = base64Alphabet[val & 0x3F];
			
			i += 3;
			j += 4;
		}  
		return new String(chars);
	}  
  
	// 将输入流中的数据编码为base64编码  
	public static String encodeBase64(InputStream in){  
		if (in==null){
			return "";
		}
		
		try{
			// An exception is printed and "" returned, the same result as an empty stream.
			return encodeBase64(IOUtil.read(in, false));
		} catch (Exception ex){
			ex.printStackTrace();
			return "";
		}
	}  
	  
	// 将base64编码的数据解码成原始数据  
	public static byte[] decodeBase64(String data){  
		char[] chars = data.toCharArray();  
		// 计算解码后的字节长度，末尾的等号不计入
		int len = ((chars.length + 3) / 4) * 3;
		if (chars.length > 0 && chars[chars.length - 1] == '=') --len;  
		if (chars.length > 1 && chars[chars.length - 2] == '=') --len;
		
		byte[] out = new byte[len];  
	  
		int shift = 0;  // # of excess bits stored in accum  
		int accum = 0; //excess bits  
		int index = 0;  
		byte b;
		for (int i = 0; i < chars.length; i++){
			// c=='=' 或者 -1 均被跳过
			if ((b=base64DecodeTable[chars[i] & 0xFF]) >= 0) {
				accum <<= 6;   // 每次移动 6 位
				shift += 6;
				accum |= b;  
				if (shift >= 8) {
					shift -= 8;
					out[index++] = (byte)(accum >> shift); // 取不为零的有效数据  
				}
			}			
		}  
		// A count mismatch returns null. Example: "TQ=" expects 2 bytes, but 'T' and 'Q' give only
		// 12 bits, so 1 byte.
		if (index != out.length){
			// 转换未正确的字符
			return null;
		}
		  
		return out;
	}  

	// 对给定的忽略大小写搜索给定 URL 中的所有 ?XX=XX 变量进行 BASE64 编码，放置于字符串 str 中 base64()
	public static String encodeURL(String oldStr){
		String newStr = oldStr;
		// Name and value must both be word characters [A-Za-z0-9_], so values with other
		// characters, such as CJK text, are not matched.
		Pattern pattern = Pattern.compile("(\\?|\\&)(\\w+)=(\\w+)",Pattern.CASE_INSENSITIVE);  // 忽略大小写
		Matcher m = pattern.matcher(newStr);
		while (m.find()){
			String sChanged = m.group();
			int iIndex = sChanged.indexOf("=");  // 字符串开始 '(\\?|\\&)(\\w+)=' 中 = 的位置
			if (iIndex<0){
				continue;  // 整个匹配串中没有等号 ——此现象不应该出现
			}
			// Names beginning with ACTION or START, in any case, are left alone, as is
			// action=login in main.
			if (sChanged.substring(1,iIndex).toUpperCase().startsWith("ACTION") ||
				sChanged.substring(1,iIndex).toUpperCase().startsWith("START")){
				// ACTION、START 不作任何处理
				continue;
			}
			
			String sValue = sChanged.substring(iIndex+1);
			sValue = encodeBase64(sValue.getBytes());    // 将整个 value 一并 base64 编码处理
			// Example: "?flag=ab" becomes "?flag=>>YWI=<<"; the value bytes come from the platform
			// default charset.
			sValue = sChanged.substring(0,iIndex) + "=>>"+ sValue + "<<"; 
			// The matcher keeps scanning the text it was created on, since strings are immutable;
			// each plain replace changes every identical copy of the match in newStr.
			newStr = StringUtil.StringGlobalReplace(newStr,sChanged,sValue);   // 安全起见使用字符串替换而不是正则判断替换
		}
		
		return newStr;
	}
	
	// 对给定的忽略大小写搜索给定 URL 中的所有 encodeurl[XXXXX] 变量进行 URL 编码
	public static String encodeUrlInAction(String url){
		String retStr = url;
		// Content runs to the first ']' after the marker; each pass rewrites that block and
		// searches again from the start.
		String sEncodeurlContent = StringUtil.getFirstBetweenStartEndIgnoreCase1(url,0,"encodeurl[","]");
		while (sEncodeurlContent!=null){
			String encodeValue = encodeURL(sEncodeurlContent);
			retStr = StringUtil.StringGlobalReplaceIgnoreCase(retStr,"encodeurl[" + sEncodeurlContent + "]",encodeValue);
			sEncodeurlContent = StringUtil.getFirstBetweenStartEndIgnoreCase1(retStr,0,"encodeurl[","]");
		}
			
		return retStr;
	}
	
	// 对给定的忽略大小写搜索给定 URL 中的所有 ?XX=XX 变量进行 BASE64 解码，放置于字符串 str 中，返回解码过后的串 base64()
	public static String decodeURL(String oldStr){
		String newStr = oldStr;
		// The value may contain '=', so Base64 padding is captured; the =>>…<< form written by
		// encodeURL does not match, because '>' is not a word character.
		Pattern pattern = Pattern.compile("(\\?|\\&)(\\w+)=((\\w|=)+)",Pattern.CASE_INSENSITIVE);  // 忽略大小写
		Matcher m = pattern.matcher(newStr);
		while (m.find()){
			String sChanged = m.group();
			int iIndex = sChanged.indexOf("=");  // 字符串开始 '(\\?|\\&)(\\w+)=' 中 = 的位置
			if (iIndex<0){
				continue;  // 整个匹配串中没有等号 ——此现象不应该出现
			}
			
			String sValue = sChanged.substring(iIndex+1);
			byte[] v = decodeBase64(sValue);
			// Text that does not decode, such as a one-character value expecting 3 bytes but
			// giving 0, is left unchanged; ACTION and START are not excluded here.
			if (v==null){
				continue;
			}
			sValue = new String(v);    // 将整个 value 一并 base64 解码处理
			sValue = sChanged.substring(0,iIndex) + "="+ sValue; 
			newStr = StringUtil.StringGlobalReplace(newStr,sChanged,sValue);   // 安全起见使用字符串替换而不是正则判断替换
		}
		
		return newStr;
	}
	
	/**
	 * 中英文字符串与十六进制串相互转换
	 * @param str 输入字串
	 * @param sCharSet 字符集 GBK，utf-8
	 * @param bIsEncode true:编码；false：解码
	 * @return
	 */
	public static String hexStringConvertor(String str, String sCharSet,boolean bIsEncode) {
		StringBuffer out = new StringBuffer();

		if (bIsEncode){   // 编码
			
			try{
				// Each byte in sCharSet is passed to IntUtil.toHex with width 2; an unknown
				// charset prints the error and gives "".
				byte[] sRetBytes = str.getBytes(sCharSet);
				// 需要将元素转换成可打印的字符串
				for (byte b:sRetBytes){
					out.append(IntUtil.toHex(b,2));
				}
			} catch (Exception ex){
				ex.printStackTrace();
				return "";
			}
			
		} else {   // 解码
			// Odd-length input returns "" before parsing, because each byte needs two characters.
			if (str.length()%2 == 1){   // 必须为偶数个
				return "";
			}
				
			byte[] ba = new byte[str.length()/2];
			// 每两个十六进制字符对应一个 byte
			for (int i=0;i<str.length();i+=2){
				String s1 = str.substring(i,i+2);
				// Each two-character slice goes through IntUtil.toInt and is cast to a byte.
				ba[(i/2)] = (byte)IntUtil.toInt(s1,2);
			}
			try{
				out.append(new String(ba,sCharSet));
			} catch (Exception ex){
				ex.printStackTrace();
				return "";
			} 
		}
			
		return out.toString();
	}

	// 将字符串中的换行符替换为转义形式 \n
	private static final String[] sqlSpecialChars = {"\\n"};
	/**
	 * Paired with sqlSpecialChars by index, so both arrays must stay the same length.
	 */
	private static final String[] sqlSpecialCharReplacements = {"\\\\n"};
	public static String replaceSpecialCharacterInSQL(String text){
		String retStr = text;
		
		int size = sqlSpecialChars.length;
		for (int i=0;i<size;i++){
			// As a regex, \n matches a newline, and the replacement \\n writes a backslash
			// followed by n. Null text throws.
			retStr = retStr.replaceAll(sqlSpecialChars[i],sqlSpecialCharReplacements[i]);
		}

		return retStr;
	}
	
	public static void main(String args[]){
		String sA = "aaa";
		
		java.lang.System.out.println(simpleEncrypt("2012-07-09",0));
		java.lang.System.out.println(DateUtil.yyyy_mm_dd_10().compareTo(simpleEncrypt("9s29-29-02",1)));
		
		// "aaa" holds neither separator, so each of the five After calls prints an empty line.
		String sss = getStrAfterFirstSeperator(sA,",",";");
		java.lang.System.out.println(sss);
		
		sss = getStrAfterSecondSeperator(sA,",",";");
		java.lang.System.out.println(sss);
	
		sss = getStrAfterThirdSeperator(sA,",",";");
		java.lang.System.out.println(sss);
		
		sss = getStrAfterFourthSeperator(sA,",",";");
		java.lang.System.out.println(sss);
		
		sss = getStrAfterFifthSeperator(sA,",",";");
		java.lang.System.out.println(sss);
		
		sss = "ab''cd'efg";
		sss = StringGlobalReplace(sss,"'","''");
		java.lang.System.out.println(sss);
		
		sss = "ab''cd'efg";
		// Replacing each quote with two gives "ab''''cd''efg", the same as the StringGlobalReplace
		// call above.
		sss = StringGlobalReplaceEx(sss,"[']","''");
		java.lang.System.out.println(sss);
		
		sss = "alert('aaaaaaaaa');[src=javascript/1.js;javascript/2.js]";
		// The greedy .* runs from "[src=" to the last ']', leaving "alert('aaaaaaaaa');".
		sss = sss.replaceAll("\\[src=.*\\]","");
		java.lang.System.out.println("js:" + sss);
		
		sss = "a:b:c:d:e";
		// Neither ";" nor "," occurs, so the whole string is one field; 1 < 3 gives null and
		// nothing is printed.
		String[] sLayers = StringUtil.splitBySeperator(sss,";",",",3);
		if (sLayers!=null){
			for (int i=0;i<sLayers.length;i++){
				java.lang.System.out.println(sLayers[i]);
			}
		}
		String s = String.valueOf(32) + MD5Crypt("PLACEHOLDER_SECRET") + simpleEncrypt("PLACEHOLDER_KEY",1);
		java.lang.System.out.println(s);
		
		java.lang.System.out.println("==>" + encodeBase64("中华人民共和国".getBytes()));
		java.lang.System.out.println("==>" + new String(decodeBase64("1tC7qsjLw/G5srrNufo=")));
		
		byte[] bytes = decodeBase64("bWU=");
		String sStr = new String(bytes);
		java.lang.System.out.println(sStr);
		
		sStr = "http://www.site.example/do?action=login&start=f&flag=测试";
		sStr = encodeURL(sStr);
		java.lang.System.out.println(sStr);
		sStr = "http://www.site.example/do?action=bG9naW4=&start=Zg==&flag=测试";
		sStr = decodeURL(sStr);
		java.lang.System.out.println(sStr);
		
		Pattern p = Pattern.compile("encodeurl\\[.*\\]",Pattern.CASE_INSENSITIVE);  // 忽略大小写
		// The greedy .* extends the match to the last ']' in the input.
		Matcher m = p.matcher("javascript=window.location.href='encodeurl[do?action=start&start=login&ishistory=1]'");
		if (m.find()){
			java.lang.System.out.println(m.group());
		}
		
		sStr = "forwardurl=encodeurl[do?action=login&start=f&flag=测试];javascript=window.location.href='encodeurl[do?action=start&start=login&ishistory=1]';";
		String encodedURL = encodeUrlInAction(sStr);
		java.lang.System.out.println(encodedURL);
		
		sStr = "request.dto,varname,[row1,row2]";
		String seperator1 = ";";  
		String seperator2 = ",";
		// Prints the four comma-separated tokens traced in the two-separator
		// getStringListBySeperator.
		ArrayList list2 = getStringListBySeperator(sStr,seperator1,seperator2);
		for (int i=0;i<list2.size();i++){
			java.lang.System.out.println(i + " : " + list2.get(i));
		}
		
		sStr = MD5Crypt("PLACEHOLDER_PASSWORD");
		java.lang.System.out.println(sStr);
		
		String str="中华人民共和国";
		java.lang.System.out.println( StringUtil.hexStringConvertor(str,"GBK",true));
		
		java.lang.System.out.println( StringUtil.hexStringConvertor("D6D0BBAAC8CBC3F1B9B2BACDB9FA","GBK",false));
	}
}
