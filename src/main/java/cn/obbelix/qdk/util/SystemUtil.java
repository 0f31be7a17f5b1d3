/*
 * Supplies the SYSTEM.* variables, two kinds of check code, a URL probe and a temp-file name.
 * getVar strips an optional "SYSTEM." prefix through varNameOnly, then picks a value by name. A
 * short code typed back by a user is kept with its issue time in a shared map, and isCheckCode
 * consumes it from that map. A long code carries an HMAC keyed by a secret drawn at class load, so
 * it needs no stored state but stops verifying once the JVM restarts.
 */
package cn.obbelix.qdk.util;

import cn.obbelix.qdk.constant.GlobalConstant;

import com.obbelix.qdk.util.HexUtil;
import com.obbelix.qdk.util.HttpUtil;
import com.obbelix.qdk.util.HttpUtil.HttpResult;
import com.obbelix.qdk.util.ObjectId;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 系统变量(SYSTEM.*)、校验码及其他系统级工具
 */
public class SystemUtil {

	/**
	 * One SecureRandom serves the HMAC key, the short codes and the bodies of the long codes.
	 */
	private static final SecureRandom random = new SecureRandom();

	/** 本JVM随机生成的密钥，只用于长校验码的HMAC，重启后以前的长校验码失效 */
	private static final byte[] secret = new byte[32];
	static {
		random.nextBytes(secret);
	}

	/** 长校验码: 16位随机十六进制 + 16位HMAC十六进制(HexUtil.toHex) */
	private static final int LONG_RANDOM_LENGTH = 16;
	private static final int LONG_MAC_LENGTH = 16;

