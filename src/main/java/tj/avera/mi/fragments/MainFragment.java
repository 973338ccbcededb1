/*
 * Builds the home screen: a product search box and button, a tappable company phone icon and
 * number, a barcode scan button, four category tiles and a promotional slider. After the views are
 * wired, onViewCreated runs CategoryIDsQuery with this fragment attached. setIndexCategoryIDs then
 * sets the tiles and always goes on to loadPromoMainList, which starts PromoMainQuery.
 * initializeSlider builds the slider from the activity's data. Searches, calls, scanning and
 * navigation are all delegated to the MainActivity held in mainActivity.
 */
package tj.avera.mi.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ss.com.bannerslider.Slider;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.adapters.MainSliderAdapter;
import tj.avera.mi.classes.PicassoImageLoadingService;
import tj.avera.mi.models.Category;
import tj.avera.mi.queries.CategoryIDsQuery;
import tj.avera.mi.queries.PromoMainQuery;

public class MainFragment extends Fragment {

    /**
     * Simple class name, passed to showHideMenuBarIcons to identify this screen.
     */
    final String TAG = this.getClass().getSimpleName();

    MainActivity mainActivity;

    /**
     * Filled in onCreateView from the app_name resource, because getString needs the fragment to
     * be attached.
     */
    String PAGE;

    /**
     * Bound in initializeSlider once the promotion query has been started.
     */
    private Slider slider;
    ImageView adMainPage;

    EditText txtSearchProductName;

    public MainFragment() {
    }

    /**
     * Optional; without it, setMainActivity takes the host from getActivity().
     */
    public void setArguments(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Keeps a host given through setArguments; callbacks call it again before touching views.
     */
    public void setMainActivity() {
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PAGE = getString(R.string.app_name);
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must precede every findViewById below, since views are looked up through the activity.
        setMainActivity();
        mainActivity.showHideMenuBarIcons(TAG);
        mainActivity.setTitle(PAGE);

        // Метод для обнаружения нажатий Enter в поисковой строке
        txtSearchProductName = (EditText) mainActivity.findViewById(R.id.product_name_search);
        // Unlike the search button, Enter sends the trimmed text even when it is empty, and the
        // key-down is consumed.
        txtSearchProductName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String strSearch = "";
                    if (txtSearchProductName.getText() != null) {
                        strSearch = txtSearchProductName.getText().toString().trim();
                    }
                    mainActivity.searchProductByName(strSearch);
                    return true;
                }
                return false;
            }
        });

        Button btnProductNameSearch = (Button) mainActivity.findViewById(R.id.btn_product_name_search);
        btnProductNameSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strSearch = "";
                if (txtSearchProductName.getText() != null) {
                    strSearch = txtSearchProductName.getText().toString().trim();
                }
                // Trimmed empty input, such as "   ", starts no search.
                if (!strSearch.equals("")) {
                    mainActivity.searchProductByName(strSearch);
                }
            }
        });

        // The icon and the number text both start the same call.
        ImageView imgCompanyPhone = (ImageView) mainActivity.findViewById(R.id.company_phone_img);
        imgCompanyPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.initiateCall();
            }
        });

        TextView txtCompanyPhone = (TextView) mainActivity.findViewById(R.id.company_phone);
        txtCompanyPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.initiateCall();
            }
        });

        Button btnBarcodeScan = (Button) mainActivity.findViewById(R.id.barcode_scan);
        btnBarcodeScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barcodeSearch();
            }
        });

        // Это убирает клавиатуру
        mainActivity.hideSoftKeyboard();

        // Starts the chain: category IDs first, then promotions, then the slider.
        loadIndexCategoryIDs();
    }

    public void loadIndexCategoryIDs() {
        CategoryIDsQuery categoryIDsQuery = new CategoryIDsQuery(mainActivity);
        categoryIDsQuery.setMainFragment(MainFragment.this);
        categoryIDsQuery.execute();
    }

    /**
     * Handles the result of CategoryIDsQuery with up to four categories. On success, each tile
     * opens its category's products, or the full catalog when that category is null. Layouts that
     * are not found are skipped, and the promotion list is loaded whatever the outcome.
     */
    public void setIndexCategoryIDs(boolean success, Category smart_phones, Category batteries,
                                    Category audio, Category smart_devices) {
        if (success) {
            setMainActivity();
            LinearLayout smartPhonesLayout = (LinearLayout) mainActivity.findViewById(R.id.main_layout_smart_phones);
            // findViewById returns null when the view is not in the current layout, so the tile is
            // then left without a listener.
            if (smartPhonesLayout != null) {
                smartPhonesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (smart_phones !=null) {
                            mainActivity.openProductFragment(smart_phones);
                        } else {
                            mainActivity.openCatalogFragment();
                        }
                    }
                });
            }
            LinearLayout batteriesLayout = (LinearLayout) mainActivity.findViewById(R.id.main_layout_batteries);
            if (batteriesLayout != null) {
                batteriesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (batteries != null) {
                            mainActivity.openProductFragment(batteries);
                        } else {
                            mainActivity.openCatalogFragment();
                        }
                    }
                });
            }
            LinearLayout audioLayout = (LinearLayout) mainActivity.findViewById(R.id.main_layout_audio);
            if (audioLayout != null) {
                audioLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (audio != null) {
                            mainActivity.openProductFragment(audio);
                        } else {
                            mainActivity.openCatalogFragment();
                        }
                    }
                });
            }
            LinearLayout smartDevicesLayout = (LinearLayout) mainActivity.findViewById(R.id.main_layout_smart_devices);
            if (smartDevicesLayout != null) {
                smartDevicesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (smart_devices != null) {
                            mainActivity.openProductFragment(smart_devices);
                        } else {
                            mainActivity.openCatalogFragment();
                        }
                    }
                });
            }
        }

        // Runs even when success is false, so the slider is still set up.
        loadPromoMainList();
    }

    // Очищаем и заново загружаем список промо-акций
    public void loadPromoMainList() {
        // A null list is left as it is; the query gets the activity and this fragment.
        if (mainActivity.promoMainList != null) {
            mainActivity.promoMainList.clear();
        }
        PromoMainQuery promoMainQuery = new PromoMainQuery(mainActivity);
        promoMainQuery.setMainFragment(MainFragment.this);
        promoMainQuery.execute();
    }

    // Инициализация слайдера
    public void initializeSlider(boolean success) {
        // success is not read; the slider is set up whenever its view exists.
        setMainActivity();
        slider = (Slider) mainActivity.findViewById(R.id.promo_main_slider);
        if (slider != null) {
            // Slider.init is static and is called before setAdapter, so the adapter's images have
            // a Picasso-based loader.
            Slider.init(new PicassoImageLoadingService(mainActivity));
            slider.setAdapter(new MainSliderAdapter(mainActivity));
        }

        // Это убирает клавиатуру
        mainActivity.hideSoftKeyboard();
    }

    /**
     * Positive starts a call through the given activity, not the field; negative and any other
     * button do nothing.
     */
    public DialogInterface.OnClickListener getDialogClickListener(final MainActivity mainActivity) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        mainActivity.initiateCall();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
    }

    /**
     * Scanning is left to the activity's barcode views.
     */
    private void barcodeSearch() {
        // Запускаем Сканер
        mainActivity.initiateBarcodeFragmentViews();
    }
}
