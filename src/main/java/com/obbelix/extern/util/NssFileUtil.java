/*
 * Sends file operations (upload, download, copy, move, delete, directory, zip, URL lookup, task
 * progress and video calls) to a remote storage service whose base URL comes from
 * ConfigUtil.getNssUrl(). Most public methods build a query string of the AK, a URL-encoded main
 * key and a signature from signRequest. They post it to the base URL plus an interface name and
 * turn the reply into a CommandResult through HttpUtil.getResultData. Most methods that take JSON
 * text return code 412 without any request when it fails to parse. NssFileUpload is the
 * servlet-side entry: it reads multipart files, chooses a storage key, uploads and stores the key
 * and reply in action variables. The class keeps no mutable state, only constants and
 * configuration lookups.
 */
package com.obbelix.extern.util;

import cn.obbelix.qdk.action.execute.ActionVarManagement;
import cn.obbelix.qdk.file.FileUtil;
import cn.obbelix.qdk.util.DateUtil;
import cn.obbelix.qdk.util.Funs;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.StringUtil;
import cn.obbelix.qdk.util.TempResultListDTO;

import com.obbelix.codec.CodecHelper;
import com.obbelix.extern.common.CommandResult;
import com.obbelix.qdk.ShareConfig;
import com.obbelix.qdk.constant.NssConstant;
import com.obbelix.qdk.file.FileUpload;
import com.obbelix.qdk.file.UploadFile;
import com.obbelix.qdk.file.UploadRequest;
import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;
import com.obbelix.qdk.util.AuthUtil;
import com.obbelix.qdk.util.ConfigUtil;
import com.obbelix.qdk.util.HttpUtil;
import com.obbelix.qdk.util.HttpUtil.HttpResult;
import com.obbelix.qdk.util.JsonUtil;
import com.obbelix.qdk.util.MapUtil;
import com.obbelix.qdk.util.MyHashMap;
import com.obbelix.qdk.util.ObjectId;
import com.obbelix.qdk.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NssFileUtil {
    protected static final String separator = "/";
    /**
     * Charset used by every CodecHelper.encodeURL call here and sent as the Charsert header value
     * on uploads.
     */
    protected static final String encoding = "UTF-8";
    private static final ILogger logger = LoggerFactory.getLogger(NssFileUtil.class);

    /**
     * funParam holds a prefix before the first '|' and a JSON template after it. Placeholders in
     * the template are filled from the request and the multipart form fields, then REPLACE_FILE,
     * SAVE_DIR, KEEP_DIR and KEEP_NAME are read from it. Results are written only when
     * isVarNameForRestore accepts outVar: outVar gets the stored key and outVar_COMMANDRESULT gets
     * the reply map.
     */
    public static void NssFileUpload(HttpServletRequest request, HttpServletResponse response, String outVar, String funParam, TempResultListDTO dto) {
        // Keeps everything after the first '|': "nss|{save_dir:'img'}" gives "{save_dir:'img'}".
        // With no '|', indexOf returns -1, +1 makes 0, and the whole string is kept.
        String param = funParam.substring(funParam.indexOf("|") + 1);
        String maxSizeParam = RequestUtil.getParameter(request, "fm_maxSize");
        // 10485760 bytes (10 × 1024 × 1024, i.e. 10 MiB) at most: fm_maxSize may only lower it.
        // Files over the limit do not show up in getFiles, so they end in the "empty" branch below.
        int maxSize = StringUtil.isNumber(maxSizeParam) ? Math.min(Integer.parseInt(maxSizeParam), 10485760) : 10485760;
        UploadRequest upRequest = FileUpload.me().parseRequest(request, null, maxSize);
        List<UploadFile> files = upRequest.getFiles();
        if (files != null && files.size() > 0) {
            String json = "";
            json = ActionVarManagement.replaceAllVarWithValue("DB", param, request, upRequest.getParameterMap(), dto);
            MyHashMap map = new MyHashMap();
            try {
                // If JsonUtil.parse throws, map stays the empty MyHashMap and only a warning is
                // logged. The upload still goes ahead, and the lookups below fall to their
                // missing-value results, which leads to the date-based path.
                map = JsonUtil.parse(json);
                map = MapUtil.keyToUpper(map);
            } catch (Exception e) {
                logger.warn("qdk 传递无效参数,请检查参数是否符合规范");
            }
            //REPLACE_FILE 里面应该有完整的文件路径，以/开头，以文件名结尾
            String replaceFile = map.getString("REPLACE_FILE");
            String cover = "1";//是否覆盖
            String savePath = map.getString("SAVE_DIR");
            String keepPath = map.getString("KEEP_DIR", "0");//是否保留当前路径
            String keepName = map.getString("KEEP_NAME", "0");

            //如果不是覆盖文件
            if (Funs.isBlankOrNull(replaceFile)) {
                //如果保存路径为空则路径保存方式为0
                if (Funs.isBlankOrNull(savePath)) {
                    keepPath = "0";
                }
                //如果保存路径方法为0则直接设置savePath为空字符串
                if ("0".equals(keepPath)) {
                    savePath = "";
                }
                // KEEP_DIR "0" or a blank SAVE_DIR puts the file under a date folder: year and
                // month joined, then "/" and the day. Any other KEEP_DIR keeps SAVE_DIR as given.
                if ("0".equals(keepPath)) {
                    savePath = DateUtil.yyyy() + DateUtil.mm() + "/" + DateUtil.dd();
                }
            } else {//如果是覆盖文件
                cover = "1";
                keepName = "1";
                savePath = replaceFile.substring(0, replaceFile.lastIndexOf("/"));
            }
            // Runs once before the loop, so the same savePath feeds the traversal check, the
            // signature and the MAINKEY value.
            savePath = StringUtil.addStrAtStartAndEnd(savePath, "/");
            String ak = ConfigUtil.getAK();
            //获取服务地址
            String posturl = ConfigUtil.getNssUrl();
            CommandResult result = null;
            // With cover "1", len is 1 and only files.get(0) is sent. Any further uploaded files
            // are read but not uploaded.
            int len = Funs.equals_1(cover) ? 1 : files.size();
            posturl += "upload";
            for (int i = 0; i < len; i++) {
                UploadFile uploadFile = files.get(i);
                ObjectId objectId = new ObjectId();
                // Drops any client-side folder part, whether the client used '/' or '\', so only
                // the last name segment reaches the storage key.
                String simpleFileName = baseName(uploadFile.getFileName());
                if (!Funs.isBlankOrNull(replaceFile)) {
                    simpleFileName = replaceFile.substring(replaceFile.lastIndexOf("/") + 1);
                }
                // Unless KEEP_NAME is "1", the name becomes a new ObjectId plus the text from the
                // last dot. "photo.v2.JPG" keeps ".JPG", and a name with no dot gets no extension.
                String fileName = Funs.equals_1(keepName) ? simpleFileName : objectId.toSimple() + (simpleFileName.lastIndexOf(".") >= 0 ? simpleFileName.substring(simpleFileName.lastIndexOf(".")) : "");

                // A key with a ".." segment is not uploaded. Instead a 412 "invalid path" result
                // is recorded under outVar_COMMANDRESULT and the loop moves on.
                if (hasParentSegment(savePath + fileName)) {
                    if (ActionVarManagement.isVarNameForRestore(outVar, request, dto)) {
                        Map resultMap = new HashMap();
                        resultMap.put("code", HttpServletResponse.SC_PRECONDITION_FAILED);
                        resultMap.put("msg", "文件路径无效");
                        ActionVarManagement.addVar(outVar + "_COMMANDRESULT", resultMap, request, response, dto);
                    }
                    continue;
                }

                // The signature covers the exact key sent as MAINKEY below. If the key is changed
                // after this line, the two no longer match.
                String signStr = signRequest(savePath + fileName, "upload");
                StringBuilder url = new StringBuilder();
                url.append(NssConstant.AK).append("=").append(ak).append("&");
                url.append(NssConstant.MAINKEY).append("=").append(CodecHelper.encodeURL(savePath + fileName, encoding)).append("&");
                // fileSize is the server-side size of the parsed upload and is sent unencoded as a
                // plain number.
                url.append("fileSize").append("=").append(uploadFile.getSize()).append("&");
                url.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(signStr, encoding));

                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("connection", "Keep-Alive");
                headerMap.put("Charsert", encoding);
                // These headers are the same as those in fileupload(InputStream). The stream is
                // handed to HttpUtil.httpUpload, which builds the multipart body.
                headerMap.put("Content-Type", "multipart/form-data; boundary=---------7d4a6d158c9");
                HttpResult rs = HttpUtil.httpUpload("POST", posturl + "?" + url.toString(), headerMap, uploadFile.getInputStream());
                result = HttpUtil.getResultData(rs);

                // Only a 200 reply writes outVar and the reply map. Any other code leaves both
                // variables unset for this file.
                if (200 == result.getCode()) {
                    if (ActionVarManagement.isVarNameForRestore(outVar, request, dto)) {
                        //数据库中存储的应该是以savePath+fileName的形式，但是在返回变量时应该是以json对象的形式返回
                        ActionVarManagement.addVar(outVar, savePath + fileName, request, response, dto);
                        Map resultMap = result.toMap();
                        // Reply keys are uppercased and trimmed so templates can read them as, for
                        // example, CODE regardless of how the service cased them.
                        resultMap = MapUtil.toUpperTrimKeyMap(resultMap);
                        ActionVarManagement.addVar(outVar + "_COMMANDRESULT", resultMap, request, response, dto);
                    }
                }
            }
        } else {//如果文件区为空
            // Reached when getFiles is null or empty, which includes uploads rejected by maxSize.
            // The 412 result goes only to outVar_COMMANDRESULT.
            if (ActionVarManagement.isVarNameForRestore(outVar, request, dto)) {
                Map resultMap = new HashMap();
                resultMap.put("code", HttpServletResponse.SC_PRECONDITION_FAILED);
                resultMap.put("msg", "文件为空或者文件大小超过最大限制");
                ActionVarManagement.addVar(outVar + "_COMMANDRESULT", resultMap, request, response, dto);//将执行结果存入变量
            }
        }

    }

    /**
     * 文件上传接口
     *
     * @param file       待上传的文件,不可为空
     * @param targetPath 目标文件路径,若为空使用当前路径
     * @param fileName   文件上传后的名称,不可为空
     * @return
     */
    public static CommandResult fileupload(File file, String targetPath, String fileName) {
        // On FileNotFoundException the message is logged and execution continues with is still
        // null.
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            logger.error(e.getMessage());
        }
        // Delegates to the stream overload, which does the signing and the request.
        return fileupload(is, targetPath, fileName);
    }

    /**
     * 文件流上传接口
     *
     * @param ins        待上传的文件流,不可为空
     * @param targetPath 目标文件路径,若为空使用当前路径
     * @param fileName   文件上传后的名称,不可为空
     * @return
     */
    public static CommandResult fileupload(InputStream ins, String targetPath, String fileName) {
        CommandResult result = null;
        String ak = ConfigUtil.getAK();
        //获取服务地址
        String posturl = ConfigUtil.getNssUrl();

        posturl += "upload";

        // Unlike NssFileUpload, the signed MAINKEY here is the folder alone, and the file name
        // travels separately as the name parameter.
        targetPath = StringUtil.addStrAtStartAndEnd(targetPath, "/");

        String signStr = signRequest(targetPath, "upload");
        StringBuilder url = new StringBuilder();
        url.append(NssConstant.AK).append("=").append(ak).append("&");
        url.append(NssConstant.MAINKEY).append("=").append(CodecHelper.encodeURL(targetPath, encoding)).append("&");
        url.append("name").append("=").append(CodecHelper.encodeURL(fileName, encoding)).append("&");
        url.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(signStr, encoding));

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("connection", "Keep-Alive");
        headerMap.put("Charsert", encoding);
        headerMap.put("Content-Type", "multipart/form-data; boundary=---------7d4a6d158c9");
        HttpResult rs = HttpUtil.httpUpload("POST", posturl + "?" + url.toString(), headerMap, ins);

        result = HttpUtil.getResultData(rs);

        // A 200 reply is replaced by a new result whose data is targetPath followed by fileName.
        // The caller therefore gets the full stored key rather than the service's own data.
        if (200 == result.getCode()) {
            result = new CommandResult(200, "", targetPath + fileName);
        }
        return result;
    }

    /**
     * 文件上传接口
     *
     * @param file       待上传的文件,不可为空
     * @param targetPath 目标文件路径,若为空使用当前路径
     * @return
     */
    public static CommandResult fileupload(File file, String targetPath) {
        String simpleFileName = file.getName();
        // Uses the first dot, and only when it is past position 0. "report.v2.pdf" gives
        // ".v2.pdf", while ".env" gives no extension.
        int ind = simpleFileName.indexOf(".");
        String ext = "";
        if (ind > 0) {
            ext = simpleFileName.substring(ind);
        }
        ObjectId oid = new ObjectId();
        // The stored name is always a fresh ObjectId, so two uploads of the same file never share
        // a key.
        String fileName = oid.toSimple() + ext;
        return fileupload(file, targetPath, fileName);
    }

    /**
     * 文件下载
     *
     * @param funParam
     * @return 文件流
     */
    public static InputStream fileDownload(String funParam) {
        // Downloads go to fileTemp under the application root, one subfolder per day.
        String rootPath = PathUtil.getPathByRelpath("/");
        String path = rootPath + "fileTemp/";
        File tempFileDir = new File(path);
        //如果已存在文件目录
        if (tempFileDir.exists()) {
            //遍历目录里面的所有文件夹
            String[] fileTempDir = tempFileDir.list();
            for (int i = 0; i < fileTempDir.length; i++) {
                long days = DateUtil.spaceDay(fileTempDir[i]);
                if (days >= 2) {
                    //删除2天前的文件夹及文件
                    FileUtil.deleteDirectoryAbsolute(new File(path + fileTempDir[i]));
                }
            }
        }
        InputStream result = null;
        String curPath = path + DateUtil.yyyy_mm_dd_10() + "/";//创建当天文件路径
        File curDir = new File(curPath);
        if (!curDir.exists()) {
            curDir.mkdirs();
        }
        // A fresh ObjectId as the file name keeps parallel downloads on the same day from writing
        // the same file.
        String fileName = new ObjectId().toSimple();
        curPath += fileName;
        File tmpFile = null;
        try {
            // funParam goes through NssFileGetUrl, so both JSON and plain key forms work. The
            // reply data is used as the download URL.
            CommandResult comResult = NssFileGetUrl(funParam);
            String url = comResult.getData().toString();
            tmpFile = new File(curPath);
            FileOutputStream fs = new FileOutputStream(tmpFile);
            HttpUtil.httpDownload(url, null, fs);
        } catch (Exception e) {
            logger.warn("无法获取对应的文件");
            // Any failure while resolving the URL or downloading returns null rather than a
            // CommandResult, so callers must check for null.
            return null;
        }
        try {
            // The returned stream reads the temporary copy on disk, which is removed only by the
            // cleanup above on a later call.
            result = new FileInputStream(tmpFile);
        } catch (FileNotFoundException e) {
            logger.warn("文件转流失败");
        }
        return result;
    }

    /**
     * Shared by copy, move, delete and checkExist. FROM is the signed main key, TO is the
     * destination, and method names both the signed interface and the URL path.
     */
    private static CommandResult sendFileAction(String funParam, String method) {
        MyHashMap map = new MyHashMap();
        try {
            map = JsonUtil.parse(funParam);
            map = MapUtil.keyToUpper(map);
        } catch (Exception e) {
            logger.warn("qdk 传递无效参数,请检查参数是否符合规范");
            return new CommandResult(412, "qdk 传递无效参数,请检查参数是否符合规范", "");
        }
        String mainKey = map.getString(NssConstant.FROM, "");
        String destKey = map.getString(NssConstant.TO, "");
        String format = "";
        // A "?" in FROM splits off a format suffix: "/img/a.png?w=100" gives mainKey "/img/a.png"
        // and format "w=100". Only the part before "?" is signed.
        int index = mainKey.indexOf("?");
        if (index >= 0) {
            format = mainKey.substring(index + 1);
            mainKey = mainKey.substring(0, index);
        }

        String ak = ConfigUtil.getAK();
        String signStr = signRequest(mainKey, method);
        StringBuilder url = new StringBuilder();
        url.append(NssConstant.AK).append("=").append(ak).append("&");
        url.append(NssConstant.MAINKEY).append("=").append(CodecHelper.encodeURL(mainKey, encoding)).append("&");
        url.append(NssConstant.DESTKEY).append("=").append(CodecHelper.encodeURL(destKey, encoding)).append("&");
        // format is appended as written, without URL encoding, while the keys and the signature
        // are encoded.
        url.append(NssConstant.FORMAT).append("=").append(format).append("&");
        url.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(signStr, encoding));
        //获取服务地址
        String posturl = ConfigUtil.getNssUrl();
        // Unlike uploads, the query string is sent as the POST body to posturl plus method.
        HttpResult rs = HttpUtil.httpAction("POST", posturl + method, null, url.toString().getBytes());
        CommandResult result = HttpUtil.getResultData(rs);
        return result;
    }

    /**
     * copy文件接口
     *
     * @param funParam
     * @return
     */
    public static CommandResult copy(String funParam) {
        String method = "copy";
        return sendFileAction(funParam, method);
    }

    /**
     * 移动文件或目录
     *
     * @param funParam
     * @return
     */
    public static CommandResult move(String funParam) {
        String method = "move";
        return sendFileAction(funParam, method);
    }

    /**
     * 删除文件或目录
     *
     * @param fromKey
     * @return
     */
    public static CommandResult delete(String fromKey) {
        String method = "delete";
        // Wraps the bare key as the from field, so delete goes through the same parse-and-sign
        // path as copy and move. No TO is set, so DESTKEY is sent empty.
        fromKey = "{from:'" + fromKey + "'}";
        return sendFileAction(fromKey, method);
    }

    /**
     * 检测文件或目录是否存在
     *
     * @param fromKey
     * @return
     */
    public static CommandResult checkExist(String fromKey) {
        String method = "exists";
        // Same wrapping as delete, with the exists interface.
        fromKey = "{from:'" + fromKey + "'}";
        return sendFileAction(fromKey, method);
    }

    /**
     * 创建和删除目录接口
     *
     * @param dir
     * @param method
     * @return
     */
    private static CommandResult sendDirectoryAction(String dir, String method) {

        // Used by mkdir and rmdir. dir is signed and sent as given, with no "/" wrapping, and
        // force=true is always added.
        String ak = ConfigUtil.getAK();
        String signStr = signRequest(dir, method);
        StringBuilder url = new StringBuilder();
        url.append(NssConstant.AK).append("=").append(ak).append("&");
        url.append(NssConstant.MAINKEY).append("=").append(CodecHelper.encodeURL(dir, encoding)).append("&");
        url.append("force").append("=").append("true").append("&");
        url.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(signStr, encoding));
        //获取服务地址
        String posturl = ConfigUtil.getNssUrl();
        HttpResult rs = HttpUtil.httpAction("POST", posturl + method, null, url.toString().getBytes());
        CommandResult result = HttpUtil.getResultData(rs);
        return result;
    }

    /**
     * 创建目录
     *
     * @param dir
     * @return
     */
    public static CommandResult mkdir(String dir) {
        String method = "mkdir";
        return sendDirectoryAction(dir, method);
    }

    /**
     * 删除目录
     *
     * @param dir
     * @return
     */
    public static CommandResult rmdir(String dir) {
        String method = "rmdir";
        return sendDirectoryAction(dir, method);
    }

    /**
     * 打包命名空间内的文件或文件夹的实体文件,并生成在命名空间内
     *
     * @param funParam
     * @return
     */
    public static CommandResult zip(String funParam) {
        MyHashMap map = new MyHashMap();
        try {
            map = JsonUtil.parse(funParam);
            map = MapUtil.keyToUpper(map);
        } catch (Exception e) {
            logger.warn("qdk 传递无效参数,请检查参数是否符合规范");
            return new CommandResult(412, "qdk 传递无效参数,请检查参数是否符合规范", "");
        }
        String param = map.getString(NssConstant.FROMDIR, "");
        String toDir = StringUtil.addStrAtStartAndEnd(map.getString(NssConstant.TODIR, ""), "/");
        String toName = map.getString(NssConstant.TONAME, "");
        String ak = ConfigUtil.getAK();
        // Only the FROMDIR value is signed. The destination is sent but not covered by the
        // signature.
        String signStr = signRequest(param, "zip");
        StringBuilder url = new StringBuilder();
        url.append(NssConstant.AK).append("=").append(ak).append("&");
        url.append(NssConstant.MAINKEY).append("=").append(CodecHelper.encodeURL(param, encoding)).append("&");
        url.append(NssConstant.DESTKEY).append("=").append(CodecHelper.encodeURL(toDir, encoding)).append(CodecHelper.encodeURL(toName, encoding)).append("&");
        url.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(signStr, encoding));
        //获取服务地址
        String posturl = ConfigUtil.getNssUrl();
        HttpResult rs = HttpUtil.httpAction("POST", posturl + "zip", null, url.toString().getBytes());
        CommandResult result = HttpUtil.getResultData(rs);
        return result;
    }

    /**
     * 解压命名空间内的压缩文件
     *
     * @param funParam
     * @return
     */
    public static CommandResult unzip(String funParam) {
        MyHashMap map = new MyHashMap();
        try {
            map = JsonUtil.parse(funParam);
            map = MapUtil.keyToUpper(map);
        } catch (Exception e) {
            logger.warn("qdk 传递无效参数,请检查参数是否符合规范");
            return new CommandResult(412, "qdk 传递无效参数,请检查参数是否符合规范", "");
        }
        String ak = ConfigUtil.getAK();

        String from = map.getString(NssConstant.FROM, "");
        // TODIR is sent as given, unlike zip, which passes it through addStrAtStartAndEnd.
        String toDir = map.getString(NssConstant.TODIR, "");

        String signStr = signRequest(from, "unzip");
        StringBuilder url = new StringBuilder();
        url.append(NssConstant.AK).append("=").append(ak).append("&");
        url.append(NssConstant.MAINKEY).append("=").append(CodecHelper.encodeURL(from, encoding)).append("&");
        url.append(NssConstant.DESTKEY).append("=").append(CodecHelper.encodeURL(toDir, encoding)).append("&");
        url.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(signStr, encoding));
        //获取服务地址
        String posturl = ConfigUtil.getNssUrl();
        HttpResult rs = HttpUtil.httpAction("POST", posturl + "unzip", null, url.toString().getBytes());
        CommandResult result = HttpUtil.getResultData(rs);
        return result;

    }

    /**
     * 获取文件url、在线展示、下载地址
     *
     * @param funParam
     * @return
     */
    public static CommandResult NssFileGetUrl(String funParam) {

        // Text not wrapped in "{" and "}" is treated as the plain key form and parsed by
        // requestFileUrl instead of as JSON.
        if (!StringUtil.isMatchingStartAndEnd(funParam, "{", "}")) {//非json
            return requestFileUrl(funParam);
        }
        MyHashMap map = new MyHashMap();
        try {
            map = JsonUtil.parse(funParam);
            map = MapUtil.keyToUpper(map);
        } catch (Exception e) {
            logger.warn("qdk 传递无效参数,请检查参数是否符合规范");
            return new CommandResult(412, "qdk 传递无效参数,请检查参数是否符合规范", "");
        }
        String mainKey = map.getString(NssConstant.FROM, "").trim();
        String fromAK = map.getString(NssConstant.FROMAK, "").trim();
        // TYPE defaults to "show" and is used only to decide whether a destination key is
        // generated. It is not sent to the service.
        String type = map.getString(NssConstant.TYPE, "show").trim();
        // The "FPATH:" prefix is matched case-insensitively. The text after the first ":" is
        // looked up through DoServiceUtil, addressed by the raw FROMAK name, and the "data" field
        // of the reply becomes the main key. An unparsable reply returns 417.
        if (mainKey.toUpperCase().startsWith("FPATH:")) {//获取fpath
            type = "show";
            String filePath = mainKey.substring(mainKey.indexOf(":") + 1);
            String dosAction = fromAK + "?action=qdk_common&start=fileget_common&filepath=" + filePath + "&type=" + type;
            String dosData = DoServiceUtil.doService(dosAction);
            try {
                MyHashMap dosMap = JsonUtil.parse(dosData);
                mainKey = dosMap.getString("data");
            } catch (Exception e) {
                logger.warn("doService请求返回无效数据");
                return new CommandResult(417, "doService请求返回无效数据", "");
            }
        }
        // This must come after the FPATH lookup, which needs the service name. From here fromAK
        // holds the configured AK of that service instead of its name.
        fromAK = ShareConfig.getShareConfig().get("service." + fromAK + ".ak");
        String destKey = map.getString(NssConstant.TO, "");
        // For type "get" with no TO, a destination key is generated as a date folder plus a new
        // ObjectId, for example year-month, "/", day, "/", then the id.
        if (Funs.isBlankOrNull(destKey) && "get".equals(type)) {
            destKey = DateUtil.yyyy() + DateUtil.mm() + "/" + DateUtil.dd() + "/" + new ObjectId().toSimple();
        }
        String ak = ConfigUtil.getAK();
        String signStr = signRequest(mainKey, "fileget");
        StringBuilder url = new StringBuilder();
        url.append(NssConstant.AK).append("=").append(ak).append("&");
        url.append(NssConstant.MAINKEY).append("=").append(CodecHelper.encodeURL(mainKey, encoding)).append("&");
        url.append(NssConstant.DESTKEY).append("=").append(CodecHelper.encodeURL(destKey, encoding)).append("&");
        // fromAK is appended without URL encoding and is not part of the signature, which covers
        // only mainKey with the fileget interface.
        url.append("fromAK").append("=").append(fromAK).append("&");
        url.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(signStr, encoding));
        //获取服务地址
        String posturl = ConfigUtil.getNssUrl();
        HttpResult rs = HttpUtil.httpAction("POST", posturl + "fileget", null, url.toString().getBytes());
        CommandResult result = HttpUtil.getResultData(rs);
        return result;
    }

    /**
     * 查询文件是否store完成
     *
     * @param funParam
     * @return
     */
    public static CommandResult checkTask(String funParam) {
        MyHashMap map = new MyHashMap();
        try {
            map = JsonUtil.parse(funParam);
            map = MapUtil.keyToUpper(map);
        } catch (Exception e) {
            logger.warn("qdk 传递无效参数,请检查参数是否符合规范");
            return new CommandResult(412, "qdk 传递无效参数,请检查参数是否符合规范", "");
        }
        String ak = ConfigUtil.getAK();

        // TASKID is the signed main key for the progress interface. TASKTYPE is sent but not
        // signed.
        String taskId = map.getString(NssConstant.TASKID, "");
        String taskType = map.getString(NssConstant.TASKTYPE, "");

        String signStr = signRequest(taskId, "progress");
        StringBuilder url = new StringBuilder();
        url.append(NssConstant.AK).append("=").append(ak).append("&");
        url.append(NssConstant.MAINKEY).append("=").append(CodecHelper.encodeURL(taskId, encoding)).append("&");
        url.append("taskType").append("=").append(CodecHelper.encodeURL(taskType, encoding)).append("&");
        url.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(signStr, encoding));
        String posturl = ConfigUtil.getNssUrl();
        HttpResult rs = HttpUtil.httpAction("POST", posturl + "progress", null, url.toString().getBytes());
        CommandResult result = HttpUtil.getResultData(rs);
        return result;
    }

    /**
     * Parses the plain form "key[?format][&second=N][&download=name]". The method starts as
     * getUrl, becomes get when &download is present, and becomes getImage when a "?" remains,
     * which overrides get.
     */
    private static CommandResult requestFileUrl(String funParam) {
        String ak = ConfigUtil.getAK();
        String method = "getUrl";
        String fileName = "";
        String cacheTime = "300";
        // &download is cut off first, so everything after it belongs to the file name.
        // "a.png&second=60&download=x.png" gives fileName "x.png" and cacheTime "60". The reverse
        // order, "a.png&download=x.png&second=60", gives fileName "x.png&second=60" and cacheTime
        // stays "300".
        int index = funParam.indexOf("&download");
        if (index >= 0) {
            try {
                // When "&download" ends the string, charAt throws and the catch leaves fileName
                // empty. Without "=", the name also stays empty, but the suffix is still cut off
                // and the method is still get.
                if ('=' == (funParam.charAt(index + "&download".length()))) {
                    fileName = funParam.substring(index + "&download=".length());
                }
            } catch (StringIndexOutOfBoundsException sie) {
            }
            funParam = funParam.substring(0, index);
            method = "get";
        }
        int cacheIndex = funParam.indexOf("&second");
        if (cacheIndex >= 0) {
            try {
                // Same rule for &second: a missing "=" or nothing after it keeps the default of
                // 300.
                if ('=' == (funParam.charAt(cacheIndex + "&second".length()))) {
                    cacheTime = funParam.substring(cacheIndex + "&second=".length());
                }
            } catch (StringIndexOutOfBoundsException sie) {
            }
            funParam = funParam.substring(0, cacheIndex);
        }
        String mainKey = "";
        String format = "";
        // Applied after both suffixes are removed, so "a.png?w=100&second=60" gives mainKey
        // "a.png", format "w=100" and method getImage.
        index = funParam.indexOf("?");
        if (index >= 0) {
            mainKey = funParam.substring(0, index);
            format = funParam.substring(index + 1);
            method = "getImage";
        } else {
            mainKey = funParam;
        }

        String signStr = signRequest(mainKey, method);
        StringBuilder url = new StringBuilder();
        url.append(NssConstant.AK).append("=").append(ak).append("&");
        url.append(NssConstant.MAINKEY).append("=").append(CodecHelper.encodeURL(mainKey, encoding)).append("&");
        url.append(NssConstant.FORMAT).append("=").append(format).append("&");
        url.append("fileName").append("=").append(CodecHelper.encodeURL(fileName, encoding)).append("&");
        // cacheTime is sent without encoding and is not checked to be a number.
        url.append("second").append("=").append(cacheTime).append("&");
        url.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(signStr, encoding));
        //获取服务地址
        String posturl = ConfigUtil.getNssUrl();
        HttpResult rs = HttpUtil.httpAction("POST", posturl + method, null, url.toString().getBytes());
        CommandResult result = HttpUtil.getResultData(rs);
        return result;
    }

    private static CommandResult sendVideoAction(String funParam, String method) {

        String ak = ConfigUtil.getAK();
        // funParam itself is the main key, with no JSON parsing, for both putVideo and
        // getVideoPlayStatus.
        String signStr = signRequest(funParam, method);
        StringBuilder url = new StringBuilder();
        url.append(NssConstant.AK).append("=").append(ak).append("&");
        url.append(NssConstant.MAINKEY).append("=").append(CodecHelper.encodeURL(funParam, encoding)).append("&");
        url.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(signStr, encoding));
        //获取服务地址
        String posturl = ConfigUtil.getNssUrl();
        HttpResult rs = HttpUtil.httpAction("POST", posturl + method, null, url.toString().getBytes());
        CommandResult result = HttpUtil.getResultData(rs);
        return result;
    }

    /**
     * 对视频文件重新编码，生成多种分辨率的视频
     *
     * @param funParam
     * @return
     */
    public static CommandResult videoFormat(String funParam) {
        String method = "putVideo";
        return sendVideoAction(funParam, method);
    }

    /**
     * 查询视频格式转换及分发存储按等待的时间
     *
     * @param funParam
     * @return
     */
    public static CommandResult videoIsReady(String funParam) {
        String method = "getVideoPlayStatus";
        return sendVideoAction(funParam, method);
    }

    /**
     * 获取视频播放地址
     *
     * @param funParam
     * @return
     */
    public static CommandResult videoGetShowCode(String funParam) {
        MyHashMap map = new MyHashMap();
        try {
            map = JsonUtil.parse(funParam);
            map = MapUtil.keyToUpper(map);
        } catch (Exception e) {
            logger.warn("qdk 传递无效参数,请检查参数是否符合规范");
            return new CommandResult(412, "qdk 传递无效参数,请检查参数是否符合规范", "");
        }
        // Only VID is signed. SHOWTYPE, WIDTH, HEIGHT and AUTOPLAY each default to an empty string
        // and are sent encoded.
        String vid = map.getString("VID", "");
        String signStr = signRequest(vid, "getVideoPlayInterface");
        StringBuilder url = new StringBuilder();
        url.append(NssConstant.AK).append("=").append(ConfigUtil.getAK()).append("&");
        url.append(NssConstant.MAINKEY).append("=").append(CodecHelper.encodeURL(vid, encoding)).append("&");
        url.append("showType").append("=").append(CodecHelper.encodeURL(map.getString("SHOWTYPE", ""), encoding)).append("&");
        url.append("width").append("=").append(CodecHelper.encodeURL(map.getString("WIDTH", ""), encoding)).append("&");
        url.append("height").append("=").append(CodecHelper.encodeURL(map.getString("HEIGHT", ""), encoding)).append("&");
        url.append("autoplay").append("=").append(CodecHelper.encodeURL(map.getString("AUTOPLAY", ""), encoding)).append("&");
        url.append(NssConstant.SIGNSTRING).append("=").append(CodecHelper.encodeURL(signStr, encoding));
        //获取服务地址
        String posturl = ConfigUtil.getNssUrl();
        HttpResult rs = HttpUtil.httpAction("POST", posturl + "getVideoPlayInterface", null, url.toString().getBytes());
        CommandResult result = HttpUtil.getResultData(rs);
        return result;
    }

    /**
     * 获取文件在线展示地址
     * @param from
     * @return
     */
    public static String fileGetURL(String from) {
        // Always takes the plain key path, even for JSON-looking input, and returns the reply data
        // as text, with no check of the reply code.
        CommandResult result = requestFileUrl(from);
        return result.getData().toString();
    }

    //取文件名中最后一级名称
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        // Takes whichever of '/' or '\' comes last: "C:\dir\a.txt" gives "a.txt", and a name with
        // neither separator is returned unchanged.
        int pos = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return pos >= 0 ? name.substring(pos + 1) : name;
    }

    //判断路径中是否含有上级目录
    private static boolean hasParentSegment(String key) {
        // Splits on both '/' and '\' and trims each part, so "a/ .. /b" and "a\..\b" both count. A
        // name such as "..x" does not.
        for (String part : key.split("[/\\\\]")) {
            if ("..".equals(part.trim())) {
                return true;
            }
        }
        return false;
    }

    //生成签名串
    private static String signRequest(String mainkey, String method) {
        // Every request signs a map with exactly three entries: the AK, the interface name and the
        // main key. The service can only verify the signature if the same main key and interface
        // are sent with it.
        String ak = ConfigUtil.getAK();
        Map<String, String> param = new HashMap<>();
        param.put(NssConstant.AK, ak);
        param.put(NssConstant.INTERFACE, method);
        param.put(NssConstant.MAINKEY, mainkey);
        String sign = AuthUtil.createSign(param, ak, ConfigUtil.getSK());
        return sign;
    }

}
