/*
 * Shows the login screen, fills the phone and password fields from the saved USER_SETTING
 * preferences, and sends them to LoginQuery when the submit button is pressed. LoginQuery is
 * handed this fragment, and loginResult handles the outcome. On success it stores the user's
 * details in preferences and opens the profile or the express-registration screen; on failure it
 * shows an alert. The goToProfile flag, set through setArguments, picks that destination, is
 * passed on to the register screen, and makes onViewCreated try a login at once. All views are
 * looked up through the host activity, so setEditTexts must run before any method that reads the
 * fields.
 */
package tj.avera.mi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.queries.LoginQuery;

public class LoginFragment extends Fragment {

    /**
     * Simple class name, passed to the host activity's showHideMenuBarIcons to identify this
     * screen.
     */
    final String TAG = this.getClass().getSimpleName();
    final String PAGE = "Авторизация";

    /**
     * Host activity, supplied by setArguments or filled in lazily from getActivity() by
     * setMainActivity.
     */
    MainActivity mainActivity;
    /**
     * When true, a successful login opens the profile instead of express registration, and
     * onViewCreated attempts a login right away with alerts muted.
     */
    boolean goToProfile;

    /**
     * Read when saving preferences to decide whether the password is stored or removed.
     */
    CheckBox checkSavePassword;

    EditText txtPhone;
    EditText txtPassword;

    public LoginFragment() {
        goToProfile = false;
    }

    /**
     * Overload taking the host and destination directly; if it is never called, mainActivity comes
     * from getActivity() and goToProfile keeps the false set in the constructor.
     */
    public void setArguments(MainActivity mainActivity, boolean goToProfile) {
        this.mainActivity = mainActivity;
        this.goToProfile = goToProfile;
    }

