/*
 * Shows one order. Its header (number, date, status, total and type) is filled from the Order
 * given through setArguments, and its product lines are fetched by OrderDetailsQuery, which
 * receives this fragment. populateOrderDetails puts a product list into the list view through
 * OrderDetailsListAdapter and wires swipe-to-refresh to run refreshList again.
 */
package tj.avera.mi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.adapters.OrderDetailsListAdapter;
import tj.avera.mi.models.Order;
import tj.avera.mi.models.ProductItem;
import tj.avera.mi.queries.OrderDetailsQuery;

public class MyOrderDetailsFragment extends Fragment {

    final String TAG = this.getClass().getSimpleName();
    final String PAGE = "Детализация заказа";

    MainActivity mainActivity;
    /**
     * Set only by setArguments; when it is null, onViewCreated shows nothing and starts no query.
     */
    Order order;
    ListView orderDetailsListView;

    SwipeRefreshLayout swipeRefreshLayout;

    public MyOrderDetailsFragment() {
    }

    public void setArguments(MainActivity mainActivity, Order order) {
        this.mainActivity = mainActivity;
        this.order = order;
    }

    public void setMainActivity() {
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_order_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMainActivity();
        mainActivity.showHideMenuBarIcons(TAG);
        mainActivity.setTitle(PAGE);

        if (order != null) {
            refreshList();
        }
    }

    /**
     * Sets the header straight from order, so order must be non-null, then starts the query for
     * the item lines.
     */
    public void refreshList() {
        TextView txtOrderNum = (TextView) mainActivity.findViewById(R.id.order_details_order_num);
        TextView txtOrderDate = (TextView) mainActivity.findViewById(R.id.order_details_order_date);
        TextView txtOrderStatus = (TextView) mainActivity.findViewById(R.id.order_details_order_status);
        TextView txtOrderTotal = (TextView) mainActivity.findViewById(R.id.order_details_order_total);
        TextView txtOrderType = (TextView) mainActivity.findViewById(R.id.order_details_order_type);

        // String.valueOf is needed because setText with an int would treat it as a string resource
        // ID.
        txtOrderNum.setText(String.valueOf(order.id));
        txtOrderDate.setText(order.order_datetime);
        txtOrderStatus.setText(order.status);
        txtOrderTotal.setText(order.grand_total_txt);
        txtOrderType.setText(order.getOrderType());

        OrderDetailsQuery orderDetailsQuery = new OrderDetailsQuery(mainActivity, order);
        orderDetailsQuery.setMyOrderDetailsFragment(MyOrderDetailsFragment.this);
        orderDetailsQuery.execute();
    }

    // Заполнение списка для заказа
    public void populateOrderDetails(List<ProductItem> productItemList) {
        // Fetches the host again, so this method works when called after the view is set up.
        setMainActivity();
        // Ссылка на список
        orderDetailsListView = (ListView) mainActivity.findViewById(R.id.list_order_details);

        if (orderDetailsListView != null) {
            // Подготавливаем список
            if (productItemList != null && productItemList.size() != 0) {
                // The adapter gets the item list; the layout argument is this fragment's own
                // layout.
                OrderDetailsListAdapter mAdapter = new OrderDetailsListAdapter(getContext(), R.layout.fragment_my_order_details, productItemList);
                // Установка адаптера на список
                orderDetailsListView.setAdapter(mAdapter);

                // Инициализация
                swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.refresh_order_details_list);
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reloads the header and starts a new query for the items.
                        refreshList();
                        // The spinner is stopped as soon as refreshList returns.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    }
}
