/*
 * Accepts a multipart upload with the cos MultipartRequest, keeps only spreadsheet files in a
 * "temp" folder under the web root, and redirects to "do" with the saved file name plus every form
 * field as query parameters. If no Excel-type file remains, it returns a short HTML message
 * instead.
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.constant.GlobalConstant;
import cn.obbelix.qdk.constant.HTMLconstant;
import cn.obbelix.qdk.file.FileUtil;
import cn.obbelix.qdk.file.UniqueIdFileNamePolicy;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.StringUtil;

import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Express功能处理-上传EXCEL文件并处理它(用cos.jar包)
 */

public class doUploadExcel extends HttpServlet {
    private static final String contentType = HTMLconstant.CONTENT_TYPE;

    public doUploadExcel() {
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(contentType);
        String temppath = RequestUtil.getRealPath(request,"temp");
        boolean exist;
        exist= FileUtil.exist(temppath);
		// The temp directory is created on demand, because MultipartRequest writes the files into
		// it while parsing.
		if (!exist) FileUtil.createDirectory(temppath);

        // The policy decides the stored name of each file, and its recorded name is read back
        // after parsing.
        UniqueIdFileNamePolicy filenamePolicy = new UniqueIdFileNamePolicy();
        //保存上载文件的目录，上载文件大小限制5*1024*1024
        MultipartRequest multi = new MultipartRequest(request, temppath, 5*1024*1024,
                    GlobalConstant.CharacterSet, filenamePolicy);
        // Any saved file whose name fails isExcelName is deleted, so only .xls, .xlsx or .csv
        // files stay on disk.
        Enumeration files = multi.getFileNames();
        while (files.hasMoreElements()) {
            File f = multi.getFile((String)files.nextElement());
            if (f != null && !isExcelName(f.getName())) f.delete();
        }

        String filename = filenamePolicy.getFileName();
        // The redirect happens only when the name recorded by the policy is non-blank and has an
        // Excel-type extension.
        if (filename != null && !filename.trim().equals("") &&
            isExcelName(filename)) {
            //------------上载EXCEL文件成功，按输入表单参数转向do处理----------------
            StringBuffer	sb = new StringBuffer();
            sb.append("do").append("?");
            sb.append("ExcelFileNameFoDo").append("=").append(filename);
            Enumeration enu = multi.getParameterNames();

            while (enu.hasMoreElements()) {
                String f_name = (String)enu.nextElement();
                //This is for input text fields
                String filestring = multi.getParameter(f_name);

                sb.append("&").append(f_name).append("=");
                // Form values pass through StringUtil.URLvalue before they are appended, so the
                // next handler receives them as query parameters.
                sb.append(StringUtil.URLvalue(filestring));
                }
            response.sendRedirect(sb.toString());
            return;
         } //if(filename)

        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head><title>DoUploadExcel</title></head>");
        out.println("<body>");
        out.println("<p>"+"没有上传EXCEL文件或文件不是EXCEL文件"+"</p>");
        out.println("</body></html>");
        out.close();
	} //service

    /**
     * The check ignores case and looks only at the suffix: "Data.XLSX" and "a.csv" pass, while
     * "a.xlsm" fails.
     */
    private static boolean isExcelName(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".xls") || n.endsWith(".xlsx") || n.endsWith(".csv");
    }
} //End Of Class
