/*
 * Holds a static key-to-value map of data source names loaded from a text file, plus a version
 * check taken from ActionServlet. readDataSourceMapingFile reads the file line by line through
 * ReadTxtFileUtil. It keeps lines of the form KEY=VALUE and stores both parts trimmed and
 * upper-cased in mappings.
 */
package cn.obbelix.qdk.db;

import cn.obbelix.qdk.action.ActionServlet;
import cn.obbelix.qdk.action.Version;
import cn.obbelix.qdk.util.ReadTxtFileUtil;

import java.util.Collections;
import java.util.HashMap;

// 设置参数文件部分,以及得到一些使用外部容器信息
public class DataSourceFactoryRef
{
	static
	{
		Collections.synchronizedMap(new HashMap());
	}
	
	// 属性：存储数据源映射信息
	private static HashMap mappings;
	
	static
	{
		// Created once at class load; every later load adds to this same map, and a repeated key
		// replaces its earlier value.
		mappings = new HashMap();
	}


	//判断是否为科技版，通过读ActionServlet里之静态参数而定
	public static boolean isVerForKJ()
	{
		// The result always mirrors ActionServlet.isVerForKJ.
		if (ActionServlet.isVerForKJ() == true) 
			return true;
		else
			return false;
	}

	public static void setJNDIName_prefix(String jndi_prefix)
	{
		if (jndi_prefix == null)
			return;
		if (jndi_prefix.trim().equals("") == true)
			return;
	}

	// 按服务器名称区分容器，目前各分支均不做设置
	public static void setServletServerName(String servername)
	{
		// A null servername throws NullPointerException here, because toUpperCase is called before
		// any check.
		if (servername.toUpperCase().indexOf("ORACLE") >= 0)
		{
		}
		else if ( (servername.toUpperCase().indexOf("TOMCAT") >= 0)
					)
		{
		}
		else if ((servername.toUpperCase().indexOf("JBOSS") >= 0) )
		{
		}
	}
	
	// 加载数据库映射配置文件，格式为 键=值 每行一条：
	// 以"--"或"//"开头的行不计，＝的前、后允许有空格，键和值均转为大写。
	public static void readDataSourceMapingFile(String fileName)
	{
		if (fileName == null) return;
		String sLine = "";
		ReadTxtFileUtil readTxtFileUtil = new ReadTxtFileUtil();
		if (readTxtFileUtil.openFile(fileName) == false)
		{
			Version.printDebugMessage("open file error:" + fileName);
			return;
		}
		int iPos = -1;
		// Each line is trimmed inside the loop, so an empty file (a null first line) skips it.
		sLine = readTxtFileUtil.readOneLine();
		while (sLine != null)
		{
			
			if (sLine != null)
				sLine = sLine.trim().toUpperCase();
			if (sLine != null)
				if (
				!sLine.trim().equals("")
				&&
				(sLine.trim().indexOf("--") != 0)
				&&
				(sLine.trim().indexOf("//") != 0)
				&&
				(sLine.indexOf("=") > 0)
				)
				{
					// Example: "db1 = jdbc/Main" becomes "DB1 = JDBC/MAIN", is split at the first
					// '=' into key "DB1" and value "JDBC/MAIN", and a value containing '=' keeps
					// everything after the first one.
					iPos = sLine.indexOf("=");
					String key = sLine.substring(0, iPos);
					String value = sLine.substring(iPos + 1);
					if (key != null && value != null)
					{
						key = key.trim().toUpperCase();
						value = value.trim().toUpperCase();
						// Lines such as "KEY=" or " =VALUE" are dropped here, because their key or
						// value is empty after trimming.
						if (key.equals("") == false && value.equals("") == false)
						{
							mappings.put(key, value);
						}
					}
				}
			
			// The next line is read at the end of each pass, so a null return ends the loop.
			sLine = readTxtFileUtil.readOneLine();
			if (sLine != null)
				sLine = sLine.trim().toUpperCase();
		}
		readTxtFileUtil.closeFile();
	}
	
	
	
}
