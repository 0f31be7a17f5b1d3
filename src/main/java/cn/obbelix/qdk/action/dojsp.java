package cn.obbelix.qdk.action;

import cn.obbelix.qdk.constant.GlobalConstant;
import cn.obbelix.qdk.util.CharacterSetUtil;
import cn.obbelix.qdk.util.RequestUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 转向到用户jsp显示页面
 */
public class dojsp extends HttpServlet {
    
	private static final String contentType = "text/html; charset="+GlobalConstant.CharacterSet;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String jsp= RequestUtil.getParameter(request, "jsp");
		if (jsp.trim().equals("")) {
			response.setContentType(contentType);
			PrintWriter out = response.getWriter();
			out.println("<html>");
			out.println("<head><title>dojsp</title></head>");
			out.println("<body>");
			out.println("<p>" + "程序错误，没有jsp参数！" + "</p>");
			out.println("</body></html>");
			out.close();
			return;
		}

		try {
			jsp= jsp.trim();
			if (jsp.indexOf("/")!=0 && jsp.toLowerCase().indexOf("www.")!=0 && jsp.toLowerCase().indexOf("http://")!=0)
				jsp="/"+jsp.trim();
			if (isInternalPath(jsp))
				throw new ServletException(jsp);
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(jsp);
			// The encoding is set before forwarding so the target page decodes parameters with the
			// application's character set.
			request.setCharacterEncoding(GlobalConstant.CharacterSet);
			Version.printDebugMessage("dojsp:"+jsp);
			dispatcher.forward(request, response);
			return;
		} catch (Exception ex) {
			response.setContentType(contentType);
			PrintWriter out = response.getWriter();
			out.println("<html>");
			out.println("<head><title>dojsp</title></head>");
			out.println("<body>");
			// The path is HTML-escaped before it is echoed in the error page.
			out.println("<p>" + "转向" + CharacterSetUtil.escapeChangeForHTMLvalue(jsp) + "错误，可能是文件不存在或目录错！" + "</p>");
			out.println("</body></html>");
			out.close();
		}
	} //service

	/**
	 * Returns true for any path that, after the query is stripped and the path is URL-decoded, has
	 * a ".." segment or whose first real segment is WEB-INF or META-INF, ignoring case.
	 */
	static boolean isInternalPath(String jsp) {
		String path = jsp;
		int q = path.indexOf('?');
		if (q >= 0) path = path.substring(0, q);
		try {
			// Decoding first means "%2e%2e/x" is checked as "../x" and rejected; if decoding
			// fails, the path is treated as internal.
			path = URLDecoder.decode(path, "UTF-8");
		} catch (Exception ex) {
			return true;
		}
		// Backslashes count as separators, so "\WEB-INF\a.jsp" is split the same way as
		// "/WEB-INF/a.jsp".
		path = path.replace('\\', '/');
		String first = null;
		String[] parts = path.split("/");
		for (int i = 0; i < parts.length; i++) {
			String seg = parts[i];
			int semi = seg.indexOf(';');
			// Matrix parameters are cut from each segment, so "/WEB-INF;x/a.jsp" still has WEB-INF
			// as its first segment.
			if (semi >= 0) seg = seg.substring(0, semi);
			seg = seg.trim();
			// Empty and "." segments are skipped, so "//./META-INF/x" is rejected just like
			// "/META-INF/x".
			if (seg.equals("") || seg.equals(".")) continue;
			if (seg.equals("..")) return true;
			if (first == null) first = seg;
		}
		return first != null && (first.equalsIgnoreCase("WEB-INF") || first.equalsIgnoreCase("META-INF"));
	}

} //End Of Class
