/*
 * Sets the page title and menu icons through MainActivity and wires the checkout button. It then
 * builds the list from mainActivity.order. refreshList makes a new CartProductListAdapter over the
 * order's product items and hands both the adapter and the list view to the order. It calls
 * refreshQtyAndTotal afterwards. It can be called again at any time, and does nothing when the
 * cart list is not on screen.
 */
package tj.avera.mi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.adapters.CartProductListAdapter;

/**
 * The cart: the order's lines with quantity, total and savings, and the way on to checkout.
 */
public class CartFragment extends Fragment {

    final String TAG = getClass().getSimpleName();
    final String PAGE = "Корзина";

    /**
     * Set by setArguments, or taken from getActivity() in setMainActivity when setArguments was
     * not called.
     */
    MainActivity mainActivity;

    public void setArguments(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setMainActivity() {
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMainActivity();
        mainActivity.showHideMenuBarIcons(TAG);
        mainActivity.setTitle(PAGE);

        // Views are looked up through the activity, not the fragment's own view, so these ids must
        // resolve in the activity's current hierarchy.
        Button btnCheckout = (Button) mainActivity.findViewById(R.id.cart_checkout);
        btnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no order, or a quantity of 0 or less, the tap is ignored with no message.
                if (mainActivity.order != null && mainActivity.order.getQty() > 0) {
                    mainActivity.openCheckoutFragment();
                }
            }
        });

        refreshList();
    }

    public void refreshList() {
        ListView cartProductsListView = (ListView) mainActivity.findViewById(R.id.list_cart);
        // Returns early when the cart layout is not showing, so callers don't have to check first.
        if (cartProductsListView == null) return;
        // A null order clears the list and also skips the refresh below.
        if (mainActivity.order == null) {
            cartProductsListView.setAdapter(null);
        } else {
            CartProductListAdapter adapter = new CartProductListAdapter(mainActivity, R.layout.fragment_cart,
                    mainActivity.order.getProductItemList(), null);
            mainActivity.order.setCartProductListAdapter(adapter);
            mainActivity.order.setCartProductsListView(cartProductsListView);
            cartProductsListView.setAdapter(adapter);
        }
        if (mainActivity.order != null) {
            // This runs only after the adapter and list view have been handed to the order, so it
            // acts on the list just built.
            mainActivity.order.refreshQtyAndTotal();
        }
    }
}
