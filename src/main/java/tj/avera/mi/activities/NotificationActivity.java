/*
 * Takes the notification title and message from the launching intent's extras and shows them in
 * the screen's title and two text views. It then loads every stored notification row whose global
 * id equals the intent's id and saves each one with its seen flag set.
 */
package tj.avera.mi.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import java.sql.SQLException;

import tj.avera.mi.R;
import tj.avera.mi.classes.Constants;
import tj.avera.mi.sqlite.HelperFactory;
import tj.avera.mi.sqlite.NotificationsLiteDao;
import tj.avera.mi.sqlite.models.NotificationLite;

/**
 * Shows the notification it is opened with and marks it seen, so the next poll reports it.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        String title = getIntent().getStringExtra(Constants.TITLE);
        setTitle(title);
        ((TextView) findViewById(R.id.notification_title)).setText(title);
        ((TextView) findViewById(R.id.notification_message)).setText(getIntent().getStringExtra(Constants.MESSAGE));

        // A missing extra gives 0, so the query then matches the rows stored with global id 0.
        int globalId = getIntent().getIntExtra(Constants.GLOBAL_NOTIFICATION_ID, 0);
        try {
            NotificationsLiteDao dao = HelperFactory.getHelper(this).getNotificationDao();
            // The query can return several rows for one global id, and each is updated on its own.
            for (NotificationLite each : dao.queryForEq("global_notification_id", globalId)) {
                each.seen = true;
                dao.update(each);
            }
        } catch (SQLException e) {
            // A database failure is only logged, and the text set above stays on screen.
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }
}
