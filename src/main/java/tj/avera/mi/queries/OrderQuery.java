/*
 * Fetches the signed-in customer's orders in the background, appends each one as an Order to
 * mainActivity.myOrdersList, and then lets the orders fragment draw the list. A progress dialog
 * covers the request from onPreExecute to onPostExecute. mainActivity.currentUser must be set
 * before execute, and the fragment must be set before the task ends, because both are used without
 * a check.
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
import tj.avera.mi.classes.Constants;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.classes.HttpHandler;
import tj.avera.mi.fragments.MyOrdersFragment;
import tj.avera.mi.models.Order;

/**
 * Loads the current customer's orders into mainActivity.myOrdersList.
 */
public class OrderQuery extends AsyncTask<Void, Void, Void> {
    final String TAG = getClass().getName();
    MainActivity mainActivity;
    ProgressDialog pDialog;
    MyOrdersFragment myOrdersFragment;

    public OrderQuery(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setMyOrdersFragment(MyOrdersFragment myOrdersFragment) { this.myOrdersFragment = myOrdersFragment; }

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
        // The customer id goes straight onto the path. The key is then computed over that URL and
        // added as its only query parameter.
        String currentUrl = mainActivity.orderAPI_list_URL + mainActivity.currentUser.getId();
        currentUrl += "?key=" + Helpers.generateSecureApiKey(currentUrl);
        String jsonStr = new HttpHandler().makeServiceCall(currentUrl);
        Log.e(TAG, "Current URL: " + currentUrl);

        try {
            // Turning a missing reply into a JSONException lets one catch handle both no reply and
            // a malformed reply, and both show the same toast.
            if (jsonStr == null) throw new JSONException("Couldn't get json from server.");
            JSONArray orders = new JSONObject(jsonStr).getJSONArray("orders");
            // An error partway through the array keeps the orders already added. Nothing in this
            // task clears the list before adding.
            for (int i = 0; i < orders.length(); i++) {
                JSONObject c = orders.getJSONObject(i);
                mainActivity.myOrdersList.add(new Order(mainActivity, c.getInt("id"), c.getInt("is_delivery"),
                        c.getString("status"), c.getString("total"), c.getString("order_datetime")));
            }
        } catch (final JSONException e) {
            Log.e(TAG, "Orders not loaded: " + e.getMessage());
            // The toast is posted to the UI thread because doInBackground runs on a worker thread.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mainActivity.getApplicationContext(), Constants.NO_CONNECTION, Toast.LENGTH_LONG).show();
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
        // This also runs after a failure, so the fragment draws whatever the list holds at that
        // point.
        myOrdersFragment.populateOrders();
    }
}
