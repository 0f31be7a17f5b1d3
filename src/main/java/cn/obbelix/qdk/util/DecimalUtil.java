package cn.obbelix.qdk.util;

import java.text.DecimalFormat;

public class DecimalUtil {


    /**
     * 按给定的方式格式化数字 示例:
     * DecimalFormat f = new DecimalFormat("#,##0.0");
     * @param pattern String
     * @param number double
     * @return String
     */
    public static String format(String pattern, double number) {

        // A new DecimalFormat is made per call because DecimalFormat is not thread-safe. For
        // example, "#,##0.0" with 1234.56 gives "1,234.6".
        DecimalFormat f = new DecimalFormat(pattern);
        return f.format(number);

    }

    /**
     * 按给定的方式格式化数字 示例:
     * DecimalFormat f = new DecimalFormat("#,##0.0");
     * @param pattern String
     * @param number long
     * @return String
     */
    public static String format(String pattern, long number) {

        DecimalFormat f = new DecimalFormat(pattern);
        return f.format(number);

    }


    /**
     * 按给定的方式格式化数字 示例:
     * DecimalFormat f = new DecimalFormat("#,##0.0");
     * @param pattern String
     * @param number float
     * @return String
     */
    public static String format(String pattern, float number) {

        DecimalFormat f = new DecimalFormat(pattern);
        return f.format(number);

    }


      /**
     * 按给定的方式格式化数字 示例:
     * DecimalFormat f = new DecimalFormat("#,##0.0");
     * @param pattern String
     * @param number int
     * @return String
     */
    public static String format(String pattern, int number) {

        DecimalFormat f = new DecimalFormat(pattern);
        return f.format(number);

    }



    /**
     * 格式化数字，保留两位小数
     * @param number double
     * @return String
     */
    public static String format_00(double number) {

        // Always two decimal places and no grouping. For example, 5 gives "5.00" and 1111111.01
        // gives "1111111.01".
        DecimalFormat f = new DecimalFormat("0.00");
        return f.format(number);

    }

    /**
     * 格式化数字，保留两位小数
     * @param number long
     * @return String
     */
    public static String format_00(long number) {

        DecimalFormat f = new DecimalFormat("0.00");
        return f.format(number);

    }

    /**
     * 格式化数字，保留两位小数
     * @param number float
     * @return String
     */
    public static String format_00(float number) {

        DecimalFormat f = new DecimalFormat("0.00");
        return f.format(number);

    }

     /**
     * 格式化数字，保留两位小数
     * @param number int
     * @return String
     */
    public static String format_00(int number) {

        DecimalFormat f = new DecimalFormat("0.00");
        return f.format(number);

    }

    /**
      * 格式化数字，保留两位小数，非数字原样返回
      * @param number String
      * @return String
      */
     public static String format_00(String number) {

         DecimalFormat f = new DecimalFormat("0.00");
         // Only strings that StringUtil.isNumber accepts are parsed and formatted. Anything else,
         // such as "abc", is returned as given.
         if(StringUtil.isNumber(number)) {
           return f.format(Double.parseDouble(number));
         } else return number;

     }

    public DecimalUtil() {
    }

    public static void main(String args[]) {
        DecimalUtil dm = new DecimalUtil();
        System.out.println(dm.format_00(1111111.01));
    }
}
