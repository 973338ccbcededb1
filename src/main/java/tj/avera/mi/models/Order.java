/*
 * Holds the shopping cart as a list of ProductItem entries and derives from it the quantity,
 * totals, savings and the query string used to place the order. Adding, removing and emptying
 * refresh the cart badge in the activity's menu, and the cart fragment's list when it is showing,
 * so the UI follows each change. Totals are summed per item and rounded to two decimals, and the
 * delivery fee counts only when the order type is the literal DELIVERY. A second constructor
 * builds a display-only record of a past order.
 */
package tj.avera.mi.models;

import android.graphics.drawable.LayerDrawable;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.adapters.CartProductListAdapter;
import tj.avera.mi.classes.Helpers;

public class Order {

    final String TAG = getClass().getName();

    // Properties
    public int id;
    public String status;
    public String order_datetime;
    public String grand_total_txt;
    /**
     * Compared against the literal DELIVERY by the URL and grand-total methods; any other value,
     * including this default, counts as no delivery.
     */
    String orderType = "PICKUP";
    double deliveryFee;
    private List<ProductItem> productItemList;
    MainActivity mainActivity;
    TextView txtCartQty, txtCartTotal, txtCartTotalSavings;
    private CartProductListAdapter cartProductListAdapter;
    private ListView cartProductsListView;

    // Default Order constructor, MainActivity context to be passed in
    public Order(MainActivity context) {
        mainActivity = context;
        productItemList = new ArrayList<ProductItem>();
    }

    // Default Order for user orders
    public Order(MainActivity context, int order_id, Integer order_is_delivery, String order_status, String order_total, String order_order_datetime) {
        this.id = order_id;
        this.orderType = order_is_delivery == 1 ? context.getString(R.string.delivery) : context.getString(R.string.pickup_short);
        this.status = order_status;
        this.order_datetime = order_order_datetime;
        this.grand_total_txt = order_total;
    }

    // Place order methods
    public String getPlaceURL() {
        // Base URL plus the current user's id and the rounded cart total; the fee parameter is
        // appended only for delivery orders.
        String currentUrl = mainActivity.orderAPI_place_URL + mainActivity.currentUser.getId() + "?total=" + getStringTotal();
        if (orderType.equals("DELIVERY")) { currentUrl += "&delivery=" + getStringDeliveryFee();}
        String products = "&product=";
        String prices = "&price=";
        String qty = "&qty=";
        int productsCounter = productItemList.size();
        int i = 0;
        for (ProductItem each : productItemList) {
            // The counter puts a comma after every item but the last: ids 5 and 7 yield
            // &product=5,7, and an empty cart leaves &product=&price=&qty= with no values.
            i++;
            products += String.valueOf(each.getProduct().getId()) + (i < productsCounter ? "," : "");
            prices += String.valueOf(each.getCurrentPrice()) + (i < productsCounter ? "," : "");
            qty += String.valueOf(each.getFinalQty()) + (i < productsCounter ? "," : "");
        }
        currentUrl += products + prices + qty;
        return currentUrl;
    }
    public String getPlaceURLWithArrays() {
        String currentUrl = mainActivity.orderAPI_place_URL + mainActivity.currentUser.getId() + "?total=" + getStringTotal();
        if (orderType.equals("DELIVERY")) { currentUrl += "&delivery=" + getStringDeliveryFee();}
        String products = "";
        String prices = "";
        String qty = "";
        for (ProductItem each : productItemList) {
            // %5B%5D is the percent-encoded [] suffix, so each item adds its own t[], p[] and q[]
            // parameter, giving three parallel arrays in cart order.
            products += "&t%5B%5D=" + String.valueOf(each.getProduct().getId());
            prices += "&p%5B%5D=" + String.valueOf(each.getCurrentPrice());
            qty += "&q%5B%5D=" + String.valueOf(each.getFinalQty());
        }
        currentUrl += products + prices + qty;
        return currentUrl;
    }

    public int getProductItemListSize() {
        return productItemList.size();
    }

    public void setOrderType(String order_type) {
        orderType = order_type;
    }

    // Receive and operate ProductItem's
    public List<ProductItem> getProductItemList() {
        return productItemList;
    }

