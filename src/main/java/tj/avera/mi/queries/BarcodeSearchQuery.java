/*
 * Looks up one product by barcode on the server and hands it to MainActivity for display. The
 * barcode is read from mainActivity when the task is built, and a blocking progress dialog is
 * shown before the request. The background step writes the parsed product into
 * mainActivity.barcodeSearchProduct. onPostExecute closes the dialog and calls displayProduct,
 * which finds null in that field whenever the lookup failed or returned no product.
 */
package tj.avera.mi.queries;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.classes.HttpHandler;
import tj.avera.mi.models.Product;

public class BarcodeSearchQuery extends AsyncTask<Void, Void, Void> {
    final String TAG = getClass().getName();
    ProgressDialog pDialog;
    MainActivity mainActivity;
    String barcodeSearch;

    public BarcodeSearchQuery(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        // The barcode is copied at construction, so changing mainActivity.barcodeSearch after the
        // task is created does not affect this request.
        this.barcodeSearch = mainActivity.barcodeSearch;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing progress dialog
        pDialog = new ProgressDialog(mainActivity);
        pDialog.setMessage("Пожалуйста подождите, идет загрузка...");
        // Because the dialog is not cancelable, it stays up until onPostExecute dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpHandler sh = new HttpHandler();
        // Making a request to url and getting response
        String currentUrl = mainActivity.productAPI_barcodeSearch_URL + this.barcodeSearch + "?additional_pictures=1";
        // The key is computed over the URL built so far and then appended, so it covers the path,
        // barcode and additional_pictures parameter but not itself. For barcode 4600, the signed
        // string ends in "4600?additional_pictures=1". "&" is used because the query string has
        // already started.
        currentUrl += ("&key="+ Helpers.generateSecureApiKey(currentUrl));
        String jsonStr = sh.makeServiceCall(currentUrl);
        // The field is cleared before parsing, so a failed request, a parse error or an empty
        // products array all leave null for displayProduct instead of an earlier search's result.
        mainActivity.barcodeSearchProduct = null;
        Log.e(TAG, "Current URL: " + currentUrl);

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // Getting JSON Array node
                JSONArray products = jsonObj.getJSONArray("products");
                // Only the first product is used
                for (int i = 0; i < products.length(); i++) {
                    JSONObject jsonProduct = products.getJSONObject(i);
                    // These fields are required: a missing key throws JSONException, which leads
                    // to the connection-error toast below and leaves the product null.
                    String id = jsonProduct.getString("id");
                    String name = jsonProduct.getString("name");
                    String price = jsonProduct.getString("internet_price");
                    String retailPrice = jsonProduct.getString("price");
                    String manufacturer = jsonProduct.getString("manufacturer");
                    // The description is not read from the response and always starts empty.
                    String description = "";
                    String packQty = jsonProduct.getString("pack_qty");
                    String unit = jsonProduct.getString("unit");
                    String picture = jsonProduct.getString("picture");
                    String thumb = jsonProduct.getString("thumb");
                    // multiple_discount is optional and becomes "" when absent.
                    String multipleDiscount = jsonProduct.has("multiple_discount") ? jsonProduct.getString("multiple_discount") : "";
                    String storageQty = jsonProduct.getString("storage_qty");
                    mainActivity.barcodeSearchProduct = new Product(id, name, price, retailPrice, manufacturer, description, packQty, unit, multipleDiscount, picture, thumb, storageQty);
                    // Extra pictures are set only when present and not empty or the text "null",
                    // which is what getString yields for a JSON null.
                    if (jsonProduct.has("pic2") && !jsonProduct.getString("pic2").equals("") && !jsonProduct.getString("pic2").equals("null"))
                        mainActivity.barcodeSearchProduct.setPic2(jsonProduct.getString("pic2"));
                    if (jsonProduct.has("thumb2") && !jsonProduct.getString("thumb2").equals("") && !jsonProduct.getString("thumb2").equals("null"))
                        mainActivity.barcodeSearchProduct.setThumb2(jsonProduct.getString("thumb2"));
                    if (jsonProduct.has("pic3") && !jsonProduct.getString("pic3").equals("") && !jsonProduct.getString("pic3").equals("null"))
                        mainActivity.barcodeSearchProduct.setPic3(jsonProduct.getString("pic3"));
                    if (jsonProduct.has("thumb3") && !jsonProduct.getString("thumb3").equals("") && !jsonProduct.getString("thumb3").equals("null"))
                        mainActivity.barcodeSearchProduct.setThumb3(jsonProduct.getString("thumb3"));
                    // The break ends the loop after the first entry, so further products are
                    // ignored.
                    break;
                }
            } catch (final JSONException e) {
                // Toasts must be shown on the UI thread, hence runOnUiThread from this background
                // method. Malformed JSON gets the same message as no response.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mainActivity.getApplicationContext(),
                                "Не удалось установить соединение!\nПожалуйста, проверьте сетевые настройки.", Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }
        } else {
            Log.e(TAG, "Couldn't get json from server.");
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mainActivity.getApplicationContext(),
                            "Не удалось установить соединение!\nПожалуйста, проверьте сетевые настройки.", Toast.LENGTH_LONG)
                            .show();
                }
            });

        }

        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
        // Dismiss the progress dialog
        if (pDialog.isShowing())
            pDialog.dismiss();
        // displayProduct is called in every case, including failure, so it must handle a null
        // product.
        mainActivity.displayProduct();
    }
}
