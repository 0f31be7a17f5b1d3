/*
 * Shared application-wide settings: SQL row limit, character-set change types, the response
 * character set, upload size, the error page, cache names and link templates. Most are
 * compile-time constants. CharacterSet is read from configuration when the class loads, and
 * HTMLconstant builds its content types and XML header from it.
 */
package cn.obbelix.qdk.constant;

import cn.obbelix.qdk.util.Funs;

import com.obbelix.qdk.ShareConfig;

import java.io.Serializable;

/**
 * @function 常量信息
 * 
 */
public final class GlobalConstant implements Serializable {
	public static final long PROGRAM_SQLexecute_MAXROW_CAN_RETURNED = 100000; // 程序执行的SQL最大的行数（查询等得到的），防止函数设计出现死循环的时候，行数最多为这么多防止数据库崩溃
	//基本的字符变化
	public static final String CharacterSetChange_typeDB="DB";
	public static final String CharacterSetChange_typeHTML="HTML";
	public static final String CharacterSetChange_typeHTMLvalue="HTML_VALUE";
	public static final String CharacterSetChange_typeHTMLjavascript="HTML_JAVASCRIPT";
	
	/**
	 * Computed once when the class initializes, from the "app.encoding" configuration entry with
	 * "UTF-8" given as the fallback argument. Later configuration changes never reach it, nor the
	 * HTMLconstant strings built from it.
	 */
	public static final String CharacterSet = Funs.decode_blankOrNull(ShareConfig.getShareConfig().get("app.encoding"),"UTF-8");  //等于系统encoding
	public static final String COMMA=","; //逗号
	public static final String COLON=":"; //冒号
	/**
	 * 5242880 equals 5 × 1024 × 1024, five mebibytes when counted in bytes.
	 */
	public static final int FileUpload_MAX_POST_SIZE=5242880; //filefileupload时候最大的大小	
	public static final String ErrorPage="/error.jsp";
	
	public static final String PropertiesResource = "obbelix";
	public static final String Cluster_NodeID="obbelix.cluster.node.id"; //集群环境下每个节点唯一性标识的参数名   
	/**
	 * The array reference is final, but its elements can still be changed by any code that holds
	 * it.
	 */
	public static final String[] SpecialAppList={"game","game_ss","game_sk","game_sgcl","obbelix_bysj"};
	public static final String skipdogexpire="9s29-29-02"; //过期时间
	public static final boolean skipdog = true; //是否跳过加密程序
	
	public static final String DefaultCacheManager = "DEFAULT_CACHE_MANAGER";
	public static final String DefaultCacheName = "OBBELIX_DEFAULT_CACHE";
	
	public static final String STUDYONLINEURL = "http://www.ads.example/ad/student_show.html";
   public static final String RESOURCEONLINEURL = "http://www.ads.example/ad/teacher_show.html";
	
	/**
	 * The href holds the marker ##1##, so the template yields a working link only after that
	 * marker is replaced.
	 */
	public static final String STUDYONLINEURL_TPL = "<li><img src=\"images/skin/green/ico_01.gif\" align=\"Middle\"><a href=\"##1##\" target=\"_blank\">在线学习</a></li>";
	public static final String RESOURCEONLINEURL_TPL = "<li><img src=\"images/skin/green/ico_01.gif\" align=\"Middle\"><a href=\"##1##\" target=\"_blank\">在线资源</a></li>";
	
	//通用意义的nin应用情况
	public static final String[] ninAppList = {"cnsw","jckj","cbkj","zjdxzjkj","kjfg","yhkj","wmkj","swkj","@r","@c","@g","@t","@s","@p","bsgj","cwgl","cwfx","zhsx","zjzh","sjdx","sjzh","xqy","zyks","wsbs","glkj","tshy","xnsx"};
	
	/**
	 * The value equals the field name.
	 */
	public final static String SUBMITID="SUBMITID";
	
	
}