    // Cart related methods
    public void setCartProductListAdapter(CartProductListAdapter cartAdapter) {
        cartProductListAdapter = cartAdapter;
    }
    public void setCartProductsListView(ListView listView) {
        cartProductsListView = listView;
    }
    public void setCartQtyBadge() {
        // Needs mainActivity.menu to be built already, since the cart item's icon is cast to
        // LayerDrawable to draw the badge.
        mainActivity.showHideMenuBarIcons(mainActivity.fragmentName);
        String qty = "";
        MenuItem itemCart = mainActivity.menu.findItem(R.id.action_cart);
        LayerDrawable icon = (LayerDrawable) itemCart.getIcon();
        // An empty string clears the badge; the count is truncated to an int, so a cart holding
        // only 0.5 of an item shows 0.
        if ( getQty() > 0 ) {
            qty += getIntQty().toString();
        }
        Helpers.setBadgeCount(mainActivity, icon, qty);
    }
    public void setDeliveryFee(double value) {
        deliveryFee = value;
    }
    public void emptyCart() {
        productItemList.clear();
        // The list is refreshed only while the cart fragment is both current and created;
        // otherwise only the badge is updated.
        if ( mainActivity.currentFragmentName.equals("CartFragment") && mainActivity.cartFragment != null ) {
            mainActivity.cartFragment.refreshList();
        }
        setCartQtyBadge();
    }
    public void refreshQtyAndTotal(){
        setCartQtyBadge();
        txtCartQty = (TextView) mainActivity.findViewById(R.id.cart_qty);
        txtCartTotal = (TextView) mainActivity.findViewById(R.id.cart_total);
        txtCartTotalSavings = (TextView) mainActivity.findViewById(R.id.cart_total_savings);
        // The views exist only when the cart layout is on screen; if any is missing the texts are
        // skipped, though the badge was already updated.
        if ( txtCartQty != null && txtCartTotal != null && txtCartTotalSavings != null ) {
            String cartQty = "В корзине " + getStringQty() + " товара.";
            String cartTotal = getStringTotal() + " c";
            String cartTotalSavings = getStringTotalSavings() + " c";
            txtCartQty.setText(cartQty);
            txtCartTotal.setText(cartTotal);
            txtCartTotalSavings.setText(cartTotalSavings);
        }
    }

    // Data methods
    public double getQty() {
        double qty = 0;
        for (ProductItem each : productItemList) {
            qty += each.getFinalQty();
        }
        return qty;
    }
    public String getStringQty() { return String.valueOf(getQty()); }
    public Integer getIntQty() { return (int) getQty(); }
    public Double getTotal() {
        double total = 0;
        for (ProductItem each : productItemList) {
            total += each.getTotal();
        }
        // Rounds to cents to drop floating-point noise: items of 1.1 and 2.2 sum to
        // 3.3000000000000003, which rounds to 330 and divides back to 3.3.
        return Math.round(total * 100) / 100d;
    }
    public double getGrandTotal() {
        // Re-rounds after adding the fee; for pickup the already rounded item total is returned as
        // is.
        return orderType.equals("DELIVERY") ? Math.round((getTotal() + deliveryFee) * 100) / 100d : getTotal();
    }
    public String getStringTotal() { return String.valueOf(getTotal()); }
    public double getTotalSavings() {
        double total = 0;
        for (ProductItem each : productItemList) {
            total += each.getTotalSavings();
        }
        return Math.round(total * 100) / 100d;
    }
    public String getStringTotalSavings() {
        return String.valueOf(getTotalSavings());
    }
    public String getStringDeliveryFee() { return String.valueOf(deliveryFee); }
    public String getStringGrandTotal() { return String.valueOf(getGrandTotal()); }
    public String getOrderType() {
        return orderType;
    }

    // Manipulate productItemList
    public ProductItem containsProduct(Product product) {
        Iterator<ProductItem> iterator = productItemList.iterator();
        while (iterator.hasNext()) {
            ProductItem each = iterator.next();
            // Matches by product id rather than by ProductItem equality, returning the first hit
            // or null.
            if (each.getProduct().getId() == product.getId()) {
                return each;
            }
        }
        return null;
    }
    public ProductItem containsProductItem(ProductItem productItem) {
        // Returns the stored element equal to the argument, which may be a different instance from
        // the one passed in.
        return productItemList != null && productItemList.contains(productItem)? productItemList.get(productItemList.indexOf(productItem)) : null;
    }
    public void addProductItem(ProductItem productItem) {
        // Duplicates by equals are ignored, but the badge is refreshed either way.
        if (!productItemList.contains(productItem)) {
            productItemList.add(productItem);
        }
        setCartQtyBadge();
    }
    public void removeProductItem(ProductItem productItem) {
        if ( productItemList.contains(productItem) ) {
            productItemList.remove(productItem);
            if ( mainActivity.currentFragmentName.equals("CartFragment") && mainActivity.cartFragment != null ) {
                mainActivity.cartFragment.refreshList();
            }
        }
        setCartQtyBadge();
    }
    public void removeProductItem(int productItemIndex) {
        // Resolves to List.remove(int) because the argument is a primitive; the size check covers
        // only an empty list, so an index outside 0..size-1 still makes get throw.
        if ( productItemList.size() > 0 && productItemList.get(productItemIndex) != null) {
            productItemList.remove(productItemIndex);
            if ( mainActivity.currentFragmentName.equals("CartFragment") && mainActivity.cartFragment != null ) {
                mainActivity.cartFragment.refreshList();
            }
        }
        setCartQtyBadge();
    }

}
