/*
 * Sends one customer create or update request, chosen by the type string, and reports the outcome
 * to the fragment that started it. The short constructor carries only a phone for the express
 * types; the long one carries name, email and password, and setAddress supplies the address that
 * UPDATE sends. doInBackground builds and signs the URL. On a successful reply it replaces
 * mainActivity.currentUser with a new Customer and may set the order's delivery fee. onPostExecute
 * closes the progress dialog and calls the fragment for the type, which must have been set through
 * the matching setter.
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
import tj.avera.mi.fragments.ExpressRegisterFragment;
import tj.avera.mi.fragments.ProfileFragment;
import tj.avera.mi.fragments.RegisterFragment;
import tj.avera.mi.models.Customer;

public class CustomerQuery extends AsyncTask<Void, Void, Void> {
    final String TAG = getClass().getName();
    ProgressDialog pDialog;
    MainActivity mainActivity;
    RegisterFragment registerFragment;
    ExpressRegisterFragment expressRegisterFragment;
    ProfileFragment profileFragment;
    /**
     * id stays 0 unless the server reports success, so callbacks receive 0 on failure.
     */
    int id;
    String type;
    String lastName;
    String firstName;
    String phone;
    String email;
    String password;
    String city;
    String street;
    String building;
    String apartment;
    String info;
    /**
     * success starts false, is reset in onPreExecute, and becomes true only when the reply says
     * so.
     */
    boolean success = false;

    public CustomerQuery(MainActivity mainActivity, String type, String phone) {
        this.mainActivity = mainActivity;
        this.phone = phone;
        this.type = type;
    }

    public CustomerQuery(MainActivity mainActivity, String type, String lastName, String firstName, String phone, String email, String password) {
        this.mainActivity = mainActivity;
        this.lastName = lastName;
        this.firstName = firstName;
        this.phone = phone;
        this.email = email;
        this.password = password;
        this.type = type;
    }

    public void setAddress(String city, String street, String building, String apartment) {
        this.city = city;
        this.street = street;
        this.building = building;
        this.apartment = apartment;
    }
    public void setProfileFragment(ProfileFragment profileFragment){
        this.profileFragment = profileFragment;
    }
    public void setRegisterFragment(RegisterFragment registerFragment){
        this.registerFragment = registerFragment;
    }
    public void setExpressRegisterFragment(ExpressRegisterFragment expressRegisterFragment){ this.expressRegisterFragment = expressRegisterFragment; }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        success = false;

        // Showing progress dialog
        pDialog = new ProgressDialog(mainActivity);
        pDialog.setMessage("Пожалуйста подождите, идет загрузка...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpHandler sh = new HttpHandler();
        // Making a request to url and getting response
        String deviceInfo = mainActivity.getDeviceInfoUrl();
        String currentUrl = "";
        switch (type) {
            case "EXPRESS_DELIVERY":
                // This needs mainActivity.order, whose total is sent with the request; pickup
                // sends no total.
                currentUrl = mainActivity.customerAPI_create_URL + "?phone=" + Helpers.convertToUtf8(phone) + "&type=EXPRESS_REGISTER&order_total=" + mainActivity.order.getTotal() + deviceInfo;
                break;
            case "EXPRESS_PICKUP":
                currentUrl = mainActivity.customerAPI_create_URL + "?phone=" + Helpers.convertToUtf8(phone) + "&type=EXPRESS_REGISTER" + deviceInfo;
                break;
            case "REGISTER":
                // The password is sent as an MD5 hash, and the text fields go through
                // Helpers.convertToUtf8.
                currentUrl = mainActivity.customerAPI_create_URL + "?email=" + Helpers.convertToUtf8(email) + "&password=" + Helpers.md5(password) + "&last_name=" + Helpers.convertToUtf8(lastName) + "&first_name=" + Helpers.convertToUtf8(firstName) + "&phone=" + Helpers.convertToUtf8(phone) + deviceInfo;
                break;
            case "UPDATE":
                // UPDATE puts the current user's ID in the path, so mainActivity.currentUser must
                // be set. It sends the names, the email and the address from setAddress.
                currentUrl = mainActivity.customerAPI_update_URL + mainActivity.currentUser.getId() + "?last_name=" + Helpers.convertToUtf8(lastName) + "&first_name=" + Helpers.convertToUtf8(firstName) + "&email=" + Helpers.convertToUtf8(email) + "&city=" + Helpers.convertToUtf8(city) +
                        "&street=" + Helpers.convertToUtf8(street) + "&building=" + Helpers.convertToUtf8(building) + "&apartment=" + Helpers.convertToUtf8(apartment);
                // An empty password leaves the password parameter out of the request.
                if (!password.equals(""))
                    currentUrl += ("&password=" + Helpers.md5(password));
                break;
            // Any other type sends the same request as REGISTER.
            default:
                currentUrl = mainActivity.customerAPI_create_URL + "?email=" + Helpers.convertToUtf8(email) + "&password=" + Helpers.md5(password) + "&last_name=" + Helpers.convertToUtf8(lastName) + "&first_name=" + Helpers.convertToUtf8(firstName) + "&phone=" + Helpers.convertToUtf8(phone) + deviceInfo;
        }

        // The key is computed over the full URL, including the password hash and device info, and
        // is appended last.
        currentUrl += ("&key=" + Helpers.generateSecureApiKey(currentUrl));
        String jsonStr = sh.makeServiceCall(currentUrl);
        // The URL carries the password hash and personal data, so only the request type is logged
        Log.e(TAG, "Customer request: " + type);

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONObject result = jsonObj.getJSONObject("result");
                // A reply lacking the result object or the success flag throws here and takes the
                // error path with success still false.
                success = result.getBoolean("success");
                info = result.getString("info");
                if (success) {
                    id = result.getInt("id");
                    // A new Customer replaces any previous currentUser; it holds only the ID and,
                    // when present, the names.
                    mainActivity.currentUser = new Customer(id);
                    if (result.has("last_name") && !result.getString("last_name").equals("") && !result.getString("last_name").equals("null"))
                        mainActivity.currentUser.setLastName(lastName = result.getString("last_name"));
                    if (result.has("first_name") && !result.getString("first_name").equals("") && !result.getString("first_name").equals("null"))
                        mainActivity.currentUser.setFirstName(firstName = result.getString("first_name"));
                    // The fee is applied only when the reply includes it, and mainActivity.order
                    // must exist at that point.
                    if(result.has("delivery_fee"))
                        mainActivity.order.setDeliveryFee(result.getDouble("delivery_fee"));
                }
            } catch (final JSONException e) {
                Log.e(TAG, "Json parsing error: " + e.getMessage());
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
        // REGISTER and any unknown type go to registerFragment. UPDATE still matches its own label
        // even though it follows default, because a switch selects labels regardless of their
        // order.
        switch (type) {
            case "EXPRESS_REGISTER":
                // EXPRESS_REGISTER reports the names, possibly filled from the server reply, along
                // with the ID.
                expressRegisterFragment.CreateOrGetCustomerResult(success, id, lastName, firstName);
                break;
            case "EXPRESS_DELIVERY":
                expressRegisterFragment.DeliveryResult(success, id);
                break;
            case "EXPRESS_PICKUP":
                expressRegisterFragment.PickupResult(success, id);
                break;
            case "REGISTER":
            default:
                registerFragment.createNewCustomerResult(success, id);
                break;
            case "UPDATE":
                profileFragment.UpdateResult(success);
                break;
        }
    }

}
