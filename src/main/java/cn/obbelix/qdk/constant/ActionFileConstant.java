/*
 * Shared keywords, variable names, paths and numeric codes that action files, requests and
 * sessions agree on, held as public static fields. Most are final Strings compared by text, so
 * changing a value breaks any action file or page still using the old text. Some values are shared
 * by two names, such as "DATASOURCE" and "|". One int is not final. Serializable adds nothing,
 * since static fields are never serialized.
 */
package cn.obbelix.qdk.constant;

import java.io.Serializable;

/**
 * @function 常量信息
 * 
 */
public class ActionFileConstant implements Serializable {
	/**
	 * The value equals the field name, as with several keyword constants here.
	 */
	public static final String getVersion="getVersion";
	public static final String blank="blank";	
	public static final String SeperatorStringForReadExcel="/";
	
	public static final String application_DefaultDataSourceName = "DefaultDataSourceName"; // 在系统的ServletContext下注册的defaultDatasourceName的变量名	

	/**
	 * Starts and ends with a slash, so a file name can be appended directly: "/WEB-INF/action/" +
	 * "a.txt" gives "/WEB-INF/action/a.txt".
	 */
	public static final String ActionFileRelativePath = "/WEB-INF/action/"; // ActionFile
																			// 相对于WEB-INF的目录
	
	public static final String EncoderFileName = "/WEB-INF/encoder.ini";
	public static final String CommonDownloadFileServletMapName = "/commondownloadfile"; // 通用的文件下载servlet的名称

	/**
	 * The SYSTEM.* keys share one prefix. SYSTEM.UNIQUE_ID is a prefix of SYSTEM.UNIQUE_ID_SHORT,
	 * so any lookup that matches by prefix would confuse the two.
	 */
	public static final String System_UnqiueID = "SYSTEM.UNIQUE_ID"; // 系统提供的一个长度是LENGTH_OF_UNQIUEID位的唯一ID
	public static final String System_UnqiueID_short = "SYSTEM.UNIQUE_ID_SHORT";
	public static final String System_SequenceID = "SYSTEM.SEQUENCE_ID"; // 顺序id
	public static final String System_RandomCheckCode = "SYSTEM.RANDOMCHECKCODE"; // 系统提供的一个长度是LENGTH_OF_RANDOMCHECKCODE位的有一定随机规则的检验码
	public static final String System_LongRandomCheckCode = "SYSTEM.LONGRANDOMCHECKCODE"; // 系统提供的一个长度是LENGTH_OF_LONGRANDOMCHECKCODE位的有一定随机规则的检验码
	public static final String System_UUID = "SYSTEM.UUID"; // 系统提供的一个UUID
	public static final String System_NID = "SYSTEM.NID"; // 系统提供的一个NID

	public static final String End_Node = "END"; // 结束节点的名称

	public static final String TypeHTML = "HTML"; // HTML动作类型	
	
	/**
	 * Each P-prefixed type keyword below is its plain counterpart with a leading P, such as PSQL
	 * for SQL and PLOOPSQL for LOOPSQL.
	 */
	public static final String TypeValue_SQL = "SQL"; // SQL动作类型
	public static final String TypeValue_LoopSQL = "LOOPSQL";
	public static final String TypeValue_QUERY = "QUERY"; // 使用外部程序来进行返回dto的动作
	public static final String TypeFile ="FILE";
		
	public static final String TypeValue_PQUERY = "PQUERY"; // 使用外部程序来进行返回dto的动作(存储过程)
	public static final String TypeValue_PSQL = "PSQL"; // SQL动作类型(存储过程)
	public static final String TypeValue_PLoopSQL = "PLOOPSQL";

	public static final String FromView = "FromView"; // 从view过来的
	
