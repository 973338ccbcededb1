/*
 * Runs a product search by name and shows its results, caching each result list in
 * MainActivity.productsByNameSearch keyed by MainActivity.searchProductName. When the view is
 * created, it hides both the found and not-found panels, then shows a cached result or calls
 * refreshList, which hands this fragment to a ProductsByNameQuery. populateProducts chooses which
 * panel to show, binds the list and wires swipe-to-refresh and item taps that open the product
 * details screen. The search box and voice button send new searches to MainActivity, and all views
 * are found through the activity, so its layout must be attached first.
 */
package tj.avera.mi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.HashMap;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.adapters.ProductListAdapter;
import tj.avera.mi.classes.SpeechRecognitionHelper;
import tj.avera.mi.models.Product;
import tj.avera.mi.queries.ProductsByNameQuery;

public class ProductNameSearchFragment extends Fragment {

    final String TAG = getClass().getSimpleName();
    /**
     * Used as the screen title in onViewCreated.
     */
    final String PAGE = "Поиск товаров";

    SwipeRefreshLayout swipeRefreshLayout;
    ImageView imgVoiceSearch;
    EditText txtSearchText;
    LinearLayout foundLayout, notFoundLayout;
    public ListView searchProductsListView;

    MainActivity mainActivity;

    /**
     * Static, so every instance shares one value, and each setArguments call overwrites it.
     */
    private static String url;

    public String getUrl() {
        return url;
    }

    public void setArguments(MainActivity mainActivity) {

        this.mainActivity = mainActivity;

        url = "http://shop.example/product-api/name/";

    }

    public void setMainActivity() {

        // Only fills the field when it is still null, so an activity passed through setArguments
        // is kept.
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_product_name_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        setMainActivity();

        mainActivity.showHideMenuBarIcons(TAG);

        mainActivity.setTitle(PAGE);

        foundLayout = (LinearLayout) mainActivity.findViewById(R.id.product_search_found_layout);
        notFoundLayout = (LinearLayout) mainActivity.findViewById(R.id.product_search_not_found_layout);
        // Both panels start hidden, so neither the found nor the not-found state shows until
        // populateProducts picks one.
        if (foundLayout != null) {
            foundLayout.setVisibility(View.GONE);
        }
        if (notFoundLayout != null) {
            notFoundLayout.setVisibility(View.GONE);
        }

        // On first use only the empty cache is made; search wiring and loading run only when the
        // cache already exists.
        if (mainActivity.productsByNameSearch == null) {
            mainActivity.productsByNameSearch = new HashMap<>();
        } else {
            setSearchText();

            // For example, a name whose results are already cached is shown at once, while a new
            // name goes to refreshList and a query.
            if (mainActivity.productsByNameSearch.containsKey(mainActivity.searchProductName)) {
                populateProducts(mainActivity.searchProductName);
            } else {
                refreshList();
            }
        }
    }

    public void setSearchText() {

        imgVoiceSearch = (ImageView) mainActivity.findViewById(R.id.img_voice_search);
        imgVoiceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeechRecognitionHelper.run(mainActivity);
            }
        });

        txtSearchText = (EditText) mainActivity.findViewById(R.id.search_text);
        txtSearchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean returnVal = false;

                // Acts only on the key-down of Enter, so one press searches once; returning true
                // consumes Enter while other keys reach the EditText.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Stays empty if the box has no text, so searchProductByName never receives
                    // null.
                    String productName = "";
                    if (txtSearchText.getText() != null) {
                        productName = txtSearchText.getText().toString().trim();
                    }

                    mainActivity.searchProductByName(productName);
                    returnVal = true;
                }
                return returnVal;
            }
        });
        // Runs on every call, including each populateProducts, so the box is reset to
        // searchProductNameDefault whenever results are redrawn.
        txtSearchText.setText(mainActivity.searchProductNameDefault);
    }

    public void refreshList() {
        // Clears the cached list in place, so an adapter still holding that list shows nothing
        // until new results arrive.
        if (mainActivity.productsByNameSearch.containsKey(mainActivity.searchProductName)) {
            mainActivity.productsByNameSearch.get(mainActivity.searchProductName).clear();
        }

        // The query is given only the activity and this fragment, not the search name.
        ProductsByNameQuery productsByNameQuery = new ProductsByNameQuery(mainActivity);
        productsByNameQuery.setProductNameSearchFragment(this);
        productsByNameQuery.execute();
    }

    public void populateProducts(String searchProductName) {

        setMainActivity();
        setSearchText();

        searchProductsListView = (ListView) mainActivity.findViewById(R.id.list_search_products);
        // If any of these views or the cache is missing, neither panel changes and no listeners
        // are attached.
        if (txtSearchText != null && searchProductsListView != null && mainActivity.productsByNameSearch != null) {

            // A missing or empty result list leads to the else branch, which shows the not-found
            // panel.
            if (mainActivity.productsByNameSearch.get(searchProductName) != null && mainActivity.productsByNameSearch.get(searchProductName).size() != 0) {

                foundLayout.setVisibility(View.VISIBLE);
                notFoundLayout.setVisibility(View.GONE);

                final ProductListAdapter mAdapter = new ProductListAdapter(mainActivity, R.layout.fragment_product_name_search, mainActivity.productsByNameSearch.get(searchProductName));

                searchProductsListView.setAdapter(mAdapter);

                swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.refresh_search_products_list);
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshList();
                        // The spinner is cleared as soon as refreshList returns, before any new
                        // results exist.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

                searchProductsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        view.setSelected(true);

                        Product product = (Product) parent.getItemAtPosition(position);

                        // The details fragment is created once and reused; the tapped product is
                        // stored on the activity before the tab switch and the push.
                        if (mainActivity.productDetailsFragment == null) {
                            mainActivity.productDetailsFragment = new ProductDetailsFragment();
                            mainActivity.productDetailsFragment.setArguments(mainActivity);
                        }

                        mainActivity.product = product;
                        mainActivity.setCurrentMenuOrTab(MainActivity.MenuType.ProductDetailsFragment);
                        mainActivity.pushFragment(mainActivity.productDetailsFragment);
                    }
                });
            } else {
                foundLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
