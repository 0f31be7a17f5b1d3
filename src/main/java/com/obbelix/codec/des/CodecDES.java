/*
 * Encrypts text with DES and returns the ciphertext through HexUtil, and reverses both steps on
 * decode. Each call picks a key: the option's private key when the option is non-null and the
 * StringUtil check accepts the key, and otherwise a built-in default. Text and key are turned into
 * bytes with the platform default charset. encryptBytes and decryptBytes build a new key and
 * Cipher on every call, log any exception and return null. The Object overloads cast to String and
 * delegate.
 */
package com.obbelix.codec.des;

import com.obbelix.codec.CodecOption;
import com.obbelix.codec.ICodec;
import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;
import com.obbelix.qdk.util.HexUtil;
import com.obbelix.qdk.util.StringUtil;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * <b>direction：</b>DES加密解密<br/>
 * 
 */
public class CodecDES implements ICodec{
	
	private final static ILogger logger = LoggerFactory.getLogger(CodecDES.class);
	public static final String TYPE_DES = "DES";

	/**
	 * <b>direction：</b>对字符串进行Des加密，默认的privateKey是：
	 * "privateKeyDefault1"<br/>
	 * <b>input：</b>需要加密的字符串 <br/>
	 * <b>rerturn：</b>编码后的文本
	 * 
	 * @param text
	 * 
	 * @return 加密的字符串
	 */
	public String encode(String text) {

		// Passing a null option always selects the built-in default key.
		return encode(text, null);
	}

	/**
	 * <b>direction：</b>对字符串进行Des解密，默认的privateKey是：
	 * "privateKeyDefault1"<br/>
	 * <b>input：</b>需要解密的字符串 <br/>
	 * <b>rerturn：</b>解密后的文本
	 * 
	 * @param text
	 * @return 解密后的字符串
	 */
	public String decode(String text) {

		return decode(text, null);
	}

	/**
	 * <b>direction：</b>对字符串进行Des加密 <br/>
	 * <b>rerturn：</b>加密后的文本
	 * 
	 * @param text
	 * @param option
	 *            设置privateKey，默认的privateKeyDefault1
	 * 
	 * @return 加密的字符串
	 */
	public String encode(String text, CodecOption option) {


		String key = "privateKeyDefault1";
		if(option != null && StringUtil.isNotBlank(option.getPrivateKey())){

			key = option.getPrivateKey();
		}

		// DESKeySpec reads only the first 8 key bytes, so "abcdefgh1" and "abcdefgh2" give the
		// same key. A key shorter than 8 bytes makes DESKeySpec throw, which encryptBytes catches
		// before returning null. getBytes() uses the platform default charset, so non-ASCII text
		// must be decoded under the same default.
		byte[] bytesTextStr = encryptBytes(text.getBytes(), key.getBytes());

		String resultTextStr = HexUtil.toHex(bytesTextStr);

		return resultTextStr;

	}

	/**
	 * <b>direction：</b>对字符串解密 <br/>
	 * <b>rerturn：</b>解密后的文本，解密失败为null
	 * 
	 * @param text
	 * @param option
	 *            设置privateKey，默认的privateKeyDefault1
	 * 
	 * @return 解密后的字符串
	 */
	public String decode(String text, CodecOption option) {

		String key = "privateKeyDefault1";
		if(option != null && StringUtil.isNotBlank(option.getPrivateKey())){

			key = option.getPrivateKey();
		}
		
		// The text must be in the format that HexUtil.toHex produced in encode, and it must be
		// decrypted with the same key bytes that encrypted it.
		byte[] bytesTextStr = decryptBytes(HexUtil.toBytes(text), key.getBytes());

		// A wrong key, a corrupted ciphertext or a length that is not a whole number of blocks
		// makes decryptBytes return null, and that null is passed on to the caller.
		if(bytesTextStr == null){

			return null;
		}

		String resultTextStr = new String(bytesTextStr);

		return resultTextStr;
	}

	/**
	 * <b>direction：</b>DES对bytes加密密<br/>
	 * <b>input：</b>原文二进制数据，privateKey <br/>
	 * <b>rerturn：</b>密文二进制数据
	 * 
	 * @param datasource
	 *            原文二进制数据
	 * @param privateKey
	 *            秘钥二进制数据，对于每一个用户或会话必须保持一致
	 * 
	 * @return 加密后的二进制数据
	 */
	private static byte[] encryptBytes(byte[] datasource, byte[] privateKey) {

		// A null result means either the key or cipher setup failed or doFinal failed; the message
		// is only logged.
		byte[] bt = null;

		try {
			// 生成一个可信任的随机数源
			SecureRandom sr = new SecureRandom();

			// 从原始密钥数据创建DESKeySpec对象
			DESKeySpec dks = new DESKeySpec(privateKey);

			// 创建一个密钥工厂，然后用它把DESKeySpec转换成securekey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(TYPE_DES);
			// "DES" with no mode resolves to the provider's default transformation; with the usual
			// ECB/PKCS5Padding, a 5-byte input is padded to one 8-byte block.
			SecretKey securekey = keyFactory.generateSecret(dks);

			// cipher对象实际完成加密操作
			Cipher cipher = Cipher.getInstance(TYPE_DES);

			// 用密钥初始化cipher对象
			cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

			// 执行加密操作
			bt = cipher.doFinal(datasource);

		} catch (Exception e) {

			logger.error(e.getMessage());
		}

		return bt;
	}

	/**
	 * <b>direction：</b>DES对bytes解密<br/>
	 * <b>input：</b>密文二进制数据，privateKey <br/>
	 * <b>rerturn：</b>原文二进制数据
	 * 
	 * @param datasource
	 *            加密密文的二进制数据
	 * @param privateKey
	 *            秘钥的二进制数据
	 * 
	 * @return 解密密文后的二进制数据
	 */
	private static byte[] decryptBytes(byte[] datasource, byte[] privateKey) {

		byte[] bt = null;

		try {
			// 生成一个可信任的随机数源
			SecureRandom sr = new SecureRandom();

			// 从原始密钥数据创建DESKeySpec对象
			DESKeySpec dks = new DESKeySpec(privateKey);

			// 创建一个密钥工厂，然后用它把DESKeySpec转换成securekey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(TYPE_DES);
			// Both the key and the transformation must match encryptBytes, or doFinal fails with a
			// padding error, is logged, and null is returned.
			SecretKey securekey = keyFactory.generateSecret(dks);

			// cipher对象实际完成解密操作
			Cipher cipher = Cipher.getInstance(TYPE_DES);

			// 用密钥初始化cipher对象
			cipher.init(Cipher.DECRYPT_MODE, securekey, sr);

			// 开始执行解密操作
			bt = cipher.doFinal(datasource);

		} catch (Exception e) {

			logger.error(e.getMessage());
		}

		return bt;
	}

	@Override
	public Object decode(Object text, CodecOption option) {

		return decode((String)text, option);
	}

	@Override
	public Object encode(Object text, CodecOption option) {

		return encode((String)text, option);
	}

	@Override
	public Object decode(Object text) {

		return decode((String)text);
	}

	@Override
	public Object encode(Object text) {

		return encode((String)text);
	}
}
