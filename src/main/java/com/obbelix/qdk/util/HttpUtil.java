/*
 * Sends HTTP requests through HttpURLConnection, stores the outcome in the nested HttpResult
 * holder, and lets getResultData turn a JSON reply body into a CommandResult. Each request method
 * takes the same path: parse the URL, open a connection with equal connect and read timeouts, copy
 * the header map, connect, write any body through IOUtil, then read the status code and, where
 * that method reads one, the body or error stream line by line. The methods share no state apart
 * from the logger. Each opens and disconnects its own connection, and each turns a malformed URL
 * or an IOException into a logged null result.
 */
package com.obbelix.qdk.util;

import cn.obbelix.qdk.action.Version;

import com.obbelix.extern.common.CommandResult;
import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HttpUtil
{
    private static final ILogger logger = LoggerFactory.getLogger(HttpUtil.class);
    public static final String   GET          = "GET";
    public static final String   PUT          = "PUT";
    public static final String   POST         = "POST";
    public static final String   DELETE       = "DELETE";
    /**
     * Charset name that httpUpload always uses to decode replies, and the default that the short
     * httpAction overload passes on.
     */
    public static final String   CharacterSet   = "UTF-8";
    /**
     * Ten seconds in milliseconds, applied to both the connect and the read timeout by the
     * overloads that take no timeout argument.
     */
    public static final int      DEFAULT_TIMEOUT = 10 * 1000;

    public static HttpResult httpHead(final String method, final String url, final Map headMap, final byte[] content)
    {
        return httpHead(method, url, headMap, content, DEFAULT_TIMEOUT);
    }

    /**
     * Sends the request but reads a body only when the status is 400 or higher. For a successful
     * status the result holds just the code and the response headers, and its content stays null.
     * The error body is decoded with the platform default charset, not the UTF-8 used elsewhere. A
     * RuntimeException from IOUtil.write, or a ClassCastException from a non-String header value,
     * is not caught here and leaves the method.
     */
    public static HttpResult httpHead(final String method, final String url, final Map headMap, final byte[] content, final int timeOut)
    {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder result = null;
        try
        {
            URL realUrl = new URL(url);
            connection = (HttpURLConnection)realUrl.openConnection();
            connection.setConnectTimeout(timeOut); // 设置连接超时时间
            connection.setReadTimeout(timeOut);   // 设置读取超时时间
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            // Needed so that getOutputStream can be called below to send the request body.
            connection.setDoOutput(true);// 设置是否向HttpUrlConnection输出
            // Keys are iterated as Strings and values are cast to String. A null or empty map
            // sends no extra headers.
            if (headMap != null && 0 < headMap.size())
            {
                Set<String> keys = headMap.keySet();
                for (String key : keys)
                {
                    connection.setRequestProperty(key, (String)headMap.get(key));
                }
            }
            connection.connect();
            if (null != content)
            {
                // IOUtil.write(byte[], OutputStream) closes the connection's output stream after
                // writing, which ends the request body before getResponseCode is called.
                IOUtil.write(content, connection.getOutputStream());
            }

            int code = connection.getResponseCode();
            HttpResult httpResult = new HttpResult();
            httpResult.setCode(code);
            // Only error statuses read a body. For example, a 404 whose page has the two lines x
            // and y gives content "x\r\ny\r\n".
            if (code >= 400)
            {
                inputStream = connection.getErrorStream();
                result = new StringBuilder();
                // getErrorStream returns null when there is no error data, and content is then the
                // empty string.
                if (inputStream != null)
                {
                    inputStreamReader = new InputStreamReader(inputStream);
                    reader = new BufferedReader(inputStreamReader);
                    for (String line = reader.readLine(); line != null; line = reader.readLine())
                    {
                        // readLine drops the original line terminators, so each line is rejoined
                        // with CRLF, including the last one.
                        result.append(line).append("\r\n");
                    }
                }
                httpResult.setContent(result.toString());
            }
            // Headers are stored for every status here, whereas httpAction and httpUpload keep
            // them only for 200.
            httpResult.setHeadMap(connection.getHeaderFields());
            return httpResult;
        }
        catch (MalformedURLException e)
        {
            // The URL is concatenated into the message and the exception text fills the {}
            // placeholder. Callers must treat null as the failure signal, because no status code
            // is returned.
            logger.error("网络地址异常："+url+"{}", e.getMessage());
            return null;
        }
        catch (IOException e)
        {
            logger.error("网络连接异常："+url+"{}", e.getMessage());
            return null;
        }
        finally
        {
            // The reader and streams are closed from the outermost inward, and then the connection
            // is disconnected. closeQuietly ignores null, which covers branches that never opened
            // a reader.
            IOUtil.closeQuietly(reader);
            IOUtil.closeQuietly(inputStreamReader);
            IOUtil.closeQuietly(inputStream);
            if (connection != null)
                connection.disconnect();
        }
    }

    public static HttpResult httpAction(final String method, final String url, final Map headMap, final byte[] content)
    {
        // Decodes the reply as UTF-8 within DEFAULT_TIMEOUT.
        return httpAction(method, url, headMap, content, CharacterSet, DEFAULT_TIMEOUT);
    }

    /**
     * Sends a request that always reads a reply body: from the error stream for status 400 and up,
     * otherwise from the normal input stream, decoded with charset. Unlike the other request
     * methods it also catches any other Exception. A RuntimeException wrapped by IOUtil.write, or
     * a non-String header value, therefore yields a logged null instead of propagating.
     */
    public static HttpResult httpAction(final String method, final String url, final Map headMap, final byte[] content
            , final String charset, final int timeOut)
    {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder result = null;
        try
        {
            URL realUrl = new URL(url);
            connection = (HttpURLConnection)realUrl.openConnection();
            connection.setConnectTimeout(timeOut); // 设置连接超时时间
            connection.setReadTimeout(timeOut);   // 设置读取超时时间
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setDoOutput(true);// 设置是否向HttpUrlConnection输出
            if (headMap != null && 0 < headMap.size())
            {
                Set<String> keys = headMap.keySet();
                for (String key : keys)
                {
                    connection.setRequestProperty(key, (String)headMap.get(key));
                }
            }
            connection.connect();
            if (null != content)
            {
                IOUtil.write(content, connection.getOutputStream());
            }

            int code;
            // The assignment inside the condition keeps code for the result built below. For
            // example, 500 selects getErrorStream, while 200 or 201 selects getInputStream.
            if ((code = connection.getResponseCode()) >= 400)
            {
                inputStream = connection.getErrorStream();
            }
            else
            {
                inputStream = connection.getInputStream();
            }
            // The builder is created before the null check, so content is the empty string rather
            // than null when no stream is available.
            result = new StringBuilder();
            if (inputStream != null)
            {
                // An unknown charset name makes this constructor throw
                // UnsupportedEncodingException, an IOException, so the method logs the error and
                // returns null.
                inputStreamReader = new InputStreamReader(inputStream, charset);
                reader = new BufferedReader(inputStreamReader);
                for (String line = reader.readLine(); line != null; line = reader.readLine())
                {
                    result.append(line).append("\r\n");
                }
            }
            HttpResult httpResult = new HttpResult();
            httpResult.setCode(code);
            httpResult.setContent(result.toString());
            // Headers are attached only for exactly 200. A 201 or 204 reply has a null head map,
            // so getHead and head2Json return null for it.
            if (200 == code) httpResult.setHeadMap(connection.getHeaderFields());
            return httpResult;
        }
        catch (MalformedURLException e)
        {
            logger.error("qdk 网络地址异常："+url+"{}", e.getMessage());

            return null;
        }
        catch (IOException e)
        {
            logger.error( "qdk 网络连接异常："+url+"{}",e.getMessage());
            return null;
        }
        catch (Exception e)
        {
            logger.error( "qdk 访问异常："+url+"{}", e.getMessage());
            return null;
        }
        finally
        {
            IOUtil.closeQuietly(reader);
            IOUtil.closeQuietly(inputStreamReader);
            IOUtil.closeQuietly(inputStream);
            if (connection != null)
                connection.disconnect();
        }
    }

    public static HttpResult httpUpload(final String method, final String url, final Map headMap
                                                    , final InputStream inputStream)
    {
        return httpUpload(method, url, headMap, inputStream, DEFAULT_TIMEOUT);
    }

    /**
     * Works like httpAction, but the request body is copied from an InputStream in 1024-byte
     * chunks and the reply is always decoded as UTF-8. IOUtil.write closes both the caller's
     * inputStream and the connection's output stream, so the caller cannot reuse that stream
     * afterwards. Only MalformedURLException and IOException are caught, so a RuntimeException
     * wrapped by IOUtil.write reaches the caller.
     */
    public static HttpResult httpUpload(final String method, final String url, final Map headMap
                                                    , final InputStream inputStream, final int timeOut)
    {
        HttpURLConnection connection = null;
        // Named separately because inputStream is the parameter that holds the upload body.
        InputStream inputStream2 = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder result = null;
        try
        {
            URL realUrl = new URL(url);
            connection = (HttpURLConnection)realUrl.openConnection();
            connection.setConnectTimeout(timeOut); // 设置连接超时时间
            connection.setReadTimeout(timeOut);   // 设置读取超时时间
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setDoOutput(true);// 设置是否向HttpUrlConnection输出
            if (headMap != null && 0 < headMap.size())
            {
                Set<String> keys = headMap.keySet();
                for (String key : keys)
                {
                    connection.setRequestProperty(key, (String)headMap.get(key));
                }
            }
            connection.connect();
            if (null != inputStream)
            {
                IOUtil.write(inputStream, connection.getOutputStream());
            }

            int code = connection.getResponseCode();
            if (code >= 400)
            {
                inputStream2 = connection.getErrorStream();
            }
            else
            {
                inputStream2 = connection.getInputStream();
            }
            result = new StringBuilder();
            if (inputStream2 != null)
            {
                inputStreamReader = new InputStreamReader(inputStream2, CharacterSet);
                reader = new BufferedReader(inputStreamReader);
                for (String line = reader.readLine(); line != null; line = reader.readLine())
                {
                    result.append(line).append("\r\n");
                }
            }
            HttpResult httpResult = new HttpResult();
            httpResult.setCode(code);
            httpResult.setContent(result.toString());
            if (200 == code) httpResult.setHeadMap(connection.getHeaderFields());
            return httpResult;
        }
        catch (MalformedURLException e)
        {
            // Unlike the other request methods, this message leaves out the URL.
            logger.error("qdk 网络地址异常：{}", e.getMessage());

            return null;
        }
        catch (IOException e)
        {
            logger.error("qdk 网络连接异常：{}", e.getMessage());
            return null;
        }
        finally
        {
            IOUtil.closeQuietly(reader);
            IOUtil.closeQuietly(inputStreamReader);
            IOUtil.closeQuietly(inputStream2);
            if (connection != null)
                connection.disconnect();
        }
    }

    public static HttpResult httpDownload(final String url, final Map headMap
                                                  , final OutputStream outputStream)
    {
        return httpDownload(url, headMap, outputStream, DEFAULT_TIMEOUT);
    }

    /**
     * Always issues GET with no request body. For status 200 or 206 the body is copied into
     * outputStream and content stays null. For 400 and above the error body becomes the content,
     * decoded with the platform charset. Any other status, such as 204 or 304, writes nothing. The
     * caller's outputStream is flushed and closed in the finally block, so it must not be reused
     * after this call.
     */
    public static HttpResult httpDownload(final String url, final Map headMap
                                                  , final OutputStream outputStream, final int timeOut)
    {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder result = null;
        try
        {
            URL realUrl = new URL(url);
            connection = (HttpURLConnection)realUrl.openConnection();
            connection.setConnectTimeout(timeOut); // 设置连接超时时间
            connection.setReadTimeout(timeOut);   // 设置读取超时时间
            connection.setRequestMethod(GET);
            connection.setUseCaches(false);
            connection.setDoOutput(true);// 设置是否向HttpUrlConnection输出
            if (headMap != null && 0 < headMap.size())
            {
                Set<String> keys = headMap.keySet();
                for (String key : keys)
                {
                    connection.setRequestProperty(key, (String)headMap.get(key));
                }
            }
            connection.connect();

            int code = connection.getResponseCode();
            HttpResult result2 = new HttpResult();
            result2.setCode(code);
            if (code >= 400)
            {
                inputStream = connection.getErrorStream();
                result = new StringBuilder();
                if (inputStream != null)
                {
                    inputStreamReader = new InputStreamReader(inputStream);
                    reader = new BufferedReader(inputStreamReader);
                    for (String line = reader.readLine(); line != null; line = reader.readLine())
                    {
                        result.append(line).append("\r\n");
                    }
                }
                result2.setContent(result.toString());
            }
            else if (200 == code || 206 == code)
            {
                inputStream = connection.getInputStream();
                // IOUtil.write closes both the connection input stream and outputStream once
                // copying ends. A copy failure arrives as a RuntimeException, which this method
                // does not catch.
                IOUtil.write(inputStream, outputStream);
            }
            result2.setHeadMap(connection.getHeaderFields());
            return result2;
        }
        catch (MalformedURLException e)
        {
            logger.error( "qdk 网络地址异常："+url+"{}", e.getMessage());
            return null;
        }
        catch (IOException e)
        {
            logger.error( "qdk 网络连接异常："+url+"{}", e.getMessage());
            return null;
        }
        finally
        {
            IOUtil.closeQuietly(reader);
            IOUtil.closeQuietly(inputStreamReader);
            IOUtil.closeQuietly(inputStream);
            // Closes the caller's stream again, which covers the branches that never reached
            // IOUtil.write.
            IOUtil.closeQuietly(outputStream);
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Reads a reply body as a JSON object with code, message and data fields. A null result, null
     * content, unparsable JSON or an empty object each give a CommandResult with code 417 and
     * empty-string data. For example, content {"code":0,"message":"ok","data":[1]} yields a result
     * built from 0, "ok" and the parsed data value. Results from httpHead or from a successful
     * httpDownload carry null content, so they map to 417.
     */
    public static CommandResult getResultData(final HttpResult httpResult) {
        if(httpResult != null) {
            String respContent = httpResult.getContent();
            if(null != respContent) {
                Version.printDebugMessage( respContent);

                MyHashMap resultData = new MyHashMap();
                try {
                    resultData = JsonUtil.parse(respContent);
                }catch (Exception ex) {
                    logger.warn("服务端返回无效数据" + respContent);
                    return new CommandResult(417, "服务端返回无效数据", "");
                }
                // Covers both a null parse result and an empty object such as {}.
                if(resultData == null ||resultData.isEmpty()) {
                    logger.warn("服务端返回数据为空");
                    return new CommandResult(417, "服务端返回数据为空", "");
                }else {
                    CommandResult result =  new CommandResult( resultData.getInt("code", -1), resultData.getString("message", ""), resultData.get("data"));
                    return result;
                }
            }
        }
        // Reached when httpResult or its content is null. It is logged at info, whereas the
        // branches above log at warn.
        logger.info( "服务端返回无效数据");
        return new CommandResult(417, "服务端返回无效数据", "");
    }

    /*====================================== Http Result ======================================*/

    public final static class HttpResult
    {
        public static String TMPDIR;
        private int code;
        /**
         * Holds the map that HttpURLConnection.getHeaderFields returns: header names mapped to
         * Lists of String values, including a null key for the status line.
         */
        private Map headMap;
        /**
         * Decoded reply body with CRLF after each line, or null when the request method read no
         * body.
         */
        private String content;

        public HttpResult()
        {
        }

        public HttpResult(final int code, final Map headMap, final String content)
        {
            this.code = code;
            this.headMap = headMap;
            this.content = content;
        }

        public final void setCode(final int code)
        {
            this.code = code;
        }

        public final int getCode()
        {
            return code;
        }

        public final void setHeadMap(final Map headMap)
        {
            this.headMap = headMap;
        }

        public final Map getHeadMap()
        {
            return headMap;
        }

        /**
         * Returns only the first value of a header that has several. An absent key or a null head
         * map gives null. Each value is cast to a List, matching the shape getHeaderFields
         * produces.
         */
        public final String getHead(final String key)
        {
            if (headMap != null && headMap.containsKey(key))
            {
                return (String)((List)headMap.get(key)).get(0);
            }
            return null;
        }

        /**
         * Writes the head map as a JSON-like object in which every header maps to an array of its
         * values. For example, {Server=[x], Vary=[a, b]} becomes
         * {"Server":["x"],"Vary":["a","b"]}, in map iteration order. Each value is followed by a
         * comma, and deleteCharAt removes the last comma before the closing bracket; the same
         * happens after the last array. Keys are appended as they are, so the null status-line key
         * prints as "null".
         */
        public final String head2Json()
        {
            if (headMap == null)
                return null;
            StringBuilder result = new StringBuilder("{");
            Set<String> keySet = headMap.keySet();
            for (String key : keySet)
            {
                result.append("\"").append(key).append("\":[");
                List<String> values = (List<String>)headMap.get(key);
                for (String value : values)
                {
                    result.append("\"").append(value).append("\",");
                }
                result.deleteCharAt(result.length() - 1);
                result.append("],");
            }
            result.deleteCharAt(result.length() - 1);
            return result.append("}").toString();
        }

        public final void setContent(final String content)
        {
            this.content = content;
        }

        public final String getContent()
        {
            return content;
        }
    }
}
