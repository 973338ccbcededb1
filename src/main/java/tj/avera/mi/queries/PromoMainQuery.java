/*
 * Loads the main promo entries for the home screen slider into the activity's promoMainList and
 * then tells the main fragment whether loading succeeded. onPreExecute checks connectivity and
 * marks the run as cancelled when the network is unavailable. In that case doInBackground skips
 * the request entirely. Otherwise doInBackground fetches a signed URL, rebuilds the list from the
 * promo_main array and sets success. onPostExecute passes the success flag to initializeSlider.
 */
package tj.avera.mi.queries;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.classes.HttpHandler;
import tj.avera.mi.fragments.MainFragment;
import tj.avera.mi.models.PromoMain;

public class PromoMainQuery extends AsyncTask<Void, Void, Void> {
    final String TAG = this.getClass().getName();
    MainFragment mainFragment;
    MainActivity mainActivity;
    ProgressDialog pDialog = null;
    boolean success = false;
    /**
     * Set in onPreExecute when no network is available. doInBackground then does nothing and
     * success stays false.
     */
    boolean cancelled = false;

    public PromoMainQuery(MainActivity mainActivity){
        this.mainActivity = mainActivity;
    }
    public void setMainFragment(MainFragment mainFragment){
        this.mainFragment = mainFragment;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        success = false;
        if(!Helpers.isNetworkAvailable(mainActivity)){
            cancelled = true;
        }
    }
    @Override
    protected Void doInBackground(Void... params) {
        if(!cancelled) {
            HttpHandler httpHandler = new HttpHandler();
            String currentUrl = mainActivity.promoMainAPI_URL;
            // The key is computed over the bare API URL and appended as the only query parameter.
            currentUrl += "?key=" + Helpers.generateSecureApiKey(currentUrl);
            String jsonStr = httpHandler.makeServiceCall(currentUrl);
            // The list is emptied or created before the response is checked, so a failed fetch
            // leaves it empty, and a parse error partway through the array leaves only the
            // elements added before it.
            if (mainActivity.promoMainList == null) {
                mainActivity.promoMainList = new ArrayList<PromoMain>();
            } else {
                mainActivity.promoMainList.clear();
            }
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray promoMainList = jsonObj.getJSONArray("promo_main");
                    for (int i = 0; i < promoMainList.length(); i++) {
                        JSONObject currentElement = promoMainList.getJSONObject(i);
                        String id = currentElement.getString("id");
                        String title = currentElement.getString("title");
                        String content = currentElement.getString("content");
                        String link = currentElement.getString("link");
                        PromoMain promoMain = new PromoMain(id, title, content, link);
                        mainActivity.promoMainList.add(promoMain);
                    }
                    // Set only after the whole array has parsed.
                    success = true;
                } catch (JSONException e) {
                    // success stays false, the slider handles the failure
                }
            }
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
        // Called even when the run was skipped for lack of network, with success false.
        mainFragment.initializeSlider(success);
    }
}
