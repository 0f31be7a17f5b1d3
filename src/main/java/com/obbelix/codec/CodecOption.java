/*
 * Holds the charset and private key handed to a codec's option-taking encode and decode; both
 * fields start as null, the one-argument constructor sets only the key, and the two-argument one
 * takes the key first and the charset second.
 */
package com.obbelix.codec;

/**
 * 编解码参数配置
 */
public class CodecOption {

	private String charset = null;
	private String privateKey = null;


	public CodecOption(String privateKey){

		this.privateKey = privateKey;
	}

	public CodecOption(String privateKey,String charset){

		this.privateKey = privateKey;
		this.charset = charset;
	}

	/**
	 * 
	 * 设置字符集
	 * @param charset
	 */
	public void setCharset(String charset){

		this.charset = charset;
	}

	/**
	 * 
	 * 获取字符集
	 * @return
	 */
	public String getCharset(){

		return this.charset;
	}

	/**
	 * 
	 * 设置私钥（签名秘钥）
	 * @param privateKey
	 */
	public void setPrivateKey(String privateKey){

		this.privateKey = privateKey;
	}

	/**
	 * 
	 * 获取私钥（签名秘钥）
	 * @return
	 */
	public String getPrivateKey(){

		return this.privateKey;
	}
}
