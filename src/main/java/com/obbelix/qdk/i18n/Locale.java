package com.obbelix.qdk.i18n;

/**
 * 支持的语言，常量名即 app.languageResource 中列出的名字(逗号分隔，如 "zh_CN,en_US")，
 * 也是资源文件 i18n/&lt;名字&gt;.properties 的文件名。
 * 代码里没有给出具体名字，这里取最普通的 zh_CN 和 en_US。
 */
public enum Locale
{
	zh_CN,
	en_US;
}
