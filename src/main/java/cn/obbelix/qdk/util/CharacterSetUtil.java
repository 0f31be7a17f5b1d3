/*
 * Prepares strings for one output context at a time. The methods can double single quotes,
 * percent-encode punctuation, entity-escape for HTML attribute values, backslash-escape for
 * JavaScript string literals, or map ASCII digits, letters and some punctuation to wide forms.
 * CharacterSetChange picks one of the first four by a target name, and each method can also be
 * called directly. All methods are static, and each builds and returns a new string from its
 * input. The only shared state is three lookup arrays, read only by Chinese_SBC_to_DBC.
 */
package cn.obbelix.qdk.util;

public class CharacterSetUtil {


    /**
     * Indexed by digit value, so position 0 holds the wide form of '0'; Chinese_SBC_to_DBC reaches
     * it through a - 48.
     */
    private static String[] fullWidthDigits = {"０", "１", "２", "３", "４", "５", "６", "７", "８", "９"};


    /**
     * Twenty-six entries in alphabet order, indexed by a - 65, so 'A' maps to position 0 and 'Z'
     * to 25.
     */
    private static String[] fullWidthCapitalLetters = {"Ａ", "Ｂ", "Ｃ", "Ｄ", "Ｅ",
            "Ｆ", "Ｇ", "Ｈ", "Ｉ", "Ｊ",
            "Ｋ", "Ｌ", "Ｍ", "Ｎ", "Ｏ",
            "Ｐ", "Ｑ", "Ｒ", "Ｓ", "Ｔ",
            "Ｕ", "Ｖ", "Ｗ", "Ｘ", "Ｙ",
            "Ｚ"};

    /**
     * Same layout for lower case, indexed by a - 97.
     */
    private static String[] fullWidthLowCaseLetters = {"ａ", "ｂ", "ｃ", "ｄ", "ｅ",
            "ｆ", "ｇ", "ｈ", "ｉ", "ｊ",
            "ｋ", "ｌ", "ｍ", "ｎ", "ｏ",
            "ｐ", "ｑ", "ｒ", "ｓ", "ｔ",
            "ｕ", "ｖ", "ｗ", "ｘ", "ｙ",
            "ｚ"};


    /**
     * 字符集转化
     * @param to String
     * @param s String
     * @return String
     */
    public static String CharacterSetChange(String to, String s)
    {
        // Trimming plus the case-insensitive compares below let " html " and "Html" both select
        // the HTML branch; a null target throws NullPointerException here.
        String target = to.trim();


        // Any name that matches no branch falls through to returning s unchanged, so a misspelled
        // target skips escaping without any error.
        if (target.compareToIgnoreCase("DB") == 0 ) {
            return escapeChangeForDatabase(s);
        } else if (target.compareToIgnoreCase("HTML") == 0) {
            return escapeChangeForHTML(s);
        } else if (target.compareToIgnoreCase("HTML_VALUE") == 0) {
            return escapeChangeForHTMLvalue(s);
        }  else if (target.compareToIgnoreCase("HTML_JAVASCRIPT") == 0) {
            // "HTML_JAVASCRIPT" gets JavaScript string escaping.
            return escapeChangeForHTMLjavascript(s);
        } else return s;
    }

    /**
     * 用于数据字符集转化
     * @param s String
     * @return String
     */
    public static String escapeChangeForDatabase(String s) {
        //(')的处理，一个(')换成两个(')
        s = StringUtil.StringGlobalReplace(s, "'","''");
        // Example: O'Brien becomes O''Brien. Quotes that are already doubled get doubled again, so
        // each value should pass through this only once.
        return s;
    }

    /**
     * 用于HTML字符集转化（百分号编码）
     * @param s String
     * @return String
     */
    public static String escapeChangeForHTML(String s) {
        //必须最先处理
        s = StringUtil.StringGlobalReplace(s, "%", "%25");
        //然后才可以按序处理其他
        s = StringUtil.StringGlobalReplace(s, "<", "%3C");
        // The replacements emit only '%', digits and capital letters, and none of those is a
        // target after the first step, so only the position of '%' matters. If '%' came later, the
        // %3C produced for '<' would become %253C.
        s = StringUtil.StringGlobalReplace(s, "+", "%2B");
        s = StringUtil.StringGlobalReplace(s, "/", "%2F");
        //反斜线
        s = StringUtil.StringGlobalReplace(s, "\\", "%5C");
        //等号
        s = StringUtil.StringGlobalReplace(s, "=", "%3D");
        //大于号
        s = StringUtil.StringGlobalReplace(s, ">", "%3E");
        //左圆括号
        s = StringUtil.StringGlobalReplace(s, "(", "%28");
        //右圆括号
        s = StringUtil.StringGlobalReplace(s, ")", "%29");
        //竖线
        s = StringUtil.StringGlobalReplace(s, "|", "%7C");
        //and号
        s = StringUtil.StringGlobalReplace(s, "&", "%26");
        //问号
        s = StringUtil.StringGlobalReplace(s, "?", "%3F");
        //井号
        s = StringUtil.StringGlobalReplace(s, "#", "%23");
        //美元号
        s = StringUtil.StringGlobalReplace(s, "$", "%24");
        //up
        s = StringUtil.StringGlobalReplace(s, "^", "%5E");
        //左括号
        s = StringUtil.StringGlobalReplace(s, "{", "%7B");
        //右括号
        s = StringUtil.StringGlobalReplace(s, "}", "%7D");
        //左中括号
        s = StringUtil.StringGlobalReplace(s, "[", "%5B");
        //右中括号
        s = StringUtil.StringGlobalReplace(s, "]", "%5D");
        //波浪号
        s = StringUtil.StringGlobalReplace(s, "~", "%7E");
        //反引号
        s = StringUtil.StringGlobalReplace(s, "`", "%60");
        //感叹号
        s = StringUtil.StringGlobalReplace(s, "!", "%21");
        //冒号
        s = StringUtil.StringGlobalReplace(s, ":", "%3A");
        //分号
        s = StringUtil.StringGlobalReplace(s, ";", "%3B");
        //双引号
        s = StringUtil.StringGlobalReplace(s, "\"", "%22");
        //单引号
        s = StringUtil.StringGlobalReplace(s, "'", "%27");
        //逗号
        s = StringUtil.StringGlobalReplace(s, ",", "%2C");

        // Characters outside the list, such as spaces, letters, '.', '-', '*' and '@', pass
        // through unchanged, so the result is not a complete URL encoding.
        return s;
    }

