/*
 * Sends the customer's last name, first name, phone and the current order total to the
 * customer-update endpoint on a background thread. It then copies the address the server returns
 * into the current user, and copies a delivery fee into the order when one is present.
 * onPreExecute shows a blocking progress dialog, doInBackground builds the signed URL and parses
 * the reply, and onPostExecute closes the dialog. Unless express placement was set, onPostExecute
 * then hands control back to the place-order fragment, so setPlaceOrderFragment should be called
 * before execute().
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
import tj.avera.mi.fragments.DeliveryFragment;
import tj.avera.mi.fragments.PlaceOrderFragment;

/**
 * An AsyncTask instance can be executed only once, so each update request needs a new instance.
 */
public class DeliveryAndCustomerAddressQuery extends AsyncTask<Void, Void, Void> {
    final String TAG = getClass().getName();

    /**
     * This is the only request type here, and the constructor always assigns it, so both switch
     * statements always take this branch.
     */
    final String UPDATE_PHONE = "UPDATE_PHONE";

    ProgressDialog pDialog;
    boolean success;
    String info;
    /**
     * onPreExecute and onPostExecute both check this flag, so creating and dismissing the dialog
     * stay paired.
     */
    boolean hideProgressDialog = false;
    /**
     * When true, onPostExecute skips the fragment callback, so no place-order fragment has to be
     * set.
     */
    boolean expressOrderPlacement = false;

    PlaceOrderFragment placeOrderFragment;
    DeliveryFragment deliveryFragment;

    MainActivity mainActivity;
    String lastName;
    String firstName;
    String phone;
    String type;

    /**
     * Stores the values sent in the query string and fixes the request type to UPDATE_PHONE.
     */
    public DeliveryAndCustomerAddressQuery(MainActivity mainActivity, String lastName, String firstName, String phone, boolean update) {
        this.mainActivity = mainActivity;
        this.lastName = lastName;
        this.firstName = firstName;
        this.phone = phone;
        this.type = UPDATE_PHONE;
    }

    public void setPlaceOrderFragment(PlaceOrderFragment placeOrderFragment) {
        this.placeOrderFragment = placeOrderFragment;
    }

    public void setExpressOrderPlacement(boolean expressOrderPlacement) {
        this.expressOrderPlacement = expressOrderPlacement;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing progress dialog
        if (!hideProgressDialog) {
            pDialog = new ProgressDialog(mainActivity);
            pDialog.setMessage("Пожалуйста подождите, идет загрузка...");
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        HttpHandler sh = new HttpHandler();
        // The user id is appended with no separator, so the base URL has to end exactly where the
        // id belongs.
        String currentUrl = mainActivity.customerAPI_update_URL + mainActivity.currentUser.getId();

        switch (type) {
            case UPDATE_PHONE:
                // Parameters start with '?' because the base URL plus the id carries no query
                // string yet; the three text values pass through Helpers.convertToUtf8 and the
                // total is appended as is.
                currentUrl += "?last_name=" + Helpers.convertToUtf8(lastName) + "&first_name=" + Helpers.convertToUtf8(firstName)
                        + "&phone=" + Helpers.convertToUtf8(phone) + "&order_total=" + mainActivity.order.getTotal();
                break;
        }

        // The key is computed from the URL built so far, so it has to be the last parameter
        // appended.
        currentUrl += "&key=" + Helpers.generateSecureApiKey(currentUrl);

        // Making a request to url and getting response
        String jsonStr = sh.makeServiceCall(currentUrl);

        Log.e(TAG, "Current URL: " + currentUrl);
        if (jsonStr != null) {
            try {
                // A reply without a top-level "result" object throws JSONException, which ends in
                // the connection-error toast below.
                JSONObject result = new JSONObject(jsonStr).getJSONObject("result");
                success = result.getBoolean("success");
                info = result.getString("info");
                if (success) {
                    // City is optional and defaults to empty; street, building and apartment are
                    // required, and a missing one throws after success and info are already set,
                    // so the user's fields are then left unchanged.
                    String city = result.has("city")? result.getString("city"):"" ;
                    String street = result.getString("street");
                    String building = result.getString("building");
                    String apartment = result.getString("apartment");
                    mainActivity.currentUser.updateFields(city, street, building, apartment);

                    // The order keeps its previous delivery fee unless the server sends a new one.
                    if (result.has("delivery_fee")) {
                        mainActivity.order.setDeliveryFee(result.getDouble("delivery_fee"));
                    }
                }

            } catch (final JSONException e) {
                Log.e(TAG, "Json parsing error: " + e.getMessage());
                // doInBackground runs on a worker thread, so the toast is posted to the UI thread.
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
            Log.e(TAG, "Couldn't get json from server.");
            // A null reply gets the same toast as a parse failure.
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
        if (!hideProgressDialog) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }

        switch (type) {
            case UPDATE_PHONE:
                // The fragment callback takes no arguments, so the outcome of the request stays in
                // this task's success and info fields.
                if (!expressOrderPlacement) {
                    placeOrderFragment.deliveryAndCustomerAddressResult();
                }
                break;
        }

    }


}
