/*
 * Runs static reads and writes on the local notifications table through the helper that
 * HelperFactory.getHelper returns and the DAO that the helper caches. Each read method catches
 * SQLException, logs it and returns null, so callers can tell a database failure from an empty
 * result. updateNotifications first empties the table and inserts the given list only if that
 * succeeded. insertNotifications adds only those notifications whose global id is not already
 * stored.
 */
package tj.avera.mi.sqlite;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import tj.avera.mi.classes.Helpers;
import tj.avera.mi.models.Notification;
import tj.avera.mi.sqlite.models.NotificationLite;

public class SQLiteQueryTables {
    private static final String LOG_TAG = "SQLiteQueryTables";

    /**
     * Gets all of the not-sent seen notifications
     *
     * @param context
     * @return notificationsList, or null on a database error
     */
    public static List<NotificationLite> getAllSeenNotifications(Context context) {
        // The helper is the one stored by HelperFactory.setHelper, or a newly built one when none
        // is stored.
        SQLiteDBHelper helper = HelperFactory.getHelper(context);
        List<NotificationLite> notificationsList = null;
        try {
            Dao<NotificationLite, Integer> notificationDao = helper.getNotificationDao();

            // Picks rows marked seen whose sent_to_server column is not true, that is, seen
            // notifications not yet reported as sent.
            notificationsList = notificationDao.queryBuilder()
                    .where()
                    .eq("seen", true)
                    .and()
                    .ne("sent_to_server", true)
                    .query();
            Log.e("Seen Notifications:", String.valueOf(notificationsList.size()));
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Database exception", e);
            // Reset to null so a failure differs from a query that matched nothing, which gives an
            // empty list.
            notificationsList = null;
        }
        return notificationsList;
    }

