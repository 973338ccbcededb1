/*
 * Collects a delivery address, shows the current order's totals and submits the order.
 * onViewCreated fills the totals from the activity's order, binds the address fields and restores
 * the last-used address from the "USER_SETTING" preferences. It also wires two buttons: one
 * finalizes the order and the other swaps the info panel with the address panel. Finalizing reads
 * the fields, writes them back to preferences and runs a PlaceOrderQuery of type "DELIVERY". That
 * query holds a reference to this fragment and reports the outcome through placeOrderResults.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.queries.PlaceOrderQuery;

public class DeliveryFragment extends Fragment {
    /**
     * Host activity that every view lookup, preference call and query goes through; it is set
     * either by setArguments before the view exists or by setMainActivity from getActivity.
     */
    MainActivity mainActivity;
    final String TAG = getClass().getSimpleName();
    final String PAGE = "Доставка";
    EditText txtStreet, txtBuilding, txtApartment, txtNotes;
    Spinner spinCity;

    /**
     * An overload taking the activity, distinct from Fragment.setArguments(Bundle), so a caller
     * can inject the host before the fragment is attached.
     */
    public void setArguments(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public DeliveryFragment() {}

    public void setMainActivity() {
        // Keeps an injected activity and falls back to getActivity only when none was set.
        mainActivity = mainActivity == null ? (MainActivity) getActivity() : mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delivery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before anything below, since every following call dereferences mainActivity.
        setMainActivity();
        mainActivity.showHideMenuBarIcons(TAG);
        mainActivity.setTitle(PAGE);

        setTotals();
        // Order matters: the fields must be bound before LoadUserPreferences writes saved values
        // into them, and LoadUserPreferences is also what assigns spinCity, which
        // placeOrderProcess reads.
        setEditTexts();
        LoadUserPreferences();

        // Ids are resolved through the activity rather than the inflated view, so they resolve
        // only while this fragment's layout is part of the activity's view hierarchy.
        Button btnFinalizeOrder = (Button) mainActivity.findViewById(R.id.delivery_finalize_order);
        btnFinalizeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrderProcess();
            }
        });

        final LinearLayout deliveryInfoLayout = (LinearLayout) mainActivity.findViewById(R.id.delivery_info_layout);
        final LinearLayout deliveryAddressLayout = (LinearLayout) mainActivity.findViewById(R.id.delivery_address_layout);
        Button btnShowDeliveryAddress = (Button) mainActivity.findViewById(R.id.btn_show_delivery_address);
        btnShowDeliveryAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click leaves exactly one of the two panels visible; any state other than
                // VISIBLE on the info panel (GONE or INVISIBLE) is treated as "show info".
                if (deliveryInfoLayout.getVisibility() == View.VISIBLE) {
                    deliveryInfoLayout.setVisibility(View.GONE);
                    deliveryAddressLayout.setVisibility(View.VISIBLE);
                } else {
                    deliveryInfoLayout.setVisibility(View.VISIBLE);
                    deliveryAddressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public void placeOrderProcess() {
        // Needs the adapter and a selection installed by LoadUserPreferences; with no selected
        // item this call has nothing to stringify.
        String city = spinCity.getSelectedItem().toString();
        // A null Editable becomes an empty string and surrounding spaces are dropped, e.g. "  Main
        // 5 " is sent as "Main 5".
        String street = txtStreet.getText() != null ? txtStreet.getText().toString().trim() : "";
        String building = txtBuilding.getText() != null ? txtBuilding.getText().toString().trim() : "";
        String apartment = txtApartment.getText() != null ? txtApartment.getText().toString().trim() : "";
        String notes = txtNotes.getText() != null ? txtNotes.getText().toString().trim() : "";

        // Saved before the query runs, so the typed address is remembered even if the order then
        // fails.
        SaveUserPreferences(city, street, building, apartment);

        // The query gets the order type and a back reference to this fragment so it can call
        // placeOrderResults when done.
        PlaceOrderQuery query = new PlaceOrderQuery(mainActivity, "DELIVERY");
        query.setAddress(city, street, building, apartment, notes);
        query.setDeliveryFragment(this);
        query.execute();
    }

    /**
     * On failure the info text is appended on its own line after the order_failed message, or
     * omitted when null. On success a dialog whose OK button is handled by the activity's
     * "ORDER_ACCEPTED" listener is shown.
     */
    public void placeOrderResults(boolean success, String info) {
        if (!success) {
            Helpers.ShowAlertMessage(mainActivity, getString(R.string.order_failed) + (info != null ? "\n" + info : ""));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setMessage(getString(R.string.order_accepted))
                .setPositiveButton(getString(R.string.ok),
                        mainActivity.getDialogClickListener(mainActivity, "ORDER_ACCEPTED")
                ).show();
    }

    public void setEditTexts() {
        txtStreet = (EditText) mainActivity.findViewById(R.id.street);
        txtBuilding = (EditText) mainActivity.findViewById(R.id.building);
        txtApartment = (EditText) mainActivity.findViewById(R.id.apartment);
        txtNotes = (EditText) mainActivity.findViewById(R.id.delivery_notes);

        // Only street, building and apartment get the Enter filter; the notes field is left out,
        // so its Enter key behaves normally.
        List<EditText> list = new ArrayList<EditText>();
        list.add(txtStreet);
        list.add(txtBuilding);
        list.add(txtApartment);

        for(EditText each : list) {
            each.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // swallow the Enter key
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // Consuming Enter on key-down stops the newline from reaching the field;
                        // returning false for every other key lets normal typing through.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public boolean checkFields() {
        boolean result = true; //результат работы функции (все ли поля прошли проверку)

        // Street and building are required and apartment is optional; the text is compared
        // untrimmed, so only a field with no characters at all fails.
        if (txtStreet.getText().toString().equals("") || txtBuilding.getText().toString().equals("")) {
            Toast toast = Toast.makeText(mainActivity, "Пожалуйста, заполните все поля!", Toast.LENGTH_LONG);
            toast.show();
            result = false;
        }

        return result;
    }

    public void setTotals() {
        TextView txtTotal = (TextView) mainActivity.findViewById(R.id.delivery_total);
        TextView txtDeliveryFee = (TextView) mainActivity.findViewById(R.id.delivery_fee);
        TextView txtGrandTotal = (TextView) mainActivity.findViewById(R.id.delivery_grand_total);

        // With no order on the activity the three labels keep their layout text; otherwise each
        // amount gets the " c" suffix appended.
        if (mainActivity.order != null) {
            txtTotal.setText(mainActivity.order.getStringTotal().concat(" c"));
            txtDeliveryFee.setText(mainActivity.order.getStringDeliveryFee().concat(" c"));
            txtGrandTotal.setText(mainActivity.order.getStringGrandTotal().concat(" c"));
        }
    }

    public void LoadUserPreferences() {
        // Lets this method run even if setEditTexts has not been called yet, since it writes into
        // the fields.
        if (txtStreet == null) { setEditTexts(); }

        String city = Helpers.LoadSharedStringPreferences(mainActivity, "USER_SETTING", "CITY");
        String street = Helpers.LoadSharedStringPreferences(mainActivity, "USER_SETTING", "STREET");
        String building = Helpers.LoadSharedStringPreferences(mainActivity, "USER_SETTING", "BUILDING");
        String apartment = Helpers.LoadSharedStringPreferences(mainActivity, "USER_SETTING", "APARTMENT");

        spinCity = (Spinner) mainActivity.findViewById(R.id.city_spinner);
        // Null, empty and the literal text "null" all count as no saved city, so only the adapter
        // is installed; otherwise the saved city is also preselected.
        if (city == null || city.equals("") || city.equals("null")) {
            Helpers.setSpinnerAdapter(mainActivity, "CITY_LIST", spinCity);
        } else {
            Helpers.setSpinnerAdapterAndValue(mainActivity, "CITY_LIST", spinCity, city);
        }

        // The same three "missing" cases leave the field untouched, so any text already in it
        // survives.
        if (street != null && !street.equals("") && !street.equals("null")) {
            txtStreet.setText(street);
        }

        if (building != null && !building.equals("") && !building.equals("null")) {
            txtBuilding.setText(building);
        }

        if (apartment != null && !apartment.equals("") && !apartment.equals("null")) {
            txtApartment.setText(apartment);
        }
    }

    /**
     * Each part is stored under its own key in the "USER_SETTING" group; the notes are not
     * persisted.
     */
    public void SaveUserPreferences(String city, String street, String building, String apartment) {
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "CITY", city);
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "STREET", street);
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "BUILDING", building);
        Helpers.SaveSharedPreferences(mainActivity, "USER_SETTING", "APARTMENT", apartment);
    }
}
