/*
 * Checkout screen offering delivery or pickup, with both labels showing the same order total. In
 * this code the phone field is disabled and gets text only from the stored "PHONE" preference.
 * Each button validates that phone, sets the order type on mainActivity.order, then runs a
 * PlaceOrderQuery with the path "EXPRESS_DELIVERY" or "EXPRESS_PICKUP", passing this fragment.
 * placeOrderResults reports an outcome as an alert or a dialog. deliveryAndCustomerAddressResult
 * saves the phone and address preferences before opening the delivery screen.
 */
package tj.avera.mi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.queries.PlaceOrderQuery;

public class PlaceOrderFragment extends Fragment {

    final String TAG = this.getClass().getSimpleName();
    final String PAGE = "Оформление заказа";

    MainActivity mainActivity;
    EditText txtFirstName, txtLastName, txtPhone;

    public void setArguments(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Falls back to getActivity() only when setArguments(MainActivity) was not called first, so an
     * explicitly passed activity wins.
     */
    public void setMainActivity() {
        if (mainActivity == null) {
            this.mainActivity = ((MainActivity) getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_place_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setMainActivity();

        mainActivity.showHideMenuBarIcons(TAG);

        mainActivity.setTitle(PAGE);

        setTotals();

        txtPhone = (EditText) mainActivity.findViewById(R.id.po_phone);
        // Disabled before LoadUserPreferences fills it, so the user sees the saved number but
        // cannot type into the field.
        txtPhone.setEnabled(false);

        LoadUserPreferences();

        Button btnDelivery = (Button) mainActivity.findViewById(R.id.next_delivery);
        btnDelivery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is sent unless CheckPhoneField passes; on failure its toast explains
                // why.
                if (CheckPhoneField()) {
                    mainActivity.order.setOrderType("DELIVERY");
                    placeOrderProcess("EXPRESS_DELIVERY");
                }
            }
        });

        Button btnPickup = (Button) mainActivity.findViewById(R.id.next_pickup);
        btnPickup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CheckPhoneField()) {
                    mainActivity.order.setOrderType("PICKUP");
                    placeOrderProcess("EXPRESS_PICKUP");
                }
            }
        });
    }

    public void placeOrderProcess(String queryPath) {
        PlaceOrderQuery query = new PlaceOrderQuery(mainActivity, queryPath);
        query.setPlaceOrderFragment(PlaceOrderFragment.this);
        query.execute();
    }

    public void placeOrderResults(boolean isSuccess, String errorMessage) {
        if (!isSuccess) {
            // A null errorMessage leaves only the generic failure text; otherwise the message
            // follows on a new line.
            Helpers.ShowAlertMessage(mainActivity, getString(R.string.order_failed) + (errorMessage != null ? "\n" + errorMessage : ""));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setMessage(getString(R.string.order_accepted)).setPositiveButton(getString(R.string.ok),
                mainActivity.getDialogClickListener(mainActivity, "ORDER_ACCEPTED")).show();

    }

    public void deliveryAndCustomerAddressResult() {
        // Preferences are written before control passes to openDeliveryFragment.
        SaveUserPreferences();
        mainActivity.openDeliveryFragment();
    }

    public void setTotals() {
        TextView txtDeliveryTotal = (TextView) mainActivity.findViewById(R.id.po_delivery_total);
        TextView txtPickupTotal = (TextView) mainActivity.findViewById(R.id.po_pickup_total);
        if (mainActivity.order != null) {
            // Both labels use getStringTotal, not the grand total shown on the pickup screen; with
            // no order both keep their layout text.
            txtDeliveryTotal.setText(mainActivity.order.getStringTotal().concat(" c"));
            txtPickupTotal.setText(mainActivity.order.getStringTotal().concat(" c"));
        }
    }

    public void setEditTexts() {
        txtPhone = (EditText) mainActivity.findViewById(R.id.po_phone);

        List<EditText> list = new ArrayList<>();
        list.add(txtPhone);

        for (EditText each : list) {
            // Returns true only for the Enter key-down event, which consumes it so Enter does
            // nothing in the phone field; the matching key-up and every other key pass through.
            each.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER;
                }
            });
        }
    }

    /**
     * Requires non-empty last and first names, then a non-empty phone of at least 6 characters
     * after trimming; each failure shows exactly one toast and returns false.
     */
    public boolean CheckFields() {
        boolean result = false;

        if (!txtLastName.getText().toString().equals("") && !txtFirstName.getText().toString().equals("")) {
            if (txtPhone.getText().toString().equals("")) {
                Toast.makeText(mainActivity, "Пожалуйста, заполните номер телефона!", Toast.LENGTH_LONG).show();
            } else if (txtPhone.getText().toString().trim().length() < 6) {
                Toast.makeText(mainActivity, "Номер телефона - минимум 6 символов!", Toast.LENGTH_LONG).show();
            } else {
                result = true;
            }

        } else {
            Toast.makeText(mainActivity, "Пожалуйста, заполните обязательные поля!", Toast.LENGTH_LONG).show();
        }

        return result;
    }

    /**
     * Applies the same phone rules as CheckFields, without the name check. The emptiness test uses
     * untrimmed text, so "   " passes it but then fails the length test with a trimmed length of
     * 0. For example, "12345" fails, "123456" passes, and " 12345 " fails because it trims to 5
     * characters.
     */
    public boolean CheckPhoneField() {
        boolean result = false;

        if (txtPhone.getText().toString().equals("")) {
            Toast.makeText(mainActivity, "Пожалуйста, заполните номер телефона!", Toast.LENGTH_LONG).show();
        } else if (txtPhone.getText().toString().trim().length() < 6) {
            Toast.makeText(mainActivity, "Номер телефона - минимум 6 символов!", Toast.LENGTH_LONG).show();
        } else {
            result = true;
        }

        return result;
    }

    public void LoadUserPreferences() {
        String phone = Helpers.LoadSharedStringPreferences(mainActivity, "USER_SETTING", "PHONE");
        // The literal string "null" is treated like a missing value, so it never appears in the
        // field.
        if (phone != null && !phone.equals("") && !phone.equals("null")) {
            txtPhone.setText(phone);
        }
    }

    public void SaveUserPreferences() {
        // The phone is saved even when empty, overwriting any earlier stored value.
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "PHONE", txtPhone.getText().toString());

        if (mainActivity.currentUser != null) {
            // Address parts are saved only when non-empty, so a blank field on currentUser keeps
            // the previously stored value; with no current user only the phone is saved.
            if (mainActivity.currentUser.getCity() != null && !mainActivity.currentUser.getCity().equals("")) {
                Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "CITY", mainActivity.currentUser.getCity());
            }
            if (mainActivity.currentUser.getStreet() != null && !mainActivity.currentUser.getStreet().equals("")) {
                Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "STREET", mainActivity.currentUser.getStreet());
            }
            if (mainActivity.currentUser.getBuilding() != null && !mainActivity.currentUser.getBuilding().equals("")) {
                Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "BUILDING", mainActivity.currentUser.getBuilding());
            }
            if (mainActivity.currentUser.getApartment() != null && !mainActivity.currentUser.getApartment().equals("")) {
                Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "APARTMENT", mainActivity.currentUser.getApartment());
            }
        }
    }
}
