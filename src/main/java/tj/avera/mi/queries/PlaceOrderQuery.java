/*
 * Submits the current order to the server and reports the result to whichever fragment started it.
 * The URL starts from mainActivity.order.getPlaceURLWithArrays(); for a delivery order the address
 * set through setAddress is appended, and the signed key is always added last. doInBackground
 * reads success and info from the reply's "result" object, and onPostExecute closes the progress
 * dialog. It then calls placeOrderResults on the first fragment that was set, checking pickup,
 * delivery and then place-order.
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
import tj.avera.mi.fragments.PickupFragment;
import tj.avera.mi.fragments.PlaceOrderFragment;

public class PlaceOrderQuery extends AsyncTask<Void, Void, Void> {
    final String TAG = getClass().getName();

    MainActivity mainActivity;

    ProgressDialog pDialog;
    PlaceOrderFragment placeOrderFragment;
    PickupFragment pickupFragment;
    DeliveryFragment deliveryFragment;
    boolean success;
    String info;

    /**
     * "DELIVERY" adds the address parameters; any other value, including "PICKUP", sends no
     * address because the default label falls into the pickup case.
     */
    String type;
    String city, street, building, apartment, notes;


    public PlaceOrderQuery(MainActivity mainActivity, String type) {

        this.mainActivity = mainActivity;
        this.type = type;
    }

    /**
     * For a delivery order this must be called before execute(), because doInBackground reads
     * these fields.
     */
    public void setAddress(String city, String street, String building, String apartment, String notes) {
        this.city = city;
        this.street = street;
        this.building = building;
        this.apartment = apartment;
        this.notes = notes;
    }

    public void setPlaceOrderFragment(PlaceOrderFragment placeOrderFragment) {
        this.placeOrderFragment = placeOrderFragment;
    }

    public void setPickupFragment(PickupFragment pickupFragment) {
        this.pickupFragment = pickupFragment;
    }

    public void setDeliveryFragment(DeliveryFragment deliveryFragment) {
        this.deliveryFragment = deliveryFragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing progress dialog
        pDialog = new ProgressDialog(mainActivity);
        pDialog.setMessage("Пожалуйста подождите, идет загрузка...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Creating one instance of HttpHandler class to run the query!
        HttpHandler sh = new HttpHandler();

        // The following parameters all start with '&', so the URL returned here is used as one
        // that already carries a query string.
        String currentUrl = mainActivity.order.getPlaceURLWithArrays();

        switch (type) {
            case "DELIVERY":
                // Each address field passes through Helpers.convertToUtf8 before it is appended.
                currentUrl += "&city=" + Helpers.convertToUtf8(city) + "&street=" + Helpers.convertToUtf8(street) + "&building="
                        + Helpers.convertToUtf8(building) + "&apartment=" + Helpers.convertToUtf8(apartment) + "&notes=" + Helpers.convertToUtf8(notes);
                break;
            default:
            case "PICKUP":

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
                JSONObject result = new JSONObject(jsonStr).getJSONObject("result");

                // If parsing fails before this line, success keeps its default false and info
                // stays null; if only info is missing, success keeps the parsed value.
                success = result.getBoolean("success");
                info = result.getString("info");

                Helpers.debug(TAG, "Result of placing order = " + success + " MSG = " + info);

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
            Log.e(TAG, "Couldn't get json from server.");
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

        // Only the first fragment that was set gets the result, checked in the order pickup,
        // delivery, place-order; with both pickup and delivery set only pickup is called, and with
        // none set the result is not reported.
        if (pickupFragment != null)
            pickupFragment.placeOrderResults(success, info);
        else if (deliveryFragment != null)
            deliveryFragment.placeOrderResults(success, info);
        else if (placeOrderFragment != null)
            placeOrderFragment.placeOrderResults(success, info);

    }
}
