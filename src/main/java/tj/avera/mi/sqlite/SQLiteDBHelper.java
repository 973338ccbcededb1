package tj.avera.mi.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import tj.avera.mi.sqlite.models.NotificationLite;

public class SQLiteDBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "avera_a5.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 8;
    private static final String TAG = SQLiteDBHelper.class.getSimpleName();

    private NotificationsLiteDao notificationDao = null;

    public SQLiteDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, NotificationLite.class);

        } catch (SQLException e) {
            Log.e(TAG, "error creating DB " + DATABASE_NAME);
            // onCreate cannot declare SQLException, so a failed table creation surfaces as an
            // unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
     * the various data to match the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // Any version change drops the table with every stored notification and its seen and
            // sent flags, then recreates it empty; nothing is migrated. The true flag ignores
            // errors when the table does not exist.
            TableUtils.dropTable(connectionSource, NotificationLite.class, true);
            onCreate(db, connectionSource);

        } catch (SQLException e) {
            Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
            throw new RuntimeException(e);
        }
    }

    /**
     * Built on first use and reused until close().
     */
    public NotificationsLiteDao getNotificationDao() throws SQLException {
        if (notificationDao == null) {
            notificationDao = new NotificationsLiteDao(getConnectionSource(), NotificationLite.class);
        }
        return notificationDao;
    }


    @Override
    public void close() {
        super.close();
        // Dropped so the next getNotificationDao() after close builds a DAO over the current
        // connection source.
        notificationDao = null;
    }
}
