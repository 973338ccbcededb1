/*
 * Fetches one product's details text from the server in the background and hands the outcome to
 * the product details fragment. The caller constructs it with the activity, calls setArguments,
 * then executes it. onPreExecute shows a blocking progress dialog on the UI thread. doInBackground
 * builds a signed URL, fetches it and parses the JSON into the success and details fields.
 * onPostExecute closes the dialog and passes those fields and the composition flag to
 * loadDetailsResult. Network or parsing failures show a toast and leave success false.
 */
package tj.avera.mi.queries;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.classes.HttpHandler;
import tj.avera.mi.fragments.ProductDetailsFragment;
import tj.avera.mi.models.Product;

public class ProductDetailsQuery extends AsyncTask<Void, Void, Void> {
    final String TAG = this.getClass().getName();
    MainActivity mainActivity;
    ProductDetailsFragment productDetailsFragment;
    Product product;
    String details;
    /**
     * Stays false unless the response parses and its result.success is true; onPostExecute reports
     * it either way.
     */
    boolean success = false;
    ProgressDialog pDialog;
    boolean composition;

    public ProductDetailsQuery(MainActivity mainActivity){
        this.mainActivity = mainActivity;
    }
    /**
     * Must be called before execute, since doInBackground reads the fragment and the product
     * without a null check.
     */
    public void setArguments(ProductDetailsFragment productDetailsFragment, Product product, boolean composition){
        this.productDetailsFragment = productDetailsFragment;
        this.product = product;
        this.composition = composition;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(mainActivity);
        pDialog.setMessage("Пожалуйста подождите, идет загрузка...");
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();
    }
    @Override
    protected Void doInBackground(Void... params) {
        HttpHandler httpHandler = new HttpHandler();
        String currentUrl = productDetailsFragment.getUrl() + String.valueOf(product.getId());
        // The key is computed over the URL built so far and appended last, so it covers the
        // composition parameter when present. Example: base U and id 42 give
        // U42?composition=1&key=K with K = generateSecureApiKey("U42?composition=1"), or U42?key=K
        // with K computed from "U42".
        if(composition)
        {
            currentUrl += "?composition=1";
            currentUrl += "&key=" + Helpers.generateSecureApiKey(currentUrl);
        }else{
            currentUrl += "?key=" + Helpers.generateSecureApiKey(currentUrl);
        }
        String jsonStr = httpHandler.makeServiceCall(currentUrl);
        Log.e(TAG,"Current URL: " + currentUrl);

        if(jsonStr != null){
            try
            {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONObject result = jsonObj.getJSONObject("result");
                success = result.getBoolean("success");
                if(success)
                {
                    // A JSON null comes back from getString as the text "null" and is turned into
                    // an empty string; when success is false, details stays null.
                    if(result.getString("details").equals("null")){
                        details = "";
                    }else{
                        details = result.getString("details");
                    }
                }
            }
            catch (final JSONException e){
                Log.e(TAG,"Json parsing error: " + e.getMessage());
                // doInBackground runs off the UI thread, so the toast is posted through
                // runOnUiThread.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mainActivity.getApplicationContext(), "Не удалось установить соединение!\nПожалуйста, проверьте сетевые настройки.",Toast.LENGTH_LONG).show();
                    }
                });
            }
        }else{
            Log.e(TAG,"Couldn't get json from server.");
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mainActivity.getApplicationContext(), "Не удалось установить соединение!\nПожалуйста, проверьте сетевые настройки.",Toast.LENGTH_LONG).show();
                }
            });
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        // Called on every outcome, including failures, so the fragment receives success false with
        // null details when nothing was loaded.
        productDetailsFragment.loadDetailsResult(success, details, composition);
    }
}
