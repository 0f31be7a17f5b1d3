/*
 * Keeps one online user's record: the sessions currently open for that user, keyed by session id
 * with their client details, plus a login id, name and memo read from session variables. The
 * constructor and refreshUserInfo read a list of variable names from the session attribute
 * "00000009" and resolve the first three through SessionUtil. Same-package callers keep the
 * session map current through addOrRefreshSession, removeSession and removeSessionById, and each
 * change to the map recomputes loginFromDifferentIP.
 */
package cn.obbelix.qdk.session;

import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.SessionUtil;
import cn.obbelix.qdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class OnLineUserDTO {

    public String unqiueUserId; //unique userid
    public String loginID;
    public String userName;
    public String userMemo;
    /**
     * Session id to ClientInfo, so there is one entry per session and its size is what
     * sessionCount reports.
     */
    private HashMap sessions = new HashMap(); //sessionid -> ClientInfo
    /**
     * Left false by the constructor, which is correct for its single session; recomputed only when
     * an entry is added or removed.
     */
    public boolean loginFromDifferentIP = false; //sessions come from more than one IP


    /**
     * Runs both addresses through RequestUtil.changeIpAddressToFullLength and trims them, so both
     * sides are compared in the same form. Returns true at the first session whose IP matches, and
     * false for an empty map.
     */
    public boolean hadLoginFromIP(String inputIP) {
        inputIP = RequestUtil.changeIpAddressToFullLength(inputIP);
        Collection js = sessions.values();

        for (Iterator cit = js.iterator(); cit.hasNext(); ) {
            ClientInfo dd = (ClientInfo) cit.next();

            if (dd != null) {
                ClientInfo ui = dd;
                String ip = ui.ip;
                ip = RequestUtil.changeIpAddressToFullLength(ip);
                if (ip != null && inputIP.trim().equals(ip.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as any session's normalized IP differs from the input, even if another session
     * matches it. Example: sessions from A and B with input A give true because of B; sessions
     * only from A give false, as does an empty map.
     */
    public boolean hadLoginExclusionIP(String inputIP) {
        inputIP = RequestUtil.changeIpAddressToFullLength(inputIP);
        Collection js = sessions.values();

        for (Iterator cit = js.iterator(); cit.hasNext(); ) {
            ClientInfo dd = (ClientInfo) cit.next();

            if (dd != null) {
                ClientInfo ui = dd;
                String ip = ui.ip;
                ip = RequestUtil.changeIpAddressToFullLength(ip);
                if (ip != null && !inputIP.trim().equals(ip.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * constructor
     * @param _unqiueUserId String
     * @param request HttpServletRequest its session is used to create OnLineUserDTO
     */
    public OnLineUserDTO(String _unqiueUserId, HttpServletRequest request) {
        unqiueUserId = _unqiueUserId;
        String loginIDVar_Name_And_userNameVar_Name_AND_userMemo = "";
        ArrayList var_NameList = null;
        loginIDVar_Name_And_userNameVar_Name_AND_userMemo = (String) request.
                getSession().getAttribute("00000009");
        // The attribute is split on "," and ";" into session variable names. Position 0 names the
        // login id variable, 1 the user name and 2 the memo; a shorter list leaves the later
        // fields null.
        var_NameList = StringUtil.
                getStringListBySeperator(loginIDVar_Name_And_userNameVar_Name_AND_userMemo,
                                         ",", ";");
        //set loginID
        if (var_NameList.size() > 0) {
            loginID = SessionUtil.getVarStringValue(request,
                    (String) var_NameList.get(0));
        }

        //if exit user name get user name
        if (var_NameList.size() >= 2) {
            userName = SessionUtil.getVarStringValue(
                    request, (String) var_NameList.get(1));
        }
        //如果存在用户备注属性，设置
        if (var_NameList.size() >= 3) {
            userMemo = SessionUtil.getVarStringValue(
                    request, (String) var_NameList.get(2));
        }
        //add ClientInfo
        ClientInfo cj = new ClientInfo(request.getSession());
        sessions.put(request.getSession().getId(), cj);
    }

    /**
     * 根据session中的属性更新loginID、userName、userMemo
     * @param request HttpServletRequest
     */
    final void refreshUserInfo(HttpServletRequest request) {
        String loginIDVar_Name_And_userNameVar_Name_AND_userMemo = "";
        ArrayList var_NameList = null;
        loginIDVar_Name_And_userNameVar_Name_AND_userMemo = (String) request.
                getSession().getAttribute("00000009");
        // Same lookup as the constructor, but a field whose position is missing from the list
        // keeps its old value rather than being cleared.
        var_NameList = StringUtil.
                getStringListBySeperator(loginIDVar_Name_And_userNameVar_Name_AND_userMemo,
                                         ",", ";");

        //set loginID
        if (var_NameList.size() > 0) {
            loginID = SessionUtil.getVarStringValue(request,
                    (String) var_NameList.get(0));
        }

        //if exit user name get user name
        if (var_NameList.size() >= 2) {
            userName = SessionUtil.getVarStringValue(
                    request, (String) var_NameList.get(1));
        }
        //如果存在用户备注属性，设置
        if (var_NameList.size() >= 3) {
            userMemo = SessionUtil.getVarStringValue(
                    request, (String) var_NameList.get(2));
        }
    }

    /**
     * if session had exist ,refresh user info,else add session info and check is from the same computer
     * @param request HttpServletRequest
     */
    final void addOrRefreshSession(HttpServletRequest request) {
        String sessid = request.getSession().getId();
//根據sessionid判斷客戶機的連接是否存在
        if (sessions.containsKey(sessid)) {
//存在,則更新相關用戶信息
            refreshUserInfo(request);
        } else {
//連接不存在，則添加
            ClientInfo cj = new ClientInfo(request.getSession());
            // A new session may bring a new IP, so the flag is recomputed here; the refresh branch
            // leaves the set of IPs unchanged and skips it.
            sessions.put(sessid, cj);

//每次有連接日志更新時重新判斷客戶端連接是否多IP連接
            loginFromDifferentIP = hasMultipleIps();
        }

    }

    /**
     * remove the given session
     * @param dsp HttpSession
     */
    final void removeSession(HttpSession dsp) {
        String sessid = dsp.getId();

        // Recomputes the flag only when an entry was actually removed; an unknown session id
        // changes nothing.
        if (sessions.containsKey(sessid)) {
            sessions.remove(sessid);
            loginFromDifferentIP = hasMultipleIps();
        }
    }

    /**
     * remove a session by its id
     * @param sessid String
     */
    final void removeSessionById(String sessid) {
        if (sessions.containsKey(sessid)) {
            sessions.remove(sessid);
            loginFromDifferentIP = hasMultipleIps();
        }

    }

    public int sessionCount() {
        return sessions.size();
    }

    /**
     * whether the sessions come from more than one IP
     * @return boolean
     */
    private boolean hasMultipleIps() {
        // Takes the raw ip of the first ClientInfo as the reference, without the normalization
        // hadLoginFromIP uses, and returns true at the first different one. Example: IPs A, A, B
        // give true on reaching B; one session or all-equal IPs give false.
        String ips = null;
        Collection js = sessions.values();

        for (Iterator cit = js.iterator(); cit.hasNext(); ) {
            ClientInfo dd = (ClientInfo) cit.next();

            if (dd != null) {
                ClientInfo ui = dd;
                String ip = ui.ip;

                if (ips == null) {
                    ips = ip;
                } else {
                    if (!ips.equals(ip)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public String getRemoteInfoList() {
        StringBuffer sb = new StringBuffer();
        Collection js = sessions.values();

        for (Iterator cit = js.iterator(); cit.hasNext(); ) {
            ClientInfo dd = (ClientInfo) cit.next();
            // The separator precedes every entry, so non-empty output begins with it, and an empty
            // map gives an empty string. Entry order follows HashMap iteration and is not fixed.
            sb.append("\n\r");
            sb.append(dd.describe());
        }
        return sb.toString();

    }

    public String getRemoteInfoList_ForHtmlEcho() {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        Collection js = sessions.values();

        for (Iterator cit = js.iterator(); cit.hasNext(); ) {
            // The counter places "<br/>" only between entries, never before the first.
            if (i > 0) {
                sb.append("<br/>");
            }
            ClientInfo dd = (ClientInfo) cit.next();
            sb.append(dd.describe());
            i++;
        }
        return sb.toString();

    }

    public String getUnqiueUserId() {
        return unqiueUserId;
    }

    public String getLoginID() {
        return loginID;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserMemo() {
        return userMemo;
    }

    public boolean isLoginFromDifferentIP() {
        return loginFromDifferentIP;
    }
}