	public static final String IfSuccess = "IFSUCCESS"; // 下一个执行动作基于本次操作是否成功。vaule其实是true或者false,记做TRUE
	/**
	 * Equals "TEMP." plus TEMP_IfSuccess_VarNameOnly. The bare form is the same text as IfSuccess,
	 * so those two names hold identical strings.
	 */
	public static final String TEMP_IfSuccess = "TEMP.IFSUCCESS"; 
	public static final String TEMP_IfSuccess_VarNameOnly = "IFSUCCESS";
	public static final String NextAction_Field = "NEXTACTION"; // HTML中name所定义的“下一个动作”
	public static final String NextAction_IFValue = "NEXTACTIONIF"; // HTML中value所定义的“当本次动作完成后下一个动作是什么”如果为默认值，则为value或者IfSuccess的value如果value为1则执行NextAction_Field，如果value为null则执行IfSuccess的value
	public static final String NextAction_Case = "NEXTACTIONCASE"; // 建议的下一步取件的条件表达式的值，只要符合该值，那么可使用defaultCase的值
	/**
	 * Both loop names carry the "TEMP." prefix. The second one's text is "TEMP.REALLOOP", whatever
	 * its field name says.
	 */
	public static final String Temp_LOOP = "TEMP.LOOP"; // 循环中的变量
	public static final String Real_LOOP = "TEMP.REALLOOP"; // 循环中的变量
	/**
	 * Same pattern as the IFSUCCESS pair: "TEMP." plus TempResult_result_VarNameOnly.
	 */
	public static final String TempResult = "TEMP.RESULT"; // 只作为内部中间变量，不输出结果
	public static final String TempResult_result_VarNameOnly = "RESULT";
	
	/**
	 * These four keys form two pairs, at-least-one-row versus no-row, each with a NEXT and a
	 * JAVASCRIPT variant.
	 */
	public static final String LeastOneRowNext = "LEASTONEROWNEXT";// 如果sql得到的行数至少是一行，则后面的action不要执行，而进行跳转
	public static final String LeastOneRowJavascript = "LEASTONEROWJAVASCRIPT";// 如果sql得到的行数至少是一行，则向网页中输出javascript，要执行的javascript
	public static final String NoRowNext = "NOROWNEXT";// 如果sql得到的行数至是零行，则后面的action不要执行，而进行跳转
	public static final String NoRowJavascript = "NOROWJAVASCRIPT";// 如果sql得到的行数至是零行，则向网页中输出javascript，要执行的javascript
    
	/**
	 * Ends in "=", so a reader taking the target after it skips five characters; in "THEN=x" the
	 * target starts at index 5.
	 */
	public static final String NextAction_Then = "THEN="; // CASE...WHENTHEN...ELSE...;
	/**
	 * FORWARDURL pairs with FORWARDIF, and REDIRECTURL pairs with REDIRECTIF.
	 */
	public static final String ForwardURL_Field = "FORWARDURL"; // 如果需要像一个指定的URL转向，则该指定的URL是什么
	public static final String ForwardURL_IfValue = "FORWARDIF"; // 当有FORWARDURL field的时候对应的IfValue
	public static final String ReDirectURL_Field = "REDIRECTURL"; // 如果需要像一个指定的URL redirect，则该指定的URL是什么
	public static final String ReDirectURL_IfValue = "REDIRECTIF"; // 当有REDIRECTURL field的时候对应的IfValue
	public static final String JavaScript_Field = "JAVASCRIPT"; // 要执行的js的document
	public static final String HTMLcheckCode_Field = "HTMLCHECKCODE"; // checkCode
	public static final String HTMLlongCheckCode_Field = "LONGCHECKCODE"; // longRandomCheckCode
	/**
	 * A complete script: it shows an alert with a Chinese message and then steps back one page in
	 * browser history.
	 */
	public static final String HTMLcheckCode_javascript_code = "alert('校验码输入不正确！');history.back();";
	/**
	 * Same text as Encoder_DataSourceDefine, so the two cannot be told apart by value.
	 */
	public static final String DataSource_Field = "DATASOURCE"; // 该动作根据什么数据源来
	public static final String IdParameter_Field = "IDPARAMETER"; // 该动作根据什么参数来

