/*
 * Searches products by name on the server in the background and caches the parsed list in the
 * activity's productsByNameSearch map, keyed by the URL-encoded search text. The caller sets the
 * fragment and, optionally, a new search name before executing. onPreExecute shows a
 * non-cancelable progress dialog. doInBackground builds a signed URL, fetches the JSON and turns
 * each entry of its products array into a Product, including up to two extra pictures.
 * onPostExecute closes the dialog and asks the fragment to populate itself from the cache under
 * the same key. Failures show a toast and store nothing new.
 */
package tj.avera.mi.queries;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.classes.HttpHandler;
import tj.avera.mi.fragments.ProductNameSearchFragment;
import tj.avera.mi.models.Product;

public class ProductsByNameQuery extends AsyncTask<Void, Void, Void> {
    final String TAG = this.getClass().getName();
    ProductNameSearchFragment productNameSearchFragment;
    ProgressDialog pDialog;
    MainActivity mainActivity;
    /**
     * Starts as the activity's raw searchProductName. setSearchProductName replaces it with the
     * URL-encoded form, which then serves as the URL segment, the cache key and the
     * populateProducts argument.
     */
    String searchProductName;

    public ProductsByNameQuery(MainActivity mainActivity){
        this.mainActivity = mainActivity;
        this.searchProductName = mainActivity.searchProductName;
    }
    public void setProductNameSearchFragment(ProductNameSearchFragment productNameSearchFragment){
        this.productNameSearchFragment = productNameSearchFragment;
    }
    public void setSearchProductName(String searchProductName){
        try
        {
            // UTF-8 form encoding, so "aspirin 500" becomes "aspirin+500". On an encoding error
            // the previous value is kept and a toast is shown.
            this.searchProductName = URLEncoder.encode(searchProductName, "utf-8");
        }catch (UnsupportedEncodingException e){
            Toast.makeText(mainActivity.getApplicationContext(),"Encoding error: " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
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
        // Each character with code 160 in the fragment URL becomes a plain space before the
        // encoded name and the additional_pictures flag are appended. The key is then computed
        // over that whole string and appended last.
        String currentUrl = productNameSearchFragment.getUrl().replace((char)160,' ').concat(searchProductName) + "?additional_pictures=1";
        currentUrl += "&key=" + Helpers.generateSecureApiKey(currentUrl);
        String jsonStr = httpHandler.makeServiceCall(currentUrl);
        Log.e(TAG,"Current URL: " + currentUrl);

        if(jsonStr != null){
            try
            {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray products = jsonObj.getJSONArray("products");
                // The cache map is created lazily on the first response that parses as JSON with a
                // products array.
                if(mainActivity.productsByNameSearch == null){
                    mainActivity.productsByNameSearch = new HashMap<String, List<Product>>();
                }
                // Clears the previously stored list in place before it is replaced below, so
                // anything still holding that list sees it empty. If parsing fails after this
                // point, the key keeps the emptied list.
                if(mainActivity.productsByNameSearch.get(searchProductName) != null){
                    mainActivity.productsByNameSearch.get(searchProductName).clear();
                }
                List<Product> productList = new ArrayList<Product>();
                for(int i = 0; i < products.length(); i++){
                    JSONObject product = products.getJSONObject(i);
                    // Each getString here throws JSONException when its field is missing, which
                    // aborts the whole list rather than skipping one product. Note that price is
                    // read from internet_price and retailPrice from price.
                    String id = product.getString("id");
                    String name = product.getString("name");
                    String price = product.getString("internet_price");
                    String retailPrice = product.getString("price");
                    String manufacturer = product.getString("manufacturer");
                    // The description is not read from this response and is always empty.
                    String description = "";
                    String packQty = product.getString("pack_qty");
                    String unit = product.getString("unit");
                    String picture = product.getString("picture");
                    String thumb = product.getString("thumb");
                    // multiple_discount is optional and defaults to an empty string.
                    String multipleDiscount = "";
                    if(product.has("multiple_discount")){
                        multipleDiscount = product.getString("multiple_discount");
                    }
                    String storageQty = product.getString("storage_qty");
                    Product newProduct = new Product(id,name,price,retailPrice,manufacturer,description,packQty,unit,multipleDiscount,picture,thumb,storageQty);
                    // Extra pictures are set only when present, non-empty and not the text "null";
                    // otherwise the Product keeps whatever its constructor set.
                    if(product.has("pic2") && !product.getString("pic2").equals("") && !product.getString("pic2").equals("null")){
                        newProduct.setPic2(product.getString("pic2"));
                    }
                    if(product.has("thumb2") && !product.getString("thumb2").equals("") && !product.getString("thumb2").equals("null")){
                        newProduct.setThumb2(product.getString("thumb2"));
                    }
                    if(product.has("pic3") && !product.getString("pic3").equals("") && !product.getString("pic3").equals("null")){
                        newProduct.setPic3(product.getString("pic3"));
                    }
                    if(product.has("thumb3") && !product.getString("thumb3").equals("") && !product.getString("thumb3").equals("null")){
                        newProduct.setThumb3(product.getString("thumb3"));
                    }
                    productList.add(newProduct);
                }
                // Stored under the encoded name, the same key populateProducts receives.
                mainActivity.productsByNameSearch.put(searchProductName,productList);
            }
            catch (final JSONException e){
                Log.e(TAG,"Json parsing error: " + e.getMessage());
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
        // Runs on every outcome, so the fragment may find a missing or emptied entry for this key.
        productNameSearchFragment.populateProducts(searchProductName);
    }
}
