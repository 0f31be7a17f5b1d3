/*
 * Signs request parameters with an access key and a secret key, and talks to a configuration
 * service by form POST to check signatures and decode data. createSign sorts the map keys, joins
 * key=value pairs with &, wraps the result in ak and sk, and takes the MD5 hex. checkSign and
 * decodeAKSK each build a form map and hand it to post. post URL-encodes each value with
 * HttpUtil's character set and turns the HTTP reply into a CommandResult, where code 200 means
 * success. encode is a local DES step with no network call.
 */
package com.obbelix.qdk.util;

import com.obbelix.codec.CodecHelper;
import com.obbelix.codec.digest.DigestMd5;
import com.obbelix.extern.common.CommandResult;
import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * AK/SK 签名与编码。签名串的拼法、与配置服务交换的表单字段名(ak, checkAK, sign, dataAK, data)
 * 在代码中没有给出，是推断的。
 */
public class AuthUtil
{
    private static final ILogger logger = LoggerFactory.getLogger(AuthUtil.class);

    /**
     * 签名：按key排序拼成 k1=v1&k2=v2...，签名值为 md5Hex(ak + 拼接串 + sk)（小写十六进制）。
     * null值按空串。
     */
    public static String createSign(final Map params, final String ak, final String sk)
    {
        // Example: params {b=2, a=null}, ak "K" and sk "S" hash the text "Ka=&b=2S"; a null map
        // hashes just ak followed by sk.
        StringBuilder sb = new StringBuilder();
        if (params != null)
        {
            String[] keys = MapUtil.sortKeys(params);
            for (int i = 0; i < keys.length; i++)
            {
                Object value = params.get(keys[i]);
                if (i > 0) sb.append("&");
                sb.append(keys[i]).append("=").append(value == null ? "" : value.toString());
            }
        }
        return DigestMd5.md5Hex((ak == null ? "" : ak) + sb.toString() + (sk == null ? "" : sk));
    }

    /**
     * 请配置服务验证签名（checkAK 一方用其SK对 params 所签的 sign），服务返回 code 200 时为通过。
     */
    public static Boolean checkSign(final String url, final Map params, final String checkAK, final String sign, final String ak)
    {
        Map<String, String> form = new HashMap<String, String>();
        form.put("ak", ak);
        form.put("checkAK", checkAK);
        form.put("sign", sign);
        // The parameters travel as JSON, and a null map becomes {}, so the data field always holds
        // a JSON object.
        form.put("data", JsonUtil.toJsonString(params == null ? new HashMap() : params));
        CommandResult result = post(url, form);
        return Boolean.valueOf(result.getCode() == 200);
    }

    /**
     * 请配置服务解码 text（由 dataAK 一方的SK加密），返回解码后的文本（JSON），失败返回null。
     */
    public static String decodeAKSK(final String text, final String dataAK, final String url, final String ak)
    {
        Map<String, String> form = new HashMap<String, String>();
        form.put("ak", ak);
        form.put("dataAK", dataAK);
        form.put("data", text);
        CommandResult result = post(url, form);
        // A non-200 code and a missing data value both count as failure: the service message is
        // logged and null is returned.
        if (result.getCode() != 200 || result.getData() == null)
        {
            logger.warn("解码失败:{}", result.getMsg());
            return null;
        }
        Object data = result.getData();
        // A Map payload is serialized back to JSON text; any other payload is returned through
        // toString.
        if (data instanceof Map)
            return JsonUtil.toJsonString((Map)data);
        return data.toString();
    }

    /**
     * 用SK加密（DES，十六进制文本），配置服务可凭本应用的AK找到SK解码。
     */
    public static String encode(final String text, final String sk)
    {
        return CodecHelper.encodeDES(text, sk);
    }

    /** 以 application/x-www-form-urlencoded 形式 POST，并按 code/message/data 读取结果 */
    private static CommandResult post(final String url, final Map<String, String> form)
    {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet())
        {
            // Field order follows HashMap iteration, not insertion order; null values are sent as
            // empty strings.
            if (body.length() > 0) body.append("&");
            String value = entry.getValue() == null ? "" : entry.getValue();
            body.append(entry.getKey()).append("=").append(CodecHelper.encodeURL(value, HttpUtil.CharacterSet));
        }
        HttpUtil.HttpResult httpResult = HttpUtil.httpAction(HttpUtil.POST, url, null, body.toString().getBytes());
        return HttpUtil.getResultData(httpResult);
    }
}
