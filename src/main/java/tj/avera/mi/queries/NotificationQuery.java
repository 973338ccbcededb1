/*
 * Either fetches the active notifications for the saved customer or marks one notification as
 * read, then reports the outcome to NotificationIntentService. onPreExecute builds the request
 * URL. For the active list it reads the customer id from shared preferences and the locally seen
 * notification ids from SQLite. doInBackground performs the call, turns the "notifications" array
 * into Notification objects and flags the seen local records as sent to the server. onPostExecute
 * passes success, info and the list to the service. For the read type, setNotificationId must be
 * called before execute().
 */
package tj.avera.mi.queries;

import android.os.AsyncTask;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tj.avera.mi.classes.Helpers;
import tj.avera.mi.classes.HttpHandler;
import tj.avera.mi.models.Notification;
import tj.avera.mi.notifications.NotificationIntentService;
import tj.avera.mi.sqlite.HelperFactory;
import tj.avera.mi.sqlite.SQLiteDBHelper;
import tj.avera.mi.sqlite.SQLiteQueryTables;
import tj.avera.mi.sqlite.models.NotificationLite;

public class NotificationQuery extends AsyncTask<Void, Void, Void> {

    final String TAG = getClass().getName();

    NotificationIntentService notificationIntentService;

    /**
     * Fixed endpoints; the key parameter is always appended to whichever one is used.
     */
    final String activeNotification_URL = "http://store.example/notification-api/active-list";
    final String readNotification_URL = "http://store.example/notification-api/read";

    /**
     * Any value other than "NOTIFICATION_READ" is handled as the active-list request, because the
     * default label falls into that case in both switches.
     */
    private String type;
    /**
     * Built in onPreExecute, which AsyncTask finishes before doInBackground reads the URL.
     */
    private String currentUrl;
    private int notificationId;
    /**
     * Stays null unless an active-list reply parses, so the service receives null after a failure
     * or after a read request.
     */
    List<Notification> notificationList = null;
    /**
     * Captured when the URL is built, so the records marked as sent afterwards are exactly the
     * ones whose ids went to the server.
     */
    private List<NotificationLite> seenNotifications;
    boolean success = false;
    String info = null;


    public NotificationQuery(String type, NotificationIntentService notificationIntentService) {
        super();
        this.type = type;
        this.notificationIntentService = notificationIntentService;
    }

    /**
     * Read in onPreExecute, so it has to be set before execute().
     */
    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        switch (type) {
            case "NOTIFICATION_READ":
                // Example: id 7 gives readNotification_URL + "?id=7", and then "&key=" plus the
                // computed key.
                currentUrl = readNotification_URL + "?id=" + notificationId;

                currentUrl += "&key=" + Helpers.generateSecureApiKey(currentUrl);
                break;
            default:
            case "NOTIFICATION_ACTIVE_LIST":
                currentUrl = activeNotification_URL;

                // A stored id of 0 is treated as no customer, and that request carries neither a
                // customer id nor seen ids.
                int customerId = Helpers.LoadSharedIntPreferences(notificationIntentService.getBaseContext(), "USER_SETTING", "GLOBAL_ID");

                if (customerId != 0) {
                    seenNotifications = SQLiteQueryTables.getAllSeenNotifications(notificationIntentService.getBaseContext());

                    currentUrl += "?customer_id=" + customerId;

                    if (seenNotifications != null && seenNotifications.size() > 0) {
                        currentUrl += "&seen_ids=";
                        int i = 0;
                        for (NotificationLite each : seenNotifications) {
                            // The counter adds a comma after every id but the last, so ids 3, 5
                            // and 9 produce "&seen_ids=3,5,9".
                            currentUrl += String.valueOf(each.global_notification_id) + (++i < seenNotifications.size() ? "," : "");
                        }
                    }

                    currentUrl += "&key=" + Helpers.generateSecureApiKey(currentUrl);

                } else { // user does not have customerId

                    // Without a customer id the key is the first parameter, so it opens the query
                    // string with '?'.
                    currentUrl += "?key=" + Helpers.generateSecureApiKey(currentUrl);
                }
                break;
        }
        Log.e(TAG, "Current URL: " + currentUrl);
    }


    @Override
    protected Void doInBackground(Void... params) {

        // Creating one instance of HttpHandler class to run the query!
        HttpHandler sh = new HttpHandler();

        // Making a request to url and getting response
        String jsonStr = sh.makeServiceCall(currentUrl);

        if (jsonStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                JSONArray notifications;

                // the first two fields are the same independent of type
                success = jsonObject.getBoolean("success");
                info = jsonObject.getString("info");

                // The read request needs nothing beyond success and info.
                switch (type) {
                    case "NOTIFICATION_READ":


                        break;
                    default:
                    case "NOTIFICATION_ACTIVE_LIST":
                        // A missing "notifications" array throws JSONException, which leaves
                        // notificationList null and the seen records unmarked.
                        notifications = jsonObject.getJSONArray("notifications");
                        notificationList = new ArrayList<>();
                        for (int i = 0; i < notifications.length(); i++) {
                            JSONObject jsonNotification = notifications.getJSONObject(i);
                            int id = jsonNotification.getInt("id");
                            String title = jsonNotification.getString("title");
                            String message = jsonNotification.getString("message");
                            String notifyFrom = jsonNotification.getString("notify_from");
                            String notifyTo = jsonNotification.getString("notify_to");
                            notificationList.add(new Notification(id, title, message, notifyFrom, notifyTo));
                        }

                        // Local records are marked as sent only after the whole list has parsed,
                        // so a failed request leaves them to be sent again next time.
                        if (seenNotifications != null) {
                            SQLiteDBHelper helper = HelperFactory.getHelper(notificationIntentService.getBaseContext());

                            try {
                                for (NotificationLite each : seenNotifications) {
                                    // A SQLException stops the loop, so records after the failing
                                    // one stay unmarked.
                                    each.sent_to_server = true;
                                    helper.getNotificationDao().update(each);
                                }
                            } catch (SQLException e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }

                        Helpers.debug(TAG, notifications.length());
                        break;
                }
            } catch (final JSONException e) {
                // JSON errors are only logged; onPostExecute still reports whatever success and
                // info were set before the failure.
                Log.e(TAG, "Exception: " + e.getMessage());
            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // The service is the only consumer of the result, so nothing is reported without it.
        if (notificationIntentService != null) {
            notificationIntentService.NotificationQueryResults(success, info, notificationList);
        }

    }
}
