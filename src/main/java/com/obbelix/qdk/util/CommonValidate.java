/*
 * Validates request parameters against a JSON rule text and leaves the outcome in request
 * variables. doValidate reads three on/off options, lets parseRules turn the rule text into {name,
 * type, errormsg} triples, and runs check on each parameter value. Each failing key becomes a
 * message: the rule's own errormsg, or the i18n text validate.<key> filled by messageArgs. Rules
 * run in written order, so with quickFail only the first failure is reported. The errors map keeps
 * the first message per parameter, while the joined result keeps every message.
 */
package com.obbelix.qdk.util;

import cn.obbelix.qdk.constant.GlobalConstant;
import cn.obbelix.qdk.util.RequestUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.obbelix.qdk.constant.ValidateConstant;
import com.obbelix.qdk.i18n.R;
import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * VALIDATE 命令：按规则校验请求参数。
 * <p>规则(以下写法是推断的，代码中只给出了 name/type/errormsg 三个键)：</p>
 * <ul>
 * <li>简单模式 "{": {"参数名":"类型", ...}，错误信息取国际化文本 validate.&lt;类型&gt;</li>
 * <li>复杂模式 "[": [{"name":"参数名","type":"类型","errormsg":"错误信息"}, ...]，
 * 同一参数可写多条；没有 errormsg 时同简单模式</li>
 * </ul>
 * 类型：required, int, number, length:最小,最大, regex:正则。
 * <p>选项(VALIDATE_OPTION 放入 request 的变量，"1"或"true"为开)：skipNull 空值不校验(required 除外)，
 * byteMode 长度按字节(GlobalConstant.CharacterSet)计算，quickFail 遇到第一个错误即停止。</p>
 * <p>结果放入 request：VALIDATE_ERRORS(参数名 -&gt; 该参数的第一个错误信息)，
 * validate_flag("true"/"false")，validate_result(全部错误信息，以";"分隔)。</p>
 */
public class CommonValidate
{
    private static final ILogger logger = LoggerFactory.getLogger(CommonValidate.class);

    private static final Pattern INT = Pattern.compile("[-+]?\\d+");
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");

    public static void doValidate(HttpServletRequest request, String rules)
    {
        // Options are read as request variables, not parameters; isOn treats only "1" or "true"
        // (trimmed, any case) as on.
        boolean skipNull = isOn(RequestUtil.getVar(request, ValidateConstant._PARAM_VALIDATENULL));
        boolean byteMode = isOn(RequestUtil.getVar(request, ValidateConstant._PARAM_VALIDATEBYTE));
        boolean quickFail = isOn(RequestUtil.getVar(request, ValidateConstant._PARAM_VALIDATEQUICK));

        Map<String, String> errors = new LinkedHashMap<String, String>();
        List<String> messages = new ArrayList<String>();
        List<String[]> ruleList = parseRules(rules);
        // A rule text that cannot be parsed gives a single validate.rule message and no
        // per-parameter errors, so the flag still ends up false.
        if (ruleList == null)
        {
            messages.add(R.get(request, "validate.rule"));
        }
        else
        {
            for (String[] rule : ruleList)
            {
                String name = rule[0], type = rule[1], errormsg = rule[2];
                String value = RequestUtil.getParameter(request, name);
                // check returns null on success and otherwise the message key, e.g. "int" for the
                // value "4a" under type int.
                String msgKey = check(value, type, skipNull, byteMode);
                if (msgKey == null)
                    continue;
                String msg;
                if (errormsg != null && errormsg.trim().length() > 0)
                    msg = errormsg;
                else
                    msg = R.get(request, "validate." + msgKey, messageArgs(name, type, msgKey));
                // Only the first failure per name enters the map, but every failure goes into
                // messages. Example: with rules a:required and a:int and no value for a, errors
                // maps a to the required text, and the result lists both messages.
                if (!errors.containsKey(name))
                    errors.put(name, msg);
                messages.add(msg);
                if (quickFail)
                    break;
            }
        }

        StringBuilder result = new StringBuilder();
        for (String msg : messages)
        {
            if (result.length() > 0) result.append(";");
            result.append(msg);
        }
        RequestUtil.addVar(request, ValidateConstant._DEFAULT_REQ_NAME, errors);
        RequestUtil.addVar(request, ValidateConstant._REQ_FLAG, String.valueOf(messages.isEmpty()));
        RequestUtil.addVar(request, ValidateConstant._REQ_RESULT, result.toString());
    }

