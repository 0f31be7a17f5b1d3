/*
 * Reads request parameters, request attributes, uploaded files and server paths for servlet code,
 * and turns them into plain strings or objects. Parameter and attribute names are compared after
 * trimming, some lookups ignoring case and others not. getVar resolves a set of reserved names
 * (real paths, client address, host, context path, uploaded blob) before it searches request
 * attributes, and getVarStringValue, getVar_notNullObj_RowSetDTO and getDTOVar all build on it.
 * addVar stores attributes under upper-cased names, which getVar's case-insensitive search still
 * finds.
 */
package cn.obbelix.qdk.util;

import cn.obbelix.qdk.action.ServiceFilter;
import cn.obbelix.qdk.db.RowSetDTO;
import cn.obbelix.qdk.file.FileUtil;

import com.oreilly.servlet.MultipartRequest;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

public class RequestUtil{
	/**
	 * A null path becomes the web root, so "temp" resolves to the real path of "/temp". Calling
	 * getSession creates a session if the request has none, and ServletContext.getRealPath can
	 * return null when the container cannot map the path to disk.
	 */
	public static String getRealPath(HttpServletRequest req, String sPostURL){
		ServletContext sc = req.getSession().getServletContext();
		if (sPostURL == null) sPostURL = "";
		sPostURL = FileUtil.standardizationPath(sPostURL);
		String sRelativePath = "/" + sPostURL;
		String ret = "";
		ret = sc.getRealPath(sRelativePath);
		return ret;
	}

	public static boolean hasParameterIgnoreCase(HttpServletRequest request, String parameterName){
		return hasNameIgnoreCase(request.getParameterNames(), parameterName);
	}

	public static boolean hasParameterIgnoreCase(MultipartRequest request, String parameterName){
		return hasNameIgnoreCase(request.getParameterNames(), parameterName);
	}