	/**
	 * Holds only "@" and "$" joined by a comma, three characters in all; splitting on the comma
	 * gives two entries.
	 */
	public static final String VarTypes = "@,$"; // sql语句中变量的类型：
													// @表示从参数中引入
													// $表示从sessionData中引入
													// {}表示从其他缓存变量中引入

	public static final int DefaultRowRetrievePerPage = 20; // 查询数据的默认取出行数

	/**
	 * The value is used as the name of the request parameter itself.
	 */
	public static final String LoopSQL_checkIdParameterName = "CHECK_CONFIRM"; // IdParameter_Field
																				// 指定了从request中得到的用于只可以insert部分行的
																				// 各个选中行中的id
	public static final String LoopSQL_success_varName = "TEMP.LOOPSQL_SUCCESS"; // 指定了执行成功/success失败/fail/successrowcount成功的行数
																					// 的变量名称
	public static final String LoopSQL_fail_varName = "TEMP.LOOPSQL_FAILURE";
	/**
	 * The three loop-SQL result names share the "TEMP.LOOPSQL_" prefix.
	 */
	public static final String LoopSQL_successRowcount_varName = "TEMP.LOOPSQL_SUCCESSROWCOUNT";
	 
	/**
	 * File operation keywords; each is compared as an uppercase string.
	 */
	public static final String TypeFile_MkDir="MKDIR";
	public static final String TypeFile_RmDir="RMDIR";
	public static final String TypeFile_RenameFile="RENAME";
	public static final String TypeFile_moveFile="MOVE";
	
	public static final String TypeFile_DeleteFile="DELETE";
	/**
	 * DELETE is a prefix of DELETE_INWEB, DELETEMULTIFILE and DELETEABSOLUTE, so matching must
	 * compare whole strings.
	 */
	public static final String TypeFile_DeleteFile_inweb="DELETE_INWEB";
    
	public static final String TypeFile_DeleteMultiFile="DELETEMULTIFILE";
	/**
	 * "|" is also CODE_SPLIT. Passed to String.split, both "|" and "*" must be quoted because they
	 * are regex metacharacters; "a|b".split("|") yields "a", "|", "b".
	 */
	public static final String TypeFile_MultiFileSeperator="|";
	public static final String TypeFile_DirFileSeperator="*";
	public static final String TypeFile_DeleteAbsolute="DELETEABSOLUTE";	
	public static final String TypeFile_zip = "ZIP";
	public static final String TypeFile_Unzip = "UNZIP";
	/**
	 * COPY is a prefix of COPYFILES.
	 */
	public static final String TypeFile_Copy = "COPY";
	public static final String TypeFile_Copys = "COPYFILES";
	public static final String TypeFile_Exist ="EXISTS"; 
	public static final String TypeFile_ReadExcel ="READEXCEL";
	/**
	 * Carries a "REQUEST." prefix, unlike the TEMP.* and SYSTEM.* names.
	 */
	public static final String TypeFile_Excel_DefaultRequestDTO ="REQUEST.EXCEL_DTO";//默认放入request中的变量名称
	public static final String TypeFile_Excel_RequestParmaterNameForDo="ExcelFileNameFoDo";// 要执行的excel文件名
	public static final String TypeFile_DownloadExcel ="DOWNLOADEXCEL";
	/**
	 * A drive-letter path written with forward slashes, which java.io.File accepts on Windows. On
	 * other systems "c:/temp" is read as a relative path.
	 */
	public static final String TypeFile_tempDir ="c:/temp";
	
	public static final String TypeFile_UploadFile="UPLOAD";
	/**
	 * UPLOAD is a prefix of UPLOADTHENUNZIP.
	 */
	public static final String TypeFile_UploadThenUnzip="UPLOADTHENUNZIP";	
	public static final String TypeFile_DownloadFile="DOWNLOAD";
	public static final String TypeFile_CommonDownloadFileName_RequestAttribteName="CommonDownloadFileName_RequestAttribteName"; //通用下载文件时候的request变量名称
	
