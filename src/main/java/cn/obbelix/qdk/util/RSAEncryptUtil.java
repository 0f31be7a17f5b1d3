/*
 * Loads the application's PKCS#8 RSA private key from shared configuration on every call. It uses
 * the key either to encrypt UTF-8 text block by block or to sign it with SHA256withRSA, and
 * returns Base64 either way. A missing or blank key setting raises IllegalStateException before
 * any crypto work.
 */
package cn.obbelix.qdk.util;

import com.obbelix.qdk.ShareConfig;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * 用应用的RSA私钥加密、签名输出内容(ENCRYPT=TRUE / SIGNATURE=TRUE 的单元)。
 * 私钥取自配置 app.rsaPrivateKey：Base64 的 PKCS#8 私钥。
 * 配置项名是推断的，代码中没有给出。
 */
public class RSAEncryptUtil {

	/** 私钥配置项名(推断) */
	public static final String PRIVATE_KEY_CONFIG = "app.rsaPrivateKey";
	public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

	/**
	 * 用私钥加密(RSA/ECB/PKCS1Padding，按块加密后拼接)，返回Base64文本
	 */
	public static String encryptByPrivate(String text) throws Exception {
		RSAPrivateKey key = getPrivateKey();
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		// PKCS#1 v1.5 padding takes 11 bytes of each block. A 2048-bit key (256 bytes) therefore
		// carries 245 bytes of text per block, so a 300-byte text becomes two 256-byte cipher
		// blocks. Empty text yields an empty Base64 string.
		int blockSize = (key.getModulus().bitLength() + 7) / 8 - 11;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += blockSize) {
			out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/**
	 * 用私钥对文本(UTF-8)签名，返回Base64文本
	 */
	public static String sign(String text) throws Exception {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(getPrivateKey());
		signature.update(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	private static RSAPrivateKey getPrivateKey() throws Exception {
		String keyText = ShareConfig.getShareConfig().get(PRIVATE_KEY_CONFIG);
		if (keyText == null || keyText.trim().equals("")) {
			throw new IllegalStateException("没有配置RSA私钥: " + PRIVATE_KEY_CONFIG);
		}
		// The MIME decoder ignores line breaks, so a key stored over several lines still decodes.
		byte[] keyBytes = Base64.getMimeDecoder().decode(keyText.trim());
		return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
	}
}
