package tj.avera.mi;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Paths;

import shop.ShopServer;
import tj.avera.mi.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub shop server, points the JVM's proxy at it and launches MainActivity as the app
 * starts. AsyncTasks run in place, so each user action settles once the main looper is idle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ShopServer shop;
    protected MainActivity activity;

    @Before
    public void startShop() throws IOException {
        shop = new ShopServer(0, Paths.get("stubs/shop/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(shop.port()));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopShop() {
        shop.stop();
    }

    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected void type(int id, String value) {
        ((TextView) view(id)).setText(value);
    }

    protected void menu(int id) {
        MenuItem item = activity.navMenu.findItem(id);
        if (item != null) activity.onNavigationItemSelected(item);
        else activity.onOptionsItemSelected(activity.menu.findItem(id));
        idle();
    }

    /** The message of the dialog shown last (the app's alerts and confirmations). */
    protected String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ok = dialog.findViewById(android.R.id.button1);
        ok.performClick();
        idle();
    }
}
