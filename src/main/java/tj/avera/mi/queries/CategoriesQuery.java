/*
 * An AsyncTask that loads the category list. onPreExecute shows a progress dialog that cannot be
 * cancelled. doInBackground signs the catalog fragment's URL, fetches it with HttpHandler, and
 * parses "categories" into Category objects stored in mainActivity.categoriesList. A failed fetch
 * or bad JSON shows a no-connection toast on the UI thread and leaves the old list in place.
 * onPostExecute closes the dialog and calls populateCategories. setCatalogFragment must be called
 * before execute, because both doInBackground and onPostExecute use the fragment.
 */
package tj.avera.mi.queries;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Constants;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.classes.HttpHandler;
import tj.avera.mi.fragments.CatalogFragment;
import tj.avera.mi.models.Category;

/**
 * Loads the category list into mainActivity.categoriesList and hands it to the catalog fragment.
 */
public class CategoriesQuery extends AsyncTask<Void, Void, Void> {
    final String TAG = this.getClass().getName();
    CatalogFragment catalogFragment;
    ProgressDialog pDialog;
    MainActivity mainActivity;

    public CategoriesQuery(MainActivity mainActivity){
        this.mainActivity = mainActivity;
    }
    public void setCatalogFragment(CatalogFragment catalogFragment){
        this.catalogFragment = catalogFragment;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(mainActivity);
        pDialog.setMessage("Пожалуйста подождите, идет загрузка...");
        pDialog.setCancelable(false);
        pDialog.show();
    }
    @Override
    protected Void doInBackground(Void... params) {
        HttpHandler httpHandler = new HttpHandler();
        String currentUrl = catalogFragment.getUrl();
        // The key is computed over the URL before "?key=" is added. For a URL U the request
        // becomes U?key=md5(FRONT + U + END).
        currentUrl += "?key=" + Helpers.generateSecureApiKey(currentUrl);
        String jsonStr = httpHandler.makeServiceCall(currentUrl);
        Log.e(TAG,"Current URL: " + currentUrl);

        if(jsonStr != null){
            try
            {
                // Expects {"categories":[{"id":…,"name":…},…]}. A missing or non-numeric id throws
                // and aborts the whole parse, so there are no partial results.
                JSONArray categories = new JSONObject(jsonStr).getJSONArray("categories");
                List<Category> categoryList = new ArrayList<Category>();
                for(int i = 0; i < categories.length(); i++){
                    JSONObject category = categories.getJSONObject(i);
                    categoryList.add(new Category(category.getInt("id"), category.getString("name")));
                }
                // Assigned on the background thread. AsyncTask makes it visible to onPostExecute,
                // which reads it on the UI thread.
                mainActivity.categoriesList = categoryList;
            }
            catch (final JSONException e){
                Log.e(TAG,"Json parsing error: " + e.getMessage());
                showNoConnection();
            }
        }else{
            Log.e(TAG,"Couldn't get json from server.");
            showNoConnection();
        }
        return null;
    }
    void showNoConnection() {
        // A Toast must be shown from the UI thread, so it is posted there from the background
        // thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mainActivity.getApplicationContext(), Constants.NO_CONNECTION, Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        // This runs on failure too. populateCategories then shows the earlier list, or nothing if
        // categoriesList is still null.
        catalogFragment.populateCategories();
    }
}
