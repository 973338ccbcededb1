/*
 * Shows the lines of an order, one row per ProductItem, using the holder pattern. A row is
 * inflated once, its text views are looked up and cached in a ViewHolder stored as the view's tag,
 * and every getView call rebinds that holder to the item at the requested position. Unlike the
 * product adapters, reused rows are refilled rather than rebuilt, so no position check is needed.
 */
package tj.avera.mi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import tj.avera.mi.R;
import tj.avera.mi.models.ProductItem;

public class OrderDetailsListAdapter extends ArrayAdapter<ProductItem>
{

    public OrderDetailsListAdapter(Context context, int textViewResourceId, List<ProductItem> objects) {
        super(context, textViewResourceId, objects);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getViewOptimize(position, convertView, parent);
    }

    public  View getViewOptimize(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_details_list_item, null);

            viewHolder = new ViewHolder();

            viewHolder.detailsNo = (TextView) convertView.findViewById(R.id.order_details_no);
            viewHolder.detailsProductName = (TextView) convertView.findViewById(R.id.order_details_product_name);
            viewHolder.detailsManufacturer = (TextView) convertView.findViewById(R.id.order_details_product_manufacturer);
            viewHolder.detailsPackQty = (TextView) convertView.findViewById(R.id.order_details_product_pack_qty);
            viewHolder.detailsPrice = (TextView) convertView.findViewById(R.id.order_details_price);
            viewHolder.detailsQty = (TextView) convertView.findViewById(R.id.order_details_qty);
            viewHolder.detailsTotal = (TextView) convertView.findViewById(R.id.order_details_total);

            convertView.setTag(viewHolder);
        }else
        {
            // The cast relies on every row from this adapter carrying a ViewHolder tag; the single
            // view type keeps rows of other layouts from reaching here.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Binding runs on both paths, so a recycled row always shows the item for the current
        // position.
        ProductItem productItem = getItem(position);
        viewHolder.setValues(productItem);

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

    /**
     * Caches the seven text views of one row so that rebinding skips findViewById.
     */
    private class ViewHolder
    {
        TextView detailsNo;
        TextView detailsProductName;
        TextView detailsManufacturer;
        TextView detailsPackQty;
        TextView detailsPrice;
        TextView detailsQty;
        TextView detailsTotal;

        /**
         * num, the current price and the quantity go through String.valueOf before setText; name,
         * manufacturer, pack quantity and total are passed as they are.
         */
        void setValues(ProductItem productItem)
        {
            detailsNo.setText(String.valueOf(productItem.num));
            detailsProductName.setText(productItem.product_name);
            detailsManufacturer.setText(productItem.manufacturer);
            detailsPackQty.setText(productItem.pack_qty);
            detailsPrice.setText(String.valueOf(productItem.getCurrentPrice()));
            detailsQty.setText(String.valueOf(productItem.getQty()));
            detailsTotal.setText(productItem.total);
        }
    }


}
