/*
 * Binds one product to a list row or to the details page and keeps its cart quantity in step with
 * the shared order held by MainActivity. The MainActivity/Product constructor is followed by
 * updateViews, which stores the views, wires their click handlers and fills them from the Product.
 * The plain-value constructor sets only display fields and leaves product unset. Quantity is kept
 * as whole packs in qty plus single units in partQty; getFinalQty combines them and getTotal
 * prices them. Buy adds this item to mainActivity.order, reducing it to zero removes it, and each
 * displayed change calls the order's refreshQtyAndTotal.
 */
package tj.avera.mi.models;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.fragments.CartFragment;

public class ProductItem {

    /**
     * Log tag is the fully qualified class name, written out by the debug call in updateViews.
     */
    final String TAG = getClass().getName();
    /**
     * True when bound on the product details page; it changes the quantity button label and lets
     * that button open the cart.
     */
    public boolean productDetailsPage = false;

    private TextView
            txtNum,
            txtProduct,
            txtPrice,
            txtRetailPrice,
            txtManufacturer,
            txtPackQty,
            txtMultipleDiscount,
            txtDescription,
            txtStorageStatus;
    private Button
            btnProductQtyInCart,
            btnProductPartQtyInCart,
            btnBuy,
            btnAddProductToCart,
            btnSubtractProductFromCart;
    private LinearLayout
            qtyLayout,
            multipleDiscountLayout;
    private ImageView
            imgProduct,
            imgPic2;

    /**
     * num, product_name, manufacturer, pack_qty and total are set only by the plain-value
     * constructor.
     */
    public int num;
    public String product_name, manufacturer, pack_qty, total;

    /**
     * qty counts whole packs and moves in steps of one through add and subtract; currentPrice is
     * the unit price used by getTotal, filled from product.getPrice() in setViewsData.
     */
    private double qty, currentPrice;
    /**
     * Single units beyond the whole packs; stays null until setPartQty runs, and getPartQty and
     * getFinalQty treat null as zero.
     */
    private Double partQty;
    private Product product;

    /**
     * Stores ready-made display values; product and mainActivity stay null, so methods that read
     * the product, such as updateViews, getFinalQty or getTotal, need the other constructor.
     */
    public ProductItem(
            int _num,
            String _product_name,
            String _manufacturer,
            String _pack_qty,
            String _unit,
            double _currentPrice,
            double _qty,
            String _total
    ) {
        num = _num;
        product_name = _product_name;
        manufacturer = _manufacturer;
        // Joins amount and unit with a space, so "12" and "шт" give "12 шт"; a null amount throws
        // NullPointerException.
        pack_qty = _pack_qty.concat(" ").concat(_unit);
        currentPrice = _currentPrice;
        qty = _qty;
        total = _total;
    }

    /**
     * Starts with zero packs and no part quantity; the views arrive later through updateViews.
     */
    public ProductItem(MainActivity mainActivity, Product product) {
        this.mainActivity = mainActivity;
        this.product = product;
        qty = 0;
    }

    /**
     * Source of the shared order, the cart fragment, the picture URLs and the current fragment
     * name read throughout this class.
     */
    MainActivity mainActivity;

    public void setImgPic2(ImageView imgPic2) {
        this.imgPic2 = imgPic2;
    }

    /**
     * Details-page variant that also keeps the description view. setViewsData writes that view
     * only when the current fragment is ProductDetailsFragment, so that screen must bind through
     * this overload.
     */
    public void updateViews(
            LinearLayout _qtyLayout, Button _btnAddProductToCart, Button _btnSubtractProductFromCart,
            Button _btnProductQtyInCart, Button _btnProductPartQtyInCart, Button _btnBuy,
            TextView _txtProduct, TextView _txtPrice, TextView _txtRetailPrice, TextView _txtManufacturer,
            TextView _txtMultipleDiscount, LinearLayout _multipleDiscountLayout,
            TextView _txtDescription,
            ImageView _imgProduct,
            boolean _productDetailsPage, TextView _txtStorageStatus, TextView _txtPackQty
    ) {
        txtDescription = _txtDescription;
        updateViews(
                _qtyLayout, _btnAddProductToCart, _btnSubtractProductFromCart,
                _btnProductQtyInCart, _btnProductPartQtyInCart, _btnBuy,
                _txtProduct, _txtPrice, _txtRetailPrice, _txtManufacturer,
                _txtMultipleDiscount, _multipleDiscountLayout, _imgProduct,
                _productDetailsPage, _txtStorageStatus, _txtPackQty
        );
    }

