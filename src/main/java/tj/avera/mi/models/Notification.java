/*
 * Notification record whose from/to dates are converted from strings once, in the constructor, via
 * Helpers.convertStringToDate; the getters only return the stored values.
 */
package tj.avera.mi.models;

import java.util.Date;

import tj.avera.mi.classes.Helpers;

public class Notification {

    private int id;
    private String title;
    private String message;
    private Date notifyFrom;
    private Date notifyTo;

    public int getId() {
        return this.id;
    }
    public String getMessage() {
        return this.message;
    }
    public String getTitle() {
        return this.title;
    }
    public Date getNotifyFrom() {
        return this.notifyFrom;
    }
    public Date getNotifyTo() {
        return this.notifyTo;
    }

    /**
     * The raw date strings are not kept, so whatever Helpers returns for an unparsable value is
     * what getNotifyFrom and getNotifyTo will give.
     */
    public Notification(int notification_id, String notification_title, String notification_message, String notification_notifyFrom, String notification_notifyTo) {
        id = notification_id;
        title = notification_title;
        message = notification_message;
        notifyFrom = Helpers.convertStringToDate(notification_notifyFrom);
        notifyTo = Helpers.convertStringToDate(notification_notifyTo);
    }

}
