package tj.avera.mi;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import shop.ShopServer;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub shop server, points the JVM's proxy at it and launches MainActivity as the app
 * starts. AsyncTasks run on a counted pool, so each user action settles once none runs and the main
 * looper is idle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final ExecutorService background = Executors.newCachedThreadPool();
    static final AtomicInteger running = new AtomicInteger();
    protected ShopServer shop;
    protected MainActivity activity;

    @Before
    public void startShop() throws IOException {
        shop = new ShopServer(0, Paths.get("stubs/shop/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(shop.port()));
        // A query starts a little after the screen that asked for it, as the network answers later
        Handler main = new Handler(Looper.getMainLooper());
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            main.postDelayed(() -> background.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            }), 10);
        });
    }

    /** Points the app's requests at a port where no shop answers, or back at the shop. */
    protected void shopReachable(boolean reachable) {
        System.setProperty("http.proxyPort", reachable ? String.valueOf(shop.port()) : "1");
    }

    @After
    public void stopShop() {
        shop.stop();
    }

    protected MainActivity start() {
        // the app targets API 22, so its installer grants the manifest's permissions
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until no query is running and nothing is left to do. */
    protected void idle() {
        waitUntil(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            Thread.yield();
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("the app did not settle");
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** The count drawn on the toolbar's cart icon ("" when no badge shows). */
    protected String badge() {
        LayerDrawable icon = (LayerDrawable) activity.menu.findItem(R.id.action_cart).getIcon();
        return ((Helpers.BadgeDrawable) icon.findDrawableByLayerId(R.id.ic_badge)).getCount();
    }

    protected int listSize(int listId) {
        return ((ListView) view(listId)).getAdapter().getCount();
    }

    /** The row at position of the list view with listId, as it is laid out on screen. */
    protected View row(int listId, int position) {
        ListView list = view(listId);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls the list with listId a row at a time down to position, and returns that row. */
    protected View scrollTo(int listId, int position) {
        ListView list = view(listId);
        for (int each = 0; each <= position; each++) {
            list.setSelection(each);
            idle();
        }
        return row(listId, position);
    }

    protected String productName(View row) {
        return ((TextView) row.findViewById(R.id.product_name)).getText().toString();
    }

    protected void clickRow(int listId, int position) {
        ListView list = view(listId);
        list.performItemClick(row(listId, position), position, list.getItemIdAtPosition(position));
        idle();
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

    /** The intent that the app last started for a result with action (a device or another app). */
    protected Intent startedForResult(String action) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (action.equals(started.intent.getAction())) return started.intent;
        }
        throw new AssertionError("not started: " + action);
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