	public static final String Encoder_typeENCODER="ENCODER"; //单向编码
	public static final String Encoder_typeENCODER2="ENCODER2";//双向编码
	/**
	 * ENCODER is a prefix of ENCODER2 and ENCODERTYPE.
	 */
	public static final String Encoder_typeDefine="ENCODERTYPE";
	/**
	 * Same text as DataSource_Field.
	 */
	public static final String Encoder_DataSourceDefine="DATASOURCE";
	public static final String Encoder_CachedVarName_forSystem="System_Cached_encoder_ini";//客户端缓存中的变量名
	
	
	/**
	 * The leading space is part of the value, so a search finds NEXT= only after a space, never at
	 * the very start of a string.
	 */
	public static final String ComparisionExpression_Next=" NEXT=";
	/**
	 * Same leading-space rule as ComparisionExpression_Next.
	 */
	public static final String ComparisionExpression_JavaScript=" JAVASCRIPT=";
	
	public static final String TypeFile_fm_fileID="fm_fileID";//30hex
	public static final String TypeFile_fm_subDir="fm_subDir";
	public static final String TypeFile_fm_maxSize="fm_maxSize";
	public static final String TypeFile_defaultFileUploadDirParameter_inWebXml="dir"; // 在web.xml中dir代表了本系统上传的文件存储的目录
	public static final String TypeFile_defaultFileUploadDirName="data"; // 如果上面的参数没有设置，那么该文件默认的目录名称
	/**
	 * These FM_ names are uppercase while the fm_ names above are lowercase, which matters in any
	 * case-sensitive comparison.
	 */
	public static final String TypeFile_fm_FileSaveName="FM_FILESAVENAME";//生成的文件名称
	public static final String TypeFile_fm_FileSaveURL="FM_FILESAVEURL";//生成的文件完整的url路径
	public static final String TypeFile_fm_OrigineFileName="FM_ORIGINEFILENAME";//原始文件名称
	public static final String TypeFile_fm_blobFieldName="FM_BLOBFIELDNAME";//blob field名称
	
	// 缺省的request中的与文件相关的变量
	public static final String  Request_var_realPath="REALPATH";
	/**
	 * Request_var_realPath followed by a dot, the prefix form for dotted names.
	 */
	public static final String  Request_var_realPath_dot="REALPATH.";
	
	public static final String  Request_var_RemoteIP="RemoteIP";
	/**
	 * RemoteIP with a leading N.
	 */
	public static final String  Request_var_RemoteIP_NOZERO="NRemoteIP"; //去掉零的IP地址	
	public static final String  Request_var_RemoteHost="RemoteHost";
	
	// session中applicationList
	public static final String  application_ApplicationList="System_ApplicationList";
	
	//session中登录用户名称的属性名称
	public static final String  HttpSessionAttributeListener_Default_Name="LoginId";
	
	//dtos的加减乘除
	public static final String  RowSetDTO_plus="ROWSETDTO_PLUS";
	/**
	 * ROWSETDTO_PLUS is a prefix of both variants here.
	 */
	public static final String  RowSetDTO_plus_quick="ROWSETDTO_PLUS_QUICK";	
	public static final String  RowSetDTO_plus_NotSort="ROWSETDTO_PLUS_NOTSORT";
	/**
	 * Union, intersect and minus are separate keywords from the plus family.
	 */
	public static final String  RowSetDTO_union="ROWSETDTO_UNION";
	public static final String  RowSetDTO_intersect="ROWSETDTO_INTERSECT";
	public static final String  RowSetDTO_minus="ROWSETDTO_MINUS";
	
