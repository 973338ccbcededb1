/*
 * Lists the user's orders, kept in the activity's shared myOrdersList so that returning to this
 * screen reuses them instead of querying again. When that list is null or empty, a new list is
 * made and refreshList runs OrderQuery with this fragment attached. populateOrders binds the list
 * to OrderListAdapter, sets swipe-to-refresh and opens an order's detail screen on tap.
 */
package tj.avera.mi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.adapters.OrderListAdapter;
import tj.avera.mi.models.Order;
import tj.avera.mi.queries.OrderQuery;

public class MyOrdersFragment extends Fragment {

    final String TAG = this.getClass().getSimpleName();
    final String PAGE = "Мои заказы";

    MainActivity mainActivity;

    ListView ordersListView;
    SwipeRefreshLayout swipeRefreshLayout;

    public MyOrdersFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMainActivity();
        mainActivity.showHideMenuBarIcons(TAG);
        mainActivity.setTitle(PAGE);

        // Orders already held by the activity are shown without a new query.
        if (mainActivity.myOrdersList != null && mainActivity.myOrdersList.size() > 0) {
            // Если данные доступны, то загружаем
            populateOrders();
        } else {
            // Создаем пустой список заказов и загружаем его заново
            mainActivity.myOrdersList = new ArrayList<>();
            // The list was just created, because refreshList clears it and would fail on null.
            refreshList();
        }
    }

    public void refreshList() {
        // Cleared in place, so it stays the same list object that populateOrders passes to the
        // adapter.
        mainActivity.myOrdersList.clear();
        OrderQuery orderQuery = new OrderQuery(mainActivity);
        orderQuery.setMyOrdersFragment(MyOrdersFragment.this);
        orderQuery.execute();
    }

    // Заполнение списка заказов
    public void populateOrders() {
        setMainActivity();
        // Ссылка на список
        ordersListView = (ListView) mainActivity.findViewById(R.id.list_orders);

        if (ordersListView != null) {
            // Подготавливаем список
            if (mainActivity.myOrdersList.size() != 0) {
                OrderListAdapter mAdapter = new OrderListAdapter(getContext(), R.layout.fragment_my_orders, mainActivity.myOrdersList);
                // Установка адаптера на список
                ordersListView.setAdapter(mAdapter);

                // Инициализация
                swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.refresh_order_list);
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clears the shared list and queries again.
                        refreshList();
                        // The spinner is stopped as soon as refreshList returns.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

                ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        view.setSelected(true);
                        // Takes the Order from the adapter at the tapped position and opens its
                        // detail screen.
                        Order order = (Order) adapterView.getItemAtPosition(i);
                        mainActivity.openMyOrderDetailsFragment(order);
                    }
                });
            }
        }
    }
}
