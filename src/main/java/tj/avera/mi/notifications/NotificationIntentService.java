/*
 * Shows a status-bar notification for the first locally stored notification that is unseen and
 * whose display window covers the current time. An ACTION_START intent first refreshes the local
 * store from the server when the network is up, and otherwise reads the store directly.
 * NotificationQueryResults stores fetched items and then runs the same local lookup. Every handled
 * intent, whatever its action, is passed to WakefulBroadcastReceiver.completeWakefulIntent so the
 * wake lock taken by the starting receiver is released.
 */
package tj.avera.mi.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tj.avera.mi.R;
import tj.avera.mi.activities.NotificationActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.models.Notification;
import tj.avera.mi.queries.NotificationQuery;
import tj.avera.mi.sqlite.HelperFactory;
import tj.avera.mi.sqlite.SQLiteDBHelper;
import tj.avera.mi.sqlite.SQLiteQueryTables;
import tj.avera.mi.sqlite.models.NotificationLite;

/**
 * Service that fetches active notifications and shows the first one not yet seen
 */
public class NotificationIntentService extends IntentService {
    /**
     * One fixed ID serves as both the notification ID and the PendingIntent request code, so each
     * new notification replaces the one already shown instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String ACTION_START = "ACTION_START";
    private static final String ACTION_DELETE = "ACTION_DELETE";

    /**
     * IntentService uses this name for its worker thread.
     */
    public NotificationIntentService() {
        super(NotificationIntentService.class.getSimpleName());
    }

    public static Intent createIntentStartNotificationService(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_START);
        return intent;
    }

    public static Intent createIntentDeleteNotification(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_DELETE);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(this.getClass().getSimpleName(), "onHandleIntent, started handling a notification event");
        try {
            String action = intent.getAction();
            // The two action checks run independently; an intent with any other action, or none,
            // only has its wake lock released.
            if (ACTION_START.equals(action)) {
                checkForActiveNotifications();
            }
            if (ACTION_DELETE.equals(action)) {
                processDeleteNotification(intent);
            }
        } finally {
            // This sits in finally so the wake lock is released even if handling throws.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Triggers the {@link NotificationQuery} when the network is available,
     * otherwise shows a not seen notification from the local database
     */
    void checkForActiveNotifications() {
        // With a network, this method itself shows nothing; the query is started with this service
        // as its argument, and display is deferred.
        if (Helpers.isNetworkAvailable(getBaseContext())) {
            NotificationQuery query = new NotificationQuery("NOTIFICATION_ACTIVE_LIST", this);
            query.execute();
        }
        else showNotSeenNotification();
    }

    /**
     * Stores a fetched list, then shows from the local table whatever the outcome, so a failed or
     * empty fetch still falls back to previously stored notifications.
     */
    public void NotificationQueryResults(boolean hasResultData, String info, List<Notification> notificationList){
        if (hasResultData) {
            // Only a non-empty list is inserted; a null or empty list leaves the store unchanged.
            if (notificationList != null && notificationList.size() > 0)
                SQLiteQueryTables.insertNotifications(getBaseContext(), notificationList);
        }
        showNotSeenNotification();
    }


    void showNotSeenNotification(){
        SQLiteDBHelper helper = HelperFactory.getHelper(getBaseContext());
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        Log.e("SERVICE DATENOW: ", df.format(now));
        try {
            // Picks the first row with seen false and notify_from <= now <= notify_to, with both
            // bounds inclusive. At 12:00, a row spanning 09:00 to 12:00 still matches.
            // queryForFirst gives null when nothing matches.
            NotificationLite notificationLite = helper.getNotificationDao().queryBuilder().where().eq("seen", false).and().le("notify_from", now).and().ge("notify_to", now).queryForFirst();
            processStartNotification(notificationLite);
        } catch (SQLException e) {
            // A failed query is only logged, and no notification is shown.
            Log.e("SERVICE", e.getMessage());
        }
    }

    private void processStartNotification(NotificationLite notification) {
        // Null means nothing is due, so nothing is posted or cleared.
        if (notification != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            // Auto-cancel removes the notification once it is tapped, while ongoing keeps the user
            // from swiping it away.
            builder.setContentTitle(notification.title)
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setColor(getResources().getColor(R.color.colorAccent))
                    .setContentText(notification.message)
                    .setSmallIcon(R.drawable.logo_48);

            Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
            // The activity receives the notification's global ID, title and message as extras.
            intent.putExtra("global_notification_id", notification.global_notification_id);
            intent.putExtra("title", notification.title);
            intent.putExtra("message", notification.message);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, so a tap opens the newest notification's data rather than stale data.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            // Dismissal is routed to the delete intent from NotificationEventReceiver.
            builder.setDeleteIntent(NotificationEventReceiver.getDeleteIntent(this));

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    private void processDeleteNotification(Intent intent) {
    }
}
