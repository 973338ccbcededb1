/*
 * Shows the order's grand total and, when the finalize button is pressed, runs a PlaceOrderQuery
 * with the "PICKUP" path, handing it this fragment. placeOrderResults turns an outcome into either
 * a failure alert or an acceptance dialog whose OK button uses the activity's "ORDER_ACCEPTED"
 * listener. Every view lookup and call goes through mainActivity, which comes from
 * setArguments(MainActivity) or else from getActivity() at the start of onViewCreated.
 */
package tj.avera.mi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.queries.PlaceOrderQuery;

public class PickupFragment extends Fragment {

    final String TAG = this.getClass().getSimpleName();
    final String PAGE = "Самовывоз из магазина";

    MainActivity mainActivity;

    /**
     * Overloads Fragment.setArguments with no Bundle, so the reference lives only in this
     * instance; setMainActivity covers the case where it was never passed.
     */
    public void setArguments(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setMainActivity() {
        if (mainActivity == null) {
            this.mainActivity = ((MainActivity) getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pickup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setMainActivity();

        mainActivity.showHideMenuBarIcons(TAG);

        mainActivity.setTitle(PAGE);

        setTotal();

        // Found through the activity rather than through `view`, so the id must be resolvable in
        // the activity's view hierarchy.
        Button btnFinalizeOrder = (Button) mainActivity.findViewById(R.id.pickup_finalize_order);
        btnFinalizeOrder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PlaceOrderQuery query = new PlaceOrderQuery(mainActivity, "PICKUP");
                query.setPickupFragment(PickupFragment.this);
                query.execute();
            }
        });

    }

    public void placeOrderResults(boolean isSuccess, String errorMessage) {
        if (!isSuccess) {
            // A null errorMessage leaves only the generic failure text; otherwise the message is
            // appended on its own line.
            Helpers.ShowAlertMessage(mainActivity, getString(R.string.order_failed) + (errorMessage != null ? "\n" + errorMessage : ""));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setMessage(getString(R.string.order_accepted)).setPositiveButton(getString(R.string.ok),
                mainActivity.getDialogClickListener(mainActivity, "ORDER_ACCEPTED")).show();

    }

    public void setTotal() {
        TextView txtGrandTotal = (TextView) mainActivity.findViewById(R.id.pickup_grand_total);
        if (mainActivity.order != null) {
            // With no order the layout's own text stays; otherwise a grand total string such as
            // "120.50" is shown as "120.50 c".
            txtGrandTotal.setText(mainActivity.order.getStringGrandTotal().concat(" c"));
        }
    }
}