    /**
     * 用于HTML属性值字符转义
     * @param s String
     * @return String
     */
    public static String escapeChangeForHTMLvalue(String s) {
        // Works one char at a time, so the "&" produced for "<" is never escaped again. For
        // example, a<b becomes a&lt;b, not a&amp;lt;b.
        StringBuffer result = new StringBuffer();
        char c;
        // A null s throws NullPointerException at s.length().
        for (int i = 0; i < s.length(); i++) {
            c = s.charAt(i);
            // Both quote kinds are escaped, so the result can sit inside an attribute delimited by
            // either double or single quotes.
            if (c == '"') {
                result.append("&quot;");
            } else if (c == '<') {
                result.append("&lt;");
            } else if (c == '>') {
                result.append("&gt;");
            } else if (c == '&') {
                result.append("&amp;");
            } else if (c == '\'') {
                result.append("&#39;");
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * 用于Javascrip 字符集转码
     * @param s String
     * @return String
     */
    public static String escapeChangeForHTMLjavascript(String s) {
        StringBuffer result = new StringBuffer();
        char c;
        // Each char is examined once and mapped independently, so branch order does not affect the
        // output. Example: a'b becomes a\'b, and a newline becomes the two characters backslash
        // and n. The result therefore stays on one line inside a single- or double-quoted
        // JavaScript literal.
        for (int i = 0; i < s.length(); i++) {
            c = s.charAt(i);
            if (c == '\r') {
                result.append("\\r");
            } else if (c == '\'') {
                result.append("\\\'");
            } else if (c == '"') {
                result.append("\\\"");
            } else if (c == '\n') {
                result.append("\\n");
            } else if (c == '\\') {
                result.append("\\\\");
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Demo entry point that prints a mixed sample and its converted form on separate lines;
     * nothing else in this class calls it.
     */
    public static void main(String args[]) {

        String test = "1234中华人民 共和国，十大#$%^&*(){}/.,元帅";
        String test1 = Chinese_SBC_to_DBC(test);
        System.out.println(test + "\n" + test1);
    }

    /**
     * 半角转化为全角
     * @param source String
     * @return String
     */
    public static final String Chinese_SBC_to_DBC(String source) {
        StringBuffer dest = new StringBuffer("");
        // Each char is tested against the three ranges first and then against single punctuation
        // marks, and the first match wins. Anything unmatched is copied as is, including Chinese
        // text, space, '$', '^', '=' and ','.
        for (int i = 0; i < source.length(); i++) {
            char a = source.charAt(i);
            if (a >= '0' && a <= '9') {
                // Example: '7' has code 55, and 55 - 48 = 7 selects the eighth entry. The range
                // check above keeps the index within 0 to 9.
                dest.append(fullWidthDigits[a - 48]);
            } else if (a >= 'a' && a <= 'z') {
                // Example: 'c' has code 99, so 99 - 97 = 2 selects the third entry.
                dest.append(fullWidthLowCaseLetters[a - 97]);
            } else if (a >= 'A' && a <= 'Z') {
                dest.append(fullWidthCapitalLetters[a - 65]);
            } else if (a == '~') {
                dest.append("\uFF5E");
            } else if (a == '!') {
                dest.append("\uFF01");
            } else if (a == '@') {
                dest.append("\uFF20");
            } else if (a == '#') {
                dest.append("\uFF03");
            } else if (a == '%') {
                dest.append("\uFF05");
            } else if (a == '&') {
                dest.append("\uFF06");
            } else if (a == '*') {
                dest.append("\uFF0A");
            } else if (a == '(') {
                dest.append("\uFF08");
            } else if (a == ')') {
                dest.append("\uFF09");
            } else if (a == '_') {
                dest.append("\uFF3F");
            } else if (a == '-') {
                dest.append("\uFF0D");
            } else if (a == '+') {
                dest.append("\uFF0B");
            } else if (a == '{') {
                dest.append("\uFF5B");
            } else if (a == '}') {
                dest.append("\uFF5D");
            } else if (a == '[') {
                dest.append("\uFF3B");
            } else if (a == ']') {
                dest.append("\uFF3D");
            } else if (a == '|') {
                dest.append("\uFF5C");
            } else if (a == '\\') {
                dest.append("\uFF3C");
            }else if (a == '.') {
                dest.append(".");
            } else if (a == '<') {
                dest.append("\u3008");
            } else if (a == '>') {
                dest.append("\u3009");
            } else if (a == '/') {
                dest.append("\uFF0F");
            } else if (a == '?') {
                dest.append("\uFF1F");
            } else {
                dest.append(a);
            }
        }
        // The output has the same number of chars as the input, because every branch appends
        // exactly one char.
        return dest.toString();
    }
}
