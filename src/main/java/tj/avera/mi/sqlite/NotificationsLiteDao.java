package tj.avera.mi.sqlite;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import tj.avera.mi.sqlite.models.NotificationLite;

/**
 * DAO for the notifications table, keyed by the generated local id. Other classes reach it through
 * SQLiteDBHelper.getNotificationDao(), which keeps one per helper.
 */
public class NotificationsLiteDao extends BaseDaoImpl<NotificationLite, Integer> {

    protected NotificationsLiteDao(ConnectionSource connectionSource, Class<NotificationLite> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns all of the stored notifications
     *
     * @return all of the stored notifications
     * @throws SQLException if there is an exception
     */
    public List<NotificationLite> getAllNotifications() throws SQLException {
        return this.queryForAll();
    }

}