    /**
     * Must run before any click handler or displayCurrentQty fires, since those read the views
     * stored here.
     */
    public void updateViews(
            LinearLayout _qtyLayout, Button _btnAddProductToCart, Button _btnSubtractProductFromCart,
            Button _btnProductQtyInCart, Button _btnProductPartQtyInCart, Button _btnBuy,
            TextView _txtProduct, TextView _txtPrice, TextView _txtRetailPrice, TextView _txtManufacturer,
            TextView _txtMultipleDiscount, LinearLayout _multipleDiscountLayout,
            ImageView _imgProduct,
            boolean _productDetailsPage, TextView _txtStorageStatus, TextView _txtPackQty
    ) {

        qtyLayout = _qtyLayout;
        btnAddProductToCart = _btnAddProductToCart;
        btnSubtractProductFromCart = _btnSubtractProductFromCart;
        btnProductQtyInCart = _btnProductQtyInCart;
        btnProductPartQtyInCart = _btnProductPartQtyInCart;
        imgProduct = _imgProduct;
        btnBuy = _btnBuy;
        txtProduct = _txtProduct;
        txtPrice = _txtPrice;
        txtRetailPrice = _txtRetailPrice;
        txtManufacturer = _txtManufacturer;
        txtMultipleDiscount = _txtMultipleDiscount;
        multipleDiscountLayout = _multipleDiscountLayout;
        productDetailsPage = _productDetailsPage;
        txtStorageStatus = _txtStorageStatus;
        txtPackQty = _txtPackQty;

        // Handlers are wired before the data is filled in; both steps use the views just stored.
        setBtnClickEvents();
        setViewsData();

        // if qty > 0 then display related item
        final double finalQty = getFinalQty();
        Helpers.debug(TAG, String.valueOf(finalQty));
        // Only switches to the quantity controls; nothing here switches back to Buy when the
        // quantity is zero.
        if (finalQty > 0) {
            displayCurrentQty();
            // toggle qty and buy button
            _btnBuy.setVisibility(View.GONE);
            _qtyLayout.setVisibility(View.VISIBLE);
        }
        // The part-unit button matters only when a pack holds more than one unit; it is shown here
        // but never hidden.
        if (product.getPackQty() > 1) {
            _btnProductPartQtyInCart.setVisibility(View.VISIBLE);
        }
    }