	//dto的排序
	public static final String  RowSetDTO_random="ROWSETDTO_RANDOM";
	/**
	 * ROWSETDTO_SORT is a prefix of ROWSETDTO_SORT_DESC.
	 */
	public static final String  RowSetDTO_sort="ROWSETDTO_SORT";
	public static final String  RowSetDTO_sort_desc="ROWSETDTO_SORT_DESC";
	/**
	 * Not final, so any code can reassign it at run time, and every later reader sees the new
	 * value.
	 */
	public static int RowSetDTO_sort_max_row_allow=500;
	
	/**
	 * ROWSETDTO_SETCOL and ROWSETDTO_SETIDCOL differ only by the ID infix.
	 */
	public static final String  RowSetDTO_setcol="ROWSETDTO_SETCOL";
	public static final String  RowSetDTO_setIDcol="ROWSETDTO_SETIDCOL";
	
	/**
	 * Insert, update and delete keywords share the FROMDTO suffix.
	 */
	public static final String  InsertFromDTO="INSERTFROMDTO";
	public static final String  UpdateFromDTO="UPDATEFROMDTO";
	public static final String  DeleteFromDTO="DELETEFROMDTO";
	
	/**
	 * These keys are eight-digit strings compared as text, so "00000001" does not equal "1". Each
	 * must stay distinct from the others.
	 */
	public static final String SessionAtrributeName_ofUnqiueUserID_forListener="00000000"; //用于放入sessionDTO中的一个name,其值代表了本次登录用户的唯一标识，用于保证同一个主体动作不会有第二次下达，以保证不会误操作的情形
	public static final String SessionAtrributeName_ofRequestIPaddress_forListener="00000001"; //用于放入sessionDTO中的一个name,其值代表了本次请求发出的ID地址，可以保证HTTPSession的IP地址变为其他的IP地址的情形可以被检查
	public static final String SessionAtrributeName_ofRemoteHost_forListener="00000002"; //用于放入sessionDTO中的一个name,其值代表了本次请求发出的host地址
	public static final String SessionAtrributeName_ofRemoteUser_forListener="00000003"; //用于放入sessionDTO中的一个name,其值代表了本次请求发出的用户名称
	public static final String SessionAtrributeName_ofOtherAttributesName_forListener="00000009"; //用于放入sessionDTO中的一个name,其值代表了本次请求所记录的其他session属性
	
	/**
	 * LISTENER_ID is a prefix of the three keywords after it.
	 */
	public static final String actionCommand_setHttpSessionAttribute_forListener="LISTENER_ATTRIBUTE"; //用于放入action的头文件中控制是否放入session属性
	public static final String actionCommand_setSessionListenerUserID_Attribute="LISTENER_ID"; //用于放入action的头文件中控制是否放入session属性TRUE 其他参数为回话参数
	public static final String actionCommand_removeSessionListenerUserID_Attribute="LISTENER_ID_REMOVE"; //用于放入action的头文件中控制是否放入session属性TRUE 其他参数为回话参数
	public static final String actionCommand_ListenerUserID_checkOnLine="LISTENER_ID_CHECKONLINE"; //检查上线状态
	public static final String actionCommand_ListenerUserID_check2IpLogin="LISTENER_ID_CHECK2IPLOGIN"; //使用2个ip登录	
	
	/**
	 * The keyword an action file uses to hand off to a dedicated class.
	 */
	public static final String actionCommand_executeClass="ACTIONCLASS"; //调用专用处理程序
	public static final String dynamic_SQL_arguments = "DYNAMIC_SQL_ARGUMENTS";//动态语句参数
	
	/**
	 * SHOWDBIMG and SAVEBLOB are action type keywords, like SQL and FILE.
	 */
	public static final String TypeShowDbImg="SHOWDBIMG";
	public static final String TypeSaveBolb="SAVEBLOB";
	/**
	 * Request variable names for blob handling, used as written.
	 */
	public static final String RequestVar_checkBlobExists = "EXITSBLOB"; //是否存在blob 
	public static final String RequestVar_MaxBlobSize = "MAXBLOBSIZE"; //指定blob大小 
	
