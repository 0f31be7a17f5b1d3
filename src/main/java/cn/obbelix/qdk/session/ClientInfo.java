/*
 * Takes a snapshot of one session's client details: IP, host and user read from session
 * attributes, plus the time the object was built, which describe renders as one line.
 */
package cn.obbelix.qdk.session;

import cn.obbelix.qdk.util.DateUtil;

import javax.servlet.http.HttpSession;

final class ClientInfo {
    public String ip;
    private String host;
    private String user;
    private String time; //visit time

    public ClientInfo(HttpSession dsc) {
        if (dsc == null) {
            return;
        }
        // A failed cast or lookup is swallowed and leaves the later fields null, which describe
        // prints as "null".
        try {
//from session get
            ip = (String) dsc.getAttribute("00000001");
            host = (String) dsc.getAttribute("00000002");
            user = (String) dsc.getAttribute("00000003");
            // Keeps only the first 19 characters of the timestamp text.
            time = DateUtil.yyyymmddHHMMssSSS_23().substring(0, 19);
        } catch (Exception dd) { //出错则无视即可。
        }
    }

//describes ip address, host, user and visit time
    public final String describe() {
        return ip + " host=" + host + " user=" + user + " time=" +
                time;
    }
}
