package cn.obbelix.qdk.util;

import javax.servlet.http.HttpServletRequest;

public class Cluster {
    public Cluster() {
    }

    /**
     * 将以冒号开头的url转换为全路径
     * @param url   待转换的url
     * @param request HttpServletRequest
     * @return      返回全路径
     */
    public static String url(String url,HttpServletRequest request) {
        // Null becomes "". An absolute http URL is returned trimmed, and any other input is
        // returned untrimmed.
        if (url == null) return "";
        String trimmedUrl = url.trim();
        if(trimmedUrl.toUpperCase().indexOf("HTTP://")==0) {
            return trimmedUrl;
        } else if (trimmedUrl.trim().indexOf(":")==0) {
            String servername = request.getServerName();
            return "http://" + request.getServerName() + trimmedUrl;
        } else return url;
    }
}
