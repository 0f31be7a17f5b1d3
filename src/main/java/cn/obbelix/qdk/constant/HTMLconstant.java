/*
 * Request parameter names, content types, the XML header and icon and grid markers for HTML
 * output. The content types and XML header embed GlobalConstant.CharacterSet.
 */
package cn.obbelix.qdk.constant;

import java.io.Serializable;

/**
 * @function HTMLconstant
 * 
 */
public class HTMLconstant implements Serializable {
	// 根据什么动作来执行本次操作
	public final static String  ActionFileName_FieldName="ACTION";
	/**
	 * Only the value "START" is fixed here.
	 */
	public final static String  StartAction_FieldName="START"; // START的ACTION是制指定的
	
	// 指定本次输出的页面
	public final static String  PageNo_ParameterName="PAGE"; // GET/POST
	

	
	//以xml为主的类型
	public static final String CONTENT_TYPE_XML = "text/xml;charset="+GlobalConstant.CharacterSet;
	
	//以json为主的类型
	public static final String CONTENT_TYPE_JSON = "text/json;charset="+GlobalConstant.CharacterSet;
	
	// HTML输出时候输出头
	public static final String CONTENT_TYPE = "text/html;charset="+GlobalConstant.CharacterSet;
	
	/**
	 * The declared encoding always matches the content-type charset, since both come from
	 * CharacterSet. appendDirectResponseXML writes this header once.
	 */
	public static final String XML_file_head="<?xml version=\"1.0\" encoding=\""+GlobalConstant.CharacterSet+"\" ?>";	
	
	public static final String Directory_IconType="dir";
	public static final String CommonFile_IconType="fil";
	
	/**
	 * The square brackets and @@ are part of the literal marker.
	 */
	public static final String Grid_Href_IDparameter="[@@]";
	
	public static final String HTML_blob_field_name= "BLOB";
}
