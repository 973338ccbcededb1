/*
 * Displays mainActivity.product by binding its views through a ProductItem and adds a savings
 * banner when PriceSavings is positive. The description and composition titles toggle their
 * sections open and closed. Opening a section whose text the product does not yet hold calls
 * loadDetails, which runs a ProductDetailsQuery given this fragment, the product and a flag.
 * loadDetailsResult then caches the returned text on the product and fills the section. The
 * product field is assigned only in displayProduct, at the end of onViewCreated, and the title
 * handlers read it.
 */
package tj.avera.mi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.models.Product;
import tj.avera.mi.models.ProductItem;
import tj.avera.mi.queries.ProductDetailsQuery;

public class ProductDetailsFragment extends Fragment {

    final String TAG = this.getClass().getSimpleName();

    Product product;
    MainActivity mainActivity;
    /**
     * Static, so one value is shared by every instance, and getUrl returns null until setArguments
     * has run on any of them.
     */
    private static String url;
    LinearLayout qtyLayout, multipleDiscountLayout, descriptionLayout, compositionLayout;
    TextView txtProductName, txtProductManufacturer, txtStorageStatus, txtPackQty, txtProductPrice, txtProductRetailPrice, txtProductMultipleDiscount, txtDescription, txtDescriptionTitle, txtComposition, txtCompositionTitle;
    Button btnAddProductToCart, btnSubtractProductFromCart, btnProductQtyInCart, btnProductPartQtyInCart, btnAddToCart;
    ImageView imgProduct, imgPic2;

    /**
     * Besides storing the activity, this sets the shared static url that getUrl returns.
     */
    public void setArguments(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        url = "http://store.example/product-api/";
    }

    public void setMainActivity() {
        if (mainActivity == null) {
            this.mainActivity = ((MainActivity) getActivity());
        }
    }

