/*
 * Wraps AuthUtil for AK/SK text encoding. encodeAKSK encodes locally with the configured SK.
 * decodeAKSK passes the text, the sender's AK, a decode endpoint built from the shared config
 * server base, and the local AK.
 */
package com.obbelix.extern.common;

import com.obbelix.qdk.ShareConfig;
import com.obbelix.qdk.util.AuthUtil;
import com.obbelix.qdk.util.ConfigUtil;

/**
 * <b>direction：</b>编码加密类<br/>
 */
public class Decode {


    /**
     *
     * 提供对外的encodeAKSK接口，使用配置的SK加密
     *
     * @param text
     *            需要加密的字符串
     * @return 加密后的密文
     */
    public static String encodeAKSK(String text) {

        return AuthUtil.encode(text,ConfigUtil.getSK());
    }

    /**
     *
     * 提供对外的decodeAKSK接口，通过配置服务解码
     *
     * @param text
     *            需要解码的字符串
     * @param dataAK
     *            加密方的AK
     * @return 返回解码后的内容
     */
    public static String decodeAKSK(String text, String dataAK) {
        String serverUrl = ShareConfig.getShareConfig().get("app.configServerUrl");

        // The slash check makes both "base" and "base/" become
        // "base/do?action=codec&start=decode"; the app.configServerUrl setting must be present, or
        // endsWith throws.
        return AuthUtil.decodeAKSK(text, dataAK, serverUrl + (serverUrl.endsWith("/") ? "" : "/") + "do?action=codec&start=decode",ConfigUtil.getAK());
    }
}