	/**
	 * The name of a web.xml parameter, not the class name itself.
	 */
	public static final String DynamicActionClassNameForDoInWebXml="DynamicActionClassName"; //在web.xml中配制，该项内容是定制用户灵活修改作用域的
	
	public static final String ProductMode="ProductMode";
	
	public static final String JsSourceParamName="JSSRC";

	/**
	 * ACTIONENCRYPT differs from ENCRYPT_FIELD_NAME, which holds plain "ENCRYPT".
	 */
	public static final String ActionEncrypt = "ACTIONENCRYPT";// 请求发送端是否使用密码进行了加密
	public static final String CacheUsed = "CACHEUSED"; //缓存他人借用
	
	/**
	 * Key texts only. GlobalConstant has fields with the same STUDYONLINEURL and RESOURCEONLINEURL
	 * names but different values, so qualify the class when using them.
	 */
	public static final String LICENSENAME = "LICENSENAME"; //license显示内容		
	public static final String STUDYONLINEURL = "STUDYONLINEURL"; //在线课堂网址显示内容	
	public static final String RESOURCEONLINEURL = "RESOURCEONLINEURL"; //在线课堂地址显示内容	
	
	/**
	 * XML is a prefix of every XML_* keyword here.
	 */
	public static final String XML_outprint = "XML"; //用于缺省转向的命令在url中指定了该内容，为了辅助外部系统来做数据转移
	public static final String XML_outprint_from_1RowSetDTO = "XML_1ROWDTO"; //用于转移1行DTO的内容的数据转移XML
	public static final String XML_outprint_from_nRowSetDTO = "XML_NROWDTO";
	
	/**
	 * Each is its non-UPPERCASE counterpart with "_UPPERCASE" appended.
	 */
	public static final String XML_outprint_from_1RowSetDTO_UPPERCASE = "XML_1ROWDTO_UPPERCASE"; //用于转移1行DTO的内容的数据转移XML
	public static final String XML_outprint_from_nRowSetDTO_UPPERCASE = "XML_NROWDTO_UPPERCASE";
	
	/**
	 * The seven database codes run from 1 to 7 without gaps; a new code needs an unused number.
	 */
	public static final int SQL2000=1;
	public static final int SQL2005=2;
	public static final int SQL2008=3;
	public static final int MYSQL5=4;
	public static final int ORACLE9=5;
	public static final int ORACLE10=6;
	public static final int ORACLE11=7;	
	/**
	 * Name of the field that carries one of the codes above.
	 */
	public static final String DBTYPE_FIELD_NAME="DBTYPE"; //返回的dbtype	
	
	/**
	 * JSON, DTO2JSON and DTOCOL2JSON are separate keywords; only the first is the bare format
	 * name.
	 */
	public static final String JSON_OUTPRINT="JSON"; //JSON输出
	public static final String JSON_FROMDTO="DTO2JSON"; //SQL输出---JSON
	public static final String JSON_FROMDTO_COL="DTOCOL2JSON"; //将一行结果的某个字段的值当成一个json输出
	
	/**
	 * Field names for the encrypt and sign options, as plain uppercase words.
	 */
	public static final String ENCRYPT_FIELD_NAME="ENCRYPT"; 
	public static final String SIGNAGURE_FIELD_NAME="SIGNATURE"; 
	
	public static final String CONTEXTNAME="CONTEXTNAME"; //返回上下文
	/**
	 * The square brackets are part of the value.
	 */
	public static final String ACTION_COMMON_UNIT="[ACTION_FILE_COMMON_UNIT]"; //ACTION的通用单元
    
	/**
	 * The four log levels share the "LOG." prefix.
	 */
	public static final String ACTION_LOG_DEBUG="LOG.DEBUG";//DEBUG信息
	public static final String ACTION_LOG_INFO="LOG.INFO";//INFO信息
	public static final String ACTION_LOG_WARN="LOG.WARN";//WARN信息
	public static final String ACTION_LOG_ERROR="LOG.ERROR";//Error信息
	
	public static final String VALIDATE_OPTION="VALIDATE_OPTION";//校验的选项
	