    public String getUrl() {
        return url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setMainActivity();

        mainActivity.showHideMenuBarIcons(TAG);

        // Without a current product nothing is looked up or bound and no title or listeners are
        // set; only the menu bar icons are updated.
        if (mainActivity.product != null) {

            txtProductName = (TextView) mainActivity.findViewById(R.id.details_product_name);
            txtProductManufacturer = (TextView) mainActivity.findViewById(R.id.details_product_manufacturer);
            txtStorageStatus = (TextView) mainActivity.findViewById(R.id.details_product_storage_status);
            txtPackQty = (TextView) mainActivity.findViewById(R.id.details_pack_qty);

            txtProductPrice = (TextView) mainActivity.findViewById(R.id.details_product_price);
            txtProductRetailPrice = (TextView) mainActivity.findViewById(R.id.details_product_retail_price);
            txtProductMultipleDiscount = (TextView) mainActivity.findViewById(R.id.details_multiple_discount);
            multipleDiscountLayout = (LinearLayout) mainActivity.findViewById(R.id.details_multiple_discount_layout);
            qtyLayout = (LinearLayout) mainActivity.findViewById(R.id.details_qty_layout);
            btnAddProductToCart = (Button) mainActivity.findViewById(R.id.details_add_product_to_cart);
            btnSubtractProductFromCart = (Button) mainActivity.findViewById(R.id.details_subtract_product_from_cart);
            btnProductQtyInCart = (Button) mainActivity.findViewById(R.id.details_product_qty_in_cart);
            btnProductPartQtyInCart = (Button) mainActivity.findViewById(R.id.details_product_part_qty_in_cart);
            imgProduct = (ImageView) mainActivity.findViewById(R.id.details_product_img);
            imgPic2 = (ImageView) mainActivity.findViewById(R.id.details_product_pic2);

            btnAddToCart = (Button) mainActivity.findViewById(R.id.details_add_to_cart);

            descriptionLayout = (LinearLayout) mainActivity.findViewById(R.id.details_description_layout);
            txtDescriptionTitle = (TextView) mainActivity.findViewById(R.id.details_description_title);
            txtDescription = (TextView) mainActivity.findViewById(R.id.details_description);

            txtDescriptionTitle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // A visible section collapses and its title switches to the "show" text.
                    // Otherwise the section expands, fetching the description first if the product
                    // lacks it. A cached description is not set here; txtDescription is passed to
                    // updateViews in displayProduct instead.
                    if (descriptionLayout.getVisibility() == LinearLayout.VISIBLE) {
                        txtDescriptionTitle.setText(R.string.description_show);
                        descriptionLayout.setVisibility(LinearLayout.GONE);
                    } else {
                        if (product.getDescription() == null) {
                            loadDetails(false);
                        }
                        txtDescriptionTitle.setText(R.string.description_hide);
                        descriptionLayout.setVisibility(LinearLayout.VISIBLE);
                    }
                }
            });

            compositionLayout = (LinearLayout) mainActivity.findViewById(R.id.details_composition_layout);
            txtCompositionTitle = (TextView) mainActivity.findViewById(R.id.details_composition_title);
            txtComposition = (TextView) mainActivity.findViewById(R.id.details_composition);

            txtCompositionTitle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (compositionLayout.getVisibility() == LinearLayout.VISIBLE) {
                        txtCompositionTitle.setText(R.string.composition_show);
                        compositionLayout.setVisibility(LinearLayout.GONE);
                    } else {
                        // Unlike the description, a cached composition is re-rendered on every
                        // expand, with its HTML tags stripped.
                        if (product.getComposition() == null) {
                            loadDetails(true);
                        } else {
                            txtComposition.setText(Helpers.stripHtml(product.getComposition()));
                        }
                        txtCompositionTitle.setText(R.string.composition_hide);
                        compositionLayout.setVisibility(LinearLayout.VISIBLE);
                    }
                }
            });

            displayProduct();
        }

    }

    /**
     * Passing true requests the composition and false requests the description; the flag goes to
     * the query along with this fragment and the product.
     */
    public void loadDetails(boolean composition) {
        ProductDetailsQuery productDetailsQuery = new ProductDetailsQuery(mainActivity);
        productDetailsQuery.setArguments(this, product, composition);
        productDetailsQuery.execute();
    }

    /**
     * composition has the same meaning as in loadDetails.
     */
    public void loadDetailsResult(boolean isSuccess, String details, boolean composition) {

        // On failure nothing changes, so the section stays open with its previous text, and the
        // next expand fetches again because the product's field is still null.
        if (isSuccess) {
            // The composition has its tags removed by Helpers.stripHtml, while the description
            // below keeps its formatting through Html.fromHtml.
            if (composition) {
                product.setComposition(details);
                txtComposition.setText(Helpers.stripHtml(details));
            } else {
                product.setDescription(details);
                txtDescription.setText(Html.fromHtml(details));
            }
        }
    }

    public void displayProduct() {

        // Copies the activity's product into the field that the title click handlers read, so they
        // act on the product shown here.
        product = mainActivity.product;

        ProductItem productItem;

        // Reuse the cart item if the product is already in the order
        if (mainActivity.order == null || (productItem = mainActivity.order.containsProduct(product)) == null) {
            // Short-circuit evaluation means containsProduct runs only when an order exists; a
            // fresh ProductItem is built when there is no order or the product is not in it.
            productItem = new ProductItem(mainActivity, product);
        }

        mainActivity.setTitle(product.getName());

        productItem.setImgPic2(imgPic2);

        productItem.updateViews(qtyLayout, btnAddProductToCart, btnSubtractProductFromCart,
                btnProductQtyInCart, btnProductPartQtyInCart, btnAddToCart, txtProductName, txtProductPrice,
                txtProductRetailPrice, txtProductManufacturer, txtProductMultipleDiscount,
                multipleDiscountLayout, txtDescription, imgProduct, true, txtStorageStatus, txtPackQty);

        ImageView imgPriceSavings = (ImageView) mainActivity.findViewById(R.id.details_price_savings_img);
        TextView txtPriceSavings = (TextView) mainActivity.findViewById(R.id.details_price_savings);

        // A positive saving such as 15 shows "Экономия 15с." with "в приложении" on the next line;
        // zero or a negative value hides both the image and the text.
        if (product.PriceSavings > 0) {
            txtPriceSavings.setText("Экономия " + product.PriceSavings + "с.\nв приложении");
        } else {
            imgPriceSavings.setVisibility(View.GONE);
            txtPriceSavings.setVisibility(View.GONE);
        }
    }
}
