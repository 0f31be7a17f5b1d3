/*
 * Streams a binary image from a database query result straight into the HTTP response, or a
 * generated placeholder JPEG when there is no image. out_photo_service takes the data source name
 * and SQL from the result DTO's execute unit. It picks the content type from the imgtype request
 * parameter and copies column 1 of the first row to the response in 1024-byte chunks. If no byte
 * was written, it calls writeNoImageJpeg. Exceptions are logged through Version.printDebugMessage,
 * and closeQuietly releases the connection in the finally block.
 */
package cn.obbelix.qdk.db;

import cn.obbelix.qdk.action.Version;
import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import cn.obbelix.qdk.action.result.ShowDbImg_ExecuteUnitDTO;
import cn.obbelix.qdk.util.RequestUtil;

import com.obbelix.qdk.db.DataSourceHelper;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// 从数据库读出图片并直接输出到响应中
public class ActionServlet_showDbImg
{
    public static void out_photo_service(HttpServletRequest request, HttpServletResponse response, ActionServletResultDTO actionServletResultDTO)
    {
    	// 分析输出内容
    	if (actionServletResultDTO == null) return;
    	// Only results flagged for a direct image response are handled; any other result returns
    	// without touching the response.
    	if (actionServletResultDTO.isDirectResponseCotentImg() == false) return;
    	ShowDbImg_ExecuteUnitDTO sql_execute_dto = actionServletResultDTO.getShowdbimg_execute_dto();
    	
    	// 进入数据库 取值
    	boolean image_exists = false;
    	
    	// 读出请求中是否设置了图像类型的内容格式，默认为jpg
    	String content_type = null;
    	// The imgtype parameter is used as the content type only when it is a non-SVG image
    	// type; a missing, blank or other value falls back to image/jpeg.
    	String req_imgtype = RequestUtil.getParameter(request, "imgtype");
    	// Example: "IMAGE/PNG" passes the case-insensitive prefix check and is kept, while
    	// "image/svg+xml" or "text/html" becomes image/jpeg.
    	if ((req_imgtype == null) || (req_imgtype.trim().equals(""))
    			|| !req_imgtype.trim().regionMatches(true, 0, "image/", 0, 6)
    			|| req_imgtype.toLowerCase(java.util.Locale.ENGLISH).indexOf("svg") >= 0)
    		req_imgtype = "image/jpeg";
    	content_type = req_imgtype;
    	Connection conn = DataSourceHelper.me().getConnection(sql_execute_dto.getDataSourceName());
    	try {
    		Statement stmt = conn.createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY,java.sql.ResultSet.CONCUR_READ_ONLY);
    		// Only the first column of the first row is read, so the query should select the image
    		// column first.
    		ResultSet rs = stmt.executeQuery(sql_execute_dto.getSql()); 
    		OutputStream os = response.getOutputStream();
    		// The content type is set before any byte is written, since the response header can no
    		// longer change once the body starts.
    		response.setContentType(content_type);
    		if (rs.next())
    		{
	    		InputStream is = rs.getBinaryStream(1); 
	    		byte[] btemp = new byte[1024];
	    		int readCount;
	    		// A SQL NULL column gives a null stream, and an empty one stops at once; either
	    		// way image_exists stays false and the placeholder is sent.
	    		while (is != null && (readCount = is.read(btemp)) > 0)
	        	{
	        		os.write(btemp, 0, readCount);
	        		image_exists = true;
	        	}
    		}
    		
    		if (image_exists == false)
    		{
    			writeNoImageJpeg(os);
    		}
    		conn.close();
    		os.flush();
    	} catch (Exception ex)
    	{
    		// On any failure nothing else is written to the response, but the finally block still
    		// releases the connection.
    		Version.printDebugMessage(ex.toString());
    		return;
    	} finally {
    		 // closeQuietly checks isClosed, so the connection already closed after a normal run
    		 // is not closed twice.
    		 closeQuietly(conn);
    	}
    }
    
    // 生成“无图像”的jpg图片，在数据库中无图片时使用
    private static void writeNoImageJpeg(OutputStream os)
    {
		//单位象素(80,110)//
		BufferedImage bi = new BufferedImage(80, 110, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 =  bi.createGraphics();
		//设置背景色
		g2.setBackground(Color.LIGHT_GRAY);
		// clearRect fills the whole 80x110 area with the background colour set just before.
		g2.clearRect(0 ,0, 80, 110);
		//设置画笔颜色
		g2.setColor(Color.DARK_GRAY);
		// 创建字体
		g2.setFont(new Font("System", Font.BOLD,20));
		// The three characters are stacked vertically at x=30 with baselines 30, 60 and 90, inside
		// the 110-pixel height.
		g2.drawString("无", 30, 30);
		g2.drawString("图", 30, 60);
		g2.drawString("像", 30, 90);
		g2.dispose();
		bi.flush();
		//Jpeg编码
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
		//JPEGEncodeParam 在编码之前设置图像的参数
		JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bi);
		// Quality 1 is the encoder's highest setting; false leaves baseline-only encoding
		// unforced.
		param.setQuality((float) 1, false);
		encoder.setJPEGEncodeParam(param);
		try
		{
			// An encoding failure is swallowed, so the caller may send an empty or partial body.
			encoder.encode(bi);
		// 编码失败时忽略
		} catch (IOException e)
		{}
    }
    
    /**
     * Closes only a connection that is still open and swallows every exception, so cleanup in a
     * finally block can never throw.
     */
    private static void closeQuietly(Connection conn)
	{
		try
		{
			if (conn != null && conn.isClosed() == false) 
			{
				conn.close();				
			}
		} catch (Exception e)
		{
			;
		}
	}
    
    //test 生成图片部分
    public static void main(String[] argv)
    {
       try {
           // Renders the placeholder into a fixed local file so its drawing can be checked without
           // a server or database.
           FileOutputStream os = new FileOutputStream("c:\\1.jpg");
           ActionServlet_showDbImg.writeNoImageJpeg(os);
           os.flush();
           os.close();
       }
       catch (Exception ex)
       {
           ex.printStackTrace();
       }       
    }
}
