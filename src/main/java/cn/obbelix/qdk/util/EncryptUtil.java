/*
 * Wraps JDK DES. getSecretKey turns a seed string into encoded key bytes, and encryptData and
 * decryptData rebuild a key from those bytes with SecretKeySpec and run a Cipher over the whole
 * buffer in one doFinal call. byte2hex formats byte arrays for the debug messages each step sends
 * through Version.printDebugMessage. main runs a round trip with one derived key.
 */
package cn.obbelix.qdk.util;

import cn.obbelix.qdk.action.Version;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
	/**
	 * The same name is shared by KeyGenerator, SecretKeySpec and Cipher; as a bare transformation
	 * name, the provider chooses the default mode and padding.
	 */
	private static String algorithm = "DES";
	
	/**
	 * 将字节数组转换为16进制字符串
	 * @param byteArray
	 * @return
	 */
	public static String byte2hex(byte[] byteArray){
		String strReturn = "";
		String sTemp = null;
		for(int i=0; i<byteArray.length; i++){
			
			// Masking with 0xFF maps a negative byte into 0..255, so -1 gives ff rather than
			// ffffffff.
			sTemp = Integer.toHexString(0xFF & byteArray[i]);
			// Single-digit values get a leading zero, so {0x0a, 0xff} becomes 0A:FF after the
			// upper-casing below.
			strReturn += sTemp.length()==1?"0":"";
			strReturn += sTemp;
			
			// No separator follows the last byte; an empty array yields an empty string.
			if(i<(byteArray.length-1))
				strReturn += ":";
		}
		return strReturn.toUpperCase();
	}
	
	/**
	 * 根据种子字符串生成密钥
	 * @param seed
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	public static byte[] getSecretKey(String seed) throws NoSuchAlgorithmException{
		KeyGenerator kGen = KeyGenerator.getInstance(algorithm);
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		// The seed is set before the generator draws any random output, so the generated key is
		// derived from the seed string's bytes in the platform default charset.
		random.setSeed(seed.getBytes());
		kGen.init(random);
		
		SecretKey sKey = kGen.generateKey();
		
		Version.printDebugMessage("生成密钥");
		
		// For DES the encoded key is 8 bytes, the form that encryptData and decryptData take as
		// secretKey.
		return sKey.getEncoded();
	}
	
	/**
	 * DES加密
	 * @param data：待加密的数据
	 * @param secretKey：密钥
	 * @return
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static byte[] encryptData(byte[] data, byte[] secretKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		SecretKey sKey = new SecretKeySpec(secretKey, algorithm);

		Version.printDebugMessage("加密前的二进制串：" + byte2hex(data));
		// new String decodes with the platform default charset, for display only.
		Version.printDebugMessage("加密前的字符串：" + new String(data));
		
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, sKey);
		byte[] cipherByte = cipher.doFinal(data);
		
		Version.printDebugMessage("加密后的二进制串：" + byte2hex(cipherByte));
		
		return cipherByte;
	}
	
	/**
	 * 解密
	 * @param data：待解密的数据
	 * @param secretKey：密钥
	 * @return
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static byte[] decryptData(byte[] data, byte[] secretKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		SecretKey sKey = new SecretKeySpec(secretKey, algorithm);
		
		Version.printDebugMessage("解密前的信息：" + byte2hex(data));

		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, sKey);
		byte[] cipherByte = cipher.doFinal(data);
		
		Version.printDebugMessage("解密后的二进制串：" + byte2hex(cipherByte));
		// Decrypted bytes are decoded with the default charset only for this message; the raw
		// bytes are returned.
		Version.printDebugMessage("解密后的字符串：" + new String(cipherByte));
		
		return cipherByte;
	}

	/**
	 * 测试函数
	 * @param args
	 */
	public static void main(String[] args) {
		String strTemp = "lianghua";
		
		System.out.println(byte2hex(strTemp.getBytes()));
		try {
			byte[] data = strTemp.getBytes(); 
			// The same key bytes go to both calls, which is what lets decryptData return the
			// original data.
			byte[] key = getSecretKey("obbelix"); 
			byte[] encryptData = encryptData(data, key);
			byte[] decryptData = decryptData(encryptData, key);
			// Key and ciphertext are arbitrary bytes, so their String forms here are not
			// meaningful text.
			System.out.println(
				"key=" + new String(key) + ";data=" + new String(data) + ";encryptData=" + new String(encryptData) + ";decryptData=" + new String(decryptData));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
