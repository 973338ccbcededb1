/*
 * Shows the products of MainActivity's current category, caching each category's list in
 * MainActivity.productsList so revisiting a category skips the network query. When the view is
 * created it either binds the cached list through populateProducts or calls refreshList, which
 * hands this fragment to a ProductsQuery for the current category. populateProducts binds the
 * adapter, the swipe-to-refresh gesture and item taps that open the product details screen. The
 * search box and voice button send queries back to MainActivity, and every view is looked up in
 * the activity's hierarchy, so the layout must already be attached.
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
import android.widget.ListView;

import java.util.HashMap;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.adapters.ProductListAdapter;
import tj.avera.mi.classes.SpeechRecognitionHelper;
import tj.avera.mi.models.Product;
import tj.avera.mi.queries.ProductsQuery;

public class ProductFragment extends Fragment {

    final String TAG = getClass().getSimpleName();

    SwipeRefreshLayout swipeRefreshLayout;
    ImageView imgVoiceSearch;
    EditText txtSearchText;
    public ListView productsListView;

    MainActivity mainActivity;

    /**
     * Static, so every instance shares one value, and each setArguments call overwrites it.
     */
    private static String url;

    public String getUrl() {
        return url;
    }

    /**
     * Must be called before the fragment is shown if the activity is to be set explicitly;
     * otherwise setMainActivity falls back to getActivity().
     */
    public void setArguments(MainActivity mainActivity) {

        this.mainActivity = mainActivity;

        url = "http://shop.example/product-api/category/";

    }

    /**
     * Only fills the field when it is still null, so an activity passed through setArguments is
     * never replaced.
     */
    public void setMainActivity() {

        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_product, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        setMainActivity();

        mainActivity.showHideMenuBarIcons(TAG);

        // The first time through, only the empty cache is created; the search wiring and list
        // loading below run only when the cache already exists.
        if (mainActivity.productsList == null) {
            mainActivity.productsList = new HashMap<>();
        } else {
            setSearchText();

            // The cache is keyed by category object, so a category seen before is shown from
            // memory and an unseen one triggers a query.
            if (mainActivity.productsList.containsKey(mainActivity.currentCategory)) {
                populateProducts();
            } else {
                refreshList();
            }
        }
    }

    public void setSearchText() {

        imgVoiceSearch = (ImageView) mainActivity.findViewById(R.id.p_img_voice_search);
        imgVoiceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeechRecognitionHelper.run(mainActivity);
            }
        });

        txtSearchText = (EditText) mainActivity.findViewById(R.id.p_search_text);
        txtSearchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean returnVal = false;

                // Reacts only to the key-down of Enter, so the key-up of the same press does not
                // search a second time; returning true consumes Enter, and every other key falls
                // through to the EditText.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Stays empty when the box has no text, so searchProductByName receives ""
                    // rather than null.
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
    }

    /**
     * Empties the cached list in place rather than removing its key, so an adapter already bound
     * to that same list object no longer shows the old items.
     */
    public void refreshList() {
        if (mainActivity.productsList.containsKey(mainActivity.currentCategory)) {
            mainActivity.productsList.get(mainActivity.currentCategory).clear();
        }

        ProductsQuery productsQuery = new ProductsQuery(mainActivity);
        productsQuery.setProductFragment(this);
        productsQuery.setCategory(mainActivity.currentCategory);
        productsQuery.execute();
    }

    public void populateProducts() {

        setMainActivity();
        setSearchText();

        productsListView = (ListView) mainActivity.findViewById(R.id.list_products);
        // Each check guards a later dereference; if any fails, nothing is bound and neither the
        // refresh nor the item-click listener is attached.
        if (productsListView != null && mainActivity.productsList != null && mainActivity.productsList.size() != 0
                && mainActivity.currentCategory != null && mainActivity.productsList.get(mainActivity.currentCategory) != null
                && mainActivity.productsList.get(mainActivity.currentCategory).size() != 0) {

            final ProductListAdapter mAdapter = new ProductListAdapter(mainActivity, R.layout.fragment_product, mainActivity.productsList.get(mainActivity.currentCategory));

            productsListView.setAdapter(mAdapter);

            mainActivity.setTitle(mainActivity.currentCategory.getName());

            swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.refresh_products_list);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshList();
                    // The spinner is cleared as soon as refreshList returns, not when the query's
                    // results arrive.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

            productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    view.setSelected(true);

                    Product product = (Product) parent.getItemAtPosition(position);

                    // The details fragment is created once and then reused for every later tap.
                    if (mainActivity.productDetailsFragment == null) {
                        mainActivity.productDetailsFragment = new ProductDetailsFragment();
                        mainActivity.productDetailsFragment.setArguments(mainActivity);
                    }

                    // The tapped product is stored on the activity before the menu state is
                    // switched and the fragment is pushed.
                    mainActivity.product = product;
                    mainActivity.setCurrentMenuOrTab(MainActivity.MenuType.ProductDetailsFragment);
                    mainActivity.pushFragment(mainActivity.productDetailsFragment);
                }
            });
        }
    }
}
