/*
 * Checks CodecHelper's DES, Base64, URL and MD5 helpers and EncryptUtil against fixed expected
 * outputs, pairing each encode with its decode so that a change breaking either direction fails.
 * It also pins the DES error path: bad hex or a wrong key gives null instead of an exception.
 */
package com.obbelix.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import cn.obbelix.qdk.util.EncryptUtil;

public class CodecsTest {

	/** Expected values from openssl enc -des-ecb (PKCS#5 padding), key = the first 8 bytes of the key text. */
	@Test
	public void desRoundTripWithGivenKeyGivesKnownHex() {
		// "hello 你好" is 6 ASCII bytes plus 2 three-byte UTF-8 characters, 12 bytes in all, which
		// padding brings to 16, hence 32 lower-case hex digits.
		String hex = CodecHelper.encodeDES("hello 你好", "12345678");
		assertEquals("0bf352ed9ff1e8ea87dd747f45c29a16", hex);
		assertEquals("hello 你好", CodecHelper.decodeDES(hex, "12345678"));
		// the default key "privateKeyDefault1", used by ENCODE_QDK| and DECODE_QDK|
		assertEquals("5c28f68e911568a2", CodecHelper.encodeQdk("qdk"));
		assertEquals("qdk", CodecHelper.decodeQdk("5c28f68e911568a2"));
	}

	@Test
	public void desFallsBackToTheDefaultKeyAndFailsAsNull() {
		// A key of only spaces gives the same hex as encodeQdk("qdk"), so a blank key falls back
		// to the default key; "qdk" is 3 bytes, one 8-byte block, 16 hex digits.
		assertEquals("5c28f68e911568a2", CodecHelper.encodeDES("qdk", "  "));
		// A wrong key makes the padding check fail, and the helper returns null rather than
		// throwing.
		assertNull(CodecHelper.decodeDES("5c28f68e911568a2", "87654321"));
		// a forged SSO cookie or action value that is not hex
		assertNull(CodecHelper.decodeDES("abc", "changeit"));
		// The one-argument form uses the default key; the leading "zz" is not hex, so decoding
		// stops at null.
		assertNull(CodecHelper.decodeDES("zz28f68e911568a2"));
	}

	@Test
	public void base64UrlAndMd5GiveTheStandardForms() {
		assertEquals("5Lit5paH", CodecHelper.encodeBase64("中文"));
		assertEquals("中文", CodecHelper.decodeBase64("5Lit5paH"));
		// Empty input gives an empty string, not null.
		assertEquals("", CodecHelper.encodeBase64(""));
		// Form encoding: a space becomes '+', '&' and '=' are escaped, and 中 becomes its three
		// UTF-8 bytes.
		assertEquals("a+b%26c%3D%E4%B8%AD", CodecHelper.encodeURL("a b&c=中"));
		assertEquals("a b&c=中", CodecHelper.decodeURL("a+b%26c%3D%E4%B8%AD"));
		// With GBK the same character is two bytes, so the charset argument changes the escapes.
		assertEquals("%D6%D0", CodecHelper.encodeURL("中", "GBK"));
		assertEquals("中", CodecHelper.decodeURL("%D6%D0", "GBK"));
		assertEquals("0f9628df164d4258787826cad6aff5f5", CodecHelper.getMd5("a b&c=中"));
	}

	@Test
	public void encryptUtilRoundTripsWithAGivenKey() throws Exception {
		byte[] key = "12345678".getBytes(StandardCharsets.US_ASCII);
		byte[] data = "hello 你好".getBytes(StandardCharsets.UTF_8);
		byte[] enc = EncryptUtil.encryptData(data, key);
		assertEquals("0B:F3:52:ED:9F:F1:E8:EA:87:DD:74:7F:45:C2:9A:16", EncryptUtil.byte2hex(enc));
		assertArrayEquals(data, EncryptUtil.decryptData(enc, key));
	}
}