	/**
	 * Both sides are trimmed before a case-insensitive compare, so " Name " matches "name". A null
	 * parameterName throws NullPointerException.
	 */
	private static boolean hasNameIgnoreCase(Enumeration em, String parameterName){
		while (em.hasMoreElements()){
			if (((String) em.nextElement()).trim().compareToIgnoreCase(parameterName.trim()) == 0){
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断参数是否存在
	 */
	@SuppressWarnings("unchecked")
	public static boolean hasParameter(HttpServletRequest request, String parameterName){
		Enumeration em = request.getParameterNames();
		String eleName = "";
		while (em.hasMoreElements()){
			eleName = (String) em.nextElement();
			if (eleName.trim().compareTo(parameterName.trim()) == 0){
				return true;
			}
		}
		return false;
	}

	/**
	 * 参数值是否为空，参数不存在时也视为空
	 */
	@SuppressWarnings("unchecked")
	public static boolean isParameterValueBlank(HttpServletRequest request, String parameterName){
		// Only the first name that matches exactly after trimming decides the result, and a value
		// of only whitespace counts as blank.
		Enumeration em = request.getParameterNames();
		String eleName = "";
		while (em.hasMoreElements()){
			eleName = (String) em.nextElement();
			if (eleName.trim().compareTo(parameterName.trim()) == 0){
				String sVarValue = request.getParameter(eleName);
				if (sVarValue == null || sVarValue.trim().equals("")){
					return true;
				}else{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 判断参数是否存在
	 */
	@SuppressWarnings("unchecked")
	public static boolean hasParameter(MultipartRequest request, String parameterName){
		Enumeration em = request.getParameterNames();
		String eleName = "";
		while (em.hasMoreElements()){
			eleName = (String) em.nextElement();
			if (eleName.trim().compareTo(parameterName.trim()) == 0){
				return true;
			}
		}
		return false;
	}

	/**
	 * 检查变量是否存在
	 */
	@SuppressWarnings("unchecked")
	public static boolean hasVar(HttpServletRequest request, String varName){
		// The reserved names that getVar computes are reported as present without looking at
		// attributes. Ordinary names are matched case-sensitively here, while getVar matches them
		// ignoring case.
		if (varName == null || varName.trim().equals("")){
			return false;
		}else if (varName.compareToIgnoreCase("REALPATH") == 0){
			return true;
		}else if (varName.toUpperCase().indexOf("REALPATH.") == 0){
			return true;
		}else if (varName.compareToIgnoreCase("EXITSBLOB") == 0){
			return true;
		}else{
			Enumeration em = request.getAttributeNames();
			String sEle = "";
			while (em.hasMoreElements()){
				sEle = (String) em.nextElement();
				if (sEle.trim().compareTo(varName.trim()) == 0){
					return true;
				}
			}
			return false;
		}
	}

	public static int getParameterSize(HttpServletRequest request){
		return request.getParameterMap().size();
	}

	/**
	 * 获取参数值，形如 ">>...<<" 的值按 Base64 解码
	 */
	@SuppressWarnings("unchecked")
	public static String getParameter(HttpServletRequest request, String parameterName){
		// The value is Base64 decoded only when it both starts with ">>" and ends with "<<". The
		// inner text is decoded, and the bytes become a string in the platform default charset. A
		// value of exactly ">><<" gives an empty inner string. A missing parameter and a null
		// value both give "".
		Enumeration em = request.getParameterNames();
		String eleName = "";
		while (em.hasMoreElements()){
			eleName = (String) em.nextElement();
			if (eleName.trim().compareToIgnoreCase(parameterName.trim()) == 0){
				String sVarValue = request.getParameter(eleName);
				if (sVarValue == null){
					sVarValue = "";
				}else if (sVarValue.startsWith(">>") == true && sVarValue.endsWith("<<") == true){
					sVarValue = sVarValue.substring(2, sVarValue.length() - 2);
					byte[] buffer = StringUtil.decodeBase64(sVarValue);
					if (buffer == null){
						// 解码失败，返回去掉标记后的值
					}else{
						sVarValue = new String(buffer);
					}
				}
				return sVarValue;
			}
		}
		return "";
	}

	@SuppressWarnings("unchecked")
	public static String getParameter(MultipartRequest request, String parameterName){
		Enumeration em = request.getParameterNames();
		String eleName = "";
		while (em.hasMoreElements()){
			eleName = (String) em.nextElement();
			if (eleName.trim().compareToIgnoreCase(parameterName.trim()) == 0){
				String sVarValue = request.getParameter(eleName);
				if (sVarValue == null){
					sVarValue = "";
				}
				return sVarValue;
			}
		}
		return "";
	}

	/**
	 * 获取所有的参数和值对
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList getParameterList_StringObjectPairDTO(HttpServletRequest request){
		// Each parameter named "submit" in any case is renamed submit_1, submit_2 and so on, in
		// the order it is listed, so the pairs keep distinct names.
		ArrayList ret = new ArrayList();
		Enumeration em = request.getParameterNames();
		int nIndexForSubmit = 1;
		while (em.hasMoreElements()){
			String sVarName = (String) em.nextElement();
			if (sVarName != null && sVarName.trim().equalsIgnoreCase("submit") == true){
				sVarName = "submit_" + String.valueOf(nIndexForSubmit);
				nIndexForSubmit++;
			}
			StringObjectPairDTO pair = new StringObjectPairDTO(sVarName, request.getParameter(sVarName));
			ret.add(pair);
		}
		return ret;
	}

	/**
	 * 添加变量 不区分大小写
	 */
	public static void addVar(HttpServletRequest request, String varName, Object varObj){
		// A null value removes the attribute, so addVar(req, "x", null) clears "X".
		if (varObj == null){
			request.removeAttribute(varName.trim().toUpperCase());
		}else{
			request.setAttribute(varName.trim().toUpperCase(), varObj);
		}
	}

	@SuppressWarnings("unchecked")
	public static Object getVar(HttpServletRequest request, String varName){
		if (varName == null || varName.trim().equals("")){
			return null;
		}else if (varName.compareToIgnoreCase("REALPATH") == 0){
			return getRealPath(request, "");
		}else if (varName.toUpperCase().indexOf("REALPATH.") == 0){
			return getRealPath(request, varName.substring("REALPATH.".length()));
		}else if (varName.equalsIgnoreCase("RemoteIP")){
			String ret = request.getRemoteAddr();
			ret = changeIpAddressToFullLength(ret);
			String sLocalIP = "";
			try{
				InetAddress inetAddress = InetAddress.getLocalHost();
				sLocalIP = inetAddress.getHostAddress();
				sLocalIP = changeIpAddressToFullLength(sLocalIP);
			}catch (Exception e){
			}
			if (ret.equals(sLocalIP)){
				ret = "127.000.000.001";
			}
			return ret;
		}else if (varName.equalsIgnoreCase("NRemoteIP")){
			String ret = request.getRemoteAddr();
			String sLocalIP = "";
			try{
				InetAddress inetAddress = InetAddress.getLocalHost();
				sLocalIP = inetAddress.getHostAddress();
			}catch (Exception e){
			}
			if (ret.equals(sLocalIP)){
				ret = "127.0.0.1";
			}
			return ret;
		}else if (varName.equalsIgnoreCase("RemoteHost")){
			String ret = request.getRemoteHost();
			return ret;
		}else if (varName.compareToIgnoreCase("EXITSBLOB") == 0){
			// Answers "1" when a parameter named BLOB opens a file under the temp folder, and "0"
			// otherwise.
			if (RequestUtil.getFileInputStream(request, "BLOB") != null){
				return "1";
			}else{
				return "0";
			}
		}else if (varName.equalsIgnoreCase("CONTEXTNAME")){
			String ret = request.getContextPath();
			return ret;
		}else{
			// Ordinary names are matched ignoring case, so an attribute stored by addVar as "ABC"
			// is found by "abc".
			Enumeration em = request.getAttributeNames();
			String sEle = "";
			while (em.hasMoreElements()){
				sEle = (String) em.nextElement();
				if (sEle.trim().compareToIgnoreCase(varName.trim()) == 0){
					return request.getAttribute(sEle);
				}
			}
			return null;
		}
	}

	public static String getVarStringValue(HttpServletRequest request, String varName){
		Object varObj = RequestUtil.getVar(request, varName);
		if (varObj == null){
			return "";
		}else{
			// An attribute that is not a String throws ClassCastException here.
			return (String) varObj;
		}
	}

	/**
	 * Never returns null: a missing variable, or one of another type that fails the cast, yields a
	 * new empty RowSetDTO.
	 */
	public static RowSetDTO getVar_notNullObj_RowSetDTO(HttpServletRequest request, String varName){
		RowSetDTO ret = null;
		try{
			ret = (RowSetDTO) getVar(request, varName);
		}catch (Exception e){
			return new RowSetDTO();
		}
		if (ret == null){
			ret = new RowSetDTO();
		}
		return ret;
	}

	// 将 IP 地址的每一段补足为三位，如 1.1.1.1 -> 001.001.001.001
	public static String changeIpAddressToFullLength(String ipAddress){
		String ret = "";
		if (ipAddress == null){
			return "";
		}
		ipAddress = ipAddress.trim();
		if (ipAddress.length() == 15){
			ret = ipAddress;
		}else{
			ArrayList list = StringUtil.getStringListBySeperator(ipAddress, ".");
			for (int i = 0; i < list.size(); i++){
				String subStr = (String) list.get(i);
				if (subStr == null)
					subStr = "000";
				while (subStr.length() < 3){
					subStr = "0" + subStr;
				}
				if (ret.equals("")){
					ret = subStr;
				}else{
					ret = ret + "." + subStr;
				}
			}
		}
		return ret;
	}

	public static FileInputStream getFileInputStream(HttpServletRequest request, String varName){
		FileInputStream ret = null;
		@SuppressWarnings("unchecked")
		Enumeration em = request.getParameterNames();
		while (em.hasMoreElements()){
			String sEle = (String) em.nextElement();
			if (sEle.trim().compareToIgnoreCase(varName.trim()) == 0){
				String sVarValue = request.getParameter(sEle);
				// the value names a file in the application's temp folder, as ExcelFileNameFoDo does
				String tmpDirName = getRealPath(request, "temp");
				String fullName = FileUtil.makeFullName(tmpDirName, sVarValue);
				if (!ServiceFilter.isInsideFolder(tmpDirName, fullName)){
					return null;
				}
				try{
					// The caller owns the opened stream and must close it. If opening fails, the
					// method returns null.
					ret = new FileInputStream(fullName);
				}catch (Exception e){
					return ret;
				}
				return ret;
			}
		}
		return null;
	}

	public static InputStream getInputStreamA(HttpServletRequest req, String name){
		InputStream ret = null;
		FileItem fi = null;
		// The whole multipart body is parsed, and a body over 40 MB makes parseRequest throw. The
		// exception is printed and the method returns null. Only the first file field whose name
		// matches, ignoring case, is used, and form fields are skipped.
		DiskFileUpload myUpload = new DiskFileUpload();
		myUpload.setSizeMax(40 * 1024 * 1024);// 40M
		try{
			@SuppressWarnings("unchecked")
			List fileItems = myUpload.parseRequest(req);
			Iterator iter = fileItems.iterator();
			while (iter.hasNext()){
				fi = (FileItem) iter.next();
				if (!fi.isFormField() && fi.getFieldName().trim().equalsIgnoreCase(name.trim())){
					ret = fi.getInputStream();
					break;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 读取 RowSetDTO 变量中的单元值，格式为 "变量名.列名.行号"，列名为空或缺省时取第1列，行号缺省时取第1行
	 */
	public static String getDTOVar(HttpServletRequest request, String dtoVarName){
		String ret = "";
		int nRow = 0;
		int nCol = 0;
		// For example, "T.NAME.2" reads row 2 of the column that getColId gives for NAME in the
		// RowSetDTO stored as T. "T" alone reads row 1, column 1. A row part that is not an
		// integer also falls back to row 1.
		String[] arr = dtoVarName.split("\\.");
		int size = arr.length;
		String sTabName = "";
		if (size <= 0){
			// 出错
		}else{
			sTabName = arr[0];
			Object obj = RequestUtil.getVar(request, sTabName);
			// When the variable is missing or is not a RowSetDTO, the result stays "".
			if (obj instanceof RowSetDTO){
				RowSetDTO dto = (RowSetDTO) obj;
				nRow = 1;
				if (size >= 3 && StringUtil.isInt(arr[2])){
					nRow = StringUtil.parseInt(arr[2]);
				}

				nCol = 1;
				if (size < 2){
					nCol = 1;
				}else if (arr[1].trim().equals("")){
					nCol = 1;
				}else{
					// 使用字段名称
					nCol = dto.getColId(arr[1]);
				}
				ret = dto.col(nRow, nCol);
			}
		}
		return ret;
	}

	/**
	 * Prints each sample address next to its padded form, joined by "#", to check
	 * changeIpAddressToFullLength by eye.
	 */
	public static void main(String[] args){
		String oPair;
		oPair = "";
		System.out.println(oPair + "#" + RequestUtil.changeIpAddressToFullLength(oPair));

		oPair = "1";
		System.out.println(oPair + "#" + RequestUtil.changeIpAddressToFullLength(oPair));

		oPair = "1.1.1";
		System.out.println(oPair + "#" + RequestUtil.changeIpAddressToFullLength(oPair));

		oPair = "1.1.1.1";
		System.out.println(oPair + "#" + RequestUtil.changeIpAddressToFullLength(oPair));

		oPair = "192.16.1.168";
		System.out.println(oPair + "#" + RequestUtil.changeIpAddressToFullLength(oPair));

		oPair = "192.168.178.190";
		System.out.println(oPair + "#" + RequestUtil.changeIpAddressToFullLength(oPair));
	}

}
