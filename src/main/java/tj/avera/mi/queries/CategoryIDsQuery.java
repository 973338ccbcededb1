/*
 * Fetches the server's category IDs for four fixed home-screen sections and passes them to
 * MainFragment. doInBackground fills the four Category fields and sets success only after all four
 * are parsed. onPostExecute then reports success and all four categories through
 * setIndexCategoryIDs. setMainFragment must be called before the task completes, because
 * onPostExecute calls the fragment unconditionally.
 */
package tj.avera.mi.queries;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.classes.HttpHandler;
import tj.avera.mi.fragments.MainFragment;
import tj.avera.mi.models.Category;

/**
 * Async task class to get json by making HTTP call
 */
public class CategoryIDsQuery extends AsyncTask<Void, Void, Void> {
    final String TAG = getClass().getName();
    /**
     * This dialog is never created in this class and stays null, which is why onPostExecute checks
     * for null before dismissing.
     */
    ProgressDialog pDialog;
    MainActivity mainActivity;
    MainFragment mainFragment;
    Category smart_phones = null;
    Category batteries = null;
    Category audio = null;
    Category smart_devices = null;
    /**
     * success is reset in onPreExecute and set true only after every category has been parsed.
     */
    boolean success = false;


    public CategoryIDsQuery(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setMainFragment(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        success = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpHandler sh = new HttpHandler();
        // Making a request to url and getting response
        String currentUrl = mainActivity.categoryIDs_URL;
        // "?key=" is used because the base URL has no query string yet; the key is computed over
        // the bare URL.
        currentUrl += ("?key=" + Helpers.generateSecureApiKey(currentUrl));
        String jsonStr = sh.makeServiceCall(currentUrl);
        Log.e(TAG, "Current URL: " + currentUrl);

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONObject categories = jsonObj.getJSONObject("categories");

                // A value that is the text "null" or empty yields a null ID, while the Category is
                // still created with its display name. Otherwise the text is parsed as an int. For
                // example, {"smart_phones":"12","batteries":"null"} gives IDs 12 and null.
                Integer smart_phones_id = (categories.getString("smart_phones") != null && !categories.getString("smart_phones").equals("null") && !categories.getString("smart_phones").equals("")) ?
                        Integer.parseInt(categories.getString("smart_phones")) : null;
                smart_phones = new Category(smart_phones_id, "Смартфоны");

                Integer batteries_id = (categories.getString("batteries") != null && !categories.getString("batteries").equals("null") && !categories.getString("batteries").equals("")) ?
                        Integer.parseInt(categories.getString("batteries")) : null;
                batteries = new Category(batteries_id, "Аккумуляторы");

                Integer audio_id = (categories.getString("audio") != null && !categories.getString("audio").equals("null") && !categories.getString("audio").equals("")) ?
                        Integer.parseInt(categories.getString("audio")) : null;
                audio = new Category(audio_id, "Аудио");

                Integer smart_devices_id = (categories.getString("smart_devices") != null && !categories.getString("smart_devices").equals("null") && !categories.getString("smart_devices").equals("")) ?
                        Integer.parseInt(categories.getString("smart_devices")) : null;
                smart_devices = new Category(smart_devices_id, "Умные устройства");

                // A missing key makes getString throw before this line, while categories built
                // earlier stay set. For example, if "audio" is missing, smart_phones and batteries
                // are built and audio and smart_devices stay null.
                success = true;
            } catch (final JSONException e) {
                // success stays false on parse errors
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);

        // Dismiss the progress dialog
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();

        // On a null response nothing is parsed, so the fragment gets success false and four null
        // categories.
        mainFragment.setIndexCategoryIDs(success, smart_phones, batteries, audio, smart_devices);
    }
}
