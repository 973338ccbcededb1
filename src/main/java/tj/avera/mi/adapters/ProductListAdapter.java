/*
 * Renders the product catalogue, one row per Product, with the same product_list_item layout and
 * updateViews binding as the cart rows. For each product it picks the ProductItem already in the
 * activity's current order when there is one, so the row shows what is in the cart; otherwise it
 * wraps the product in a new ProductItem. The chosen item becomes the row's tag. On reuse, the row
 * is kept only if the tagged item's product still sits at the requested position; otherwise a
 * fresh row is built.
 */
package tj.avera.mi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.models.Product;
import tj.avera.mi.models.ProductItem;

public class ProductListAdapter extends ArrayAdapter<Product>
{
    final String TAG = getClass().getName();
    MainActivity mainActivity;

    public ProductListAdapter(MainActivity context, int textViewResourceId, List<Product> objects) {
        super(context, textViewResourceId, objects);
        mainActivity = context;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getViewOptimize(position, convertView, parent);
    }

    /**
     * Returns convertView untouched when it still matches and a freshly built row otherwise; rows
     * are bound only when they are built.
     */
    public  View getViewOptimize(int position, View convertView, ViewGroup parent)
    {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.product_list_item, null);

            Product product;
            // If getItem throws, for example for a position past the end of the list, an empty
            // inflated row without a tag is returned. The null-tag check below rebuilds such a row
            // when it is later reused.
            try
            {
                product = getItem(position);
            }catch (Exception e)
            {
                return convertView;
            }
            TextView txtProduct = (TextView) convertView.findViewById(R.id.product_name);

            TextView txtPrice = (TextView) convertView.findViewById(R.id.product_price);

            TextView txtRetailPrice = (TextView) convertView.findViewById(R.id.product_retail_price);

            TextView txtManufacturer = (TextView) convertView.findViewById(R.id.product_manufacturer);

            TextView txtStorageStatus = (TextView) convertView.findViewById(R.id.product_storage_status);

            TextView txtPackQty = (TextView) convertView.findViewById(R.id.product_pack_qty);

            TextView txtMultipleDiscount = (TextView) convertView.findViewById(R.id.multiple_discount);

            LinearLayout multipleDiscountLayout = (LinearLayout) convertView.findViewById(R.id.multiple_discount_layout);

            Button btnBuy = (Button) convertView.findViewById(R.id.buy);

            LinearLayout qtyLayout = (LinearLayout) convertView.findViewById(R.id.qty_layout);

            Button btnAddProductToCart = (Button) convertView.findViewById(R.id.add_product_to_cart);

            Button btnSubtractProductFromCart = (Button) convertView.findViewById(R.id.subtract_product_from_cart);

            Button btnProductQtyInCart = (Button) convertView.findViewById(R.id.product_qty_in_cart);

            Button btnProductPartQtyInCart = (Button) convertView.findViewById(R.id.product_part_qty_in_cart);

            ImageView imgProduct = (ImageView) convertView.findViewById(R.id.product_img);

            // With no order yet, every product gets a new item; with an order, a null from
            // containsProduct also leads to a new item, so cart state appears only for products
            // already in the order.
            ProductItem productItem;
            if(mainActivity.order == null)
            {
                productItem = new ProductItem(mainActivity, product);
            }else
            {
                ProductItem productItemInCart = mainActivity.order.containsProduct(product);
                if (productItemInCart == null)
                {
                    productItem = new ProductItem(mainActivity, product);
                } else
                {
                    productItem = productItemInCart;
                }
            }
            productItem.updateViews(
                    qtyLayout,
                    btnAddProductToCart,
                    btnSubtractProductFromCart,
                    btnProductQtyInCart,
                    btnProductPartQtyInCart,

                    btnBuy,

                    txtProduct,
                    txtPrice,
                    txtRetailPrice,
                    txtManufacturer,
                    txtMultipleDiscount,
                    multipleDiscountLayout,
                    imgProduct,
                    false,
                    txtStorageStatus,
                    txtPackQty
            );
            // Tagging with the item rather than the product lets the reuse branch reach the
            // product through getProduct.
            convertView.setTag(productItem);
        } else {
            // For a tag whose product is at index 4 but is requested for position 7, 4 != 7, so a
            // new row replaces it; the recursive call passes null and therefore always inflates.
            ProductItem productItem = (ProductItem) convertView.getTag();
            // a row recycled from another product is made again for this one
            if (productItem == null || getPosition(productItem.getProduct()) != position)
                return getViewOptimize(position, null, parent);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {

        return 1;
    }

    @Override
    public int getItemViewType(int position) {

        return 0;
    }

}
