/*
 * Converts text to and from Base64 with Apache Commons Base64. String-to-byte conversion uses the
 * charset given to the constructor and falls back to the platform default if that charset is
 * unsupported. The option-taking methods are not implemented. The Object overloads cast to String
 * and delegate.
 */
package com.obbelix.codec.base64;

import cn.obbelix.qdk.util.Funs;

import com.obbelix.codec.CodecOption;
import com.obbelix.codec.ICodec;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

/**
 * <b>direction：</b>base64编码解码 <br/>
 * 
 * 
 * @see Base64
 */
public class CodecBase64 implements ICodec{

	private final String charset;

	/**
	 * <b>direction：</b>构造 <br/>
	 * <b>input：</b>字符串与字节转换时使用的字符集 
	 * 
	 * @param charset
	 */
	public CodecBase64(String charset) {
		
		this.charset = charset;
	}

	/**
	 * <b>direction：</b>对字符串进行base64编码 <br/>
	 * <b>input：</b>需要编码的字符串 <br/>
	 * <b>rerturn：</b>编码后的文本，空字符串或null时返回空字符串
	 * 
	 * @param text
	 * @return base64编码后的字符串
	 */
	public String encode(String text) {
		
		// Input rejected by this check returns an empty string rather than being encoded;
		// otherwise "abc" in UTF-8 is the bytes 61 62 63, which become "YWJj".
		if(Funs.isBlankOrNull(text)){
			
			return "";
		}

		try {
			
			return Base64.encodeBase64String(text.getBytes(this.charset));
		} catch (UnsupportedEncodingException e) {

			// This runs only when the stored charset name is unknown, so the result then depends
			// on the platform default encoding.
			return Base64.encodeBase64String(text.getBytes());
		}
	}

	/**
	 * <b>direction：</b>对已经基于base64编码后的字符串密文，进行解码 <br/>
	 * <b>input：</b>已经基于base64编码后的字符串密文 <br/>
	 * <b>rerturn：</b>解码后的字符串 <br/>
	 * 
	 * @param text
	 * @return 解码后的字符串
	 */
	public String decode(String text) {
		
		try {
			
			// Unlike encode, there is no blank check here, so the input goes straight to the
			// decoder.
			return new String(Base64.decodeBase64(text),this.charset);
		} catch (UnsupportedEncodingException e) {
			
			return new String(Base64.decodeBase64(text));
		}
	}

	public String encode(String text, CodecOption option) {
		
		// The helper's Base64 methods call only the one-argument forms, so these are reached only
		// when an option is passed directly.
		throw new java.lang.UnsupportedOperationException();
	}

	public String decode(String text, CodecOption option) {
		
		throw new java.lang.UnsupportedOperationException();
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
