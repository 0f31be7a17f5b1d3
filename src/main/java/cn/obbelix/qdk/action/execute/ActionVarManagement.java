/*
 * Resolves and stores named variables for action execution, routing each upper-cased name by its
 * prefix (TEMP., REQUEST., REQUESTDTO., PARAMETER., SESSION., APPLICATION., SYSTEM., COOKIE., R.)
 * to the temp result DTO, the servlet request, session, application scope, system values, cookies
 * or R.get. The substitution methods scan SQL text for bracketed placeholders from the end
 * backwards, resolve each name through getVarStringValue and splice the values back in, with '#'
 * markers forcing a number or the literal null. Map values can be reached by dotted paths through
 * getMapVal. dbDataTypeToActionDataType yields the same type chars that varValueStringToObject
 * uses to convert strings.
 */
package cn.obbelix.qdk.action.execute;

import cn.obbelix.qdk.action.execute.parameter.SQLseperateByLastVarDTO;
import cn.obbelix.qdk.util.ApplicationUtil;
import cn.obbelix.qdk.util.CharacterSetUtil;
import cn.obbelix.qdk.util.Funs;
import cn.obbelix.qdk.util.RequestParametersDTO;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.SessionUtil;
import cn.obbelix.qdk.util.StringUtil;
import cn.obbelix.qdk.util.SystemUtil;
import cn.obbelix.qdk.util.TempResultListDTO;

import com.obbelix.qdk.ShareConfig;
import com.obbelix.qdk.i18n.R;
import com.obbelix.qdk.util.CookieUtil;
import com.obbelix.qdk.util.JsonUtil;

