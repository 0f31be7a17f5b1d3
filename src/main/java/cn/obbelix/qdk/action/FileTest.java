/*
 * Checks a license file against this host. FindFirstUnit must run first: it reads the key from the
 * file's first line and the product list from its second, and it remembers the file path.
 * hasRightDog hashes the local IP, the uppercased host name and a fixed string with MD5. It
 * requires the path to end with the MD5 of their concatenation, then requires the key to equal the
 * reversed interleaving of the three hashes.
 */
package cn.obbelix.qdk.action;

import cn.obbelix.qdk.util.ReadTxtFileUtil;
import cn.obbelix.qdk.util.StringUtil;

import java.io.File;
import java.net.InetAddress;

/**
 *  FileTest.java 主要功能：实现校验license和授权功能
 */
public class FileTest
{
  public FileTest()
  {
  }

  private String products = null;//存放可授权的模块
  private String dogKey = null;
  private String dogMark = null;

  /**
   * A missing path or one that is not a regular file returns false and leaves all fields
   * unchanged.
   */
  protected boolean FindFirstUnit(String sfilename)
  {
    File file = new File(sfilename);
    if (file.exists() && file.isFile())
    {
      ReadTxtFileUtil rfu = new ReadTxtFileUtil();
      rfu.openFile(sfilename);
      dogKey = rfu.readOneLine();
      products = rfu.readOneLine();
      rfu.closeFile();
      rfu = null;
      dogMark = sfilename;
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * 获得可用模块
   *
   * @return String
   */
  public String getProducts()
  {
    return StringUtil.simpleEncrypt(products, 0);
  }


  /**
   * 用本机的ip和主机名校验授权文件名和文件中的key
   *
   * @return boolean
   */
  public boolean hasRightDog()
  {
    // Any exception, including a null dogMark or dogKey when FindFirstUnit did not succeed, leaves
    // the result false.
    boolean flag = false;
    try
    {
      InetAddress addr = InetAddress.getLocalHost();//获取本地ip对象
      String ip = addr.getHostAddress();
      ip = StringUtil.MD5Crypt(ip);
      String hostname = addr.getHostName().toUpperCase();//获取本地主机名称
      hostname = StringUtil.MD5Crypt(hostname);
      String temp = "987f";
      temp = StringUtil.MD5Crypt(temp);
      String newmark = ip + hostname + temp;
      newmark = StringUtil.MD5Crypt(newmark);
      flag = dogMark.endsWith(newmark);
      if (flag)
      {
        newmark = embed(ip, hostname, temp);
        String s = reverse(newmark);
        flag = dogKey.equals(s);
      }
    }
    catch (Exception ex)
    {
    }
    return flag;

  }

  /**
   * Returns the characters in reverse order, e.g. "abc" gives "cba".
   */
  private static String reverse(String reverseString)
  {
    StringBuffer sb = new StringBuffer();
    int len = reverseString.length();
    for (int i = 0; i < len; i++)
    {
      sb.append(reverseString.charAt(len - i - 1));
    }
    return sb.toString();
  }

  /**
   * Takes one character from each string in turn, skipping strings that are used up, e.g. "ab",
   * "xyz", "1" gives "ax1byz".
   */
  protected String embed(String ip, String hostname, String temp)
  {
    StringBuffer sb = new StringBuffer();
    int len = ip.length();
    if (len < hostname.length())
    {
      len = hostname.length();
    }
    if (len < temp.length())
    {
      len = temp.length();
    }
    for (int i = 0; i < len; i++)
    {
      String pie = i < ip.length() ? String.valueOf(ip.charAt(i)) : "";
      sb.append(pie);
      pie = i < hostname.length() ? String.valueOf(hostname.charAt(i)) : "";
      sb.append(pie);
      pie = i < temp.length() ? String.valueOf(temp.charAt(i)) : "";
      sb.append(pie);
    }
    return sb.toString();
  }
}