    private void setViewsData() {

        if (product != null) {

            setTxtProduct(product.getName());
            // Price text gets the " с." suffix, so 12.5 becomes "12.5 с.".
            setTxtPrice(String.valueOf(product.getPrice()) + " с.");

            // hide txtManufacturer if null
            if (product.getManufacturer() != null) {
                setTxtManufacturer(product.getManufacturer());
                txtManufacturer.setVisibility(View.VISIBLE);
            } else {
                txtManufacturer.setVisibility(View.GONE);
            }
            // Pack size is always labelled in pieces.
            txtPackQty.setText("В упаковке : " + product.getPackQty() + " шт.");

            // display "in stock" if there is qty in storage
            if (product.getStorageQty() != null && product.getStorageQty() > 0) {
                txtStorageStatus.setVisibility(View.VISIBLE);
                setTxtStorageStatus(mainActivity.getString(R.string.in_storage));
                txtStorageStatus.setBackgroundColor(mainActivity.getResources().getColor(R.color.colorDarkGreen));

                btnBuy.setText(mainActivity.getString(R.string.buy));
                btnBuy.setEnabled(true);
            } else {
                txtStorageStatus.setVisibility(View.GONE);

                // Out of stock: Buy is disabled and greyed, so the add-to-cart path through btnBuy
                // cannot start.
                btnBuy.setText(mainActivity.getString(R.string.out_of_stock));
                btnBuy.setEnabled(false);
                btnBuy.setBackgroundColor(mainActivity.getResources().getColor(R.color.colorDarkGray));
                btnBuy.setTextColor(mainActivity.getResources().getColor(R.color.colorLightBlack));
            }

            // display description in details page
            if (mainActivity.currentFragmentName.equals("ProductDetailsFragment")) {
                // A missing description becomes empty text, so the view shows nothing rather than
                // keeping earlier text.
                if (product.getDescription() != null) {
                    setTxtDescription(product.getDescription());
                } else {
                    setTxtDescription("");
                }
            } else {
                if( product.PricesMatch ) {
                    // there is no need to display retail price when price match current discounted price
                    txtRetailPrice.setVisibility(View.GONE);
                } else {
                    // display if prices does not match
                    setTxtRetailPrice(String.valueOf(product.getRetailPrice()));
                    // Strike-through is ORed into the existing paint flags, so other flags stay
                    // set.
                    txtRetailPrice.setPaintFlags(txtRetailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }

            // hide currentMultipleDiscount block when there is no discounted value
            if (product.getMultipleDiscount() == null || product.getMultipleDiscount().equals("")) {
                multipleDiscountLayout.setVisibility(View.GONE);
            } else {
                multipleDiscountLayout.setVisibility(View.VISIBLE);
                setTxtMultipleDiscount(product.getMultipleDiscount());
            }
            // The displayed price becomes the price used for totals; it changes only when
            // setViewsData runs again.
            currentPrice = product.getPrice();

            // display pictures on the details page, thumb elsewhere
            if (mainActivity.currentFragmentName.equals("ProductDetailsFragment")) {
                // Picture-1
                if ((getProduct().getPicture() != null) && (!getProduct().getPicture().isEmpty())) {
                    // The key is computed over the URL without the key part and then appended as
                    // its query parameter.
                    String currentUrl = mainActivity.productAPI_picture_URL + String.valueOf(getProduct().getId());
                    currentUrl = currentUrl + "?key=" + Helpers.generateSecureApiKey(currentUrl);
                    Log.e("PIC URL", currentUrl);
                    // Each image loads through its own MainActivity.ImageFromURL task, which is
                    // given the target view and URL before execute.
                    MainActivity.ImageFromURL run = new MainActivity.ImageFromURL(mainActivity);
                    run.SetVariables("PRODUCT_ITEM", imgProduct, currentUrl);
                    run.execute();
                }
                // Picture-2 (if exists)
                if ((imgPic2 != null) && (getProduct().getPic2() != null) && (!getProduct().getPic2().isEmpty())) {
                    String currentUrl = mainActivity.productAPI_picture_URL + String.valueOf(getProduct().getId());
                    // "?type=pic2" is added before the key is computed, so the key covers it and
                    // is joined with "&" as a second parameter.
                    currentUrl = currentUrl + "?type=pic2";
                    currentUrl = currentUrl + "&key=" + Helpers.generateSecureApiKey(currentUrl);
                    Log.e("PIC-2", currentUrl);
                    MainActivity.ImageFromURL run = new MainActivity.ImageFromURL(mainActivity);
                    run.SetVariables("PRODUCT_ITEM", imgPic2, currentUrl);
                    run.execute();
                }
            } else {
                // Display thumb
                if ((getProduct().getThumb() != null) && (!getProduct().getThumb().isEmpty())) {
                    // Thumbnails use the thumb base URL with the same id-and-key scheme.
                    String currentUrl = mainActivity.productAPI_thumb_URL + String.valueOf(getProduct().getId());
                    currentUrl = currentUrl + "?key=" + Helpers.generateSecureApiKey(currentUrl);
                    MainActivity.ImageFromURL run = new MainActivity.ImageFromURL(mainActivity);
                    run.SetVariables("PRODUCT_ITEM", imgProduct, currentUrl);
                    run.execute();
                }
            }
        }

    }

    private void setBtnClickEvents() {

        // Buy is the first add: it swaps to the quantity controls, raises qty from 0 to 1 for a
        // fresh item and registers this item in the order.
        btnBuy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnBuy.setVisibility(View.GONE);
                qtyLayout.setVisibility(View.VISIBLE);
                if (product.getPackQty() > 1) {
                    btnProductPartQtyInCart.setVisibility(View.VISIBLE);
                }
                add();
                displayCurrentQty();

                // Only Buy adds the item to the order; plus and minus change qty of an item that
                // is already registered.
                addItemToCart();
            }
        });

