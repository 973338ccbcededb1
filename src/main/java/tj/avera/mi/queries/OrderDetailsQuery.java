/*
 * Downloads the line items of one order and hands them to MyOrderDetailsFragment. onPreExecute
 * shows a blocking progress dialog. doInBackground requests the signed order-details URL and turns
 * each "order_details" entry into a ProductItem, numbering them from 1. onPostExecute dismisses
 * the dialog and passes the list on. The fragment is called without a null check, so
 * setMyOrderDetailsFragment must be called before execute().
 */
package tj.avera.mi.queries;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.classes.HttpHandler;
import tj.avera.mi.fragments.MyOrderDetailsFragment;
import tj.avera.mi.models.Order;
import tj.avera.mi.models.ProductItem;

public class OrderDetailsQuery extends AsyncTask<Void, Void, Void> {
    final String TAG = getClass().getName();

    MainActivity mainActivity;

    ProgressDialog pDialog;
    int order_id;
    MyOrderDetailsFragment myOrderDetailsFragment;

    /**
     * Created anew in doInBackground before any parsing, so the fragment gets an empty or partial
     * list rather than null when the request fails.
     */
    List<ProductItem> productItemList;

    public OrderDetailsQuery(MainActivity mainActivity, int order_id) {
        this.mainActivity = mainActivity;
        this.order_id = order_id;
    }

    /**
     * Only the order's id is kept; the rest of the Order object is not used.
     */
    public OrderDetailsQuery(MainActivity mainActivity, Order order) {
        this.mainActivity = mainActivity;
        this.order_id = order.id;
    }

    public void setMyOrderDetailsFragment(MyOrderDetailsFragment myOrderDetailsFragment) { this.myOrderDetailsFragment = myOrderDetailsFragment; }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing progress dialog
        pDialog = new ProgressDialog(mainActivity);
        pDialog.setMessage("Пожалуйста подождите, идет загрузка...");

        // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

    }

    @Override
    protected Void doInBackground(Void... params) {

        // Creating one instance of HttpHandler class to run the query!
        HttpHandler sh = new HttpHandler();

        // The order id is appended directly to the details URL with no separator.
        String currentUrl = mainActivity.orderAPI_details_URL + order_id;

        // The key is the only parameter, so it opens the query string with '?' and is computed
        // over the URL built so far.
        currentUrl += "?key=" + Helpers.generateSecureApiKey(currentUrl);

        // Making a request to url and getting response
        String jsonStr = sh.makeServiceCall(currentUrl);

        Log.e(TAG, "Current URL: " + currentUrl);

        productItemList = new ArrayList<>();

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // Getting JSON Array node
                JSONArray orderDetails = jsonObj.getJSONArray("order_details");

                // looping through all order details
                for (int i = 0; i < orderDetails.length(); i++) {
                    // Every field read below is required; a missing one throws, ends the loop and
                    // keeps the items already added, so a failure on the third entry leaves two
                    // items.
                    JSONObject orderDetail = orderDetails.getJSONObject(i);
                    String product_name = orderDetail.getString("product_name");

                    String product_manufacturer = orderDetail.getString("product_manufacturer");
                    String product_pack_qty = orderDetail.getString("product_pack_qty");
                    String product_unit = orderDetail.getString("product_unit");

                    double price = orderDetail.getDouble("price");
                    double qty = orderDetail.getDouble("qty");
                    // The total is kept as the server's string, while price and quantity are
                    // parsed as doubles.
                    String total = orderDetail.getString("total");

                    // Items are numbered by position plus one, so the first entry gets 1.
                    productItemList.add(new ProductItem((i+1), product_name, product_manufacturer, product_pack_qty,
                            product_unit, price, qty, total));

                }

                Helpers.debug(TAG, mainActivity.myOrdersList.size());

            } catch (final JSONException e) {
                Log.e(TAG, "Json parsing error: " + e.getMessage());
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mainActivity.getApplicationContext(),
                                "Не удалось установить соединение!\nПожалуйста, проверьте сетевые настройки.",
                                Toast.LENGTH_LONG).show();
                    }
                });

            }

        } else {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mainActivity.getApplicationContext(),
                            "Не удалось установить соединение!\nПожалуйста, проверьте сетевые настройки.",
                            Toast.LENGTH_LONG).show();
                }
            });

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Dismiss the progress dialog
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }

        // Called on every outcome, including a failed request, with whatever items were collected.
        myOrderDetailsFragment.populateOrderDetails(productItemList);
    }


}
