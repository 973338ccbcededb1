/*
 * Hosts the app's single screen: a navigation drawer, an action-bar menu and one container in
 * which shop fragments replace each other. Shared state lives in public fields: the cart order,
 * the signed-in customer, loaded categories and products, search inputs and results. Fragments and
 * query tasks receive this activity, so they can reach these fields. Each open method creates or
 * reuses a fragment and hands it to pushFragment. pushFragment keeps its own fragment stack, which
 * onBackPressed and popFragment walk. Voice-search and barcode-scan results arrive in
 * onActivityResult and lead to a search and then a product screen.
 */
package tj.avera.mi.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import tj.avera.mi.R;
import tj.avera.mi.classes.Constants;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.fragments.CartFragment;
import tj.avera.mi.fragments.CatalogFragment;
import tj.avera.mi.fragments.CheckoutFragment;
import tj.avera.mi.fragments.DeliveryFragment;
import tj.avera.mi.fragments.ExpressRegisterFragment;
import tj.avera.mi.fragments.InfoFragment;
import tj.avera.mi.fragments.LoginFragment;
import tj.avera.mi.fragments.MainFragment;
import tj.avera.mi.fragments.MyOrderDetailsFragment;
import tj.avera.mi.fragments.MyOrdersFragment;
import tj.avera.mi.fragments.PickupFragment;
import tj.avera.mi.fragments.PlaceOrderFragment;
import tj.avera.mi.fragments.ProductDetailsFragment;
import tj.avera.mi.fragments.ProductFragment;
import tj.avera.mi.fragments.ProductNameSearchFragment;
import tj.avera.mi.fragments.ProfileFragment;
import tj.avera.mi.fragments.RegisterFragment;
import tj.avera.mi.models.Category;
import tj.avera.mi.models.Customer;
import tj.avera.mi.models.Order;
import tj.avera.mi.models.Product;
import tj.avera.mi.models.PromoMain;
import tj.avera.mi.notifications.NotificationEventReceiver;
import tj.avera.mi.queries.BarcodeSearchQuery;
import tj.avera.mi.queries.CategoriesQuery;
import tj.avera.mi.queries.ProductsByNameQuery;
import tj.avera.mi.queries.ProductsQuery;
import tj.avera.mi.sqlite.HelperFactory;
import tj.avera.mi.sqlite.SQLiteQueryTables;

