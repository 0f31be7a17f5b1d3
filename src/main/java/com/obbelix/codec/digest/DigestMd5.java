package com.obbelix.codec.digest;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * <b>direction：</b>MD5使用 <br/>
 * 
 * 
 */
public class DigestMd5 {

	/**
	 * <b>direction：</b>对字符串原文进行md5生成 <br/>
	 * <b>input：</b>需要进行哈希计算的明文 <br/>
	 * <b>rerturn：</b>返回哈希值的字符串
	 * 
	 * @param text
	 *            字符串原文
	 * 
	 * 
	 * @return MD5的字符串摘要
	 */
	public static String md5Hex(String text) {

		return DigestUtils.md5Hex(text);
	}

	/**
	 * <b>direction：</b>对输入流内容进行md5生成 <br/>
	 * <b>input：</b>需要进行哈希计算的输入流明文 <br/>
	 * <b>rerturn：</b>返回哈希值的字符串，读取失败为null
	 * 
	 * @param in
	 * 
	 * 
	 * @return MD5的字符串摘要
	 */
	public static String md5Hex(InputStream in) {

		String md5 = null;

		try {

			md5 = DigestUtils.md5Hex(in);
		} catch (IOException e) {

			e.printStackTrace();
		}

		return md5;
	}

	/**
	 * <b>direction：</b>对二进制数据进行md5生成 <br/>
	 * <b>input：</b>需要进行哈希计算的二进制数据
	 * <b>rerturn：</b>返回哈希值的字符串
	 * 
	 * @param data
	 * 
	 * 
	 * @return MD5的字符串摘要
	 */
	public static String md5Hex(byte[] data) {

		return DigestUtils.md5Hex(data);
	}
}