        btnProductQtyInCart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Outside the details page, tapping the count does nothing.
                if (productDetailsPage) {
                    // go to cart from ProductDetailsPage
                    if(mainActivity.cartFragment == null) {
                        mainActivity.cartFragment = new CartFragment();
                        mainActivity.cartFragment.setArguments(mainActivity);
                    }
                    mainActivity.pushFragment(mainActivity.cartFragment);
                }
            }
        });

        btnAddProductToCart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                add();
                displayCurrentQty();
            }
        });

        // Minus lowers qty; when the combined quantity reaches zero, the item leaves the order and
        // Buy returns. With qty 1 and no part units, qty goes to 0 and the item is removed. With
        // qty 0 and 2 units of a 10-pack, finalQty is 0.2; subtract clears partQty, the result is
        // 0 and the item is removed.
        btnSubtractProductFromCart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subtract();
                final double finalQty = getFinalQty();
                if (finalQty == 0) {
                    btnBuy.setVisibility(View.VISIBLE);
                    qtyLayout.setVisibility(View.GONE);
                    removeItemFromCart();
                } else {
                    displayCurrentQty();
                }
            }
        });

        // Opens a non-cancelable dialog for editing single units; only OK stores the value.
        btnProductPartQtyInCart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                LayoutInflater li = LayoutInflater.from(mainActivity);
                View promptsView = li.inflate(R.layout.part_qty, null);

                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
                alertDialogBuilder.setView(promptsView);

                final EditText partQtyInput = (EditText) promptsView.findViewById(R.id.add_part);
                // Prefilled with the current part units, or "0.0" when there are none.
                partQtyInput.setText(String.valueOf(getPartQty()));
                alertDialogBuilder.setCancelable(false).setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This raw text is replaced straight away by displayCurrentQty, which
                        // shows the parsed partQty followed by " шт.".
                        btnProductPartQtyInCart.setText(partQtyInput.getText().toString());
                        setPartQty(partQtyInput.getText().toString());
                        displayCurrentQty();
                    }
                }).setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                Button btnIncrement = (Button) promptsView.findViewById(R.id.btn_increment);
                btnIncrement.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        String partQtyTxt = partQtyInput.getText().toString();
                        // Plus and minus only edit the dialog field; partQty keeps its old value
                        // until OK, so the refresh shows the previous totals. Text that is no
                        // number counts as 0.
                        double partQty;
                        try {
                            partQty = (!partQtyTxt.equals("") && !partQtyTxt.equals("null")) ? Double.parseDouble(partQtyTxt) : 0;
                        } catch (NumberFormatException e) {
                            partQty = 0;
                        }
                        partQtyInput.setText(String.valueOf(partQty + 1));
                        displayCurrentQty();
                    }
                });

                Button btnDecrement = (Button) promptsView.findViewById(R.id.btn_decrement);
                btnDecrement.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        String partQtyTxt = partQtyInput.getText().toString();
                        double partQty;
                        try {
                            partQty = (!partQtyTxt.equals("") && !partQtyTxt.equals("null")) ? Double.parseDouble(partQtyTxt) : 0;
                        } catch (NumberFormatException e) {
                            partQty = 0;
                        }
                        // Decrement stops at zero: 3 becomes 2, while 1 or 0.5 become 0.
                        partQty = (partQty <= 1) ? 0 : partQty - 1;
                        partQtyInput.setText(String.valueOf(partQty));
                        displayCurrentQty();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Creates the shared order on the first Buy if it does not exist yet.
     */
    private void addItemToCart() {
        if (mainActivity.order == null) {
            mainActivity.order = new Order(mainActivity);
        }
        mainActivity.order.addProductItem(this);
    }

    private void removeItemFromCart() {
        // Expects mainActivity.order to exist; Buy and displayCurrentQty create it when it is
        // missing.
        mainActivity.order.removeProductItem(this);
    }

    public double getTotalSavings() {
        // Savings count whole packs only, without partQty, and are rounded to cents: qty 2 and
        // PriceSavings 0.333 give 66.6, rounded to 67, so 0.67.
        return Math.round(qty * (product.PriceSavings) * 100) / 100d;
    }

    public void displayCurrentQty() {

        // The int cast drops any fraction of qty; the details page shows "В корзине 3 шт.", while
        // lists show just "3".
        btnProductQtyInCart.setText(
                ( productDetailsPage ) ?
                "В корзине " + String.valueOf((int) qty) + " шт."
                :
                String.valueOf((int) qty)
        );

        if ( partQty != null ) {
            btnProductPartQtyInCart.setText(String.valueOf(partQty).concat(" шт."));
        }

        // refresh totals of order data
        if (mainActivity.order == null) {
            mainActivity.order = new Order(mainActivity);
        }
        mainActivity.order.refreshQtyAndTotal();
    }

    public LinearLayout getQtyLayout() { return qtyLayout; }

    public Product getProduct() {
        return product;
    }

    public double getQty() {
        return qty;
    }

    double getPartQty() {
        return (partQty == null) ? 0 : partQty;
    }

    public double getFinalQty() {
        double packQty = getProduct().getPackQty();
        // Adds part units as a fraction of a pack, rounded to two places, only when a pack holds
        // more than one unit and partQty is positive. qty 2, partQty 3 and pack 12 give 2.25;
        // partQty 1 and pack 3 give 2.333…, rounded to 2.33.
        return (packQty > 1 && partQty != null && partQty > 0) ? Math.round( (qty + (partQty / packQty)) * 100) / 100d : qty;
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public double getTotal() {
        // Combined quantity times price, rounded to two places: 2.25 × 10.5 = 23.625, times 100
        // gives 2362.5, rounded to 2363, so the total is 23.63.
        return Math.round((getFinalQty() * currentPrice) * 100) / 100d;
    }

    public void setTxtNum(String value) {
        txtNum.setText(value);
    }

    public void setTxtProduct(String value) {
        txtProduct.setText(value);
    }

    public void setTxtPrice(String value) {
        txtPrice.setText(value);
    }

    public void setTxtRetailPrice(String value) { txtRetailPrice.setText(value); }

    public void setTxtManufacturer(String value) {
        txtManufacturer.setText(value);
    }

    public void setTxtMultipleDiscount(String value) {
        txtMultipleDiscount.setText(value);
    }

    public void setTxtDescription(String value) {
        txtDescription.setText(value);
    }

    public void setTxtStorageStatus(String value) { txtStorageStatus.setText(value); }

    public void setQtyLayout(LinearLayout value) {
        qtyLayout = value;
    }

    public void setBtnProductQtyInCart(String value) {
        btnProductQtyInCart.setText(value);
    }

    /**
     * The argument is unboxed, so null throws NullPointerException.
     */
    public void setQty(Double value) {
        qty = value;
    }

    public void setPartQty(String value) {
        // An empty string, "null" or other text that is no number becomes 0. A null value
        // throws NullPointerException.
        try {
            partQty = (!value.equals("") && !value.equals("null")) ? Double.parseDouble(value) : 0;
        } catch (NumberFormatException e) {
            partQty = 0d;
        }
    }

    public double add() {
        // Pre-increment, so the returned value is the new count.
        return ++qty;
    }

    public double subtract() {
        // Below one pack, qty is forced to 0 and part units are cleared too, so minus can empty an
        // item that holds only part units.
        if (qty >= 1) {
            qty--;
        } else {
            qty = 0;
            if (partQty != null) partQty = 0d;
        }
        return qty;
    }

    public double delete() {
        // Clears whole packs only; partQty keeps its value.
        return qty = 0;
    }
}
