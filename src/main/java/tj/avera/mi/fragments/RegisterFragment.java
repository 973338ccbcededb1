/*
 * Binds six inputs and a submit button. On submit, checkFields must pass before a CustomerQuery is
 * built with Constants.REGISTER and five trimmed values. The fragment hands itself to the query
 * through setRegisterFragment, and the outcome arrives in createNewCustomerResult. On success that
 * method saves the contact fields and the returned id under "USER_SETTING". It then goes to the
 * profile or to express registration, depending on goToProfile. The EditText fields are kept so
 * the same inputs can be read again when the result comes back.
 */
package tj.avera.mi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Constants;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.queries.CustomerQuery;

/**
 * Registration form. A new customer lands on the profile, or goes on to express registration when
 * the form was opened from checkout.
 */
public class RegisterFragment extends Fragment {

    final String TAG = this.getClass().getSimpleName();
    final String PAGE = "Регистрация";

    MainActivity mainActivity;
    /**
     * true opens the profile after a successful registration, and false opens express
     * registration.
     */
    boolean goToProfile;

    EditText txtLastName, txtFirstName, txtPhone, txtEmail, txtPassword, txtPasswordRepeat;

    public void setArguments(MainActivity mainActivity, boolean goToProfile) {
        this.mainActivity = mainActivity;
        this.goToProfile = goToProfile;
    }

    public void setMainActivity() {
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMainActivity();
        mainActivity.showHideMenuBarIcons(TAG);
        mainActivity.setTitle(PAGE);

        txtLastName = (EditText) mainActivity.findViewById(R.id.register_last_name);
        txtFirstName = (EditText) mainActivity.findViewById(R.id.register_first_name);
        txtPhone = (EditText) mainActivity.findViewById(R.id.register_phone);
        txtEmail = (EditText) mainActivity.findViewById(R.id.register_email);
        txtPassword = (EditText) mainActivity.findViewById(R.id.register_password);
        txtPasswordRepeat = (EditText) mainActivity.findViewById(R.id.register_password_repeat);

        Button btnSubmit = (Button) mainActivity.findViewById(R.id.register_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkFields()) {
                    // The repeated password is not sent; it is only compared locally in
                    // checkFields.
                    CustomerQuery customerQuery = new CustomerQuery(mainActivity, Constants.REGISTER,
                            text(txtLastName), text(txtFirstName), text(txtPhone), text(txtEmail), text(txtPassword));
                    customerQuery.setRegisterFragment(RegisterFragment.this);
                    customerQuery.execute();
                }
            }
        });
    }

    /**
     * Trims the input, so a field holding only spaces counts as empty. A null Editable gives "".
     */
    String text(EditText editText) {
        return editText.getText() != null ? editText.getText().toString().trim() : "";
    }

    public boolean checkFields() {
        // The first empty field stops the check with the fill-all-fields alert. Passwords are
        // compared only after all six fields have text.
        for (EditText each : new EditText[]{txtLastName, txtFirstName, txtPhone, txtEmail, txtPassword, txtPasswordRepeat}) {
            if (text(each).equals("")) {
                Helpers.ShowAlertMessage(mainActivity, Constants.FILL_ALL_FIELDS);
                return false;
            }
        }
        // Passwords are compared after trimming, so "abc" and "abc " match.
        if (!text(txtPassword).equals(text(txtPasswordRepeat))) {
            Helpers.ShowAlertMessage(mainActivity, Constants.REPEAT_PASSWORD_DO_NOT_MATCH);
            return false;
        }
        return true;
    }

    public void createNewCustomerResult(boolean success, int id) {
        if (success) {
            // The values are read from the inputs again at result time, so an edit made while the
            // request was running is what gets saved.
            Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "PHONE", text(txtPhone));
            Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "LAST_NAME", text(txtLastName));
            Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "FIRST_NAME", text(txtFirstName));
            Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "EMAIL", text(txtEmail));
            // This uses the int overload, so GLOBAL_ID is stored as an int and is read back with
            // LoadSharedIntPreferences.
            Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "GLOBAL_ID", id);
            if (goToProfile) {
                mainActivity.openProfileFragment();
            } else {
                mainActivity.openExpressRegisterFragment();
            }
        } else {
            // This same message is shown for any unsuccessful result, whatever the cause.
            Helpers.ShowAlertMessage(mainActivity, "Не удалось зарегистрироваться!\nДанная почта или номер телефона заняты другим пользователем.");
        }
    }
}
