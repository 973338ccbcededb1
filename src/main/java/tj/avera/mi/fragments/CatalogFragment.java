/*
 * Shows the names from mainActivity.categoriesList in a simple list, and a tap opens that
 * Category's products. The request URL is held in a static field set by setArguments and read by
 * CategoriesQuery through getUrl. populateCategories is called both when the view is created and
 * after the query finishes. It fills the list only once the list view and the category list both
 * exist, so it doesn't matter which of the two happens first.
 */
package tj.avera.mi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.models.Category;

/**
 * Lists mainActivity.categoriesList; a tap opens that category's products.
 */
public class CatalogFragment extends Fragment {

    final String TAG = getClass().getSimpleName();
    final String PAGE = "Каталог товаров";

    MainActivity mainActivity;

    /**
     * Static, so every instance shares it. An instance that never had setArguments called returns
     * the last URL set, or null if none was ever set.
     */
    private static String url;

    public String getUrl() {
        return url;
    }

    public void setArguments(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        url = "http://shop.example/category-api/list-all";
    }

    public void setMainActivity() {
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_catalog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMainActivity();
        mainActivity.showHideMenuBarIcons(TAG);
        mainActivity.setTitle(PAGE);
        populateCategories();
    }

    public void populateCategories() {
        // The query may call this method directly, so the activity is resolved here as well as in
        // onViewCreated.
        setMainActivity();
        ListView categoriesListView = (ListView) mainActivity.findViewById(R.id.list_categories);
        if (categoriesListView != null && mainActivity.categoriesList != null) {
            List<String> names = new ArrayList<>();
            for (Category each : mainActivity.categoriesList) {
                names.add(each.getName());
            }
            // The names are added in the same order as categoriesList, so a row's position is also
            // that category's index.
            categoriesListView.setAdapter(new ArrayAdapter<>(mainActivity, android.R.layout.simple_list_item_1, names));
            categoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The category is read from categoriesList when the tap happens, so if the
                    // list was replaced after the adapter was built, the new list is used.
                    mainActivity.openProductFragment(mainActivity.categoriesList.get(position));
                }
            });
        }
    }
}