    /** 规则 -> {name, type, errormsg}；格式不对时返回null */
    private static List<String[]> parseRules(String rules)
    {
        List<String[]> list = new ArrayList<String[]>();
        String text = rules == null ? "" : rules.trim();
        try
        {
            // The prefix chooses the mode; text starting with neither, including null or blank
            // input, falls through to the warning and null.
            if (text.startsWith(ValidateConstant._SIMPLE_PREFIX))
            {
                // OrderedField keeps the object's key order, so simple-mode rules run in the order
                // they are written.
                JSONObject obj = JSON.parseObject(text, Feature.OrderedField);
                for (Map.Entry<String, Object> entry : obj.entrySet())
                {
                    // String.valueOf turns a JSON null type into "null", which check then reports
                    // as unknown.
                    list.add(new String[] { entry.getKey(), String.valueOf(entry.getValue()), null });
                }
                return list;
            }
            if (text.startsWith(ValidateConstant._COMPLEX_PREFIX))
            {
                JSONArray arr = JSON.parseArray(text);
                for (int i = 0; i < arr.size(); i++)
                {
                    JSONObject obj = arr.getJSONObject(i);
                    String name = obj.getString(ValidateConstant._K_NAME);
                    // A missing name rejects the whole rule set; a missing type is kept and later
                    // fails as unknown.
                    if (name == null)
                        return null;
                    list.add(new String[] { name, obj.getString(ValidateConstant._K_TYPE), obj.getString(ValidateConstant._K_ERROR_MSG) });
                }
                return list;
            }
        }
        catch (Exception e)
        {
            logger.warn("校验规则格式错误:{}", text);
            return null;
        }
        logger.warn("校验规则格式错误:{}", text);
        return null;
    }

    /** 通过时返回null，否则返回错误信息的key(类型名，或 unknown) */
    private static String check(String value, String type, boolean skipNull, boolean byteMode)
    {
        String t = type == null ? "" : type.trim();
        String lower = t.toLowerCase();
        boolean blank = value == null || value.trim().length() == 0;
        // required ignores skipNull, so it is the only type that still fails a blank value when
        // skipNull is on.
        if (lower.equals("required"))
            return blank ? "required" : null;
        if (blank && skipNull)
            return null;
        // The other checks use the trimmed value, so " 12 " passes int. With skipNull off, a blank
        // value fails int and number, and fails regex unless the pattern matches the empty string.
        String v = value == null ? "" : value.trim();
        if (lower.equals("int"))
            return INT.matcher(v).matches() ? null : "int";
        if (lower.equals("number"))
            return NUMBER.matcher(v).matches() ? null : "number";
        // The prefix is matched case-insensitively, but the range and the pattern are read from
        // the original-case text t.
        if (lower.startsWith("length:"))
        {
            int[] range = lengthRange(t);
            if (range == null)
                return "unknown";
            // Length counts the untrimmed value, unlike the other checks, and both bounds are
            // inclusive: "ab " against length:1,2 has length 3 and fails.
            int len = length(value == null ? "" : value, byteMode);
            return len >= range[0] && len <= range[1] ? null : "length";
        }
        if (lower.startsWith("regex:"))
        {
            try
            {
                // The pattern must match the whole trimmed value; a pattern that does not compile
                // is reported as unknown.
                return Pattern.compile(t.substring("regex:".length())).matcher(v).matches() ? null : "regex";
            }
            catch (Exception e)
            {
                return "unknown";
            }
        }
        return "unknown";
    }

    private static String[] messageArgs(String name, String type, String msgKey)
    {
        // check returns this key only after lengthRange has parsed the type, so range is non-null
        // here; "length:2,8" gives the args {name, "2", "8"}.
        if (msgKey.equals("length"))
        {
            int[] range = lengthRange(type.trim());
            return new String[] { name, String.valueOf(range[0]), String.valueOf(range[1]) };
        }
        return new String[] { name, type };
    }

    /** "length:最小,最大" -> {最小, 最大} */
    private static int[] lengthRange(String type)
    {
        // split drops trailing empty parts, so "length:3," yields a single part and is rejected
        // with null.
        String[] parts = type.substring("length:".length()).split(",");
        if (parts.length != 2)
            return null;
        try
        {
            return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    private static int length(String value, boolean byteMode)
    {
        if (!byteMode)
            return value.length();
        try
        {
            return value.getBytes(GlobalConstant.CharacterSet).length;
        }
        catch (Exception e)
        {
            return value.getBytes().length;
        }
    }

    private static boolean isOn(Object option)
    {
        if (option == null)
            return false;
        String s = option.toString().trim();
        return s.equals("1") || s.equalsIgnoreCase("true");
    }
}
