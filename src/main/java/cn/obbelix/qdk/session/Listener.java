package cn.obbelix.qdk.session;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * <p>Title: SessionListener</p>
 *
 * <p>Description: </p>listen sessionCreated and destroyed
 *
 */

public class Listener implements HttpSessionListener {
    /**
     * Plain long updated without synchronization, so concurrent session events can lose counts.
     */
    private long sessionCount;

    public Listener() {
        sessionCount = 0;
    }

    public void sessionCreated(HttpSessionEvent hse) {
        //session created and count it
        sessionCount++;
    }

    public void sessionDestroyed(HttpSessionEvent hse) {
         //session destroy and  -1
        sessionCount--;
        HttpSession session = hse.getSession();
        String cusno = null;
        try {
            // The user id is read before OnLineUserManager drops the session; the attribute key
            // must match the one used when the user was registered.
            cusno = (String) session.getAttribute("00000000");
            //we get the user number and remove this session from the online users
            OnLineUserManager.removeSessionOfUser(session.getId(), cusno);

        } catch (Exception ex) {
        }
    }

    public long getSessionCount() {
        return sessionCount;
    }

}
