/*
 * Prints to the console only when isIsInDebugStatus is true, which it never is here, and hands out
 * a DataSource found through JNDI and cached in a static field.
 */
package cn.obbelix.qdk.util;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class Debug {
    public static void println(String output) {
        if (!Debug.isIsInDebugStatus()) {

        } else {
            System.out.println(output);
        }
    }

    public static boolean isIsInDebugStatus() {
        return false;
    }

    private static DataSource globalDataSource = null;


    /**
     * 获得全局数据源
     * @return DataSource
     */
    public static DataSource temp_getGlobalDataSource() {
        if (globalDataSource != null)
            return globalDataSource;
        else {
            InitialContext ctx;
            try {
                ctx = new InitialContext();
                // The first successful lookup is kept for all later calls; a NamingException
                // returns null without caching, so the next call tries again.
                globalDataSource = (DataSource) ctx.lookup("java:comp/env/SQLSERVER");
                return globalDataSource;
            } catch (NamingException ex) {
                return null;

            }
        }
    }


}
