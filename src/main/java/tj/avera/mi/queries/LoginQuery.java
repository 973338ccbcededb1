/*
 * Runs one login request as an AsyncTask: onPreExecute shows a progress dialog that cannot be
 * cancelled, doInBackground builds a signed GET URL, calls the server and copies the "result"
 * object into fields, and onPostExecute dismisses the dialog and hands those fields to the login
 * fragment. The fields are the only link between the background step and the UI step.
 * setLoginFragment has to be called before the task finishes, because onPostExecute calls the
 * fragment without a check.
 */
package tj.avera.mi.queries;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.classes.HttpHandler;
import tj.avera.mi.fragments.LoginFragment;
import tj.avera.mi.models.Customer;

/**
 * Checks the phone and password with the server. On success mainActivity.currentUser is set; the
 * login fragment gets the answer, or a null success when the server could not be reached.
 */
public class LoginQuery extends AsyncTask<Void, Void, Void> {
    final String TAG = getClass().getName();
    ProgressDialog pDialog;
    MainActivity mainActivity;
    LoginFragment loginFragment;
    String phone, password;
    /**
     * Has three states: true or false as the server answered, and null when no reply arrived or
     * the reply could not be parsed.
     */
    Boolean success = null;
    String info, lastName, firstName, email;
    /**
     * Stays 0 unless the server reports success.
     */
    int id;

    public LoginQuery(MainActivity mainActivity, String phone, String password) {
        this.mainActivity = mainActivity;
        this.phone = phone;
        this.password = password;
    }

    public void setLoginFragment(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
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
        String currentUrl = mainActivity.customerAPI_loginCheck_URL + "?phone=" + Helpers.convertToUtf8(phone)
                + "&password=" + Helpers.md5(password);
        // The key is computed over the whole URL built so far, so it covers both phone and
        // password. Any parameter added after this line would fall outside it.
        currentUrl += "&key=" + Helpers.generateSecureApiKey(currentUrl);
        String jsonStr = new HttpHandler().makeServiceCall(currentUrl);
        Log.e(TAG, "Login request");

        if (jsonStr != null) {
            try {
                JSONObject result = new JSONObject(jsonStr).getJSONObject("result");
                success = result.getBoolean("success");
                info = result.getString("info");
                if (success) {
                    // Every profile field is read before the Customer is built, so a missing field
                    // throws before currentUser is touched. The email is passed to the fragment
                    // but not set on the customer.
                    id = result.getInt("id");
                    lastName = result.getString("last_name");
                    firstName = result.getString("first_name");
                    email = result.getString("email");
                    mainActivity.currentUser = new Customer(id);
                    mainActivity.currentUser.setLastName(lastName);
                    mainActivity.currentUser.setFirstName(firstName);
                }
            } catch (final JSONException e) {
                Log.e(TAG, "Json parsing error: " + e.getMessage());
                // This reset means a reply that set success but then fails to parse reaches the
                // fragment the same way as no reply at all.
                success = null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
        if (pDialog.isShowing())
            pDialog.dismiss();
        loginFragment.loginResult(success, info, id, lastName, firstName, email);
    }
}
