package cn.obbelix.qdk.util;

import cn.obbelix.qdk.action.Version;

import com.obbelix.qdk.cache.CacheHelper;
import com.obbelix.qdk.util.ConfigUtil;

import javax.servlet.http.HttpServletRequest;

public class ApplicationUtil {

  public ApplicationUtil() {}


  /**
    * 增加一个变量
    * @param request 请求
    * @param varName 变量名称
    * @param varValue 变量值
    */
  public static void addVar(HttpServletRequest request, String varName, Object varValue) {
      // The cache key is ConfigUtil.getAK() plus "_" plus the trimmed, upper-cased name. So "
      // title " and "TITLE" address the same entry. A null varName throws NullPointerException.
      String variable = ConfigUtil.getAK() + "_" + varName.trim().toUpperCase();

      // A null value is stored as "", so a later get of this name returns "" and not null.
      if (varValue == null) {
          varValue = "";
      }
      CacheHelper.set(variable, varValue);
  }


   /**
    * 根据变量名称获得应用程序变量的值
    *
    * @param request HttpServletRequest
    * @param varName String
    * @return Object
    */
    public static Object getVar(HttpServletRequest request, String varName) {
        // Must build the key exactly as addVar does, or lookups miss what addVar stored.
        String variable = ConfigUtil.getAK() + "_" + varName.trim().toUpperCase();

        return CacheHelper.get(variable);
    }


     /**
    * 根据变量名称获得应用程序变量的值，并返回一个string变量
    * @param request 请求
    * @param varName 变量名称
    * @return String，变量不存在时返回空串
    */
    public static String getVarStringValue(HttpServletRequest request, String varName) {
        String variable = ConfigUtil.getAK() + "_" + varName.trim().toUpperCase();
        // A stored value that is not a String throws ClassCastException here. A missing entry
        // becomes "".
        String s = (String)CacheHelper.get(variable);
        if (s == null) return "";
        return s;
    }

  public static String getDefaultDataSource(HttpServletRequest request) {
    return (String)ApplicationUtil.getVar(request, "DefaultDataSourceName");
  }

    /**
     * 检查是否有某个应用
     * @param request 请求
     * @param appKey  在ApplicationKey中定义的Key字符串
     * @return  有则正真
     */
    public static boolean hasApplication(HttpServletRequest request, String appKey) {
        return Version.hasApplication(appKey);
    }
}