    public static List<Integer> getAllSeenNotificationsIDs(Context context) {
        SQLiteDBHelper helper = HelperFactory.getHelper(context);
        List<Integer> preparedIDs = null;
        try {
            Dao<NotificationLite, Integer> notificationDao = helper.getNotificationDao();

            // This filter checks only seen, so rows already flagged sent_to_server are included
            // here too.
            List<NotificationLite> notificationsList = notificationDao.queryBuilder()
                    .where()
                    .eq("seen", true)
                    .query();
            Log.e("Seen Notifications:", String.valueOf(notificationsList.size()));

            preparedIDs = new ArrayList<>();
            for (NotificationLite each : notificationsList) {
                // Collects the server-side global ids, not the local primary keys; for example,
                // seen rows with global ids 7 and 9 give [7, 9].
                preparedIDs.add(each.global_notification_id);
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Database exception", e);
            preparedIDs = null;
        }
        return preparedIDs;
    }

    /**
     * Gets all of the notifications
     *
     * @param context
     * @return notificationsList, or null on a database error
     */
    public static List<NotificationLite> getAllNotifications(Context context) {
        SQLiteDBHelper helper = HelperFactory.getHelper(context);
        List<NotificationLite> notificationsList = null;
        try {
            Dao<NotificationLite, Integer> notificationDao = helper.getNotificationDao();

            notificationsList = notificationDao.queryForAll();
            Log.e("Notifications Size: ", String.valueOf(notificationsList.size()));
            // Counts from 1 only to number the log lines.
            int i = 1;
            for (NotificationLite each : notificationsList) {
                Log.e("Notification ID:" + (i++), each.global_notification_id + " SEEN: " + String.valueOf(each.seen) + " SENT TO SERVER: " + String.valueOf(each.sent_to_server) + " - PERIOD : " + each.notify_from + " - " + each.notify_to);
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Database exception", e);
            notificationsList = null;
        }
        return notificationsList;
    }

    /**
     * Gets all of the notifications, keyed by their local id
     *
     * @param context
     * @return notificationsList, or null on a database error
     */
    public static HashMap<Integer, NotificationLite> getAllNotificationsWithIDs(Context context) {
        SQLiteDBHelper helper = HelperFactory.getHelper(context);
        HashMap<Integer, NotificationLite> notificationsList = null;
        try {
            Dao<NotificationLite, Integer> notificationDao = helper.getNotificationDao();

            List<NotificationLite> prepared = notificationDao.queryForAll();
            // Keyed by the local generated id, which is unique per row, so no entry overwrites
            // another and the map size equals the row count.
            notificationsList = new HashMap<>();
            for (NotificationLite each : prepared) {
                notificationsList.put(each.id, each);
            }
            Log.e("Notifications Size: ", String.valueOf(notificationsList.size()));
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Database exception", e);
            notificationsList = null;
        }
        return notificationsList;
    }

    /**
     * Removes all of the data from the notifications table
     *
     * @param context
     * @return true if the table was emptied
     */
    public static boolean removeAll(Context context, String tableName) {
        SQLiteDBHelper helper = HelperFactory.getHelper(context);
        return removeAll(context, helper, tableName);
    }

    /**
     * Removes all of the data from the notifications table
     *
     * @param context
     * @param helper,   SQLiteDBHelper
     * @return true if the table was emptied
     */
    public static boolean removeAll(Context context, SQLiteDBHelper helper, String tableName) {
        try {
            switch (tableName) {
                case "notifications":
                    break;
            }
            // A delete builder with no where clause removes every row of the notifications table.
            DeleteBuilder<NotificationLite, Integer> deleteBuilder = helper.getNotificationDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException ex) {
            // Shows an alert and returns false, which stops updateNotifications from inserting
            // into a table that was not cleared.
            Helpers.ShowAlertMessage(context, "Could not truncate table");

            return false;
        }

        return true;
    }

    public static void updateNotifications(Context context, List<Notification> notifications) {
        SQLiteDBHelper helper = HelperFactory.getHelper(context);
        // Passes the same helper to both steps, so removal and insertion use one DAO.
        if (removeAll(context, helper, "notifications")) {
            insertNotifications(context, helper, notifications);
        }
    }

    /**
     * @param context
     * @param notifications
     */
    public static boolean insertNotifications(Context context, List<Notification> notifications) {
        SQLiteDBHelper helper = HelperFactory.getHelper(context);
        return insertNotifications(context, helper, notifications);
    }

    /**
     * Inserts the notifications that are not stored yet
     *
     * @param context
     * @param helper
     * @param notifications
     */
    public static boolean insertNotifications(Context context, SQLiteDBHelper helper, List<Notification> notifications) {
        Collection<NotificationLite> rows = new ArrayList<>();
        Collection<NotificationLite> existingRows = new ArrayList<>();
        for (Notification each : notifications) {
            try {
                // Counts stored rows with this global id, and only a count of zero produces a new
                // row. The check reads the table as it is before the batch is written, so two
                // entries in the same list that share an id are both added.
                long num_of_existing_records = helper.getNotificationDao().queryBuilder().where().eq("global_notification_id", each.getId()).countOf();
                if (num_of_existing_records == 0) {
                    // The local id is left for the database to generate, and seen and
                    // sent_to_server keep their default false.
                    NotificationLite row = new NotificationLite();
                    row.global_notification_id = each.getId();
                    row.title = each.getTitle();
                    row.message = each.getMessage();
                    row.notify_from = each.getNotifyFrom();
                    row.notify_to = each.getNotifyTo();
                    rows.add(row);
                }
            } catch (SQLException e) {
                // A failed count skips only this notification, and the loop goes on with the rest.
                Log.w(LOG_TAG, e.getMessage());
            }
        }
        boolean successfullyInserted = true;
        try {
            // Writes all new rows in one create call. The result is false only if this call
            // throws; failed counts above do not change it.
            helper.getNotificationDao().create(rows);
        } catch (SQLException e) {
            Log.w(LOG_TAG, e.getMessage());
            successfullyInserted = false;
        }
        return successfullyInserted;
    }
}