import java.sql.Types;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActionVarManagement {
    /**
     * Converts a string according to a type char: '#' parses a Long, '%' parses a Double, and any
     * other char returns the input object untouched. A value that fails to parse, or is not a
     * String, yields null instead of throwing. For example, "12" with '#' gives 12L, but "1.5"
     * with '#' gives null.
     */
    public static Object varValueStringToObject(char var_or_value_type, Object value_string) {
        Number n = null;
        switch (var_or_value_type) {
            case '#':
                try {
                    n = Long.valueOf((String) value_string);
                    break;
                } catch (Exception e) {
                    break;
                }
            case '%':
                try {
                    n = Double.valueOf((String) value_string);
                    break;
                } catch (Exception e2) {
                    break;
                }
            default:
                return value_string;
        }
        return n;
    }

    /**
     * Accepts a name only if, after trimming and upper-casing, it starts with one of the eight
     * scope prefixes and has at least one character after it. So "temp.x" passes but "TEMP." alone
     * does not. R. names are not in this list, so addVar never writes them.
     */
    public static boolean isVarNameForRestore(String var_name, HttpServletRequest request, TempResultListDTO QDKTempResultListDTO) {
        String VarName = var_name.trim().toUpperCase();
        if (VarName.indexOf("TEMP.") == 0 && VarName.length() > 5) {
            return true;
        }
        if (VarName.indexOf("REQUEST.") == 0 && VarName.length() > 8) {
            return true;
        }
        if (VarName.indexOf("REQUESTDTO.") == 0 && VarName.length() > 11) {
            return true;
        }
        if (VarName.indexOf("PARAMETER.") == 0 && VarName.length() > 10) {
            return true;
        }
        if (VarName.indexOf("SESSION.") == 0 && VarName.length() > 8) {
            return true;
        }
        if (VarName.indexOf("APPLICATION.") == 0 && VarName.length() > 12) {
            return true;
        }
        if (VarName.indexOf("SYSTEM.") == 0 && VarName.length() > 7) {
            return true;
        }
        if (VarName.indexOf("COOKIE.") != 0 || VarName.length() <= 7) {
            return false;
        }
        return true;
    }

    /**
     * Stores the value under the part after the first dot, upper-cased, so "temp.userId" is saved
     * as USERID in the temp DTO. REQUESTDTO., PARAMETER. and SYSTEM. names pass the name check but
     * match no branch here, so nothing is written for them.
     */
    public static void addVar(String var_name, Object value, HttpServletRequest request, HttpServletResponse response, TempResultListDTO QDKTempResultListDTO) {
        String VarName = var_name.toUpperCase().trim();
        if (isVarNameForRestore(VarName, request, QDKTempResultListDTO)) {
            String VarName2 = VarName.substring(VarName.indexOf(".") + 1);
            if (VarName.indexOf("TEMP.") == 0) {
                QDKTempResultListDTO.addVar(VarName2, value);
            } else if (VarName.indexOf("REQUEST.") == 0) {
                RequestUtil.addVar(request, VarName2, value);
            } else if (VarName.indexOf("SESSION.") == 0) {
                SessionUtil.addVar(request, VarName2, value);
            } else if (VarName.indexOf("APPLICATION.") == 0) {
                ApplicationUtil.addVar(request, VarName2, value);
            } else if (VarName.indexOf("COOKIE.") == 0) {
                // Cookies get path "/", a max age of -1 and the domain read from the shared config
                // key app.ssoDomain. The value must be non-null, since toString is called on it.
                String ssoDomain = ShareConfig.getShareConfig().get("app.ssoDomain");
                response.addCookie(CookieUtil.createCookie(VarName2, value.toString(), -1, "/", ssoDomain, false, false));
            }
        }
    }

    /**
     * Resolves a name to its raw object. The key is the upper-cased text after the first dot, and
     * a name with no dot is used whole. Prefixes not listed here, such as COOKIE. or R., fall
     * through to the last line and are read as a request parameter named by the part after the
     * dot.
     */
    public static Object getVarObjectValue(String VarName, HttpServletRequest request, TempResultListDTO QDKTempResultListDTO) {
        String dealkey;
        String Str_VarName = VarName.toUpperCase().trim();
        int dotIndex = Str_VarName.indexOf(".");
        if (dotIndex > 0) {
            dealkey = Str_VarName.substring(dotIndex + 1);
        } else {
            dealkey = Str_VarName;
        }
        if (Str_VarName.indexOf("TEMP.") == 0) {
            return QDKTempResultListDTO.getVar(dealkey);
        }
        if (Str_VarName.indexOf("SESSION.") == 0) {
            return SessionUtil.getVar(request, dealkey);
        }
        if (Str_VarName.indexOf("APPLICATION.") == 0) {
            return ApplicationUtil.getVar(request, dealkey);
        }
        if (Str_VarName.indexOf("SYSTEM.") == 0) {
            return SystemUtil.getVar(dealkey);
        }
        if (Str_VarName.indexOf("REQUEST.") == 0) {
            return RequestUtil.getVar(request, dealkey);
        }
        if (Str_VarName.indexOf("REQUESTDTO.") == 0) {
            return RequestUtil.getDTOVar(request, dealkey);
        }
        if (Str_VarName.indexOf("PARAMETER.") == 0) {
            return RequestUtil.getParameter(request, dealkey);
        }
        return RequestUtil.getParameter(request, dealkey);
    }

    /**
     * Resolves a name to a trimmed string: null becomes "", a Map is serialized to JSON and
     * anything else uses toString. Compared with getVarObjectValue, it adds R. and COOKIE. lookups
     * and drops the separate PARAMETER. branch, which still lands in the request-parameter
     * fallback.
     */
    public static String getVarStringValue(String VarName, HttpServletRequest request, TempResultListDTO QDKTempResultListDTO) {
        Object objR;
        String dealkey;
        String Str_VarName = VarName.toUpperCase().trim();
        int dotIndex = Str_VarName.indexOf(".");
        if (dotIndex > 0) {
            dealkey = Str_VarName.substring(dotIndex + 1);
        } else {
            dealkey = Str_VarName;
        }
        if (Str_VarName.indexOf("TEMP.") == 0) {
            objR = QDKTempResultListDTO.getVar(dealkey);
        } else if (Str_VarName.indexOf("SESSION.") == 0) {
            objR = SessionUtil.getVar(request, dealkey);
        } else if (Str_VarName.indexOf("APPLICATION.") == 0) {
            objR = ApplicationUtil.getVar(request, dealkey);
        } else if (Str_VarName.indexOf("REQUEST.") == 0) {
            objR = RequestUtil.getVar(request, dealkey);
        } else if (Str_VarName.indexOf("REQUESTDTO.") == 0) {
            objR = RequestUtil.getDTOVar(request, dealkey);
        } else if (Str_VarName.indexOf("SYSTEM.") == 0) {
            objR = SystemUtil.getVar(dealkey);
        } else if (Str_VarName.indexOf("R.") == 0) {
            objR = R.get(request, dealkey);
        } else if (Str_VarName.indexOf("COOKIE.") == 0) {
            objR = CookieUtil.getCookieVal(request.getCookies(), dealkey);
        } else {
            objR = RequestUtil.getParameter(request, dealkey);
        }
        // Fall back to a nested lookup in a map stored under the first key part
        int dotin = dealkey.indexOf(".");
        // Only TEMP. and REQUEST. names use this fallback. For example, TEMP.USER.NAME first looks
        // up key USER.NAME; if that is null, it takes the temp value USER, which must be a Map or
        // the cast throws ClassCastException, and reads path NAME from it. The path is
        // upper-cased, so nested map keys must be upper-case to match.
        if (dotin > 0 && objR == null) {
            String s1 = dealkey.substring(0, dotin);
            String s2 = dealkey.substring(dotin + 1);
            Object obj = null;
            if (Str_VarName.indexOf("TEMP.") == 0) {
                obj = QDKTempResultListDTO.getVar(s1);
            } else if (Str_VarName.indexOf("REQUEST.") == 0) {
                obj = RequestUtil.getVar(request, s1);
            }
            if (obj != null) {
                objR = getMapVal((Map) obj, s2);
            }
        }
        String str = "";
        if (objR != null) {
            if (objR instanceof Map) {
                str = JsonUtil.toJsonString((Map) objR);
            } else {
                str = objR.toString().trim();
            }
        }
        return str;
    }

    /**
     * Takes a parameter map as a second source: for names without a known prefix, a blank request
     * parameter is replaced by the first element of the String[] stored under the same upper-cased
     * key. It has no COOKIE. branch and no nested map fallback, and a Map value is returned via
     * toString instead of JSON.
     */
    public static String getVarStringValue(String VarName, HttpServletRequest request, Map parameters, TempResultListDTO QDKTempResultListDTO) {
        Object objR;
        String dealkey;
        String Str_VarName = VarName.toUpperCase().trim();
        int dotIndex = Str_VarName.indexOf(".");
        if (dotIndex > 0) {
            dealkey = Str_VarName.substring(dotIndex + 1);
        } else {
            dealkey = Str_VarName;
        }
        if (Str_VarName.indexOf("TEMP.") == 0) {
            objR = QDKTempResultListDTO.getVar(dealkey);
        } else if (Str_VarName.indexOf("SESSION.") == 0) {
            objR = SessionUtil.getVar(request, dealkey);
        } else if (Str_VarName.indexOf("APPLICATION.") == 0) {
            objR = ApplicationUtil.getVar(request, dealkey);
        } else if (Str_VarName.indexOf("REQUEST.") == 0) {
            objR = RequestUtil.getVar(request, dealkey);
        } else if (Str_VarName.indexOf("REQUESTDTO.") == 0) {
            objR = RequestUtil.getDTOVar(request, dealkey);
        } else if (Str_VarName.indexOf("SYSTEM.") == 0) {
            objR = SystemUtil.getVar(dealkey);
        } else if (Str_VarName.indexOf("R.") == 0) {
            objR = R.get(request, dealkey);
        } else {
            objR = RequestUtil.getParameter(request, dealkey);
            // The cast assumes getParameter returns a String. Each value in parameters must be a
            // String array with at least one element.
            if (Funs.isBlankOrNull((String) objR) && parameters.containsKey(dealkey)) {
                objR = ((String[]) parameters.get(dealkey))[0];
            }
        }
        if (objR == null) {
            return "";
        }
        return objR.toString().trim();
    }

    /**
     * Replaces every [:name] placeholder in the SQL text, working from the last placeholder back.
     * Each pass prepends the value and the text after the placeholder to result, then re-splits
     * the text before it. Once none is left, dto.right holds the leading text. One leading '#'
     * marks a numeric slot; a second '#' keeps the value as it is.
     */
    public static String replaceAllVarWithValue(String sourceCharSet, String OldSQL, HttpServletRequest request, TempResultListDTO QDKTempResultListDTO) {
        boolean is_DoubleFunNo;
        String result = "";
        SQLseperateByLastVarDTO dto = new SQLseperateByLastVarDTO(OldSQL, "[:", "]");
        while (!dto.isDealFinish()) {
            boolean is_FunNo = false;
            boolean is_DoubleFunNo2 = false;
            if (dto.varName.startsWith("#")) {
                dto.varName = dto.varName.substring(1);
                is_FunNo = true;
            }
            if (dto.varName.startsWith("#")) {
                dto.varName = dto.varName.substring(1);
                is_DoubleFunNo2 = true;
            }
            String varValue = getVarStringValue(dto.varName, request, QDKTempResultListDTO);
            if (is_FunNo) {
                String s = dto.varName.trim().toUpperCase();
                // DYNAMIC_SQL_ARGUMENTS names under REQUEST. or SESSION. drop their 8-character
                // prefix and are read through that scope's own string getter. Those values, and
                // unprefixed DYNAMIC_SQL_ARGUMENTS parameters, are inserted without the numeric
                // check.
                if (s.startsWith("REQUEST.DYNAMIC_SQL_ARGUMENTS")) {
                    varValue = RequestUtil.getVarStringValue(request, dto.varName.substring(8));
                } else if (s.startsWith("SESSION.DYNAMIC_SQL_ARGUMENTS".toUpperCase())) {
                    varValue = SessionUtil.getVarStringValue(request, dto.varName.substring(8));
                } else if (s.startsWith("DYNAMIC_SQL_ARGUMENTS".toUpperCase())) {
                    varValue = RequestUtil.getParameter(request, dto.varName);
                } else {
                    if (is_DoubleFunNo2) {
                        is_DoubleFunNo = true;
                    } else {
                        is_DoubleFunNo = false;
                    }
                    // For example, [:#TEMP.ID] with ID "12" becomes 12, but with "abc" or a blank
                    // value it becomes the unquoted text null. [:##TEMP.ID] keeps "abc".
                    if (!is_DoubleFunNo && (varValue == null || varValue.trim().equals("") || !StringUtil.isNumber(varValue))) {
                        varValue = "null";
                    }
                }
            } else {
                // Only placeholders without '#' go through character-set conversion from
                // sourceCharSet. Every '#' value, including the DYNAMIC_SQL_ARGUMENTS ones, is
                // inserted unconverted.
                varValue = CharacterSetUtil.CharacterSetChange(sourceCharSet, varValue);
            }
            result = varValue + dto.right + result;
            dto = new SQLseperateByLastVarDTO(dto.left, "[:", "]");
        }
        return dto.right + result;
    }

    /**
     * Uses the same algorithm as the four-argument version, but names resolve through the overload
     * that falls back to the parameters map.
     */
    public static String replaceAllVarWithValue(String sourceCharSet, String OldSQL, HttpServletRequest request, Map parameters, TempResultListDTO QDKTempResultListDTO) {
        boolean is_DoubleFunNo;
        String result = "";
        SQLseperateByLastVarDTO dto = new SQLseperateByLastVarDTO(OldSQL, "[:", "]");
        while (!dto.isDealFinish()) {
            boolean is_FunNo = false;
            boolean is_DoubleFunNo2 = false;
            if (dto.varName.startsWith("#")) {
                dto.varName = dto.varName.substring(1);
                is_FunNo = true;
            }
            if (dto.varName.startsWith("#")) {
                dto.varName = dto.varName.substring(1);
                is_DoubleFunNo2 = true;
            }
            String varValue = getVarStringValue(dto.varName, request, parameters, QDKTempResultListDTO);
            if (is_FunNo) {
                String s = dto.varName.trim().toUpperCase();
                if (s.startsWith("REQUEST.DYNAMIC_SQL_ARGUMENTS")) {
                    varValue = RequestUtil.getVarStringValue(request, dto.varName.substring(8));
                } else if (s.startsWith("SESSION.DYNAMIC_SQL_ARGUMENTS".toUpperCase())) {
                    varValue = SessionUtil.getVarStringValue(request, dto.varName.substring(8));
                } else if (s.startsWith("DYNAMIC_SQL_ARGUMENTS".toUpperCase())) {
                    varValue = RequestUtil.getParameter(request, dto.varName);
                } else {
                    if (is_DoubleFunNo2) {
                        is_DoubleFunNo = true;
                    } else {
                        is_DoubleFunNo = false;
                    }
                    if (!is_DoubleFunNo && (varValue == null || varValue.trim().equals("") || !StringUtil.isNumber(varValue))) {
                        varValue = "null";
                    }
                }
            } else {
                varValue = CharacterSetUtil.CharacterSetChange(sourceCharSet, varValue);
            }
            result = varValue + dto.right + result;
            dto = new SQLseperateByLastVarDTO(dto.left, "[:", "]");
        }
        return dto.right + result;
    }

    public static String replaceRequestParameterLoopValue(String sourceCharSet, String SQL, RequestParametersDTO requestParametersDTO, HttpServletRequest request, TempResultListDTO QDKTempResultListDTO, int loop_value_index) {
        String result = "";
        SQLseperateByLastVarDTO dto = new SQLseperateByLastVarDTO(SQL, "[", "]");
        while (!dto.isDealFinish()) {
            String varValue = "";
            boolean is_DoubleFunNo = false;
            if (dto.varName.startsWith("@#")) {
                is_DoubleFunNo = true;
                dto.varName = dto.varName.substring(2);
                // Indexed names are tried as a system variable, then as a temp name (any name
                // containing TEMP.), then as a REQUESTDTO. name, and last as an indexed request
                // parameter. The temp lookup uses the full name, prefix included, and its value
                // must be a String.
                if (SystemUtil.isVar(dto.varName)) {
                    varValue = SystemUtil.getVar(dto.varName);
                    if (varValue == null || varValue.trim().equals("") || !StringUtil.isNumber(varValue)) {
                        varValue = "null";
                    }
                } else if (isTempVar(dto.varName)) {
                    varValue = (String) QDKTempResultListDTO.getVar(dto.varName);
                    if (varValue == null || varValue.trim().equals("") || !StringUtil.isNumber(varValue)) {
                        varValue = "null";
                    }
                } else if (isDTOVar(dto.varName)) {
                    // The index becomes a path segment: REQUESTDTO.ITEMS at index 2 resolves
                    // REQUESTDTO.ITEMS.2, whose key is ITEMS.2.
                    varValue = getVarStringValue(dto.varName + "." + loop_value_index, request, QDKTempResultListDTO);
                    if (varValue == null || varValue.trim().equals("") || !StringUtil.isNumber(varValue)) {
                        varValue = "null";
                    }
                } else {
                    varValue = requestParametersDTO.getParameter(dto.varName, loop_value_index);
                    if (varValue == null || varValue.trim().equals("") || !StringUtil.isNumber(varValue)) {
                        varValue = "null";
                    }
                }
            } else {
                char c = dto.varName.charAt(0);
                if (c == '@') {
                    dto.varName = dto.varName.substring(1);
                    if (SystemUtil.isVar(dto.varName)) {
                        varValue = SystemUtil.getVar(dto.varName);
                    } else if (isTempVar(dto.varName)) {
                        varValue = (String) QDKTempResultListDTO.getVar(dto.varName);
                    } else if (isDTOVar(dto.varName)) {
                        varValue = getVarStringValue(dto.varName + "." + loop_value_index, request, QDKTempResultListDTO);
                    } else {
                        varValue = requestParametersDTO.getParameter(dto.varName, loop_value_index);
                    }
                } else if (dto.varName.startsWith(":#")) {
                    dto.varName = dto.varName.substring(2);
                    varValue = getVarStringValue(dto.varName, request, QDKTempResultListDTO);
                    if (varValue == null || varValue.trim().equals("") || !StringUtil.isNumber(varValue)) {
                        varValue = "null";
                    }
                } else if (dto.varName.startsWith(":")) {
                    dto.varName = dto.varName.substring(1);
                    varValue = getVarStringValue(dto.varName, request, QDKTempResultListDTO);
                } else {
                    // Unrecognized text is restored with its brackets, so ordinary bracketed SQL
                    // survives the scan.
                    varValue = "[" + dto.varName + "]";
                }
            }
            if (!is_DoubleFunNo) {
                varValue = CharacterSetUtil.CharacterSetChange(sourceCharSet, varValue);
            }
            result = varValue + dto.right + result;
            dto = new SQLseperateByLastVarDTO(dto.left, "[", "]");
        }
        return dto.right + result;
    }

    /**
     * Maps a java.sql.Types code to the type char that varValueStringToObject understands. Integer
     * kinds such as TINYINT, BIGINT and DISTINCT give '#'; FLOAT, REAL and DOUBLE give '%'. BIT,
     * BOOLEAN, character, date, binary and any unlisted code give ' ', which leaves values as
     * strings.
     */
    public static char dbDataTypeToActionDataType(int dbDataType) {
        switch (dbDataType) {
            case Types.BIT:
                return ' ';
            case Types.TINYINT:
                return '#';
            case Types.BIGINT:
                return '#';
            case Types.LONGVARBINARY:
                return ' ';
            case Types.VARBINARY:
                return ' ';
            case -2:
                return ' ';
            case Types.LONGVARCHAR:
                return ' ';
            case 0:
                return ' ';
            case 1:
                return ' ';
            case 2:
                return '%';
            case 3:
                return '%';
            case 4:
                return '#';
            case 5:
                return '#';
            case Types.FLOAT:
                return '%';
            case Types.REAL:
                return '%';
            case Types.DOUBLE:
                return '%';
            case Types.VARCHAR:
                return ' ';
            case Types.BOOLEAN:
                return ' ';
            case Types.DATALINK:
                return ' ';
            case 91:
                return ' ';
            case 92:
                return ' ';
            case 93:
                return ' ';
            case Types.OTHER:
                return ' ';
            case Types.JAVA_OBJECT:
                return ' ';
            case Types.DISTINCT:
                return '#';
            case Types.STRUCT:
                return ' ';
            case Types.ARRAY:
                return ' ';
            case Types.BLOB:
                return ' ';
            case Types.CLOB:
                return ' ';
            case Types.REF:
                return ' ';
            default:
                return ' ';
        }
    }

    /**
     * True when TEMP. appears anywhere in the trimmed, upper-cased name, not just at the start, so
     * REQUEST.TEMP.X also counts. Null gives false.
     */
    public static boolean isTempVar(String var_name) {
        if (var_name == null || var_name.toUpperCase().trim().indexOf("TEMP.") < 0) {
            return false;
        }
        return true;
    }

    /**
     * Unlike isTempVar, this requires REQUESTDTO. as a prefix, matched case-insensitively.
     */
    public static boolean isDTOVar(String var_name) {
        if (var_name == null || !var_name.toUpperCase().trim().startsWith("REQUESTDTO.")) {
            return false;
        }
        return true;
    }

    /**
     * Case-insensitive prefix test for REQUESTLIST.; null gives false.
     */
    public static boolean isListVar(String var_name) {
        if (var_name == null || !var_name.toUpperCase().trim().startsWith("REQUESTLIST.")) {
            return false;
        }
        return true;
    }

    /**
     * Like isTempVar, this matches SESSION. anywhere in the name, not only as a prefix.
     */
    public static boolean isSessionVar(String var_name) {
        if (var_name == null || var_name.toUpperCase().trim().indexOf("SESSION.") < 0) {
            return false;
        }
        return true;
    }

    public static boolean isApplicationVar(String var_name) {
        if (var_name == null || var_name.toUpperCase().trim().indexOf("APPLICATION.") < 0) {
            return false;
        }
        return true;
    }

    /**
     * Walks a dotted path through nested maps, looking each segment up in the map reached so far.
     * Returns null for a blank path, a missing key or a non-Map value partway along; the final
     * value may be of any type. For example, {A={B=5}} with A.B gives 5, and with A.B.C gives
     * null.
     */
    public static Object getMapVal(Map map, String regex) {
        if (Funs.isBlankOrNull(regex)) {
            return null;
        }
        String[] sss = regex.split("\\.");
        Object obj = map.get(sss[0]);
        int l = sss.length;
        for (int i = 1; i < l; i++) {
            if (obj != null && (obj instanceof Map)) {
                obj = ((Map) obj).get(sss[i]);
            } else {
                return null;
            }
        }
        return obj;
    }
}
