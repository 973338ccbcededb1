package tj.avera.mi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import tj.avera.mi.activities.NotificationActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.notifications.NotificationIntentService;
import tj.avera.mi.notifications.NotificationServiceStarterReceiver;
import tj.avera.mi.sqlite.HelperFactory;
import tj.avera.mi.sqlite.models.NotificationLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTest {

    Context context() {
        return RuntimeEnvironment.getApplication();
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    ShadowAlarmManager alarms() {
        return shadowOf((android.app.AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the repeating alarm; its broadcast starts the service, which then polls the shop. */
    Notification poll() throws Exception {
        ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        alarm.operation.send();
        idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(NotificationIntentService.class, service).create().startCommand(0, 1);
        waitUntil(() -> notifications().size() > 0);
        return notifications().getAllNotifications().get(0);
    }

    NotificationLite stored(int globalId) throws Exception {
        return HelperFactory.getHelper(context()).getNotificationDao().queryForEq("global_notification_id", globalId).get(0);
    }

    @Test
    public void alarmPollsTheShopShowsTheFirstUnseenAndReportsItSeen() throws Exception {
        start();
        Helpers.SaveSharedPreferences(activity, "USER_SETTING", "GLOBAL_ID", 1);
        assertEquals(1, alarms().getScheduledAlarms().size());

        Notification first = poll();
        assertEquals("Новая акция", shadowOf(first).getContentTitle().toString());
        assertEquals(2, HelperFactory.getHelper(context()).getNotificationDao().countOf());

        // tapping it opens NotificationActivity, which marks it seen
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        NotificationActivity shown = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        assertEquals("Новая акция", ((TextView) shown.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Скидки на аккумуляторы всю неделю", ((TextView) shown.findViewById(R.id.notification_message)).getText().toString());
        assertTrue(stored(7).seen);

        // the next poll reports it to the shop and shows the next one
        Notification second = poll();
        assertTrue(shop.seenNotifications("1").contains("7"));
        assertTrue(stored(7).sent_to_server);
        assertEquals("Вторая акция", shadowOf(second).getContentTitle().toString());

        // offline the stored unseen one is shown
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Вторая акция", shadowOf(poll()).getContentTitle().toString());
        assertFalse(stored(9).seen);
    }

    @Test
    public void bootSetsTheAlarmAgain() {
        new NotificationServiceStarterReceiver().onReceive(context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        PendingIntent operation = scheduled.get(0).operation;
        assertEquals("ACTION_START_NOTIFICATION_SERVICE", shadowOf(operation).getSavedIntent().getAction());
    }
}
