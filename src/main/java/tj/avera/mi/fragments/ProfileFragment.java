/*
 * Shows and edits the signed-in customer's profile: name, e-mail, password and delivery address,
 * plus a read-only phone field. After the layout is inflated, onViewCreated binds the form fields,
 * fills them from the "USER_SETTING" shared preferences and wires the buttons. Three buttons
 * toggle their own sections so that at most one section is open at a time. Save first checks that
 * the two password fields match, then sends the form through a CustomerQuery built with "UPDATE".
 * UpdateResult copies the form back into the same preference keys only when it is passed true.
 */
package tj.avera.mi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.queries.CustomerQuery;

public class ProfileFragment extends Fragment {
    /**
     * Passed to showHideMenuBarIcons so the activity can tell which screen is showing.
     */
    final String TAG = this.getClass().getSimpleName();
    final String PAGE = "Личный кабинет";

    /**
     * Can be injected through setArguments before the fragment is shown; otherwise setMainActivity
     * takes it from getActivity. Every view lookup and preference call below goes through it.
     */
    MainActivity mainActivity;

    SwipeRefreshLayout swipeRefreshLayout;
    ListView ordersListView;
    EditText
            txtPhone, txtPassword, txtPasswordRepeat, txtLastName, txtFirstName, txtEmail,
            txtStreet, txtBuilding, txtApartment;
    Spinner
            spinCity;

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * This overload takes the activity, not a Bundle, so nothing is stored in the fragment's
     * arguments.
     */
    public void setArguments(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setMainActivity() {
        // Keeps an injected activity and only falls back to the attached one when none was given.
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come first, because every line after it dereferences mainActivity.
        setMainActivity();

        mainActivity.showHideMenuBarIcons(TAG);

        mainActivity.setTitle(PAGE);

        // Fields are bound before LoadUserPreferences writes into them. Views are found through
        // the activity rather than through the inflated view, so these IDs must be reachable from
        // the activity's hierarchy at this point.
        setEditTexts();

        LoadUserPreferences();

        Button btnAccount = (Button) mainActivity.findViewById(R.id.profile_account_btn);

        Button btnContacts = (Button) mainActivity.findViewById(R.id.profile_contacts_btn);

        Button btnAddress = (Button) mainActivity.findViewById(R.id.profile_address_btn);

        final LinearLayout accountLayout =
                (LinearLayout) mainActivity.findViewById(R.id.profile_account_layout);

        final LinearLayout addressLayout =
                (LinearLayout) mainActivity.findViewById(R.id.profile_address_layout);

        final LinearLayout contactsLayout =
                (LinearLayout) mainActivity.findViewById(R.id.profile_contacts_layout);

        btnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips this section between VISIBLE and GONE.
                accountLayout.setVisibility(
                        accountLayout.getVisibility() == View.VISIBLE ?
                                View.GONE : View.VISIBLE);

                // Other sections close only when this one has just opened, giving accordion
                // behaviour. For example, if contacts is open and account is tapped, account opens
                // and contacts and address close. Tapping account again closes it and leaves every
                // section closed.
                if (accountLayout.getVisibility() == View.VISIBLE) {
                    contactsLayout.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.GONE);
                }
            }
        });

        btnContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                contactsLayout.setVisibility(
                        contactsLayout.getVisibility() == View.VISIBLE ?
                                View.GONE : View.VISIBLE);

                if (contactsLayout.getVisibility() == View.VISIBLE) {
                    accountLayout.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.GONE);
                }
            }
        });

        btnAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addressLayout.setVisibility(
                        addressLayout.getVisibility() == View.VISIBLE ?
                                View.GONE : View.VISIBLE);

                if (addressLayout.getVisibility() == View.VISIBLE) {
                    contactsLayout.setVisibility(View.GONE);
                    accountLayout.setVisibility(View.GONE);
                }
            }
        });

        Button btnSaveChanges = (Button) mainActivity.findViewById(R.id.profile_save);

        btnSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A mismatch has already been reported by checkPasswordField, so the save is
                // simply skipped.
                if (checkPasswordField())
                    SaveProfileInfo();
            }
        });

        Button btnMyOrders = (Button) mainActivity.findViewById(R.id.profile_my_orders);

        btnMyOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mainActivity.openMyOrdersFragment();
            }
        });
    }

    /**
     * Returns true when both fields hold the same text after trimming; a null Editable counts as
     * "". Two blank fields match, so a save with no new password goes ahead. "abc " and "abc" also
     * match because of the trim.
     */
    public boolean checkPasswordField() {
        String newPassword = "";
        String newPasswordRepeat = "";

        if (txtPassword.getText() != null)
            newPassword = txtPassword.getText().toString().trim();

        if (txtPasswordRepeat.getText() != null)
            newPasswordRepeat = txtPasswordRepeat.getText().toString().trim();

        // The alert only informs the user; the comparison below decides the result.
        if (!newPassword.equals(newPasswordRepeat)) {
            Helpers.ShowAlertMessage(mainActivity,
                    "Подтверждение пароля не совпадает!\nПожалуйста попробуйте заново");
        }

        return newPassword.equals(newPasswordRepeat);
    }

    /**
     * Reads every field with the same null-safe, trimmed pattern and passes them, with the
     * selected city name, to the query. The phone is sent as loaded, because setEditTexts disables
     * its field.
     */
    public void SaveProfileInfo() {
        String lastName = "",
                firstName = "",
                phone = "",
                email = "",
                password = "",
                city = "",
                street = "",
                building = "",
                apartment = "";

        if (txtLastName.getText() != null)
            lastName = txtLastName.getText().toString().trim();

        if (txtFirstName.getText() != null)
            firstName = txtFirstName.getText().toString().trim();

        if (txtPhone.getText() != null)
            phone = txtPhone.getText().toString().trim();

        if (txtEmail.getText() != null)
            email = txtEmail.getText().toString().trim();

        if (txtPassword.getText() != null)
            password = txtPassword.getText().toString().trim();

        // Uses the displayed item's string, which is the same form LoadUserPreferences later
        // matches against when it restores the spinner.
        city = spinCity.getSelectedItem().toString();

        if (txtStreet.getText() != null)
            street = txtStreet.getText().toString().trim();

        if (txtBuilding.getText() != null)
            building = txtBuilding.getText().toString().trim();

        if (txtApartment.getText() != null)
            apartment = txtApartment.getText().toString().trim();

        CustomerQuery customerQuery =
                new CustomerQuery(mainActivity, "UPDATE", lastName, firstName, phone, email, password);

        customerQuery.setAddress(city, street, building, apartment);
        // The query is given this fragment along with the data.
        customerQuery.setProfileFragment(this);
        customerQuery.execute();
    }

    /**
     * Preferences are rewritten only when this is called with true, so a failed save leaves the
     * stored profile untouched.
     */
    public void UpdateResult(boolean success) {
        if (success) {

            SaveUserPreferences();

            Helpers.ShowAlertMessage(mainActivity, "Данные успешно сохранены!");
        }
        else {
            Helpers.ShowAlertMessage(mainActivity, "Не удалось сохранить изменения.");
        }
    }

    /**
     * Binds every field. It can be called from LoadUserPreferences when fields are still unbound.
     */
    public void setEditTexts() {
        txtPhone = (EditText) mainActivity.findViewById(R.id.profile_phone);
        // The phone cannot be edited here, which is why SaveUserPreferences never writes PHONE
        // back.
        txtPhone.setEnabled(false);

        txtPassword = (EditText) mainActivity.findViewById(R.id.profile_password);

        txtPasswordRepeat = (EditText) mainActivity.findViewById(R.id.profile_password_repeat);

        txtLastName = (EditText) mainActivity.findViewById(R.id.profile_last_name);

        txtFirstName = (EditText) mainActivity.findViewById(R.id.profile_first_name);

        txtEmail = (EditText) mainActivity.findViewById(R.id.profile_email);

        spinCity = (Spinner) mainActivity.findViewById(R.id.profile_city_spinner);

        txtStreet = (EditText) mainActivity.findViewById(R.id.profile_street);

        txtBuilding = (EditText) mainActivity.findViewById(R.id.profile_building);

        txtApartment = (EditText) mainActivity.findViewById(R.id.profile_apartment);

        List<EditText> editTextList = new ArrayList<>();

        editTextList.add(txtStreet);
        editTextList.add(txtBuilding);
        editTextList.add(txtApartment);

        // Applies the same key handling to the three address fields only.
        for (EditText each: editTextList) {
            each.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning true consumes the Enter key-down event, so Enter does nothing in
                    // these fields. Every other key and action returns false and is handled
                    // normally.
                    return event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_ENTER;
                }
            });
        }
    }

    public void LoadUserPreferences() {

        // Guards against being called before onViewCreated has bound the fields.
        if (txtPhone == null)
            setEditTexts();

        String phone = Helpers.LoadSharedStringPreferences(mainActivity,
                "USER_SETTING", "PHONE");

        String last_name = Helpers.LoadSharedStringPreferences(mainActivity,
                "USER_SETTING", "LAST_NAME");

        String first_name = Helpers.LoadSharedStringPreferences(mainActivity,
                "USER_SETTING", "FIRST_NAME");

        String email = Helpers.LoadSharedStringPreferences(mainActivity,
                "USER_SETTING", "EMAIL");

        String city = Helpers.LoadSharedStringPreferences(mainActivity,
                "USER_SETTING", "CITY");

        String street = Helpers.LoadSharedStringPreferences(mainActivity,
                "USER_SETTING", "STREET");

        String building = Helpers.LoadSharedStringPreferences(mainActivity,
                "USER_SETTING", "BUILDING");

        String apartment = Helpers.LoadSharedStringPreferences(mainActivity,
                "USER_SETTING", "APARTMENT");


        // A stored value is applied only when it is not null, not empty and not the literal text
        // "null". In any other case the field keeps its current content. The same rule repeats for
        // each key below.
        if (phone != null && !phone.equals("") && !phone.equals("null"))
            txtPhone.setText(phone);

        if (last_name != null && !last_name.equals("") && !last_name.equals("null"))
            txtLastName.setText(last_name);

        if (first_name != null && !first_name.equals("") && !first_name.equals("null"))
            txtFirstName.setText(first_name);

        if (email != null && !email.equals("") && !email.equals("null"))
            txtEmail.setText(email);

        // The spinner gets the "CITY_LIST" adapter in both branches. Only when a usable city is
        // stored does it also try to select that value.
        if (city != null && !city.equals("") && !city.equals("null"))
            Helpers.setSpinnerAdapterAndValue(mainActivity, "CITY_LIST", spinCity, city);
        else
            Helpers.setSpinnerAdapter(mainActivity, "CITY_LIST", spinCity);

        if (street != null && !street.equals("") && !street.equals("null"))
            txtStreet.setText(street);

        if (building != null && !building.equals("") && !building.equals("null"))
            txtBuilding.setText(building);

        if (apartment != null && !apartment.equals("") && !apartment.equals("null"))
            txtApartment.setText(apartment);
    }

    /**
     * Mirrors LoadUserPreferences key for key, except PHONE, so a later load restores exactly what
     * was saved here. Empty fields are stored as "". On the next load they are then skipped, and
     * the inflated field stays as laid out.
     */
    public void SaveUserPreferences() {
        String lastName = "",
                firstName = "",
                email = "",
                password = "",
                city = "",
                street = "",
                building = "",
                apartment = "";

        if (txtLastName.getText() != null)
            lastName = txtLastName.getText().toString().trim();

        if (txtFirstName.getText() != null)
            firstName = txtFirstName.getText().toString().trim();

        if (txtEmail.getText() != null)
            email = txtEmail.getText().toString().trim();

        if (txtPassword.getText() != null)
            password = txtPassword.getText().toString().trim();

        // Assumes the spinner has a selection, which LoadUserPreferences arranges by always giving
        // it an adapter.
        city = spinCity.getSelectedItem().toString();

        if (txtStreet.getText() != null)
            street = txtStreet.getText().toString().trim();

        if (txtBuilding.getText() != null)
            building = txtBuilding.getText().toString().trim();

        if (txtApartment.getText() != null)
            apartment = txtApartment.getText().toString().trim();

        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "LAST_NAME", lastName);

        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "FIRST_NAME", firstName);

        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "EMAIL", email);

        // the password is kept only where the customer chose to save it at login
        if (!password.equals("") && Helpers.LoadSharedBoolPreferences(mainActivity, "USER_SETTING", "SAVE_PASSWORD"))
            Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "PASSWORD", password);

        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "CITY", city);

        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "STREET", street);

        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "BUILDING", building);

        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "APARTMENT", apartment);

    }
}
