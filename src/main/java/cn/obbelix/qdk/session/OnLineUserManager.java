/*
 * Keeps the server-wide registry of online users in two static tables, one mapping user id to
 * OnLineUserDTO and one mapping session id to user id. refreshUserSession is the per-request entry
 * point: it binds the request's session to a user and moves it off any previous user.
 * removeUserSession and removeSessionOfUser undo that binding on logout or when a session is
 * destroyed, dropping a user once its DTO holds no sessions. getOnLineUserList flattens the
 * registry into a RowSetDTO table for display.
 */
package cn.obbelix.qdk.session;

import cn.obbelix.qdk.action.Version;
import cn.obbelix.qdk.db.RowSetDTO;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class OnLineUserManager {

    private static Hashtable onlineUsers = new Hashtable(); //userid OnLineUserDTO
    /**
     * Its size counts sessions across all users, so it can exceed the online user count when one
     * user holds several sessions.
     */
    private static Hashtable sessionUsers = new Hashtable(); //sessionid userid



    /**
     *
     * @return number of online users
     */
    public static int getOnLineUserNumber() {
        return onlineUsers.size();
    }

    /**
     * return number of sessions in sessionUsers
     * @return int
     */
    public static int getOnlineUserSessionCount() {
        return sessionUsers.size();
    }

    /**
     * get Online User DTO  by ID
     * @param uno user id
     * @return OnLineUserDTO
     */
    public static OnLineUserDTO getOnLineUserDTO_ByUserID(String uno) {
        // The isOnLine guard keeps a null id away from Hashtable.get, which throws on a null key.
        boolean b = isOnLine(uno);
        if (b) {
            return (OnLineUserDTO) onlineUsers.get(uno);
        }
        return null;
    }


    /**
     * remove the request's session from sessionUsers and onlineUsers
     * @param useronlineid String
     * @param request HttpServletRequest
     */
    public static void removeUserSession(String
                                         useronlineid, HttpServletRequest
                                           request) {
        boolean b = isOnLine(useronlineid);
        if (b) {
//存在一個客戶機連接，判斷remort客戶機信息的ip個數
            OnLineUserDTO mt = getOnLineUserDTO_ByUserID(useronlineid);
            if (mt == null) {
                return;
            }
            // Once the user has no sessions left, it leaves the registry.
            mt.removeSession(request.getSession());
            if (mt.sessionCount() == 0) { //本userID已没有连接
                onlineUsers.remove(useronlineid);
            }
        }
//sessionUsers保存所有的sessionId 這樣sessionUsers的count就標志的是總的訪問count
        if (sessionUsers.containsKey(request.getSession().getId())) {
            sessionUsers.remove(request.getSession().getId());
        }
    }

    /**
     * according to userID refresh userINFO in session
     * @param useronlineid String
     * @param request HttpServletRequest
     */
    public static void refreshUserSession(String useronlineid, HttpServletRequest request) {
        String cuid = (String) sessionUsers.get(request.getSession().getId());
        // For the same session and the same user, only the attribute-derived fields are refreshed,
        // and no session bookkeeping changes.
        if (cuid != null && useronlineid != null &&
            cuid.equals(useronlineid)) { //如果是同一个用户后续操作,只要更新相关的属性List
            //如果是同一个userID
            if (isOnLine(useronlineid)) {
                OnLineUserDTO mt = getOnLineUserDTO_ByUserID(useronlineid);
                if (mt == null) {
                    return;
                }
                mt.refreshUserInfo(request);
            }
            return;
        }

        // The session belonged to another user or to none; unlinking it first keeps one session
        // from being counted under two users. When cuid is null, isOnLine is false and only the
        // mapping removal runs.
        removeUserSession(cuid, request);

        boolean b = isOnLine(useronlineid);
        if (b) {
//存在一個客戶機連接，判斷remort客戶機信息的ip個數
            OnLineUserDTO mt = getOnLineUserDTO_ByUserID(useronlineid);
            if (mt == null) {
                return;
            }
            mt.addOrRefreshSession(request);
        } else {
            // The first session for this user creates the DTO; useronlineid must be non-null here
            // because Hashtable rejects null keys.
            OnLineUserDTO dt = new OnLineUserDTO(useronlineid, request);
            onlineUsers.put(useronlineid, dt);
        }

        // The removal above has normally cleared this id, so the session is now mapped to
        // useronlineid.
        if (!sessionUsers.containsKey(request.getSession().getId())) {
            sessionUsers.put(request.getSession().getId(), useronlineid);
        }

    }

    /**
     * remove a destroyed session
     * @param sessid String
     * @param sscum String user id
     */
    static void removeSessionOfUser(String sessid,
                                    String sscum) {
        try {
            // Called by the session listener with the user id read from the destroyed session; the
            // session mapping is dropped first so that it goes even if the user lookup finds
            // nothing.
            if (sessionUsers.containsKey(sessid)) {

                sessionUsers.remove(sessid);
            }

            boolean b = isOnLine(sscum);
            if (!b) {
                return;
            }
            OnLineUserDTO mt = getOnLineUserDTO_ByUserID(sscum);
            if (mt == null) {
                return;
            } else { //找到了該session
                mt.removeSessionById(sessid);
                if (mt.sessionCount() == 0) { //用户下线了
                    onlineUsers.remove(sscum);

                }
                return;
            }

        } catch (Exception ex) { //銷毀時出錯則無視即可。
        }
    }

    /**
     * judge a user is online by UNIQUE ID
     * @param uno String
     * @return boolean
     */
    public static boolean isOnLine(String uno) {
        // The null check matters because Hashtable.containsKey throws on a null key.
        boolean b = uno != null && onlineUsers.containsKey(uno);
        return b;
    }

    /**
     * return online user
     * @return RowSetDTO
     */
    public static RowSetDTO getOnLineUserList() {
        RowSetDTO rset = new RowSetDTO();
        rset.setCurrentPageNo(1L); //用户列表就一个查询,显示所有用户,不分页
        rset.setRowCountPerPage(999999999L);
        try {
            rset.initColSize(6);
        	rset.setColInfo(1, "UserID", "用户ID", 12,
                            40, 1);
            rset.setColInfo(2, "LoginID", "登录ID", 12, 40, 1);
            rset.setColInfo(3, "UserName", "用户名", 12,
                            60, 1);
            rset.setColInfo(4, "UserMemo", "用户备注信息", 12,
                            100, 1);
            rset.setColInfo(5, "loginFromDifferentIP", "是否从不同的IP同时登录", 12,
                            1, 1);
            rset.setColInfo(6, "remoteInfo", "登录客户机信息", 12,
                            800, 1);

        	Collection js = onlineUsers.values();
            for (Iterator it = js.iterator(); it.hasNext(); ) {
                OnLineUserDTO u = (OnLineUserDTO) it.next();
                if (u != null) {
                    // Column order matches setColInfo positions 1 to 6; the IP flag is stored as
                    // "1" or "0" text, and the session details use the HTML listing.
                    String[] ss = new String[6];
                    ss[0] = u.getUnqiueUserId();
                    ss[1] = u.getLoginID();
                    ss[2] = u.getUserName();
                    ss[3] = u.getUserMemo();
                    if (u.isLoginFromDifferentIP()) {
                        ss[4] = "1";
                    } else {
                        ss[4] = "0";
                    }
                    ss[5] = u.getRemoteInfoList_ForHtmlEcho();
                    rset.addOneRow(ss);
                }
            }

            // The row count is taken from the rows actually added.
            rset.setQueryRowCount(rset.getCachedRowCount());

        } catch (Exception ex) {
            // On failure the exception is logged and the partly built table is still returned.
            Version.printDebugMessage(ex.toString());
        }

        return rset;
    }

}
