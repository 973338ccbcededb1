package tj.avera.mi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.queries.CustomerQuery;

public class ProfileFragment extends Fragment {
    final String TAG = this.getClass().getSimpleName();
    final String PAGE = "Личный кабинет";

    MainActivity mainActivity;

    android.support.v4.widget.SwipeRefreshLayout swipeRefreshLayout;
    android.widget.ListView ordersListView;
    android.widget.EditText
            txtPhone, txtPassword, txtPasswordRepeat, txtLastName, txtFirstName, txtEmail,
            txtStreet, txtBuilding, txtApartment;
    android.widget.Spinner
            spinCity;

    public ProfileFragment() {
        // Required empty public constructor
    }

    public void setArguments(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setMainActivity() {
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setMainActivity();

        mainActivity.showHideMenuBarIcons(TAG);

        mainActivity.setTitle(PAGE);

        setEditTexts();

        LoadUserPreferences();

        Button btnAccount = (Button) mainActivity.findViewById(R.id.profile_account_btn);

        Button btnContacts = (Button) mainActivity.findViewById(R.id.profile_contacts_btn);

        Button btnAddress = (Button) mainActivity.findViewById(R.id.profile_address_btn);

        final android.widget.LinearLayout accountLayout =
                (android.widget.LinearLayout) mainActivity.findViewById(R.id.profile_account_layout);

        final android.widget.LinearLayout addressLayout =
                (android.widget.LinearLayout) mainActivity.findViewById(R.id.profile_address_layout);

        final android.widget.LinearLayout contactsLayout =
                (android.widget.LinearLayout) mainActivity.findViewById(R.id.profile_contacts_layout);

        btnAccount.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                accountLayout.setVisibility(
                        accountLayout.getVisibility() == android.view.View.VISIBLE ?
                                android.view.View.GONE : android.view.View.VISIBLE);

                if (accountLayout.getVisibility() == android.view.View.VISIBLE) {
                    contactsLayout.setVisibility(android.view.View.GONE);
                    addressLayout.setVisibility(android.view.View.GONE);
                }
            }
        });

        btnContacts.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                contactsLayout.setVisibility(
                        contactsLayout.getVisibility() == android.view.View.VISIBLE ?
                                android.view.View.GONE : android.view.View.VISIBLE);

                if (contactsLayout.getVisibility() == android.view.View.VISIBLE) {
                    accountLayout.setVisibility(android.view.View.GONE);
                    addressLayout.setVisibility(android.view.View.GONE);
                }
            }
        });

        btnAddress.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                addressLayout.setVisibility(
                        addressLayout.getVisibility() == android.view.View.VISIBLE ?
                                android.view.View.GONE : android.view.View.VISIBLE);

                if (addressLayout.getVisibility() == android.view.View.VISIBLE) {
                    contactsLayout.setVisibility(android.view.View.GONE);
                    accountLayout.setVisibility(android.view.View.GONE);
                }
            }
        });

        Button btnSaveChanges = (Button) mainActivity.findViewById(R.id.profile_save);

        btnSaveChanges.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                if (checkPasswordField())
                    SaveProfileInfo();
            }
        });

        Button btnMyOrders = (Button) mainActivity.findViewById(R.id.profile_my_orders);

        btnMyOrders.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                mainActivity.openMyOrdersFragment();
            }
        });
    }

    public boolean checkPasswordField() {
        String newPassword = "";
        String newPasswordRepeat = "";

        if (txtPassword.getText() != null)
            newPassword = txtPassword.getText().toString().trim();

        if (txtPasswordRepeat.getText() != null)
            newPasswordRepeat = txtPasswordRepeat.getText().toString().trim();

        if (!newPassword.equals(newPasswordRepeat)) {
            Helpers.ShowAlertMessage(mainActivity,
                    "Подтверждение пароля не совпадает!\nПожалуйста попробуйте заново");
        }

        return newPassword.equals(newPasswordRepeat);
    }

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
        customerQuery.setProfileFragment(this);
        customerQuery.execute();
    }

    public void UpdateResult(boolean success) {
        if (success) {

            SaveUserPreferences();

            Helpers.ShowAlertMessage(mainActivity, "Данные успешно сохранены!");
        }
        else {
            Helpers.ShowAlertMessage(mainActivity, "Не удалось сохранить изменения.");
        }
    }

    public void setEditTexts() {
        txtPhone = (android.widget.EditText) mainActivity.findViewById(R.id.profile_phone);
        txtPhone.setEnabled(false);

        txtPassword = (android.widget.EditText) mainActivity.findViewById(R.id.profile_password);

        txtPasswordRepeat = (android.widget.EditText) mainActivity.findViewById(R.id.profile_password_repeat);

        txtLastName = (android.widget.EditText) mainActivity.findViewById(R.id.profile_last_name);

        txtFirstName = (android.widget.EditText) mainActivity.findViewById(R.id.profile_first_name);

        txtEmail = (android.widget.EditText) mainActivity.findViewById(R.id.profile_email);

        spinCity = (android.widget.Spinner) mainActivity.findViewById(R.id.profile_city_spinner);

        txtStreet = (android.widget.EditText) mainActivity.findViewById(R.id.profile_street);

        txtBuilding = (android.widget.EditText) mainActivity.findViewById(R.id.profile_building);

        txtApartment = (android.widget.EditText) mainActivity.findViewById(R.id.profile_apartment);

        List<EditText> editTextList = new ArrayList<>();

        editTextList.add(txtStreet);
        editTextList.add(txtBuilding);
        editTextList.add(txtApartment);

        for (android.widget.EditText each: editTextList) {
            each.setOnKeyListener(new android.view.View.OnKeyListener() {
                @Override
                public boolean onKey(android.view.View v, int keyCode, android.view.KeyEvent event) {
                    return event.getAction() == android.view.KeyEvent.ACTION_DOWN
                            && keyCode == android.view.KeyEvent.KEYCODE_ENTER;
                }
            });
        }
    }

    public void LoadUserPreferences() {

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


        if (phone != null && !phone.equals("") && !phone.equals("null"))
            txtPhone.setText(phone);

        if (last_name != null && !last_name.equals("") && !last_name.equals("null"))
            txtLastName.setText(last_name);

        if (first_name != null && !first_name.equals("") && !first_name.equals("null"))
            txtFirstName.setText(first_name);

        if (email != null && !email.equals("") && !email.equals("null"))
            txtEmail.setText(email);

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
