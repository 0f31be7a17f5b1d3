/*
 * Sends a server file to an HTTP client, either inline in the browser or as a download. One
 * variant finds the file by a JNDI file-system lookup under a directory. The other opens the given
 * path directly. Each main variant validates the name, picks a content type and attachment flag
 * from the extension, builds a header file name, resets the response and copies the bytes. Early
 * failures return false after writeMessage replaces the response body with a text message.
 */
package cn.obbelix.qdk.file;

import cn.obbelix.qdk.constant.GlobalConstant;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServletResponse;

/**
 * 提供下载文件到客户端的功能
 */
public class DownloadFile {

	/**
	 * 执行下载
	 * @param virtualDirectory  虚拟目录名字
	 * @param fileName  要下载的文件名字
	 * @param isInlineDisplay  在浏览器中打开或保存 true:按文件类型直接在浏览器打开 false:弹出文件保存对话框
	 * @param response  响应（response）
	 * @return  true:表示成功 false:表示失败
	 */
	public static boolean executeDownLoad(String virtualDirectory, String fileName, boolean isInlineDisplay, HttpServletResponse response) {
        // Passes fileName as the name the client saves under, so it goes through the same URL
        // decoding as an explicit saveFileName.
        return executeDownLoad(virtualDirectory,fileName,isInlineDisplay,response,fileName);
    }

