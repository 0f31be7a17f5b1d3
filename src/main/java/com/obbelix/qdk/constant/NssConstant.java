/*
 * Collects the string tokens used when calling the storage service and related services: a
 * multipart boundary, storage operation names such as upload, copy, zip and exists, and the
 * parameter keys that go with them. It also holds operation and parameter names for mail, SMS,
 * message-queue and video calls. Most fields are final compile-time constants; the storage
 * parameter keys are plain statics.
 */
package com.obbelix.qdk.constant;

import java.io.Serializable;

public class NssConstant implements Serializable{
	  /**
     * 分隔线
     */
    public static final String BOUNDARY = "---------7d4a6d158c9";
    /**
     * 上传类型
     */
    public static final String UPLOAD = "upload";
    /**
     * 获取原图
     */
    public static final String GETIMAGE = "getImage";
    /**
     * 获取内容
     */
    public static final String GET = "get";
    /**
     * 获取下载路径
     */
    public static final String GETURL = "getUrl";
    /**
     * 删除
     */
    public static final String DELETE = "delete";
    /**
     * 创建目录
     */
    public static final String MKDIR = "mkdir";
    /**
     * 删除目录
     */
    public static final String RMDIR = "rmdir";
    /**
     * 打包目录
     */
    public static final String ZIP = "zip";
    /**
     * 解压
     */
    public static final String UNZIP = "unzip";
    /**
     * 拷贝
     */
    public static final String COPY = "copy";
    /**
     * 移动
     */
    public static final String MOVE = "move";
    /**
     * 获取存储服务的上传进度（大文件上传）
     */
    public static final String PROGRESS = "progress";
    /**
     * 判断云存储中是否有该文件的方法名
     */
    public static final String EXISTS = "exists";
    public static final String FILEGET = "fileget";

    /**
     * 存储相关参数
     */
    public static String TYPE = "TYPE";
    /**
     * The storage parameter keys from TYPE through FORMAT are not final, so any code can reassign
     * them at runtime and every later reader in the JVM sees the new key. Their spelling is mixed,
     * uppercase for TYPE or FROMDIR and camel case for signString or mainKey, so each must be used
     * exactly as written.
     */
    public static String SIGNSTRING = "signString";
    public static String TO = "TO";
    public static String TODIR = "TODIR";
    public static String TONAME = "TONAME";
    public static String FROM = "FROM";
    public static String FROMDIR = "FROMDIR";
    public static String DATA = "DATA";
    public static String TASKID = "TASKID";
    public static String TASKTYPE = "TASKTYPE";
    public static String INTERFACE = "interface";
    public static String FROMAK = "FROMAK";
    public static String AK = "AK";
    public static String MAINKEY = "mainKey";
    public static String DESTKEY = "destKey";
    public static String FORMAT = "format";

    /**
     * 邮件相关参数
     */
    public static final String MAIL = "mail";
    /**
     * 短信相关参数
     */
    public static final String SMS = "sms";

    public static final String TOHTML = "tohtml";

    /**
     * 队列相关参数
     */
    public static final String QUEUECREATE = "createQueue";
    /**
     * The constant names do not always mirror their values: QUEUEGETINFO holds "selectQueue",
     * QUEUEPUTMSG holds "createMessage" and QUEUECHANGEMSGINVISIBLETIME holds
     * "changeMessageVisibility". The uppercase keys from QUEUENAME to OPERATIONID that follow are
     * parameter names, not operations.
     */
    public static final String QUEUEUPDATE = "updateQueue";
    public static final String QUEUEGETINFO = "selectQueue";
    public static final String QUEUEDEL = "deleteQueue";
    public static final String QUEUEPUTMSG = "createMessage";
    public static final String QUEUEGETMSG = "receiveMessage";
    public static final String QUEUECHANGEMSGINVISIBLETIME = "changeMessageVisibility";
    public static final String QUEUEDELMSG = "deleteMessage";
    public static final String QUEUENAME = "QUEUENAME";
    public static final String INVISIBLETIME = "INVISIBLETIME";
    public static final String EXPIRETIME = "EXPIRETIME";
    public static final String MSG = "MSG";
    public static final String DELAYTIME = "DELAYTIME";
    public static final String PRIORITY = "PRIORITY";
    public static final String OPERATIONID = "OPERATIONID";

    /**
     * 视频相关参数
     */
    public static final String PUTVIDEO = "putVideo";
    /**
     * As in the queue group, the names differ from the values: GETVIDEOPLAY is
     * "getVideoPlayInterface" and CHECKVIDEO is "getVideoPlayStatus".
     */
    public static final String GETVIDEOPLAY = "getVideoPlayInterface";
    public static final String CHECKVIDEO = "getVideoPlayStatus";
}
