/*
 * Each instance holds a fixed id: the current milliseconds as 12 hex digits, then 16 random bytes
 * as 32 hex digits, 44 characters in all.
 */
package com.obbelix.qdk.util;

import java.security.SecureRandom;

/**
 * 唯一且难以猜测的标识（小写十六进制，可用作文件名和会话 cookie）：12 位时间戳 + 32 位随机数
 */
public class ObjectId
{
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String id;

	public ObjectId()
	{
		byte[] rnd = new byte[16];
		RANDOM.nextBytes(rnd);
		this.id = String.format("%012x", System.currentTimeMillis()) + HexUtil.toHex(rnd);
	}

	public String toSimple()
	{
		return this.id;
	}
}
