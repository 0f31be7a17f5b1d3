/*
 * Servlet that reads a file name from the request variable
 * CommonDownloadFileName_RequestAttribteName and passes it, with the response, to
 * DownloadFile.executeDownLoad.
 */
package cn.obbelix.qdk.action.execute;

import cn.obbelix.qdk.constant.HTMLconstant;
import cn.obbelix.qdk.file.DownloadFile;
import cn.obbelix.qdk.util.RequestUtil;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommonDownloadFile extends HttpServlet {
    private static final String contentType = HTMLconstant.CONTENT_TYPE;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * Overriding this service method handles every HTTP method directly, so doGet and doPost are
     * never reached. The content type is set first, and a null or empty name returns without
     * calling DownloadFile.
     */
    public void service(HttpServletRequest request, HttpServletResponse response) {
        response.setContentType(contentType);
        String filename = (String) RequestUtil.getVar(request, "CommonDownloadFileName_RequestAttribteName");
        if (filename == null || filename.length() == 0) {
            return;
        }
        DownloadFile.executeDownLoad(filename, false, response);
    }
}
