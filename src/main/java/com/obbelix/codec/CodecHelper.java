package com.obbelix.codec;

import com.obbelix.codec.URL.CodecURL;
import com.obbelix.codec.base64.CodecBase64;
import com.obbelix.codec.des.CodecDES;
import com.obbelix.codec.digest.DigestMd5;
import com.obbelix.qdk.common.CheckSign;
import com.obbelix.qdk.util.AuthUtil;
import com.obbelix.qdk.util.ConfigUtil;
import com.obbelix.qdk.util.JsonUtil;
import com.obbelix.qdk.util.MyHashMap;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>对外帮助类</b>
 * 
 * <p>用来给用户使用，用户使用起来更简洁</p>
 * 
 * 
 * @see CodecBase64
 * @see DigestMd5
 */
public class CodecHelper {

	/**
	 * 默认字符集
	 */
	public static final String DEFAULT_CHARSET = ICodec.DEFAULT_CHARSET;
	private static final ICodec base64Codec = new CodecBase64(DEFAULT_CHARSET);
	private static final ICodec urlCodec = new CodecURL();
	private static final ICodec desCodec = new CodecDES();

	/**
	 * <b>direction：</b>对字符串进行base64编码 <br/>
	 * <b>input：</b>需要编码的字符串 <br/>
	 * <b>rerturn：</b>编码后的文本，编码失败为null或出错为null
	 * 
	 * @param text
	 *            需要编码的字符串
	 * @return 返回base64编码后的字符串
	 */
	public static String encodeBase64(String text) {

		return (String) base64Codec.encode(text);
	}

	/**
	 * <b>direction：</b>对已经基于base64编码后的字符串密文，进行解码 <br/>
	 * <b>input：</b>已经基于base64编码后的字符串密文 <br/>
	 * <b>rerturn：</b>解码后的字符串 
	 * 
	 * @param text
	 *            进行解码的字符串
	 * @return 返回解码后的字符串
	 */
	public static String decodeBase64(String text) {

		return (String) base64Codec.decode(text);
	}

	/**
	 * <b>direction：</b>对字符串进行url编码，编码方式是UTF-8 <br/>
	 * <b>input：</b>需要编码的字符串 <br/>
	 * <b>rerturn：</b>编码后的文本，编码失败为null或出错为null
	 * 
	 * @param text
	 *            原文字符串
	 * @return 编码后的URL字符串 
	 */
	public static String encodeURL(String text) {

		return (String) urlCodec.encode(text);
	}

	/**
	 * <b>direction：</b>以特定的字符集对字符串进行url编码 <br/>
	 * <b>input：</b>需要编码的字符串和指定的字符编码，例如：UTF-8 <br/>
	 * <b>rerturn：</b>编码后的文本，编码失败为null或出错为null
	 * 
	 * @param text
	 *            原文
	 * @param charset
	 *            字符编码
	 * @return 编码后的URL字符串
	 */
	public static String encodeURL(String text, String charset) {

		return (String) urlCodec.encode(text, new CodecOption(null, charset));
	}

	/**
	 * 以UTF-8字符集对特定的URL密文解码
	 * 
	 * @param text
	 *            需要解码的字符串
	 * @return 解码后的文本，编码失败为null或出错为null
	 */
	public static String decodeURL(String text) {

		return (String) urlCodec.decode(text);
	}

	/**
	 * <b>direction：</b>以特定的字符集对特定的URL密文解码 <br/>
	 * <b>input：</b>需要解码的字符串加密密文和特定字符集，例如：UTF-8 <br/>
	 * <b>rerturn：</b>解码后的文本，编码失败为null或出错为null
	 * 
	 * @param text
	 * @param charset
	 *            字符编码
	 * @return 解码后的字符串
	 */
	public static String decodeURL(String text, String charset) {

		return (String) urlCodec.decode(text, new CodecOption(null, charset));
	}

	/**
	 * <b>direction：</b>对字符串进行DES加密，使用默认的PRIVATE KEY <br/>
	 * <b>input：</b>需要加密的字符串<br/>
	 * <b>rerturn：</b>编码后的文本
	 * 
	 * @param text
	 *            要编码的字符串
	 * @return 加密后的密文
	 */
	public static String encodeDES(String text) {

		return (String) desCodec.encode(text);
	}

