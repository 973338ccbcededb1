/*
 * setupAlarm schedules a repeating RTC_WAKEUP broadcast every fifteen minutes, starting now.
 * getDeleteIntent gives a broadcast PendingIntent with the delete action. Both are aimed back at
 * this receiver. onReceive maps each of the two actions to the matching NotificationIntentService
 * intent and starts it through startWakefulService. Any other action is ignored.
 */
package tj.avera.mi.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Takes the repeating alarm's broadcast (and a notification's delete) and starts
 * NotificationIntentService for it.
 */
public class NotificationEventReceiver extends WakefulBroadcastReceiver {

    private static final String ACTION_START_NOTIFICATION_SERVICE = "ACTION_START_NOTIFICATION_SERVICE";
    private static final String ACTION_DELETE_NOTIFICATION = "ACTION_DELETE_NOTIFICATION";
    private static final long NOTIFICATIONS_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    public static void setupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is the current time, so the alarm fires at once. Calling this again
        // replaces the earlier alarm, because the PendingIntent is equal: same component, same
        // action, request code 0.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                NOTIFICATIONS_INTERVAL, getPendingIntent(context, ACTION_START_NOTIFICATION_SERVICE));
    }

    public static PendingIntent getDeleteIntent(Context context) {
        return getPendingIntent(context, ACTION_DELETE_NOTIFICATION);
    }

    private static PendingIntent getPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(action);
        // Both actions use request code 0 but differ in action, so they produce two separate
        // PendingIntents. FLAG_UPDATE_CURRENT updates an existing one instead of creating another.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = null;
        if (ACTION_START_NOTIFICATION_SERVICE.equals(intent.getAction())) {
            serviceIntent = NotificationIntentService.createIntentStartNotificationService(context);
        } else if (ACTION_DELETE_NOTIFICATION.equals(intent.getAction())) {
            serviceIntent = NotificationIntentService.createIntentDeleteNotification(context);
        }
        if (serviceIntent != null) {
            // The wake lock taken here is held until completeWakefulIntent is called with this
            // service intent.
            startWakefulService(context, serviceIntent);
        }
    }
}
