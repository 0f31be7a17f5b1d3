package com.obbelix.qdk.util;

import java.io.File;

/**
 * 以 classpath 根目录（WEB-INF/classes/，qdkConfig.properties 所在目录）为基准的路径
 */
public class PathUtil
{
	/**
	 * 返回 classpath 根目录下 relpath 的绝对路径，分隔符为 "/"；relpath 为 "/" 时返回根目录本身（以 "/" 结尾）
	 */
	public static String getPathByRelpath(String relpath)
	{
		String rel = relpath == null ? "" : relpath.replace('\\', '/');
		while (rel.startsWith("/"))
		{
			rel = rel.substring(1);
		}
		return getClassesRoot() + rel;
	}

	/** 本类所在的 classes 目录，即 WEB-INF/classes/ */
	private static String getClassesRoot()
	{
		try
		{
			String path = new File(PathUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath().replace('\\', '/');
			return path.endsWith("/") ? path : path + "/";
		}
		catch (Exception e)
		{
			throw new IllegalStateException("找不到 classpath 根目录", e);
		}
	}
}