	/**
	 * <b>direction：</b>对字符串进行DES解密，使用默认的PRIVATE KEY <br/>
	 * <b>input：</b>需要解码的字符串<br/>
	 * <b>rerturn：</b>解码后的文本
	 * 
	 * @param text
	 *            需要解码的密文
	 * @return 返回解码后的内容
	 */
	public static String decodeDES(String text) {

		return (String) desCodec.decode(text);
	}

	/**
	 * <b>direction：</b>对字符串进行DES加密 <br/>
	 * <b>input：</b>需要加密的字符串<br/>
	 * <b>rerturn：</b>编码后的文本
	 * 
	 * @param text
	 *            需要加密的内容
	 * @param privateKey
	 *            加密秘钥
	 * @return 加密后的密文
	 */
	public static String encodeDES(String text, String privateKey) {

		return (String) desCodec.encode(text, new CodecOption(privateKey));
	}

	/**
	 * <b>direction：</b>对字符串进行DES解密 <br/>
	 * <b>input：</b>需要解码的字符串<br/>
	 * <b>rerturn：</b>解码后的文本
	 * 
	 * @param text
	 *            需要解密的字符密文
	 * @param privateKey
	 *            解密秘钥
	 * @return 解密后的字符串
	 */
	public static String decodeDES(String text, String privateKey) {

		return (String) desCodec.decode(text, new CodecOption(privateKey));
	}

	/**
	 * <b>direction：</b>对字符串进行md5生成 <br/>
	 * <b>input：</b>需要进行哈希计算的明文 <br/>
	 * <b>rerturn：</b>返回哈希值的字符串
	 * 
	 * @param text
	 *            字符串原文
	 * @return MD5的字符串摘要
	 */
	public static String getMd5(String text) {

		return DigestMd5.md5Hex(text);
	}

	/**
	 * 默认的qdk加密
	 *
	 * @param text
	 *        内容
	 * @return 加密后的密文
	 */
	public static String encodeQdk(String text) {

		return encodeDES(text);
	}

	/**
	 * 默认的qdk解密
	 *
	 * @param text
	 *        内容
	 * @return 解密后的明文
	 */
	public static String decodeQdk(String text) {

		return decodeDES(text);
	}

	/**
	 * <b>direction：</b>对json字符串进行aksk签名<br/>
	 * <b>rerturn：</b>返回签名后的签名字符串
	 * 
	 * @param json
	 *            字符串原文
	 * @return 返回签名字符串
	 */
	public static String signAksk(String json) {
		String jsonText = "";
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			params = JsonUtil.parseMap(json);
			// 将json的key值的value值转换为字符串。
			for (String key : params.keySet()) {
				params.put(key, ((String) params.get(key)).toString());
			}
			// 进行签名
			jsonText = AuthUtil.createSign(params, ConfigUtil.getAK(), ConfigUtil.getSK());
		} catch (Exception e) {
			System.out.println("json格式异常");
		}
		return jsonText;
	}

	/**
	 * <b>direction：</b>对提交的json进行签名验证<br/>
	 * <b>rerturn：</b>返回签名是否验证通过
	 * 
	 * @param json
	 *            字符串原文
	 * @return 签名验证通过返回true，否则返回false
	 */
	public static boolean checkSignAksk(String json) {
		boolean resultbool = false;
		MyHashMap signAKJson = new MyHashMap();
		Map<String, Object> checkValue = new HashMap<String, Object>();
		String appId = null;
		String checkSign = null;
		String postJson = null;

		try {
			// 读取json
			signAKJson = JsonUtil.parse(json);
			// 读取ak
			appId = signAKJson.getString("checkAK");
			checkSign = signAKJson.getString("checkSign");
			postJson = signAKJson.getString("checkValue");
			// 获取json的key跟value值格式化
			try {

				checkValue = JsonUtil.parseMap(postJson);
				// 将json的key值的value值转换为字符串。
				for (String key : checkValue.keySet()) {
					checkValue.put(key, ((String) checkValue.get(key)).toString());
				}

			} catch (Exception e) {
				System.out.println("json格式异常");
			}
			// 进行签名验证
			resultbool = CheckSign.docheck(checkValue, appId, checkSign);
		} catch (Exception e) {
			System.out.println("json格式异常");
		}
		return resultbool;
	}
}
