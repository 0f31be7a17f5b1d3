package com.obbelix.codec;

public interface ICodec {

	public static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * 在编码采取默认配置
	 *
	 * @param text 要处理的字符串或二进制数据
	 * @return 默认配置处理后的内容
	 */
	Object encode(Object text);

	/**
	 * 在解码采取默认配置
	 *
	 * @param text 要处理的字符串或二进制数据
	 * @return 默认配置处理后的内容
	 */
	Object decode(Object text);

	/**
	 * 采取配置的格式进行编码
	 *
	 * @param text
	 * @param option
	 * @return 配置处理后的内容
	 */
	Object encode(Object text, CodecOption option);

	/**
	 * 采取配置的格式进行解码
	 *
	 * @param text
	 * @param option
	 * @return 配置处理后的内容
	 */
	Object decode(Object text, CodecOption option);
}