    /**
     * 执行下载
     * @param virtualDirectory  虚拟目录名字
     * @param fileName  要下载的文件名字
     * @param isInlineDisplay  在浏览器中打开或保存 true:按文件类型直接在浏览器打开 false:弹出文件保存对话框
     * @param response  响应（response）
     * @param saveFileName 客户端保存的文件名
     * @return  true:表示成功 false:表示失败
     */
    public static boolean executeDownLoad(String virtualDirectory, String fileName, boolean isInlineDisplay, HttpServletResponse response, String saveFileName){
        // When true, the response is always octet-stream with an attachment header, whatever the
        // extension.
        boolean isDownload=!isInlineDisplay;
        if(fileName==null || fileName.equals("")){
            writeMessage(response,"要下载的文件名字或目录为NULL!");
            return false;
        }
        // The directory becomes the JNDI provider URL, so RefFSContextFactory resolves fileName
        // relative to it.
        String fileUrl = FileUtil.fileNameToUriPath(virtualDirectory);
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY,
                 "com.sun.jndi.fscontext.RefFSContextFactory");
        env.put(Context.PROVIDER_URL, fileUrl);
        try {
            Context jndiCntx=new InitialContext(env);
            // A name that does not exist makes lookup throw. A result that is not a File, such as
            // a directory context, makes the cast throw. The outer catch answers both with the
            // not-found message.
            File file= (File)jndiCntx.lookup(fileName);
            if (file==null) {
                writeMessage(response,"没有找到可下载的文件或目录!");
                return false;
            }
            // Canonical paths are compared, so a name like "../x" that resolves outside
            // virtualDirectory is refused with the same message as a missing file.
            if (!isInsideDirectory(new File(virtualDirectory), file)) {
                writeMessage(response,"没有找到可下载的文件或目录!");
                return false;
            }

            //得到文件类型
            String contentType="application/octet-stream;charset="+GlobalConstant.CharacterSet;
            String perfix;
            // Stays true for every type except htm, html, txt, jpg and gif, which the browser may
            // show inline.
            boolean useAttachment=true;
            String lowCaseFile=fileName.toLowerCase();
            // The tests use the lowercased name, so "A.DOC" matches. txt is served as text/html.
            // The extension held in perfix is used only to build the fallback file name.
            if (lowCaseFile.endsWith(".doc")) {
                perfix = "doc";
                contentType = "application/msword;charset=" + GlobalConstant.CharacterSet;
            }
            else if (lowCaseFile.endsWith(".ppt")) {
                perfix = "ppt";
            }
            else if (lowCaseFile.endsWith(".xls")) {
                perfix = "xls";
            }
            else if (lowCaseFile.endsWith(".mdb")) {
                perfix = "mdb";
            }
            else if (lowCaseFile.endsWith(".zip")) {
                perfix = "zip";
            }
            else if (lowCaseFile.endsWith(".mp3")) {
                perfix = "mp3";
            }
            else if (lowCaseFile.endsWith(".avi")) {
                perfix = "avi";
            }
            else if (lowCaseFile.endsWith(".rm")) {
                perfix = "rm";
            }
            else if (lowCaseFile.endsWith(".gz")) {
                perfix = "gz";
            }
            else if (lowCaseFile.endsWith(".htm")) {
                perfix = "htm";
                contentType = "text/html; charset=" + GlobalConstant.CharacterSet;
                useAttachment = false;
            }
            else if (lowCaseFile.endsWith(".html")) {
                perfix = "html";
                contentType = "text/html; charset="+GlobalConstant.CharacterSet;
                useAttachment=false;
            }
            else if (lowCaseFile.endsWith(".txt")) {
                perfix = "txt";
                contentType = "text/html; charset=" + GlobalConstant.CharacterSet;
                useAttachment = false;
            }
            else if (lowCaseFile.endsWith(".rar")) {
                perfix = "rar";
            }
            else if (lowCaseFile.endsWith(".jpg")) {
                perfix = "jpg";
                contentType = "image/jpeg";
                useAttachment = false;
            }
            else if (lowCaseFile.endsWith(".gif")) {
                perfix = "gif";
                contentType = "image/gif";
                useAttachment = false;
            }
            else if (lowCaseFile.endsWith(".iso")) {
                perfix = "iso";
            }
            else {
                // With no dot, lastIndexOf gives -1 and substring(0) keeps the whole name:
                // "readme" yields perfix "readme" and a fallback of "down.readme".
                int iend = lowCaseFile.lastIndexOf(".");
                perfix=lowCaseFile.substring(iend+1);
            }

            String downloadFileName;
            try{
                // The name is URL-decoded in GlobalConstant.CharacterSet, and its bytes are then
                // re-read as ISO-8859-1, so the header carries those bytes one per char. "a+b"
                // decodes to "a b". A null name or a bad escape such as "%zz" throws, and the
                // catch falls back to "down."+perfix.
                downloadFileName=URLDecoder.decode(saveFileName,GlobalConstant.CharacterSet);
                downloadFileName = new String(downloadFileName.getBytes(GlobalConstant.CharacterSet), "ISO-8859-1");
            }
            catch(Exception e){
                downloadFileName="down."+perfix;
            }

            try{
                // Clears headers and any buffered body before the content type is set. It must run
                // before getOutputStream.
                response.reset();
                if(isDownload){
                    response.setContentType("application/octet-stream;charset="+GlobalConstant.CharacterSet);
                }
                else {
                    response.setContentType(contentType);
                }
                // The attachment header is sent when the type is not one shown inline, or when a
                // download is forced.
                if (useAttachment||isDownload){
                    response.setHeader("Content-Disposition", "attachment;filename="+downloadFileName);
                }
                java.io.BufferedInputStream bis = null;
                java.io.BufferedOutputStream bos = null;
                bis = new java.io.BufferedInputStream(
                                new java.io.FileInputStream(file));

                bos = new java.io.BufferedOutputStream(response.getOutputStream());

                byte[] buff = new byte[65536];
                int bytesRead;
                // read returns -1 only at end of file, and up to 65536 bytes are copied per pass.
                // An empty file writes nothing but still succeeds.
                while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
                    bos.write(buff, 0, bytesRead);
                }
                // The streams and the context are closed only when the copy finishes without an
                // exception.
                bos.close();
                bis.close();
                jndiCntx.close();
            }
            catch(IOException ioe){
                // The response may already be committed here, so writeMessage skips its reset. The
                // method then goes on to return true.
                writeMessage(response,"下载文件发生IOException错误!");
            }
            return true;
        }
        catch (Exception ex) {
            // Also catches a failed getCanonicalPath and any other exception thrown after the JNDI
            // setup, and reports them all as a missing file.
            writeMessage(response,"没有找到可下载的文件或目录!");
            return false;
        }
    }

	/**
	 * 执行下载
	 * @param fileName  要下载的文件名字
	 * @param isInlineDisplay  在浏览器中打开或保存 true:按文件类型直接在浏览器打开 false:弹出文件保存对话框
	 * @param response  响应（response）
	 * @return  true:表示成功 false:表示失败
	 */
	public static boolean executeDownLoad(String fileName, boolean isInlineDisplay, HttpServletResponse response){
        // A null save name makes the four-argument variant fall back to the last segment of the
        // path.
        return executeDownLoad(fileName,isInlineDisplay,response,null);
    }

    /**
     * 执行下载
     * @param fileName  要下载的文件名字
     * @param isInlineDisplay  在浏览器中打开或保存 true:按文件类型直接在浏览器打开 false:弹出文件保存对话框
     * @param response  响应（response）
     * @param saveFileName  客户端保存的文件名
     * @return  true:表示成功 false:表示失败
     */
    public static boolean executeDownLoad(String fileName, boolean isInlineDisplay, HttpServletResponse response, String saveFileName) {
        boolean isDownload=!isInlineDisplay;
        if(fileName==null || fileName.equals("")){
            writeMessage(response,"要下载的文件名字或目录为NULL!");
            return false;
        }
        // fileName is used as a file-system path as it stands, with no base directory around it.
        File file=new File(fileName);
        if(!file.exists()){
            writeMessage(response,"没有找到可下载的文件或目录!");
            return false;
        }
        // A directory or an unreadable file is rejected before any header is written.
        if (!file.canRead()||file.isDirectory()) {
            writeMessage(response,"要下载的文件不可读或是一目录!");
            return false;
        }

        String lowCaseFile=fileName.toLowerCase();
        String contentType="application/octet-stream;charset="+GlobalConstant.CharacterSet;
        String perfix;
        boolean useAttachment=true;
        if (lowCaseFile.endsWith(".doc")) {
            perfix = "doc";
            contentType = "application/msword;charset=" + GlobalConstant.CharacterSet;
        }
        else if (lowCaseFile.endsWith(".ppt")) {
            perfix = "ppt";
        }
        else if (lowCaseFile.endsWith(".xls")) {
            perfix = "xls";
        }
        else if (lowCaseFile.endsWith(".mdb")) {
            perfix = "mdb";
        }
        else if (lowCaseFile.endsWith(".zip")) {
            perfix = "zip";
        }
        else if (lowCaseFile.endsWith(".mp3")) {
            perfix = "mp3";
        }
        else if (lowCaseFile.endsWith(".avi")) {
            perfix = "avi";
        }
        else if (lowCaseFile.endsWith(".rm")) {
            perfix = "rm";
        }
        else if (lowCaseFile.endsWith(".gz")) {
            perfix = "gz";
        }
        else if (lowCaseFile.endsWith(".htm")) {
            perfix = "htm";
            contentType = "text/html; charset=" + GlobalConstant.CharacterSet;
            useAttachment = false;
        }
        else if (lowCaseFile.endsWith(".html")) {
            perfix = "html";
            contentType = "text/html; charset="+GlobalConstant.CharacterSet;
            useAttachment=false;
        }
        else if (lowCaseFile.endsWith(".txt")) {
            perfix = "txt";
            contentType = "text/html; charset=" + GlobalConstant.CharacterSet;
            useAttachment = false;
        }
        else if (lowCaseFile.endsWith(".rar")) {
            perfix = "rar";
        }
        else if (lowCaseFile.endsWith(".jpg")) {
            perfix = "jpg";
            contentType = "image/jpeg";
            useAttachment = false;
        }
        else if (lowCaseFile.endsWith(".gif")) {
            perfix = "gif";
            contentType = "image/gif";
            useAttachment = false;
        }
        else if (lowCaseFile.endsWith(".iso")) {
            perfix = "iso";
        }
        else {
            int iend = lowCaseFile.lastIndexOf(".");
            perfix=lowCaseFile.substring(iend+1);
        }

        String downloadFileName;
        try{
            // Takes the text after the last '/', and only if there is none, after the last '\\'.
            // "C:\\a\\b.txt" gives "b.txt". "dir/a\\b" gives "a\\b".
            int i=fileName.lastIndexOf("/");
            if(i<0)i=fileName.lastIndexOf('\\');
            String name=fileName.substring(i+1);
            // A null or blank save name falls back to the file's own name.
            if(saveFileName==null || saveFileName.trim().equals("")) {
                saveFileName = name;
            }
            downloadFileName=URLDecoder.decode(saveFileName,GlobalConstant.CharacterSet);
            // Same decode and re-encode as the directory variant. On failure the name becomes
            // "down."+perfix.
            downloadFileName = new String(downloadFileName.getBytes(GlobalConstant.CharacterSet), "ISO-8859-1");
        }
        catch(Exception e){
            downloadFileName="down."+perfix;
        }

        try{
            // From here on this matches the directory variant: reset, pick the type, add the
            // attachment header, then copy in 64 KB chunks.
            response.reset();
            if(isDownload){
                response.setContentType("application/octet-stream;charset="+GlobalConstant.CharacterSet);
            }
            else{
                response.setContentType(contentType);
            }
            if (useAttachment||isDownload){
                response.setHeader("Content-Disposition", "attachment;filename="+downloadFileName);
            }
            java.io.BufferedInputStream bis = null;
            java.io.BufferedOutputStream bos = null;
            bis = new java.io.BufferedInputStream(
                            new java.io.FileInputStream(file));

            bos = new java.io.BufferedOutputStream(response.getOutputStream());

            byte[] buff = new byte[65536];
            int bytesRead;
            while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
                bos.write(buff, 0, bytesRead);
            }
            bos.close();
            bis.close();
        }
        catch(IOException ioe){
            // An IOException during the copy writes this message, and the method still returns
            // true.
            writeMessage(response,"下载文件发生IOException错误!");
        }
        return true;
    }

    /**
     * Both paths are made canonical, so "." and ".." parts and symbolic links are resolved before
     * the comparison.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling from matching as a prefix. With base "/data/pub",
        // "/data/public/x" is not inside. The base directory itself is not inside either.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return filePath.startsWith(basePath);
    }

    /**
     * Resets only an uncommitted response, because reset on a committed one throws
     * IllegalStateException. An IOException from the writer is ignored.
     */
    private static void writeMessage(HttpServletResponse response,String msg){
        try{
            if(!response.isCommitted()){
                response.reset();
            }
            response.setContentType("text/html; charset="+GlobalConstant.CharacterSet);
            PrintWriter out=response.getWriter();
            out.write(msg);
            out.close();
        }
        catch(IOException e){
        }
    }
}
