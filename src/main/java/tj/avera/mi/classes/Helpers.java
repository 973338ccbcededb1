/*
 * Static helpers shared across the app. Preference wrappers read and write one key in a named
 * private SharedPreferences file, and their loaders give fixed defaults. BadgeDrawable is placed
 * into the ic_badge layer of a LayerDrawable icon to draw a count. Spinners are filled from a
 * string-array resource found by name. String helpers cover URL encoding, MD5 hex, HTML stripping
 * and date parsing. generateSecureApiKey combines md5 with the two secure parts from Constants,
 * and CategoriesQuery uses it to sign request URLs.
 */
package tj.avera.mi.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tj.avera.mi.R;

/**
 * Helpers.java
 * Shared helpers: preferences, alerts, keyboard, cart badge, spinners, encoding, dates, network
 */
public class Helpers
{
    static final String TAG = "Helpers";

    // region shared preferences
    static SharedPreferences preferences(Context context, String file) {
        // The file name picks a separate preferences file, for example "USER_SETTING" as
        // RegisterFragment uses.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String LoadSharedStringPreferences(Context context, String file, String key) {
        // A missing key gives "", so callers cannot tell an absent key from a stored empty string.
        // The int and boolean loaders below work the same way with 0 and false.
        return preferences(context, file).getString(key, "");
    }

    public static int LoadSharedIntPreferences(Context context, String file, String key) {
        return preferences(context, file).getInt(key, 0);
    }

    public static boolean LoadSharedBoolPreferences(Context context, String file, String key) {
        return preferences(context, file).getBoolean(key, false);
    }

    public static void SaveSharedPreferences(Context context, String file, String key, String value) {
        // apply() writes to disk in the background, but later reads of the same file see the new
        // value at once.
        preferences(context, file).edit().putString(key, value).apply();
    }

    public static void SaveSharedPreferences(Context context, String file, String key, int value) {
        preferences(context, file).edit().putInt(key, value).apply();
    }

    public static void SaveSharedPreferences(Context context, String file, String key, boolean value) {
        preferences(context, file).edit().putBoolean(key, value).apply();
    }

    public static void RemoveSharedPreferences(Context context, String file, String key) {
        preferences(context, file).edit().remove(key).apply();
    }
    // endregion

    public static void ShowAlertMessage(Context context, String message) {
        // The single "ОК" button has a null listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("ОК", null).show();
    }

    public static void hideKeyboard(Activity activity) {
        // When no view in the activity has focus, there is no window token to use, so nothing
        // happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Draws the count into the badge layer (ic_badge) of the cart icon; an empty count hides it
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        // If the layer already holds a BadgeDrawable from an earlier call, it is reused. On the
        // first call the layer holds the icon's original drawable, which is replaced by a new
        // badge.
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge = reuse instanceof BadgeDrawable ? (BadgeDrawable) reuse : new BadgeDrawable(context);
        badge.setCount(count);
        // mutate() stops this icon from sharing drawable state with other drawables loaded from
        // the same resource before its layer is swapped.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Draws a filled circle in the top-right corner of its bounds, with the count centered inside
     * it in white.
     */
    public static class BadgeDrawable extends Drawable {
        final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        String count = "";

        BadgeDrawable(Context context) {
            badgePaint.setColor(context.getResources().getColor(R.color.colorBadge));
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // The text size is 11 scaled by screen density, so a density of 2.0 gives 22 px.
            textPaint.setTextSize(context.getResources().getDisplayMetrics().density * 11);
        }

        public String getCount() { return count; }

        void setCount(String count) {
            this.count = count;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            // An empty count draws nothing, which is how the badge is hidden.
            if (count.isEmpty()) return;
            Rect bounds = getBounds();
            // The radius is a quarter of the smaller side. For 48×48 bounds the radius is 12, and
            // the center sits 12 px in from the right and top edges, so the circle touches both.
            float radius = Math.min(bounds.width(), bounds.height()) / 4f;
            float x = bounds.right - radius, y = bounds.top + radius;
            canvas.drawCircle(x, y, radius, badgePaint);
            Rect text = new Rect();
            textPaint.getTextBounds(count, 0, count.length(), text);
            // The baseline goes half the text height below the circle's center. Text 16 px high
            // gets its baseline at y + 8, which centers it vertically.
            canvas.drawText(count, x, y + text.height() / 2f, textPaint);
        }

        @Override
        public void setAlpha(int alpha) { }

        @Override
        public void setColorFilter(ColorFilter colorFilter) { }

        @Override
        public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }

    // region spinners filled from a string-array resource such as "CITY_LIST"
    public static ArrayAdapter<String> setSpinnerAdapter(Context context, String listName, Spinner spinner) {
        // getIdentifier returns 0 when no array has that name, and getStringArray(0) then throws
        // Resources.NotFoundException.
        int arrayId = context.getResources().getIdentifier(listName, "array", context.getPackageName());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                context.getResources().getStringArray(arrayId));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return adapter;
    }

    public static void setSpinnerAdapterAndValue(Context context, String listName, Spinner spinner, String value) {
        // getPosition returns -1 when the value is not in the list, and the spinner then keeps its
        // default selection.
        int position = setSpinnerAdapter(context, listName, spinner).getPosition(value);
        if (position >= 0) spinner.setSelection(position);
    }
    // endregion

    public static String convertToUtf8(String value) {
        try {
            // A null value gives "". Otherwise the result is form-URL-encoded, so "a b" becomes
            // "a+b".
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String md5(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each digest byte is written as two lowercase hex digits, so the result always has 32
            // characters. The value must not be null.
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String stripHtml(String html) {
        // Html.fromHtml turns markup into plain text, and trim drops the whitespace that block
        // tags leave at the ends.
        return html == null ? "" : Html.fromHtml(html).toString().trim();
    }

    public static Date convertStringToDate(String value) {
        try {
            // A new formatter is built on each call using the device's default time zone. Null or
            // text that doesn't match the pattern gives null.
            return value == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void debug(String tag, Object message) {
        // String.valueOf logs a null message as "null" instead of failing.
        Log.d(tag, String.valueOf(message));
    }

    /**
     * The key of an API request: md5 of the URL (without its key parameter) between the two
     * secure parts
     */
    public static String generateSecureApiKey(String url) {
        // The URL must be the whole request without its key. The caller then adds the result, as
        // CategoriesQuery does with "?key=".
        return md5(Constants.API_SECURE_FRONT + url + Constants.API_SECURE_END);
    }
}
