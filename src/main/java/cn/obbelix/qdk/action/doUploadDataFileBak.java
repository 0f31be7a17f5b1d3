/*
 * Receives a multipart upload, forwards each uploaded file to a remote storage service over signed
 * HTTP POST, and reports the outcome to the browser. service first reads request and multipart
 * form fields, which can override the target file name and subdirectory. It then builds one
 * signature for the target directory and posts the files one at a time. The first file the service
 * accepts with HTTP 200 ends the loop. writeResult renders the form DTO either as JSON for ajax
 * callers or as a self-submitting hidden form that posts the results on to "do".
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.constant.HTMLconstant;
import cn.obbelix.qdk.file.FileUtil;
import cn.obbelix.qdk.html.maker.DynatmicFormPageDTO;
import cn.obbelix.qdk.util.Funs;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.StringObjectPairDTO;
import cn.obbelix.qdk.util.StringUtil;

import com.obbelix.codec.CodecHelper;
import com.obbelix.qdk.constant.NssConstant;
import com.obbelix.qdk.file.FileUpload;
import com.obbelix.qdk.file.UploadFile;
import com.obbelix.qdk.file.UploadRequest;
import com.obbelix.qdk.util.AuthUtil;
import com.obbelix.qdk.util.ConfigUtil;
import com.obbelix.qdk.util.HttpUtil;
import com.obbelix.qdk.util.ObjectId;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//可获取表单参数及相关上传文件信息

public class doUploadDataFileBak extends HttpServlet {
	/**
	 * Static, so the value set in init is shared by every instance of this servlet.
	 */
	private static String uploadDir = "data"; //上传根目录
	protected final static String separator = "/";

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// A missing or blank "dir" init parameter falls back to "data".
		uploadDir = config.getInitParameter("dir");
		if (uploadDir == null || uploadDir.trim().equals(""))
			uploadDir = "data";
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ArrayList paranL = RequestUtil.getParameterList_StringObjectPairDTO(request);

		DynatmicFormPageDTO formDto = new DynatmicFormPageDTO();
		
		// These plain request values are only defaults; a multipart field with the same name
		// replaces them in the loop below.
		String FileID = RequestUtil.getParameter(request,"fm_fileID").trim();
		String subDir = RequestUtil.getParameter(request,"fm_subDir").trim();

		String with = RequestUtil.getParameter(request,"fm_maxSize");
		int maxSize = 1024*10*1024; //最大上传文件大小10M，fm_maxSize 只能调低
		// fm_maxSize is in kilobytes and can only lower the 10 MB cap: for example, 2048 gives
		// 2048*1024 = 2,097,152 bytes, while 20000 gives 20,480,000, so the cap of 10,485,760 is
		// kept.
		if (StringUtil.isNumber(with)) maxSize = Math.min(Integer.parseInt(with)*1024, maxSize);

		UploadRequest uploadRequest = FileUpload.me().parseRequest(request,null,maxSize);
		List files = uploadRequest.getFiles();  //把请求中文件转移到UploadFile的List中
		// An empty file list is reported as a size problem, and the limit is shown in bytes.
		if (files == null || files.size() <= 0) { //上传失败
			formDto.addParameterAndValuePairList(paranL);
			formDto.addParameterAndValuePair("result","0");
			formDto.addParameterAndValuePair("ErrorMsg","文件上传失败: 请检查文件大小是否超过" + Long.toString(maxSize));
			writeResult(formDto, request, response); //返回处理结果
			return;
		}

		Map  map_Parameters = uploadRequest.getParameterMap();
		for (Iterator iter = map_Parameters.keySet().iterator(); iter.hasNext();) { //循环取出确认表单参数
		 	String key = (String) iter.next();
		 	String[] value = (String[]) map_Parameters.get(key);
		 	// Only the first value of a repeated field is used.
		 	String par_value = value[0];
			if (key != null && key.trim().equalsIgnoreCase("fm_fileID"))
				FileID = par_value; // 取出表单参数fileID
			else if (key != null && key.trim().equalsIgnoreCase("fm_subDir"))
				subDir = par_value; // 取出表单参数subDir
			else if (key != null && key.trim().equalsIgnoreCase("FM_BLOBFIELDNAME"))
				formDto.setBlobFieldName(par_value); //保存BLOB字段名
			// Every multipart field, including the three picked out above, is also echoed back in
			// the result form.
			paranL.add(new StringObjectPairDTO(key, par_value)); //保存当前表单参数，
		}

		/*-------------------------------
		*用存储服务接口，处理每个上传后的文件，也就是把每个文件存入存储服务器
		--------------------------------*/
		String mainkey = StringUtil.addStrAtStartAndEnd(uploadDir + "/" + subDir, "/"); //存入的目录名

		//---- 得到签名 Start ----
		String ak = ConfigUtil.getAK();
		String nss_url = ConfigUtil.getNssUrl();
		String nss_interface = "upload"; //服务上传接口
		String nss_mainkey = mainkey; //目录名

		// The signature covers only AK, interface and directory, so it is computed once and reused
		// for every file; the file name is sent unsigned.
		Map map_signParameter = new HashMap();
		String sign, sign_ak= ConfigUtil.getAK();
		map_signParameter.put(NssConstant.AK, sign_ak);
		map_signParameter.put(NssConstant.INTERFACE, nss_interface);
		map_signParameter.put(NssConstant.MAINKEY, nss_mainkey);
		sign = AuthUtil.createSign(map_signParameter, sign_ak, ConfigUtil.getSK());
		//---- 得到签名 End ----
		String tempUrl = nss_url + "upload"; //post的URL
		String fileName=null;
		for (int iFile = 0; iFile < files.size(); iFile++) { //每个文件
			UploadFile uploadFile = (UploadFile) files.get(iFile);
			String inputFileName = uploadFile.getFileName();
        	if (FileID != null && !FileID.equals("")) {//指定了文件名
				// If FileID has no extension, or has the same extension as the uploaded file,
				// FileID's own file name is used; otherwise FileID's base name is kept and the
				// uploaded file's extension is appended, so "report.txt" for an uploaded "a.pdf"
				// is stored with the pdf extension.
				if (FileUtil.getFileExtendName(FileID).trim().equals("") ||
					FileUtil.getFileExtendName(FileID).trim().
						equals(FileUtil.getFileExtendName(inputFileName).trim())) //文件名没有指定扩展名(按上传文件保存)
					fileName = FileUtil.getFileNameFromFullName(FileID);
				else //按指定名保存
					fileName = FileUtil.getNameExcludeExtendName(FileID) + FileUtil.getFileExtendName(inputFileName);
	        }
        	else
				fileName = new ObjectId().toSimple() + FileUtil.getFileExtendName(inputFileName);
			//---- 上传到服务器 Start ----
			StringBuilder builder = new StringBuilder();
			// Directory, name and signature are URL-encoded as UTF-8 into the query string, and
			// the file body is streamed separately.
			builder.append(NssConstant.AK).append("=").append(ak).append("&");
			builder.append(NssConstant.MAINKEY).append("=")
					.append(CodecHelper.encodeURL(mainkey, "UTF-8"))
					.append("&");
			builder.append("name").append("=")
					.append(CodecHelper.encodeURL(fileName, "UTF-8"))
					.append("&");
			builder.append(NssConstant.SIGNSTRING).append("=")
					.append(CodecHelper.encodeURL(sign, "UTF-8"));
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("connection", "Keep-Alive");
			headers.put("Charsert", "UTF-8");
			headers.put("Content-Type", "multipart/form-data; boundary=---------7d4a6d158c9");
			HttpUtil.HttpResult httpResult = HttpUtil.httpUpload(
					"POST", tempUrl + "?" + builder.toString(), headers,
					uploadFile.getInputStream());
			int respCode = HttpUtil.getResultData(httpResult).getCode();
			//---- 上传到服务器 End ----

			if (respCode != 200) { //出错，生成信息到客户端，继续下一个文件
				formDto.addParameterAndValuePairList(paranL);
				formDto.addParameterAndValuePair("result","0");
				formDto.addParameterAndValuePair("ErrorMsg","文件上传失败: 请检查文件大小是否超过" + Long.toString(maxSize));
				writeResult(formDto, request, response); //返回处理结果
				continue;
				}
			//----- 循环每次成功后(因为每次循环只上传一个文件) -----
			formDto.addParameterAndValuePair("FM_ORIGINEFILENAME", inputFileName); //原文件名
			formDto.addParameterAndValuePair("FM_FILESAVENAME", fileName); //存储文件名

			String fileSaveUrl = mainkey; //访问路径为相对uploadDir的
				// The leading separator is dropped so the returned path is relative; for example,
				// "/data/img/" becomes "data/img/" before the file name is appended.
				if (fileSaveUrl.indexOf(separator) == 0)
					fileSaveUrl = fileSaveUrl.substring(1);
			formDto.addParameterAndValuePair("FM_FILESAVEURL", fileSaveUrl + fileName); //下载路径
			formDto.addParameterAndValuePairList(paranL);
			formDto.addParameterAndValuePair("result","1");

			writeResult(formDto, request, response); //返回处理结果
			// Only one success is reported, so any later files in the request are not uploaded.
			break;
		} //for ( each file)
	} //service

	/*------------------------
	*送出服务处理结果
	--------------------------*/
	private static void writeResult(DynatmicFormPageDTO formDto, HttpServletRequest request, HttpServletResponse response) {
		// When Funs.equals_1 accepts the ajaxRequest parameter, only the form's JSON is written
		// and the auto-submit flag is turned off.
		if (Funs.equals_1(RequestUtil.getParameter(request, "ajaxRequest"))) //ajax请求
			{
			formDto.setAutoSubmit(false); //不自动提交
			try {
				response.setContentType(HTMLconstant.CONTENT_TYPE);
				PrintWriter out = response.getWriter();
				out.println(formDto.FormOnlyJson());
				out.close();
				} //try
			catch (Exception ex) {ex.printStackTrace();}
			return;
			}

		//--- 结果表单, 该表单自动提交到do ----
		formDto.setAction("do");
		formDto.setHiddenCols(true); //所有列都是隐藏
		formDto.setMethod("post");
		formDto.setAutoSubmit(true); //自动提交
		try {
			response.setContentType(HTMLconstant.CONTENT_TYPE);
			PrintWriter out = response.getWriter();
			out.println(formDto.FullHTML());
			out.close();
			}
		catch (Exception ex) {
			// Write errors are only printed to the console, so the client gets no error status.
			ex.printStackTrace();
			}
		} //writeResult

} //doUploadDataFileBak
