/*
 * A servlet that draws a QR code for the request parameter c as a PNG and writes it straight to
 * the response. init reads the error-correction level, encoding mode and version from servlet init
 * parameters and falls back to M, B and 7. service builds a fresh encoder with these settings for
 * each request. It sizes the image from w and h and paints each dark module as a filled rectangle.
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.util.StringUtil;

import com.swetake.util.Qrcode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 该代码功能：生成二维码，并直接输出给访问者，生成二维码时服务器端不保留副本。
 * <p>
 * 初始参数（web.xml）：ErrorCorccet 纠错度，QrcodeMode 编码模式，QrcodeVersion 版本，DefaultWidth，DefaultHeight
 * <p>
 * 请求参数：c 内容，w 宽，h 高
 */

public class QREncoder extends HttpServlet
{
  private char errorCorrect = 'M';
  private char encodeMode = 'B';

  private int qrVersion = 7;

  public QREncoder()
  {
    super();
  }

  @Override
  public void init(ServletConfig config)
  {
    String errorCorrectValue = config.getInitParameter("ErrorCorccet");
    // Only the first character of the parameter is kept; for example "High" gives 'H'.
    errorCorrect = (errorCorrectValue == null || "".equals(errorCorrectValue.trim())) ? 'M' : errorCorrectValue.charAt(0);
    String encodeModeValue = config.getInitParameter("QrcodeMode");
    encodeMode = (encodeModeValue == null || "".equals(encodeModeValue.trim())) ? 'B' : encodeModeValue.charAt(0);
    String qrVersionValue = config.getInitParameter("QrcodeVersion");
    // A missing or non-integer value falls back to version 7.
    qrVersion = ((qrVersionValue == null) || !StringUtil.isInt(qrVersionValue)) ? 7 : StringUtil.parseInt(qrVersionValue);
    String qrDefaultWidthValue = config.getInitParameter("DefaultWidth");
    if (qrDefaultWidthValue != null && StringUtil.isInt(qrDefaultWidthValue))
    {
      StringUtil.parseInt(qrDefaultWidthValue);
    }
    String qrDefaultHeightValue = config.getInitParameter("DefaultHeight");
    if (qrDefaultHeightValue != null && StringUtil.isInt(qrDefaultHeightValue))
    {
      StringUtil.parseInt(qrDefaultHeightValue);
    }
  }

  protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    try
    {
      // A new encoder per request means concurrent requests share only the fields set in init.
      Qrcode qrcode = new Qrcode();
      qrcode.setQrcodeErrorCorrect(errorCorrect);
      qrcode.setQrcodeEncodeMode(encodeMode);
      qrcode.setQrcodeVersion(qrVersion);
      String contentstr = request.getParameter("c");
      if (contentstr == null || contentstr.trim().equals(""))
      {
        //没有传入内容时用默认网址
        contentstr = "http://www.qrdemo.example";
      }

      String widthtmp = request.getParameter("w");
      if (widthtmp == null || widthtmp.trim().equals(""))
      {
        widthtmp = "150";
      }
      // A value that is present but not numeric also falls back to 150.
      if (!StringUtil.isNumber(widthtmp))
      {
        widthtmp = "150";
      }
      int width = StringUtil.parseInt(widthtmp);
      // Width is clamped to 50..1000; for example, w=20 gives 50 and w=5000 gives 1000. Height is
      // handled the same way.
      width = width < 50 ? 50 : (width > 1000 ? 1000 : width);
      String heighttmp = request.getParameter("h");
      if (heighttmp == null || heighttmp.trim().equals(""))
      {
        heighttmp = "150";
      }
      if (!StringUtil.isNumber(heighttmp))
      {
        heighttmp = "150";
      }
      int height = StringUtil.parseInt(heighttmp);
      height = height < 50 ? 50 : (height > 1000 ? 1000 : height);

      // The length limit is counted in UTF-8 bytes, so each CJK character uses three bytes of the
      // limit.
      byte[] contentBytes = contentstr.getBytes("UTF-8");
      BufferedImage bufImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      Graphics2D gp = bufImg.createGraphics();

      gp.setBackground(Color.WHITE);
      gp.clearRect(0, 0, width, height);
      // 设定二维码图片的颜色
      gp.setColor(Color.BLACK);
      // 每个码点的尺寸
      int pix = width / 50;
      // Module size uses integer division by 50. For example, 150 gives 3 pixels and 120 gives 2,
      // so with a 2-pixel margin part of the image can stay white.
      int ph = height / 50;
      // 内容长度在1到122字节之间才生成二维码
      int pixoff = 2;
      // Content outside the byte range produces a plain white image rather than an error.
      if (contentBytes.length > 0 && contentBytes.length < 123)
      {
        boolean[][] codeOut = qrcode.calQrcode(contentBytes);
        for (int i = 0; i < codeOut.length; i++)
        {
          for (int j = 0; j < codeOut.length; j++)
          {
            // The matrix is square and is read as [column][row], so j sets the x position and i
            // the y position.
            if (codeOut[j][i])
            {
              gp.fillRect(j * pix + pixoff, i * ph + pixoff, pix, ph);
            }
          }
        }
      }
      gp.dispose();
      bufImg.flush();
      //生成图片
      response.setContentType("image/png");
      ImageIO.write(bufImg, "png", response.getOutputStream());
    }
    catch (Throwable thr)
    {
      throw thr;
    }
  }

}
