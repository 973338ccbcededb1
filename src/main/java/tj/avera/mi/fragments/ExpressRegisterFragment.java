/*
 * Handles phone-only registration, then routes the user to delivery, pickup or order placement.
 * For each of the two choices, three views (text, image and row) run the same handler: validate
 * the phone, then call createOrGetCustomer with "EXPRESS_DELIVERY" or "EXPRESS_PICKUP". The
 * CustomerQuery receives this fragment and answers through one of three result callbacks. Each
 * callback saves the phone and global id to "USER_SETTING" preferences and asks the activity to
 * open the matching screen. The saved phone is restored into the field once the view is wired.
 */
package tj.avera.mi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.queries.CustomerQuery;

public class ExpressRegisterFragment extends Fragment {
    /**
     * Host activity, injected through setArguments or taken from getActivity in setMainActivity.
     */
    MainActivity mainActivity;
    final String TAG = getClass().getSimpleName();
    final String PAGE = "Экспресс-Регистрация";
    EditText txtPhone;

    public void setArguments(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public ExpressRegisterFragment() {}

    public void setMainActivity() {
        mainActivity = mainActivity == null ? (MainActivity) getActivity() : mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_express_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs first because the title, view lookups and listeners all go through mainActivity.
        setMainActivity();

        mainActivity.showHideMenuBarIcons(TAG);
        mainActivity.setTitle(PAGE);

        txtPhone = (EditText)mainActivity.findViewById(R.id.express_register_phone);

        // Consumes Enter on key-down so it never reaches the phone field; other keys pass through.
        txtPhone.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // swallow the Enter key
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    return true;
                }
                return false;
            }
        });

        TextView txtDelivery = (TextView) mainActivity.findViewById(R.id.express_register_delivery);
        ImageView imgDelivery = (ImageView) mainActivity.findViewById(R.id.express_register_delivery_img);
        LinearLayout layoutDelivery = (LinearLayout) mainActivity.findViewById(R.id.express_register_delivery_layout);

        // The text, image and row all carry the same handler, so a tap anywhere on the delivery
        // option starts it; the pickup option below is wired the same way.
        txtDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckFields()) {
                    createOrGetCustomer("EXPRESS_DELIVERY");
                }
            }
        });
        imgDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckFields()) {
                    createOrGetCustomer("EXPRESS_DELIVERY");
                }
            }
        });
        layoutDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckFields()) {
                    createOrGetCustomer("EXPRESS_DELIVERY"); }
            }
        });

        TextView txtPickup = (TextView) mainActivity.findViewById(R.id.express_register_pickup);
        ImageView imgPickup = (ImageView) mainActivity.findViewById(R.id.express_register_pickup_img);
        LinearLayout layoutPickup = (LinearLayout) mainActivity.findViewById(R.id.express_register_pickup_layout);

        txtPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckFields()) {
                    createOrGetCustomer("EXPRESS_PICKUP"); }
            }
        });
        imgPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckFields()) {
                    createOrGetCustomer("EXPRESS_PICKUP"); }
            }
        });
        layoutPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { if (CheckFields()) { createOrGetCustomer("EXPRESS_PICKUP"); }
            }
        });

        // Runs after txtPhone is bound, because it writes the saved number into that field.
        LoadUserPreferences();
    }

    public void createOrGetCustomer(final String type) {
        // A null Editable becomes empty and surrounding spaces are trimmed before the number is
        // sent.
        final String phone = txtPhone.getText() != null ? txtPhone.getText().toString().trim() : "";
        CustomerQuery customerQuery = new CustomerQuery(mainActivity, type, phone);
        customerQuery.setExpressRegisterFragment(this);
        customerQuery.execute();
    }

    /**
     * Saves the id and names and opens the place-order screen only on success; a failure produces
     * no message or navigation here.
     */
    public void CreateOrGetCustomerResult(boolean success, int id, String lastName, String firstName) {
        if (success) {
            SaveUserPreferences(id, lastName, firstName);
            mainActivity.openPlaceOrderFragment();
        }
    }

    /**
     * Marks the activity's shared order as "DELIVERY" before opening the delivery screen, so
     * mainActivity.order must already exist.
     */
    public void DeliveryResult(boolean success, int id) {
        if (success) {
            SaveUserPreferences(id);
            mainActivity.order.setOrderType("DELIVERY");
            mainActivity.openDeliveryFragment();
        }
    }

    /**
     * Same as DeliveryResult, but the order type is "PICKUP" and the pickup screen opens.
     */
    public void PickupResult(boolean success, int id) {
        if (success) {
            SaveUserPreferences(id);
            mainActivity.order.setOrderType("PICKUP");
            mainActivity.openPickupFragment();
        }
    }

    /**
     * Shows at most one toast per call. Raw empty text gets the "fill in" message, and a trimmed
     * length under 6 gets the minimum-length message. For example, "  12345 " is not empty but
     * trims to 5 characters, so it fails the second check.
     */
    public boolean CheckFields() {
        boolean result = false;

        if (txtPhone.getText().toString().equals("")) {
            Toast toast = Toast.makeText(mainActivity, "Пожалуйста, заполните номер телефона!", Toast.LENGTH_LONG);
            toast.show();
        } else if (txtPhone.getText().toString().trim().length() < 6) {
            Toast toast = Toast.makeText(mainActivity, "Номер телефона - минимум 6 символов!", Toast.LENGTH_LONG);
            toast.show();
        } else {
            result = true;
        }

        return result;
    }

    public void LoadUserPreferences() {
        String phone = Helpers.LoadSharedStringPreferences(mainActivity, "USER_SETTING", "PHONE");

        // Null, empty and the literal text "null" all mean no saved phone, leaving the field as it
        // is.
        if (phone != null && !phone.equals("") && !phone.equals("null") ) {
            txtPhone.setText(phone);
        }
    }

    /**
     * Stores the field's raw, untrimmed text, not the trimmed value that was sent to the query.
     */
    public void SaveUserPreferences(int globalId) {
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "PHONE", txtPhone.getText().toString());
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "GLOBAL_ID", globalId);
    }

    /**
     * Same as the single-argument overload, plus the customer's last and first names.
     */
    public void SaveUserPreferences(int globalId, String lastName, String firstName) {
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "PHONE", txtPhone.getText().toString());
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "GLOBAL_ID", globalId);
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "LAST_NAME", lastName);
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "FIRST_NAME", firstName);
    }
}
