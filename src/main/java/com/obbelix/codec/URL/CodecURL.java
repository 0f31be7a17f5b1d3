/*
 * Percent-encodes and decodes text through Apache Commons URLCodec. The one-argument methods use
 * the charset fixed when the instance is built, while the option-taking methods pass a charset on
 * each call. Any codec or charset failure is logged and the method returns null instead of
 * throwing. The Object overloads required by ICodec cast to String and delegate to the typed
 * methods.
 */
package com.obbelix.codec.URL;

import com.obbelix.codec.CodecOption;
import com.obbelix.codec.ICodec;
import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;

/**
 * 基于Apache的实现
 *
 */
public class CodecURL implements ICodec {

	private final static ILogger logger = LoggerFactory.getLogger(CodecURL.class);
	private final URLCodec urlCodec;

	public CodecURL(){
		// The no-argument form builds the codec with DEFAULT_CHARSET, which is UTF-8.
		this(DEFAULT_CHARSET);
	}

	/**
	 * 
	 * 初始化
	 */
	public CodecURL(String charset) {

		urlCodec = new URLCodec(charset);
	}

	/**
	 * <b>direction：</b>对字符串进行url编码，默认的字符集是UTF-8 <br/>
	 * <b>input：</b>需要编码的字符串 <br/>
	 * <b>rerturn：</b>编码后的文本，编码失败为null或出错为null
	 * 
	 * @param text
	 *            要处理的字符串或二进制数据
	 * @return 设置参数处理后的内容
	 */
	public String encode(String text){

		String textStr = null;

		try {
			// URLCodec uses form encoding, so "a b" becomes "a+b" and non-ASCII characters become
			// %XX bytes of the construction charset.
			textStr = this.urlCodec.encode(text);
		} catch (EncoderException e) {

			logger.error(e.getMessage());
		}

		return textStr;
	}

	/**
	 * <b>direction：</b>以UTF-8字符集对特定的URL密文解码 <br/>
	 * <b>rerturn：</b>解码后的文本，编码失败为null或出错为null
	 * 
	 * @param text
	 *            要处理的字符串或二进制数据
	 * @return 设置参数处理后的内容
	 */
	public String decode(String text) {

		String textStr = null;

		try {

			textStr = urlCodec.decode(text);

		} catch (DecoderException e) {

			logger.error(e.getMessage());
		}

		return textStr;
	}


	/**
	 * <b>direction：</b>对字符串进行url编码 <br/>
	 * <b>rerturn：</b>编码后的文本，编码失败为null或出错为null
	 *
	 * @param text
	 *            要处理的字符串或二进制数据
	 * @param option
	 *            设置参数
	 * @return 设置参数处理后的内容
	 */
	public String encode(String text, CodecOption option) {

		// A null option falls back to DEFAULT_CHARSET rather than the charset given to the
		// constructor; a non-null option's charset is passed exactly as stored.
		String charset = option == null ? DEFAULT_CHARSET : option.getCharset();

		String textStr = null;

		try {

			textStr = this.urlCodec.encode(text, charset);
		} catch (UnsupportedEncodingException e) {

			logger.error(e.getMessage());
		}
		return textStr;

	}

	/**
	 * <b>direction：</b>以特定的字符集对特定的URL密文解码 <br/>
	 * <b>rerturn：</b>解码后的文本，编码失败为null或出错为null
	 *
	 * @param text
	 *            要处理的字符串或二进制数据
	 * @param option
	 *            设置参数
	 * @return 设置参数处理后的内容
	 */
	public String decode(String text, CodecOption option) {

		String charset = option == null ? DEFAULT_CHARSET : option.getCharset();

		String textStr = null;

		try {

			// A malformed escape such as a lone "%" raises DecoderException and an unknown charset
			// raises UnsupportedEncodingException; both are logged, and textStr stays null.
			textStr = urlCodec.decode(text, charset);

		} catch (DecoderException e) {

			logger.error(e.getMessage());

		} catch (UnsupportedEncodingException e) {

			logger.error(e.getMessage());
		}

		return textStr;
	}

	@Override
	public Object decode(Object text, CodecOption option) {

		// Each cast means that a non-String argument throws ClassCastException before any encoding
		// is done.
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