	/**
	 * Keywords for validation, mail, SMS and MD5 signing.
	 */
	public static final String VALIDATE="VALIDATE"; //同时验签名+token+hs_date+rid+ridcode + trycount
	public static final String SENDEMAIL="SENDEMAIL"; //发送邮箱
	public static final String SENDSMS="SENDSMS"; //发送短信
	public static final String SIGN_MD5="SIGN_MD5"; //生成md5短信
        
	
    /**
     * The encode and decode keywords come in pairs.
     */
    public static final String ENCODE_QDK="ENCODE_QDK"; //qdk格式加密
    public static final String DECODE_QDK="DECODE_QDK"; //qdk格式解密
    
    public static final String SIGN_AKSK="SIGN_AKSK"; //AK/SK签名
    public static final String CHECK_SIGN_AKSK="CHECK_SIGN_AKSK"; //检查AK/SK签名是否真确
    
    public static final String ENCODE_AKSK = "ENCODE_AKSK";//AK/SK
    public static final String DECODE_AKSK = "DECODE_AKSK";//AK/SK
    /**
     * Same text as TypeFile_MultiFileSeperator, with the same regex caution for String.split.
     */
    public static final String CODE_SPLIT = "|";
    
    public static final String FILEUPLOAD="FILEUPLOAD";//文件上传
    public static final String FILEGETURL="FILEGETURL";//文件获取
    
    public static final String ENCODE_URL="ENCODE_URL"; 
    public static final String DECODE_URL="DECODE_URL"; 
    
    /**
     * DOSERVICE is a prefix of DOSERVICEGETDTO.
     */
    public static final String DOSERVICE="DOSERVICE"; //service服务调用
    public static final String DOSERVICEGETDTO="DOSERVICEGETDTO"; //service服务调用 
    /**
     * TOHTML is a prefix of all four format variants.
     */
    public static final String TOHTML = "TOHTML";//转换html
    public static final String TOHTML_WORD = "TOHTML_WORD";//转换html
    public static final String TOHTML_EXCEL = "TOHTML_EXCEL";//转换html
    public static final String TOHTML_PPT = "TOHTML_PPT";//转换html
    public static final String TOHTML_PDF = "TOHTML_PDF";//转换html
    
    public static final String CHECKBADWORD = "CHECKBADWORD";//检查不良文本
    public static final String CHECKTASK = "CHECKTASK";//检查Action任务忙不忙
    
    /**
     * Queue management keywords share the "QUEUE" prefix, as do the message keywords below.
     */
    public static final String QUEUECREATE= "QUEUECREATE";//创建队列
    public static final String QUEUEUPDATE= "QUEUEUPDATE";//更新队列
    public static final String QUEUEGETINFO = "QUEUEGETINFO";//取队列参数
    public static final String QUEUEDEL = "QUEUEDEL";//删除队列
    
    public static final String QUEUEPUTMSG = "QUEUEPUTMSG";//加入消息
    public static final String QUEUEGETMSG = "QUEUEGETMSG";//取消息
    public static final String QUEUECHANGEMSGINVISIBLETIME = "QUEUECHANGEMSGINVISIBLETIME";//改变可以看到消息的时间
    public static final String QUEUEDELMSG = "QUEUEDELMSG";//删除消息
        
    /**
     * Login and logout markers, kept as a pair.
     */
    public static final String MARKLOGIN = "MARKLOGIN";//在系统里标记登录信息
    public static final String MARKLOGOUT = "MARKLOGOUT";//在系统里清除登录信息
    
    
	/**
	 * Video keywords share the "VIDEO" prefix.
	 */
	public static final String VIDEOFORMAT = "VIDEOFORMAT";//视频转换为hls格式
    public static final String VIDEOISREADY = "VIDEOISREADY";//查询hls格式的视频是否已经准备好
    public static final String VIDEOGETSHOWCODE = "VIDEOGETSHOWCODE";//视频播放代码
    
}