    /**
     * Only fills mainActivity when it is null, so a host given through setArguments is kept;
     * callbacks such as loginResult call it again so they work without setArguments.
     */
    public void setMainActivity() {
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come first, because every following step reaches views and titles through
        // mainActivity.
        setMainActivity();
        mainActivity.showHideMenuBarIcons(TAG);
        mainActivity.setTitle(PAGE);
        // The fields must be bound before saved values are loaded into them and before checkLogin
        // reads them.
        setEditTexts();
        LoadUserLoginPreferences();
        Button btnSubmit = (Button) mainActivity.findViewById(R.id.login_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alerts are shown here because the user pressed the button.
                checkLogin(false);
            }
        });
        Button btnRegister = (Button) mainActivity.findViewById(R.id.login_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goToProfile is forwarded so the registration screen keeps the same destination.
                mainActivity.openRegisterFragment(goToProfile);
            }
        });
        // Automatic attempt with muted alerts: if the loaded preferences left either field empty,
        // checkFields fails silently and no query is sent.
        if (goToProfile) {
            checkLogin(true);
        }
    }

    /**
     * Runs only when both fields are non-empty, then builds a LoginQuery from the trimmed phone
     * and password and runs it.
     */
    public void checkLogin(boolean muteAlerts) {
        if (checkFields(muteAlerts)) {
            String phone = "";
            if (txtPhone.getText() != null) {
                phone = txtPhone.getText().toString().trim();
            }
            String password = "";
            if (txtPassword.getText() != null) {
                password = txtPassword.getText().toString().trim();
            }
            LoginQuery loginQuery = new LoginQuery(mainActivity, phone, password);
            // Gives the query this fragment so that loginResult can be called back with the
            // outcome.
            loginQuery.setLoginFragment(LoginFragment.this);
            loginQuery.execute();
        }
    }

    /**
     * A null success or null info goes to the generic failure alert. A false success picks its
     * alert by info, and any info other than the two listed codes shows no alert.
     */
    public void loginResult(final Boolean success, String info, int global_id, String last_name, String first_name, String email) {
        setMainActivity();
        if (success != null && info != null) {
            if (success) {
                // Saved before navigating, since SaveUserPreferences reads the phone and password
                // from this fragment's fields.
                SaveUserPreferences(global_id, last_name, first_name, email);
                if (goToProfile) {
                    mainActivity.openProfileFragment();
                } else {
                    mainActivity.openExpressRegisterFragment();
                }
            } else {
                switch (info) {
                    case "USER_NOT_FOUND":
                        Helpers.ShowAlertMessage(mainActivity, "Не удалось найти пользователя с данной э-почтой." +
                                "\nПожалуйста пройдите регистрацию для создания нового пользователя!");
                        break;
                    case "AUTH_FAILED":
                        Helpers.ShowAlertMessage(mainActivity, "Не удалось авторизоваться!" +
                                "\nНеправильная комбинация почта/пароль." +
                                "\nПожалуйста попробуйте заново");
                        break;
                }
            }
        } else {
            // A null result shows the same message as AUTH_FAILED.
            Helpers.ShowAlertMessage(mainActivity, "Не удалось авторизоваться!" +
                    "\nНеправильная комбинация почта/пароль." +
                    "\nПожалуйста попробуйте заново");
        }
    }

    /**
     * Returns false when either field's text is empty; the alert is skipped when muteAlerts is
     * true, as in the automatic login.
     */
    public boolean checkFields(boolean muteAlerts) {
        boolean result = true;
        if (txtPhone.getText().toString().equals("") ||
                txtPassword.getText().toString().equals("")) {
            if (!muteAlerts)
                Helpers.ShowAlertMessage(mainActivity, "Пожалуйста, заполните все поля!");
            result = false;
        }
        return result;
    }

    public void setEditTexts() {
        checkSavePassword = (CheckBox) mainActivity.findViewById(R.id.login_check_save_password);

        // Перехватываем нажатия Enter в полях ввода
        txtPhone = (EditText) mainActivity.findViewById(R.id.login_phone);
        txtPassword = (EditText) mainActivity.findViewById(R.id.login_password);
        List<EditText> list = new ArrayList<>();
        list.add(txtPhone);
        list.add(txtPassword);

        for (EditText each : list) {
            each.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Consumes the Enter key-down in both fields, so the field's default Enter
                    // handling is skipped; other keys and key-up events return false and pass on.
                    if (event.getAction() == KeyEvent.ACTION_DOWN &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The phone is always stored. The password is stored only when the checkbox is ticked, and any
     * earlier one is removed otherwise. The checkbox state and the user details from the login
     * result are stored as well, all under USER_SETTING.
     */
    public void SaveUserPreferences(int global_id, String last_name, String first_name, String email) {

        String phone = "";
        if (txtPhone.getText() != null) {
            phone = txtPhone.getText().toString().trim();
        }
        String password = "";
        if (txtPassword.getText() != null) {
            password = txtPassword.getText().toString().trim();
        }
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "PHONE", phone);
        if (checkSavePassword.isChecked()) {
            Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "PASSWORD", password);
        } else {
            Helpers.RemoveSharedPreferences(mainActivity, "USER_SETTING", "PASSWORD");
        }
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "SAVE_PASSWORD", checkSavePassword.isChecked());
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "LAST_NAME", last_name);
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "FIRST_NAME", first_name);
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "EMAIL", email);
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "GLOBAL_ID", global_id);
    }

    public void LoadUserLoginPreferences() {
        // Guards against being called before setEditTexts, which would leave txtPhone and the
        // checkbox null.
        if (txtPhone == null)
            setEditTexts();
        String phone = Helpers.LoadSharedStringPreferences(mainActivity, "USER_SETTING", "PHONE");
        String password = Helpers.LoadSharedStringPreferences(mainActivity, "USER_SETTING", "PASSWORD");
        // Restores the checkbox, so a later save keeps the user's earlier choice.
        checkSavePassword.setChecked(Helpers.LoadSharedBoolPreferences(mainActivity, "USER_SETTING", "SAVE_PASSWORD"));
        // A null or empty value leaves the field as it is; for example, PASSWORD is absent after a
        // login with the box unticked.
        if (phone != null && !phone.equals("")) {
            txtPhone.setText(phone);
        }
        if (password != null && !password.equals("")) {
            txtPassword.setText(password);
        }
    }
}
