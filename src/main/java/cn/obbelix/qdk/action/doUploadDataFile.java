/*
 * Takes a multipart upload, saves each non-empty file part under uploadDir and a subdirectory, and
 * replies with a DynatmicFormPageDTO. That page echoes the request parameters, the form fields and
 * the saved file names. service first rejects requests whose declared length exceeds the size
 * limit, then parses the parts in order, so form fields fm_fileID and fm_subDir replace the
 * query-string values for the file parts after them. Before writing, each target path is checked
 * against the upload root by canonical path, and each name against JSP-like extensions.
 * writeResponse sends JSON when Funs.equals_1 accepts the ajaxRequest parameter, and otherwise an
 * auto-submitting HTML form.
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.constant.GlobalConstant;
import cn.obbelix.qdk.constant.HTMLconstant;
import cn.obbelix.qdk.file.FileUtil;
import cn.obbelix.qdk.html.maker.DynatmicFormPageDTO;
import cn.obbelix.qdk.util.DateUtil;
import cn.obbelix.qdk.util.Funs;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.StringObjectPairDTO;
import cn.obbelix.qdk.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

public class doUploadDataFile  extends HttpServlet {
	private static final String contentType = HTMLconstant.CONTENT_TYPE;
	private String uploadDir = "data"; //上传文件保存目录
	/**
	 * Lowercase extensions matched by isScriptFile after it strips stream suffixes and trailing
	 * dots or spaces.
	 */
	private static final List SCRIPT_EXTS = Arrays.asList(new String[] {"jsp", "jspx", "jspf", "xsp"}); //容器按JSP执行的扩展名
	
    @Override
    public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// A missing or blank init parameter falls back to "data".
		this.uploadDir = config.getInitParameter("dir");
		if (this.uploadDir ==null || this.uploadDir.trim().equals("")) {
			this.uploadDir = "data"; //默认保存目录
		}	
    }

	/**
	 * 【文件上传控件】组件, 进入本类以后的使用方法：
	 * doUploadDataFile?fm_subDir=**&fm_fileID=**&fm_BLOBfieldName=**
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) {
		ArrayList reqList_StringObjectPairDTO = RequestUtil.getParameterList_StringObjectPairDTO(request);
		DynatmicFormPageDTO spageDTO = new DynatmicFormPageDTO();
		// These query-string values are the starting point; multipart fields of the same name
		// replace them inside the loop.
		String fileNameTmp = RequestUtil.getParameter(request, "fm_fileID").trim();
		String subDirTmp = RequestUtil.getParameter(request, "fm_subDir").trim();
		//限制文件最大容量，默认值为10M，参数单位为 KB，只能调低不能调高
		String maxSizeTmp = RequestUtil.getParameter(request, "fm_maxSize"); //fm_maxSize 组件对应的参数，单位 KB，默认为 10*1024*1024 10M
		// The limit is in bytes (10485760 = 10*1024*1024); fm_maxSize in KB is shifted left by 10,
		// so 2048 gives 2097152, while 20480 is capped at 10485760.
		long maxSize =  10485760L;
		if (StringUtil.isNumber(maxSizeTmp))	maxSize =  Math.min(Long.parseLong(maxSizeTmp) <<10, maxSize);
		
		// getContentLength returns -1 when the length is unknown, which passes this check;
		// fu.setSizeMax below still bounds parsing.
		int reqSize = request.getContentLength();
		if (reqSize > maxSize) {  //请求超过允许的最大容量
			spageDTO.addParameterAndValuePairList(reqList_StringObjectPairDTO);
			spageDTO.addParameterAndValuePair("result","0");
			spageDTO.addParameterAndValuePair("ErrorMsg","文件上传失败: 请检查文件大小是否超过"+Long.toString(maxSize)+"K");  		
			writeResponse(spageDTO, request, response);  			
			return; 
		}
		
		String serverAppRealPath = null; //根路径.
		// This root is the base for every isInsideDir check below.
		serverAppRealPath = RequestUtil.getRealPath(request, this.uploadDir); 
		if (!FileUtil.exist(serverAppRealPath)) {
			FileUtil.createDirectory(serverAppRealPath);
		}

		try {
			String encodeType = GlobalConstant.CharacterSet;
			String saveFileName = "";
			DiskFileUpload fu = new DiskFileUpload();
			fu.setSizeMax(maxSize);     //设置最大文件尺寸
			// Parts up to 4096 bytes stay in memory; larger ones go to temporary files.
			fu.setSizeThreshold(4096);  //设置缓冲区大小，这里是 4KB
			List fileItemList = fu.parseRequest(request);
			Iterator itr = fileItemList.iterator();   
			
			// Stays "1" on every successful run; failures report "0" from the catch block.
			saveFileName = "1"; //默认值
			while (itr.hasNext()) {
				FileItem fi = (FileItem)itr.next();
				//检查当前项目是否为表单域
				if (fi.isFormField()) {
					String fieldName = fi.getFieldName();
					String fieldValue = fi.getString(GlobalConstant.CharacterSet);
					if (fieldName!=null && fieldName.trim().equalsIgnoreCase("fm_fileID")) { //特殊变量，处理
						fileNameTmp = fieldValue;
					}else if (fieldName!=null && fieldName.trim().equalsIgnoreCase("fm_subDir")) { //特殊变量，处理
						subDirTmp = fieldValue;
					}else if (fieldName!=null && fieldName.trim().equalsIgnoreCase("FM_BLOBFIELDNAME")) { 
						spageDTO.setBlobFieldName(fieldValue);
					}
					// All form fields, including the three handled above, are echoed back in the
					// reply.
					reqList_StringObjectPairDTO.add(new StringObjectPairDTO(fieldName, fieldValue)); //放入表单的所有字段名与值！
				}else if (!fi.isFormField()) {
					String fieldName = fi.getFieldName();        
					String docName = fi.getName();
					String contentType = fi.getContentType();
					boolean isInMemory = fi.isInMemory();
					long sizeInBite = fi.getSize();
					// Parts with no name or zero size are skipped, so an empty file input adds no
					// FM_ keys.
					if (docName!=null && sizeInBite>0) {

						String fileNameO =  FileUtil.getFileNameFromFullName(docName);
						String fileName = null;
						// Name choice: fm_fileID "r.png" with upload "x.jpg" gives "r" plus the
						// extension of "x.jpg"; "r" or "r.jpg" is kept as given; an empty
						// fm_fileID gives DateUtil.SequenceID() plus that extension.
						if (fileNameTmp != null && !fileNameTmp.equals("")) {
							if (FileUtil.getFileExtendName(fileNameTmp).trim().equals("") //传过来的文件名没有扩展名
								|| FileUtil.getFileExtendName(fileNameTmp).trim().equals(FileUtil.getFileExtendName(fileNameO).trim()) //文件名已经存在扩展名，并与当前文件名扩展名相同！
							) {
								fileName = FileUtil.getFileNameFromFullName(fileNameTmp);
							}else {
								fileName = FileUtil.getNameExcludeExtendName(fileNameTmp) + FileUtil.getFileExtendName(fileNameO);
							}
						}else {
							fileName = DateUtil.SequenceID() + FileUtil.getFileExtendName(fileNameO);
						}

						//全文件名
						String fileFullName_RealPath = RequestUtil.getRealPath(request, this.uploadDir+ "/" + subDirTmp + "/" + FileUtil.getFileNameFromFullName(fileNameTmp));
						String filePathFullName_RealPath = RequestUtil.getRealPath(request, this.uploadDir+ "/" + subDirTmp);
						String fileFullName = this.uploadDir+ "/" + subDirTmp + "/" + fileName;
						String fileFullName_RealPath2 = RequestUtil.getRealPath(request, fileFullName);
						if (!isInsideDir(serverAppRealPath, fileFullName_RealPath)
								|| !isInsideDir(serverAppRealPath, filePathFullName_RealPath)
								|| !isInsideDir(serverAppRealPath, fileFullName_RealPath2)) {
							throw new IOException("文件路径不在上传目录内");
						}
						// Checked on the final fileName, after any extension from the uploaded
						// name has been applied.
						if (isScriptFile(fileName)) {
							throw new IOException("文件类型不允许上传");
						}
						//删除历史文件
						FileUtil.delete(fileFullName_RealPath);

						//检查上传目录是否存在, 不存在则创建, 方便上传文件的真正保存
						if (!FileUtil.exist(filePathFullName_RealPath)) {
							// Creates every missing level of uploadDir/subDirTmp under the
							// application's real root.
							FileUtil.createDirectory_multiLevel(RequestUtil.getRealPath(request, ""), this.uploadDir + "/" + subDirTmp);
						}

						File uploadFile = new File(fileFullName_RealPath2); //获取文件类
						fi.write(uploadFile); //文件真正保存！

						if (fileName!=null) { //文件已经处理完毕后
							// FM_FILESAVEURL is relative to the application root, built from
							// uploadDir, subDirTmp and fileName.
							spageDTO.addParameterAndValuePair("FM_ORIGINEFILENAME", fileNameO);
							spageDTO.addParameterAndValuePair("FM_FILESAVENAME", FileUtil.standardizationPath(fileName));   //服务器端文件保存名称
							spageDTO.addParameterAndValuePair("FM_FILESAVEURL", FileUtil.standardizationPath(fileFullName)); //文件带路径
						}
					}
				}
			}

			spageDTO.addParameterAndValuePairList(reqList_StringObjectPairDTO);
			spageDTO.addParameterAndValuePair("result",saveFileName);
			writeResponse(spageDTO, request, response);
		}catch (Exception e) {
			//写返回信息
			spageDTO.addParameterAndValuePairList(reqList_StringObjectPairDTO);
			spageDTO.addParameterAndValuePair("result","0");
			spageDTO.addParameterAndValuePair("ErrorMsg","文件上传失败: 请检查文件大小是否超过"+Long.toString(maxSize)+"K");  		
			writeResponse(spageDTO, request, response);
			e.printStackTrace();
			return;
		}
	}
	
    /**
     * Example: " Shell.JSP:x. " becomes "shell.jsp:x.", is cut at ':' to "shell.jsp", and
     * extension "jsp" matches; a name with no dot returns false.
     */
    private static boolean isScriptFile(String name) {
    	String n = name.trim().toLowerCase();
    	int c = n.indexOf(':');
    	if (c >= 0) n = n.substring(0, c);
    	while (n.endsWith(".") || n.endsWith(" ")) n = n.substring(0, n.length() - 1);
    	int pos = n.lastIndexOf('.');
    	return pos >= 0 && SCRIPT_EXTS.contains(n.substring(pos + 1));
    }

    /**
     * Canonical paths resolve ".." and symbolic links; the separator-terminated prefix keeps
     * "/srv/data2" from matching base "/srv/data". A null argument returns false, and an
     * IOException from getCanonicalPath reaches service's catch.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
    	if (baseDir == null || path == null) {
    		return false;
    	}
    	String base = new File(baseDir).getCanonicalPath();
    	String target = new File(path).getCanonicalPath();
    	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    	return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * 写返回信息到 HttpServletResponse, 并且区别是否是由 HTML 表单或由普通的Ajax请求发起的.
     */
    private static void writeResponse(DynatmicFormPageDTO page, HttpServletRequest request, HttpServletResponse response) {
    	boolean isAjaxRequest = Funs.equals_1(RequestUtil.getParameter(request, "ajaxRequest")); //是否是 AJAX 请求
    	// AJAX replies carry only the form data as JSON, with auto-submit off; other replies are a
    	// full HTML page with hidden fields that posts itself to "do".
    	if (isAjaxRequest) {
    		page.setAutoSubmit(false); //响应流中不包括 html 等html 标签数据
        	try {
    			response.setContentType(contentType);
    			PrintWriter out = response.getWriter();
    			out.println(page.FormOnlyJson());  
    			out.close();
    		}catch( Exception err) {
    			err.printStackTrace(); 
    		}
        	return;
    	}
    
    	page.setAction("do");
    	page.setHiddenCols(true);
        page.setMethod("post");
        page.setAutoSubmit(true);
        
        try {
  			response.setContentType(contentType);
  			PrintWriter out = response.getWriter();
        	out.println(page.FullHTML());
        	out.close();
        }catch( Exception err) {
        	err.printStackTrace(); //在Server的控制台上显示
        }

    }

}
