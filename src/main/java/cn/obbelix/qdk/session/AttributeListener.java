/*
 * Watches session attribute events; in each of the add, remove and replace callbacks it compares
 * the event's attribute name with one shared static name and, on a match, reads the bound value.
 */
package cn.obbelix.qdk.session;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

public class AttributeListener implements HttpSessionAttributeListener {

    /**
     * Public and not final, so it can be reassigned at runtime; each callback reads it when its
     * event fires.
     */
    public static String ListenerAttributeName = "00000000"; //监控的属性名

    public AttributeListener() {
    }

    public void attributeAdded(HttpSessionBindingEvent sbe) {
        String len = sbe.getName();
        HttpSession sisi = sbe.getSession();

        if (len.equals(ListenerAttributeName)) {
            Object o = sbe.getValue();
        }
    }

    public void attributeRemoved(HttpSessionBindingEvent sbe) {
        String len = sbe.getName();
        HttpSession sisi = sbe.getSession();

        if (len.equals(ListenerAttributeName)) {
            Object o = sbe.getValue();
        }
    }

    public void attributeReplaced(HttpSessionBindingEvent sbe) {
        String len = sbe.getName();
        HttpSession sisi = sbe.getSession();

        if (len.equals(ListenerAttributeName)) {
            Object o = sbe.getValue();
        }
    }

}