	/** 短校验码(用户输入)的字符集，去掉了易混淆的0/O、1/I */
	private static final char[] CHECKCODE_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int CHECKCODE_LENGTH = 6;
	/** 短校验码的有效时间(毫秒) */
	private static final long CHECKCODE_LIFETIME = 30L * 60 * 1000;
	/** 最多保留的已发出短校验码个数，超出时丢弃最早的 */
	private static final int CHECKCODE_MAX_KEPT = 10000;
	/** 已发出的短校验码 -> 发出时间 */
	private static final Map<String, Long> issuedCheckCodes = new LinkedHashMap<String, Long>() {
		// Called after each put, and the map keeps insertion order, so the 10001st code pushes out
		// the one issued earliest. Issuing an existing code again updates its time but keeps its
		// place.
		protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
			return size() > CHECKCODE_MAX_KEPT;
		}
	};

	/** SYSTEM.NID 的计数器(数字ID，推断：本JVM内递增、不重复) */
	private static final AtomicLong nid = new AtomicLong(System.currentTimeMillis() * 1000);

	/**
	 * 生成一个长校验码，isCheckCode_long 对它返回 true
	 */
	public static String RandomCheckCode_long() {
		// Half as many bytes as hex characters, so 8 bytes give the 16-character body that
		// isCheckCode_long's length check of 16 + 16 = 32 relies on.
		byte[] b = new byte[LONG_RANDOM_LENGTH / 2];
		random.nextBytes(b);
		String body = HexUtil.toHex(b);
		// Only the first 16 characters of the HMAC hex are kept as the tag.
		return body + hmac(body).substring(0, LONG_MAC_LENGTH);
	}

	/**
	 * 是否由 RandomCheckCode_long 生成(本JVM内)
	 */
	public static boolean isCheckCode_long(String code) {
		// Null, or any length but 32, fails before any hashing.
		if (code == null || code.length() != LONG_RANDOM_LENGTH + LONG_MAC_LENGTH)
			return false;
		String body = code.substring(0, LONG_RANDOM_LENGTH);
		String mac = code.substring(LONG_RANDOM_LENGTH);
		// Recomputes the tag from the body with this JVM's secret, so a changed body or a code
		// from an earlier run gives a different tag.
		String expected = hmac(body).substring(0, LONG_MAC_LENGTH);
		// MessageDigest.isEqual checks every byte rather than stopping at the first difference.
		return MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII), mac.getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * 生成一个短校验码(SYSTEM.RANDOMCHECKCODE)，并记下以备 isCheckCode 检查
	 */
	private static String RandomCheckCode() {
		StringBuilder sb = new StringBuilder(CHECKCODE_LENGTH);
		for (int i = 0; i < CHECKCODE_LENGTH; i++) {
			// 32 symbols in 6 places allow 32^6 = 1,073,741,824 codes.
			sb.append(CHECKCODE_CHARS[random.nextInt(CHECKCODE_CHARS.length)]);
		}
		String code = sb.toString();
		// The map is shared by all requests, so this put and the remove in isCheckCode both lock
		// on it.
		synchronized (issuedCheckCodes) {
			issuedCheckCodes.put(code, Long.valueOf(System.currentTimeMillis()));
		}
		return code;
	}

	/**
	 * 用户输入的校验码(HTMLCHECKCODE)是否是系统发出且未过期的短校验码，不区分大小写
	 */
	public static boolean isCheckCode(String code) {
		if (code == null)
			return false;
		// Trimming and upper-casing let " ab23cd" match an issued "AB23CD".
		code = code.trim().toUpperCase();
		if (code.length() != CHECKCODE_LENGTH)
			return false;
		synchronized (issuedCheckCodes) {
			// Removing instead of reading makes each code pass at most once; a wrong guess is not
			// in the map and leaves the issued code in place.
			Long issued = issuedCheckCodes.remove(code);
			if (issued == null)
				return false;
			// A code older than 30 minutes fails, and by now its entry is already gone.
			if (System.currentTimeMillis() - issued.longValue() > CHECKCODE_LIFETIME) {
				issuedCheckCodes.remove(code);
				return false;
			}
			return true;
		}
	}

	/**
	 * 是否是系统变量，名字可带或不带"SYSTEM."前缀，不区分大小写
	 */
	public static boolean isVar(String varName) {
		// Null becomes "", which matches none of the names, so isVar gives false and getVar null.
		String name = varNameOnly(varName);
		return name.equals("UNIQUE_ID") || name.equals("UNIQUE_ID_SHORT") || name.equals("SEQUENCE_ID")
				|| name.equals("RANDOMCHECKCODE") || name.equals("LONGRANDOMCHECKCODE")
				|| name.equals("UUID") || name.equals("NID");
	}

	/**
	 * 取系统变量的值，名字可带或不带"SYSTEM."前缀，不区分大小写；不是系统变量时返回null
	 */
	public static String getVar(String varName) {
		String name = varNameOnly(varName);
		if (name.equals("UNIQUE_ID"))
			return DateUtil.getUniqueID();
		if (name.equals("UNIQUE_ID_SHORT"))
			return new ObjectId().toSimple();
		if (name.equals("SEQUENCE_ID"))
			return DateUtil.SequenceID();
		if (name.equals("RANDOMCHECKCODE"))
			return RandomCheckCode();
		if (name.equals("LONGRANDOMCHECKCODE"))
			return RandomCheckCode_long();
		if (name.equals("UUID"))
			return UUID.randomUUID().toString();
		if (name.equals("NID"))
			return String.valueOf(nid.incrementAndGet());
		return null;
	}

	/**
	 * 地址能否访问(GET返回200)，用于启动时检查广告页
	 */
	public static boolean isValidUrl(String url) {
		if (url == null || url.trim().equals(""))
			return false;
		// True only when a result comes back with status 200; null or blank input fails without
		// any request.
		HttpResult result = HttpUtil.httpHead(HttpUtil.GET, url.trim(), null, null, 3000);
		return result != null && result.getCode() == 200;
	}

	/**
	 * 在线资源(教师)或在线学习(学生)的链接HTML
	 */
	public static String getCwrsUrl(boolean isTeacher) {
		if (isTeacher)
			return GlobalConstant.RESOURCEONLINEURL_TPL.replace("##1##", GlobalConstant.RESOURCEONLINEURL);
		return GlobalConstant.STUDYONLINEURL_TPL.replace("##1##", GlobalConstant.STUDYONLINEURL);
	}

	/**
	 * 系统临时目录下一个新的唯一文件名(绝对路径)，文件本身不创建
	 * @param extName 扩展名，如".xls"
	 */
	public static String tempFileNameOfAbsolute(String extName) {
		// 32 hex characters from a UUID without its dashes, then the extension as given, such as
		// ".xls"; null adds nothing.
		String name = UUID.randomUUID().toString().replace("-", "") + (extName == null ? "" : extName);
		return new File(System.getProperty("java.io.tmpdir"), name).getAbsolutePath();
	}

	private static String varNameOnly(String varName) {
		if (varName == null)
			return "";
		String name = varName.trim().toUpperCase();
		// "system.uuid" becomes "UUID"; a name without the prefix is only trimmed and upper-cased.
		if (name.startsWith("SYSTEM."))
			name = name.substring("SYSTEM.".length());
		return name;
	}

	private static String hmac(String text) {
		try {
			// A new Mac on each call, because a Mac instance holds state and is not thread-safe.
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret, "HmacSHA256"));
			return HexUtil.toHex(mac.doFinal(text.getBytes(StandardCharsets.US_ASCII)));
		} catch (Exception e) {
			// Checked crypto exceptions become an unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
