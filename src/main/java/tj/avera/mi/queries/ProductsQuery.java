/*
 * Loads the products of one category from the server in the background and stores them in the
 * activity's productsList map under that category. The caller sets the fragment and the category,
 * then executes. onPreExecute shows a non-cancelable progress dialog. doInBackground builds a
 * signed URL from the fragment's base URL and the category id, fetches the JSON and converts its
 * products array into Product objects. onPostExecute closes the dialog and tells the fragment to
 * populate itself from the map. Network or parsing failures show a toast and leave the map as it
 * was.
 */
package tj.avera.mi.queries;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.classes.HttpHandler;
import tj.avera.mi.fragments.ProductFragment;
import tj.avera.mi.models.Category;
import tj.avera.mi.models.Product;

public class ProductsQuery extends AsyncTask<Void, Void, Void> {
    final String TAG = this.getClass().getName();
    ProductFragment productFragment;
    ProgressDialog pDialog;
    MainActivity mainActivity;
    /**
     * Used both for the id in the URL and as the key in the activity's productsList map.
     */
    Category category;

    public ProductsQuery(MainActivity mainActivity){
        this.mainActivity = mainActivity;
    }
    /**
     * setProductFragment and setCategory must both be called before execute, because
     * doInBackground dereferences both.
     */
    public void setProductFragment(ProductFragment productFragment){
        this.productFragment = productFragment;
    }
    public void setCategory(Category category){
        this.category = category;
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
        // Example: base U and category id 7 give U7?additional_pictures=1&key=K, where K is
        // generateSecureApiKey over "U7?additional_pictures=1".
        String currentUrl = productFragment.getUrl() + String.valueOf(category.getId()) + "?additional_pictures=1";
        currentUrl += "&key=" + Helpers.generateSecureApiKey(currentUrl);
        String jsonStr = httpHandler.makeServiceCall(currentUrl);
        Log.e(TAG,"Current URL: " + currentUrl);

        if(jsonStr != null){
            try
            {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray products = jsonObj.getJSONArray("products");
                // Created lazily. Unlike the name search, an older list for this category is not
                // cleared; it is only replaced by the put below.
                if(mainActivity.productsList == null){
                    mainActivity.productsList = new HashMap<Category, List<Product>>();
                }
                List<Product> productList = new ArrayList<Product>();
                for(int i = 0; i < products.length(); i++){
                    JSONObject product = products.getJSONObject(i);
                    // A missing required field makes getString throw, which drops the whole
                    // response. Note that price reads internet_price while retailPrice reads
                    // price.
                    String id = product.getString("id");
                    String name = product.getString("name");
                    String price = product.getString("internet_price");
                    String retailPrice = product.getString("price");
                    String manufacturer = product.getString("manufacturer");
                    String description = "";
                    String packQty = product.getString("pack_qty");
                    String unit = product.getString("unit");
                    String picture = product.getString("picture");
                    String thumb = product.getString("thumb");
                    String multipleDiscount = "";
                    // multiple_discount is optional and defaults to an empty string; the
                    // description is always left empty.
                    if(product.has("multiple_discount")){
                        multipleDiscount = product.getString("multiple_discount");
                    }
                    String storageQty = product.getString("storage_qty");
                    Product newProduct = new Product(id,name,price,retailPrice,manufacturer,description,packQty,unit,multipleDiscount,picture,thumb,storageQty);
                    // Extra pictures are applied only when present, non-empty and not the text
                    // "null".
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
                // Only reached when every product parsed, so a failed response leaves any earlier
                // list for this category untouched.
                mainActivity.productsList.put(category,productList);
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
        // Called whether or not new data was stored; the fragment reads whatever productsList
        // holds.
        productFragment.populateProducts();
    }
}