/**
 * Implements the drawer's item listener, so drawer clicks arrive in onNavigationItemSelected.
 * Fragments and query tasks are given this activity through setArguments(this) or their
 * constructors, which is how they can reach the public fields below.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    //globals
    public Order order;
    public List<Category> categoriesList;
    /**
     * Keyed by Category objects, so lookups depend on how Category defines equals and hashCode.
     */
    public HashMap<Category, List<Product>> productsList;
    /**
     * Keyed by the searched product-name string.
     */
    public HashMap<String, List<Product>> productsByNameSearch;
    public List<Order> myOrdersList;
    public List<PromoMain> promoMainList;
    public Customer currentUser;
    /**
     * Slot that displayProduct reads after a barcode search; null there means no match and
     * produces a toast instead of a product screen.
     */
    public Product barcodeSearchProduct;
    /**
     * Set by displayProduct to the barcode result just before the details fragment is pushed.
     */
    public Product product;
    public Category currentCategory;
    /**
     * Last name passed to showHideMenuBarIcons.
     */
    public String fragmentName;
    /**
     * Simple class name of the fragment last pushed or popped; the push methods also use it as the
     * transaction tag and back-stack name.
     */
    public String currentFragmentName;
    /**
     * Action-bar menu saved in onCreateOptionsMenu; while it is null, showHideMenuBarIcons changes
     * no icons.
     */
    public Menu menu;
    public Menu navMenu;
    public IntentIntegrator qrScan;
    /**
     * A Boolean object rather than a primitive, so it stays null until an ImageFromURL task of
     * type MAIN_FRAGMENT finishes.
     */
    public Boolean AdMainPageExists;
    public Bitmap AdMainPageImage;

    //map of fragments for adding/removing on screens
    public Stack<Fragment> mStackMap;

    /**
     * Written by setCurrentMenuOrTab on every navigation through the open methods.
     */
    public MenuType mCurrentMenuTab;

    //all fragments
    MainFragment mainFragment;
    /**
     * Created once and reused, so popFragment can reopen a page on this same instance when it
     * returns to InfoFragment.
     */
    public InfoFragment infoFragment;
    /**
     * Created once; the categories query that fills it runs only at that creation.
     */
    public CatalogFragment catalogFragment;
    public ProductFragment productFragment;
    public ProductDetailsFragment productDetailsFragment;
    public ProductNameSearchFragment productNameSearchFragment;
    public CartFragment cartFragment;
    public CheckoutFragment checkoutFragment;
    public LoginFragment loginFragment;
    public ExpressRegisterFragment expressRegisterFragment;
    public RegisterFragment registerFragment;
    public PlaceOrderFragment placeOrderFragment;
    public DeliveryFragment deliveryFragment;
    public PickupFragment pickupFragment;
    public ProfileFragment profileFragment;
    public MyOrdersFragment myOrdersFragment;
    public MyOrderDetailsFragment myOrderDetailsFragment;

    //strings
    public String barcodeSearch;
    public String barcodeFoundName;
    public String barcodeFoundAddress;
    public String searchProductName;
    public String searchProductNameDefault;

    //URLs
    public String promoMainAPI_URL = "http://shop.example/promo-main-api/list-all";
    public String categoryIDs_URL = "http://shop.example/category-api/get-index-ids";
    public String customerAPI_loginCheck_URL = "http://shop.example/customer-api/login-check";
    public String customerAPI_loginEmailCheck_URL = "http://shop.example/customer-api/login-email-check";
    public String customerAPI_loginPhoneCheck_URL = "http://shop.example/customer-api/login-phone-check";
    public String customerAPI_create_URL = "http://shop.example/customer-api/create";
    public String customerAPI_update_URL = "http://shop.example/customer-api/";
    public String productAPI_barcodeSearch_URL = "http://shop.example/product-api/barcode/";
    public String productAPI_picture_URL = "http://shop.example/product-api/picture/";
    public String productAPI_thumb_URL = "http://shop.example/product-api/thumb/";
    public String orderAPI_place_URL = "http://shop.example/order-api/place/";
    public String orderAPI_list_URL = "http://shop.example/order-api/list/";
    public String orderAPI_details_URL = "http://shop.example/order-api/details/";
    public String adAPI_main_page_URL = "http://shop.example/ad-api/main-page";

    /**
     * One constant per fragment class, each spelled like that class's simple name.
     */
    public enum MenuType {
        MainFragment,
        InfoFragment,
        CatalogFragment,
        ProductFragment,
        ProductDetailsFragment,
        ProductNameSearchFragment,
        CartFragment,
        CheckoutFragment,
        LoginFragment,
        ExpressRegisterFragment,
        RegisterFragment,
        PlaceOrderFragment,
        PickupFragment,
        DeliveryFragment,
        ProfileFragment,
        MyOrdersFragment,
        MyOrderDetailsFragment
    }

    /**
     * Page names, one per InfoFragment entry on mStackMap, kept in the same order; created on the
     * first openInfoFragment call.
     */
    public Stack<String> infoPages;

    /**
     * Passed to showHideMenuBarIcons after the cart is emptied. It matches none of the listed
     * names, so the cart icon follows the quantity rule and the empty-cart icon is hidden.
     */
    final String TAG = getClass().getName();
    /**
     * Page names handed to InfoFragment.setPage by the drawer items.
     */
    final String DEVELOPER_PAGE = "Разработчик";
    final String ABOUT_COMPANY_PAGE = "О компании";
    final String CONTACTS_PAGE = "Контакты";
    final String DELIVERY_PAGE = "Доставка";
    final String PICKUP_PAGE = "Самовывоз";
    final String PAYMENT_PAGE = "Оплата";
    //permission request codes and current permission states
    private static final int REQUEST_DEVICE_INFO = 0;
    /**
     * The two request codes let onRequestPermissionsResult tell the results apart.
     */
    private static final int REQUEST_CALL_PHONE = 1;
    /**
     * Static and initially true, so until a denial arrives the code acts as if both permissions
     * were granted, and the values outlive a recreated activity in the same process.
     */
    private static boolean DEVICE_INFO_PERMISSION = true;
    private static boolean CALL_PHONE_PERMISSION = true;

    /**
     * The first fragment is not pushed here; onCreateOptionsMenu pushes it once the menu exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // initialize root layout
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        //sets listener to root layout
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        //initialize menu
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Permission requests are asynchronous; their outcome updates the static flags later, in
        // onRequestPermissionsResult.
        loadPermissions(android.Manifest.permission.READ_PHONE_STATE, REQUEST_DEVICE_INFO);
        loadPermissions(android.Manifest.permission.CALL_PHONE, REQUEST_CALL_PHONE);

        // Must run before any push, because pushFragment and onBackPressed read mStackMap's size.
        initStackFragments();

        //initialize menu(menu for navigation drawer)
        navMenu = navigationView.getMenu();

        SetSQLiteTables();

        // Schedules the notification alarm through the application context rather than the
        // activity.
        NotificationEventReceiver.setupAlarm(getApplicationContext());
    }

    public void hideSoftKeyboard() {
        // The keyboard is hidden through the focused view's window token, so with no focused view
        // nothing is done.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Focus is requested first so that showSoftInput targets this view.
        view.requestFocus();
        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * When the stored flag is false, the database helper is obtained and the flag is saved as
     * true, so later launches skip that call.
     */
    void SetSQLiteTables() {
        boolean flag = Helpers.LoadSharedBoolPreferences(this, "USER_SETTING", "SQLITE_DB");
        if (!flag) {
            HelperFactory.getHelper(this);
            Helpers.SaveSharedPreferences(this, "USER_SETTING", "SQLITE_DB", true);
        }

        // Runs on every launch, whether or not the tables were just set up.
        SQLiteQueryTables.getAllNotifications(this);//debug
    }

    /**
     * Asks only when the permission is not yet granted and no rationale is due. When a rationale
     * is due, nothing is requested and the matching static flag keeps its current value.
     */
    private void loadPermissions(String perm, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                ActivityCompat.requestPermissions(this, new String[]{perm}, requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DEVICE_INFO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //start tracking device info
                    DEVICE_INFO_PERMISSION = true;
                } else {
                    //stop tracking device info
                    DEVICE_INFO_PERMISSION = false;
                }
                break;
            case REQUEST_CALL_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //allow phone calls
                    CALL_PHONE_PERMISSION = true;
                } else {
                    //disallow phone calls
                    CALL_PHONE_PERMISSION = false;
                }
                break;
        }
    }

    /**
     * Builds a query-string tail in which each pair starts with "&", so callers can append it to a
     * URL that already has parameters. For example, device id 123, operator Op and no phone number
     * give "&device_id=123&device_operator=" followed by Op converted through
     * Helpers.convertToUtf8. When the flag is false, or TelephonyManager throws SecurityException,
     * the result is "".
     */
    public String getDeviceInfoUrl() {
        String device_info = "";
        try {
            if (DEVICE_INFO_PERMISSION) {
                //get device info

                TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String device_id = tMgr.getDeviceId();
                String operatorName = tMgr.getSimOperatorName();
                String phoneNumber = tMgr.getLine1Number();

                //append to URL
                device_info = "&device_id=" + device_id +
                        "&device_operator=" + Helpers.convertToUtf8(operatorName) +
                        (phoneNumber != null ? "&device_phone=" + Helpers.convertToUtf8(phoneNumber) : "");
            }
        } catch (SecurityException e) {

        }
        return device_info;
    }

    /**
     * Places a direct call to the number held in a string resource. Nothing happens when the call
     * flag is false, and a SecurityException is caught, so the method never throws for missing
     * permission.
     */
    public void initiateCall() {
        if (CALL_PHONE_PERMISSION) {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(getString(R.string.company_phone_initiate)));
                startActivity(callIntent);
            } catch (SecurityException e) {

            }
        }
    }

    /**
     * Unlike getDeviceInfoUrl, this method and the two below check no flag and catch nothing, so
     * any SecurityException from TelephonyManager reaches the caller.
     */
    public String getDevicePhoneNo() {
        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getLine1Number();
    }

    public String getTelephonyDeviceId() {
        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getDeviceId();
    }

    public String getDeviceOperator() {
        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getSimOperatorName();
    }

    /**
     * The order matters: an open drawer is closed first. Otherwise, with one or no fragment on
     * mStackMap, the app goes to the home screen instead of popping, so the first screen is never
     * removed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (mStackMap.size() <= 1) {
                minimizeApp();
            } else {
                popFragment();
            }
        }
    }

    /**
     * Sends the user to the home screen; unlike finish, the activity stays alive in the
     * background.
     */
    public void minimizeApp()
    {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * The type string chooses the action for the positive button, and the negative button does
     * nothing. The mainActivity parameter is used only for EXIT_APP; the other cases act on the
     * enclosing instance.
     */
    public DialogInterface.OnClickListener getDialogClickListener(final MainActivity mainActivity,
                                                                  final String type) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        switch (type) {
                            case "EXIT_APP":
                                mainActivity.finish();
                                break;
                            case "EMPTY_CART":
                                // Relies on order being non-null; onOptionsItemSelected shows this
                                // dialog only when an order exists.
                                order.emptyCart();
                                showHideMenuBarIcons(TAG);
                                break;
                            // Resetting mStackMap before pushing main makes the main fragment the
                            // only entry, so the next back press minimizes the app.
                            case "ORDER_ACCEPTED":
                                MainActivity.this.order = null;
                                initStackFragments();
                                setInitialFragment();
                                break;
                            default:
                                break;
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //nothing
                        break;
                }
            }
        };
    }

    private void initStackFragments() {
        mStackMap = new Stack<Fragment>();
    }

    /**
     * Protected so that a subclass can point every fragment transaction at a different container.
     */
    protected int getFragmentContainerResId() {
        return R.id.fragment_container;
    }

    public void setCurrentMenuOrTab(MenuType menuType) {
        mCurrentMenuTab = menuType;
    }

    /**
     * Worked cases with an order of quantity 2: on CartFragment the cart icon is hidden and
     * empty-cart shown. On MainFragment the cart icon is shown and empty-cart hidden. On
     * CheckoutFragment both are hidden. With no order, or quantity 0, both are hidden everywhere.
     * If the cart item is missing from the menu, neither icon is touched.
     */
    public void showHideMenuBarIcons(String fragmentName) {
        this.fragmentName = fragmentName;
        //Show or hide menu bar icons depending on the active fragment
        if (menu != null)
        {
            MenuItem itemCart = menu.findItem(R.id.action_cart);
            MenuItem itemEmptyCart = menu.findItem(R.id.action_empty_cart);
            if (itemCart != null) {
                if (fragmentName.equals("CheckoutFragment")
                        || fragmentName.equals("LoginFragment")
                        || fragmentName.equals("RegisterFragment")
                        || fragmentName.equals("ExpressRegisterFragment")
                        || fragmentName.equals("PlaceOrderFragment")
                        || fragmentName.equals("DeliveryFragment")
                        || fragmentName.equals("PickupFragment")
                        || fragmentName.equals("ProfileFragment")
                        || fragmentName.equals("MyOrdersFragment")
                        || fragmentName.equals("MyOrderDetailsFragment")) {
                    itemCart.setVisible(false);
                } else {
                    itemCart.setVisible(order != null && order.getQty() > 0 && !fragmentName.equals("CartFragment"));
                }

                itemEmptyCart.setVisible(order != null && order.getQty() > 0 && fragmentName.equals("CartFragment"));
            }
        }
    }

    /**
     * super is not called, so the bundle stays empty and this activity stores no state of its own
     * or of its fragments for a later recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // state is intentionally not saved
    }

    /**
     * Push body fragment once: if it is already on the back stack, pop back to it instead
     *
     * @param fragment
     */
    public void pushFragmentOnce(Fragment fragment) {
        // The class's simple name serves as tag and back-stack name, so each fragment class can
        // appear only once through this method.
        currentFragmentName = fragment.getClass().getSimpleName();
        FragmentManager manager = getSupportFragmentManager();
        boolean fragmentPopped;
        try {
            // popBackStackImmediate pops every entry above the named one and leaves it on top,
            // returning false when that name is not on the back stack. Any exception, such as one
            // thrown after state has been saved, ends the call with nothing pushed.
            fragmentPopped = manager.popBackStackImmediate(currentFragmentName, 0);
        } catch (Exception e) {
            return;
        }
        // A new transaction happens only when the name was not on the back stack and no fragment
        // with that tag is attached.
        if (!fragmentPopped && manager.findFragmentByTag(currentFragmentName) == null) {
            mStackMap.push(fragment);
            //We add to the current stack
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(getFragmentContainerResId(), fragment, currentFragmentName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Uses commit rather than commitAllowingStateLoss, unlike pushFragment.
            ft.addToBackStack(currentFragmentName);
            ft.commit();
        }
    }

    /**
     * Push body fragment
     * It replaces the current one
     *
     * @param fragment
     */
    public void pushFragment(Fragment fragment) {
        currentFragmentName = fragment.getClass().getSimpleName();

        // If info fragment then push all of them otherwise allow no duplicates SO AS
        // to give way to go back in stack
        if (mStackMap.size() < 1 || currentFragmentName.equals("InfoFragment")) {
            mStackMap.push(fragment);
        }
        //if current fragment on stack screen doesn't equals pushed one then push it
        else if (!mStackMap.elementAt(mStackMap.size() - 1).getClass().getSimpleName().equals(currentFragmentName)) {
            mStackMap.push(fragment);
        }
        Helpers.debug("CURRENT PUSHED Fragment = ", currentFragmentName);
        //We add to the current stack
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.replace(getFragmentContainerResId(), fragment, fragment.getClass().getSimpleName());
        // Back presses do not reach the FragmentManager's stack, because onBackPressed never calls
        // super; mStackMap drives navigation instead.
        ft.addToBackStack(fragment.getClass().getSimpleName());
        // commitAllowingStateLoss lets navigation go ahead even after the activity's state has
        // been saved.
        ft.commitAllowingStateLoss();

        Helpers.hideKeyboard(this);  // FOR KEYING DOWN A SHOWING KEYBOARD
    }

    public void popFragment() {
        /**
         * Shows the previous fragment on the stack. infoPages holds a page for each InfoFragment
         * on the stack: leaving one drops its page, and popping back to InfoFragment reopens the
         * page on top.
         */
        if (mStackMap.size() > 1) {
            // Reads the entry below the top before popping, and reuses that instance instead of
            // creating a new one.
            Fragment fragment = mStackMap.elementAt(mStackMap.size() - 2);
            Fragment left = mStackMap.pop();
            // A page is dropped only when the fragment being left is an InfoFragment, which keeps
            // infoPages in step with the InfoFragment entries.
            if (left instanceof InfoFragment && infoPages != null && !infoPages.isEmpty())
                infoPages.pop();
            currentFragmentName = fragment.getClass().getSimpleName();
            Helpers.debug("CURRENT POPPED Fragment = ", currentFragmentName);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            ft.replace(getFragmentContainerResId(), fragment, fragment.getClass().getSimpleName());
            // No addToBackStack here, so going back is not itself recorded on the
            // FragmentManager's stack.
            ft.commitAllowingStateLoss();

            //for InfoFragment, if it already created, set page and show it
            switch (currentFragmentName)
            {
                // Continuing the earlier example, popping [Main, Info, Info] with pages [Contacts,
                // Delivery] drops Delivery, leaving Info on top, and reopens Contacts on the
                // shared infoFragment instance.
                case "InfoFragment":
                    // Falls back to an empty page name when no page is left.
                    String page = "";
                    if (infoPages != null && !infoPages.isEmpty()) {
                        page = infoPages.peek();
                    }
                    infoFragment.setPage(page);
                    infoFragment.openPage();
                    break;
                default:
                    //do nothing
                    break;
            }

            Helpers.hideKeyboard(this);  //FOR KEYING DOWN A SHOWING KEYBOARD
        }

    }

    //region opening corresponding fragments
    public void setInitialFragment() {
        // Created once and reused, so returning to the main page keeps the same fragment instance.
        if (mainFragment == null) {
            mainFragment = new MainFragment();
            mainFragment.setArguments(this);
        }

        setCurrentMenuOrTab(MenuType.MainFragment);
        pushFragment(mainFragment);
    }

    /**
     * The categories are requested only when the fragment is first created; later opens push the
     * same instance without a new query.
     */
    public void openCatalogFragment() {
        if (catalogFragment == null) {
            catalogFragment = new CatalogFragment();
            catalogFragment.setArguments(this);

            //the categories query asyncTask fills the catalog fragment
            CategoriesQuery categoriesQuery = new CategoriesQuery(this);
            categoriesQuery.setCatalogFragment(catalogFragment);

            categoriesQuery.execute();
        }


        setCurrentMenuOrTab(MenuType.CatalogFragment);
        pushFragment(catalogFragment);
    }


    /**
     * The products query starts only at first creation, with that call's category. Later calls
     * only update currentCategory and push the same instance.
     */
    public void openProductFragment(Category category) {
        if (productFragment == null) {
            productFragment = new ProductFragment();
            productFragment.setArguments(this);

            //the products query asyncTask fills the product fragment for the given category
            ProductsQuery productsQuery = new ProductsQuery(this);
            productsQuery.setProductFragment(productFragment);
            productsQuery.setCategory(category);

            productsQuery.execute();
        }

        currentCategory = category;

        setCurrentMenuOrTab(MenuType.ProductFragment);
        pushFragment(productFragment);
    }

    /**
     * A fresh cart fragment on every call; the same pattern holds for each open method below
     * except openInfoFragment.
     */
    public void openCartFragment() {
        cartFragment = new CartFragment();
        cartFragment.setArguments(this);

        setCurrentMenuOrTab(MenuType.CartFragment);
        pushFragment(cartFragment);
    }

    public void openPlaceOrderFragment() {
        placeOrderFragment = new PlaceOrderFragment();
        placeOrderFragment.setArguments(this);

        setCurrentMenuOrTab(MenuType.PlaceOrderFragment);
        pushFragment(placeOrderFragment);
    }

    /**
     * goToProfile is forwarded to the fragment; the drawer's cabinet item passes true.
     */
    public void openLoginFragment(boolean goToProfile) {
        loginFragment = new LoginFragment();
        loginFragment.setArguments(this, goToProfile);

        setCurrentMenuOrTab(MenuType.LoginFragment);
        pushFragment(loginFragment);
    }

    public void openCheckoutFragment() {
        checkoutFragment = new CheckoutFragment();
        checkoutFragment.setArguments(this);

        setCurrentMenuOrTab(MenuType.CheckoutFragment);
        pushFragment(checkoutFragment);
    }

    public void openExpressRegisterFragment() {
        expressRegisterFragment = new ExpressRegisterFragment();
        expressRegisterFragment.setArguments(this);

        setCurrentMenuOrTab(MenuType.ExpressRegisterFragment);
        pushFragment(expressRegisterFragment);
    }

    public void openMyOrdersFragment() {
        myOrdersFragment = new MyOrdersFragment();
        myOrdersFragment.setArguments(this);

        setCurrentMenuOrTab(MenuType.MyOrdersFragment);
        pushFragment(myOrdersFragment);
    }

    /**
     * The order shown here is passed to the fragment and kept apart from the cart held in
     * this.order.
     */
    public void openMyOrderDetailsFragment(Order order) {
        myOrderDetailsFragment = new MyOrderDetailsFragment();
        myOrderDetailsFragment.setArguments(this, order);

        setCurrentMenuOrTab(MenuType.MyOrderDetailsFragment);
        pushFragment(myOrderDetailsFragment);
    }

    public void openProfileFragment() {
        profileFragment = new ProfileFragment();
        profileFragment.setArguments(this);

        setCurrentMenuOrTab(MenuType.ProfileFragment);
        pushFragment(profileFragment);
    }

    public void openRegisterFragment(boolean goToProfile) {
        registerFragment = new RegisterFragment();
        registerFragment.setArguments(this, goToProfile);

        setCurrentMenuOrTab(MenuType.RegisterFragment);
        pushFragment(registerFragment);
    }

    public void openDeliveryFragment() {
        deliveryFragment = new DeliveryFragment();
        deliveryFragment.setArguments(this);

        setCurrentMenuOrTab(MenuType.DeliveryFragment);
        pushFragment(deliveryFragment);
    }

    public void openPickupFragment() {
        pickupFragment = new PickupFragment();
        pickupFragment.setArguments(this);

        setCurrentMenuOrTab(MenuType.PickupFragment);
        pushFragment(pickupFragment);
    }

    /**
     * setPage runs after the push. openPage is called only on an instance that already existed, so
     * a newly created fragment gets the page name alone. The page goes onto infoPages on every
     * call, matching the InfoFragment entry that pushFragment always adds.
     */
    public void openInfoFragment(String page) {
        boolean infoFragmentExists = true;
        if (infoFragment == null) {
            infoFragment = new InfoFragment();
            infoFragment.setArguments(this);
            infoFragmentExists = false;
        }

        setCurrentMenuOrTab(MenuType.InfoFragment);
        pushFragment(infoFragment);
        infoFragment.setPage(page);

        if (infoFragmentExists)
            infoFragment.openPage();

        if (infoPages == null) {
            infoPages = new Stack<>();
        }
        infoPages.push(page);
    }
    //endregion opening corresponding fragments

    public boolean globalIdExists() {
        // An id of 0 is read as no id, so the result is false whenever the stored value is 0.
        int id = Helpers.LoadSharedIntPreferences(this, "USER_SETTING", "GLOBAL_ID");
        return id != 0;
    }

    /**
     * The menu is stored before the main fragment is pushed, so icon updates made from then on can
     * find their items; the first screen therefore appears only once the options menu has been
     * created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;
        setInitialFragment();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean result = true;

        if (id == R.id.action_cart) {
            openCartFragment();
        } else if (id == R.id.action_empty_cart) {
            // The confirmation appears only when an order exists, which the EMPTY_CART action
            // depends on.
            if (order != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.empty_cart_confirmation))
                        .setPositiveButton(getString(R.string.yes), getDialogClickListener(this, "EMPTY_CART"))
                        .setNegativeButton(getString(R.string.no), getDialogClickListener(this, "EMPTY_CART")).show();
            }
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Each drawer item maps to one open method. The drawer is then closed in every case, and true
     * is returned to mark the item as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_main_page) {
            setInitialFragment();
        } else if (id == R.id.nav_product_catalog) {
            openCatalogFragment();
        } else if (id == R.id.nav_cart) {
            openCartFragment();
        } else if (id == R.id.nav_cabinet) {
            openLoginFragment(true);  //Because it is from menu
        } else if (id == R.id.nav_delivery) {
            openInfoFragment(DELIVERY_PAGE);
        } else if (id == R.id.nav_pickup) {
            openInfoFragment(PICKUP_PAGE);
        } else if (id == R.id.nav_payment) {
            openInfoFragment(PAYMENT_PAGE);
        } else if (id == R.id.nav_contacts) {
            openInfoFragment(CONTACTS_PAGE);
        } else if (id == R.id.nav_about_company) {
            openInfoFragment(ABOUT_COMPANY_PAGE);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Starts the ZXing scanner; its result comes back through onActivityResult.
     */
    public void initiateBarcodeFragmentViews() {
        qrScan = new IntentIntegrator(this);
        qrScan.initiateScan();
    }

    /**
     * onActivityResult stores the scanned code in barcodeSearch before calling this, so the query
     * can find it on the activity.
     */
    public void findProduct() {
        BarcodeSearchQuery barcodeSearchQuery = new BarcodeSearchQuery(this);
        barcodeSearchQuery.execute();
    }

    /**
     * Called once a barcode search has finished. A null result gives a toast, and a match is
     * copied into product and shown in a reused details fragment.
     */
    public void displayProduct() {

        if (barcodeSearchProduct == null) {
            Toast.makeText(this, "Товар не найден!\nПожалуйста, попробуйте заново",
                    Toast.LENGTH_LONG).show();
        }
        else {
            product = barcodeSearchProduct;

            if (productDetailsFragment == null) {
                productDetailsFragment = new ProductDetailsFragment();
                productDetailsFragment.setArguments(this);
            }

            setCurrentMenuOrTab(MenuType.ProductDetailsFragment);
            pushFragment(productDetailsFragment);
        }
    }



    /**
     * The voice branch needs both the request code and RESULT_OK; anything else goes to the ZXing
     * parser, which returns null for requests that are not its own, and those are forwarded to
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*
         * Speaking Product Name to search
         */
        if (requestCode == Constants.VOICE_RECOGNITION_REQUEST_CODE
                && resultCode == RESULT_OK) {
            // Only the first recognition candidate is used as the search text.
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (thingsYouSaid.size() > 0)
            {
                String searchProductName = thingsYouSaid.get(0);
                searchProductByName(searchProductName);
            }
            else
            {
                Toast.makeText(this, "Не удалось распознать Вашу речь!\nПожалуйста, попробуйте заново.",
                        Toast.LENGTH_LONG).show();
            }

        /*
         * Scanning QR Code with QR Code reader section
         */
        } else {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                // Null contents, as from a cancelled scan, give a toast and no search.
                if (result.getContents() == null) {
                    Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG).show();
                } else {
                    // If QRCode contains JSON data, keep the found name and address;
                    // otherwise treat the contents as a product barcode
                    try {
                        // JSON with both name and address only stores them, with no product
                        // search. Text that is not a JSON object, such as a plain numeric barcode,
                        // throws and is searched as a barcode. JSON with a name but no address
                        // sets barcodeFoundName and then also searches the whole text as a
                        // barcode.
                        JSONObject obj = new JSONObject(result.getContents());
                        barcodeFoundName = obj.getString("name");
                        barcodeFoundAddress = obj.getString("address");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        //Product search
                        barcodeSearch = result.getContents();  //Keep barcode globally
                        findProduct();
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Keeps the raw text and the converted text side by side. Unlike the catalog, a new query runs
     * on every call, while the results fragment is created once and reused.
     */
    public void searchProductByName(String productName)
    {
        searchProductNameDefault = productName;
        searchProductName = Helpers.convertToUtf8(productName);
        if (productNameSearchFragment == null) {
            productNameSearchFragment = new ProductNameSearchFragment();
            productNameSearchFragment.setArguments(this);
        }

        ProductsByNameQuery productsByNameQuery = new ProductsByNameQuery(this);
        productsByNameQuery.setProductNameSearchFragment(productNameSearchFragment);

        productsByNameQuery.execute();

        setCurrentMenuOrTab(MenuType.ProductNameSearchFragment);
        pushFragment(productNameSearchFragment);
    }

    /**
     * Static, with only a weak reference to the activity, so a pending download does not keep a
     * closed activity in memory. SetVariables must be called before execute.
     */
    public static class ImageFromURL extends AsyncTask<Void, Void, Bitmap>
    {
        private String imageUrl;
        private ImageView imgView;
        private WeakReference<MainActivity> activityReference;
        private String type;

        // only retain a weak reference to the activity
        public ImageFromURL(MainActivity context) {
            activityReference = new WeakReference<>(context);
        }

        /**
         * type chooses what onPostExecute does: "PRODUCT_ITEM" or "MAIN_FRAGMENT". Any other value
         * leaves the result unused, and a null type makes the switch in onPostExecute throw.
         */
        public void SetVariables(String type, ImageView imgView, String imageUrl) {
            this.imgView = imgView;
            this.imageUrl = imageUrl;
            this.type = type;
        }

        /**
         * Returns null when the URL, the connection or the read fails with an IOException; the
         * finally block disconnects in every case.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            URL url;
            Bitmap bmp = null;
            HttpURLConnection connection = null;
            try {
                url = new URL(imageUrl);
                connection = (HttpURLConnection)url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream gives null when the bytes are not a decodable image.
                bmp = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            // get a reference to the activity if it is still there
            MainActivity mainActivity = activityReference.get();
            // Skips all work when the activity has been collected or is finishing, so no view of a
            // closed screen is updated.
            if (mainActivity == null || mainActivity.isFinishing()) return;

            // everything is ok to proceed!
            super.onPostExecute(bmp);

            switch (type) {
                case "PRODUCT_ITEM":
                    // A failed download leaves the product image as it was.
                    if(bmp!=null) {
                        imgView.setImageBitmap(bmp);
                    }
                    break;
                case "MAIN_FRAGMENT":
                    // The bitmap is stored even when null, and the flag records whether a
                    // main-page ad image loaded.
                    mainActivity.AdMainPageImage = bmp;
                    if (bmp != null)  {
                        imgView.setImageBitmap(bmp);
                        mainActivity.AdMainPageExists = true;
                    }
                    else
                        mainActivity.AdMainPageExists = false;
                    break;
                default: break;
            }
        }
    }
}
