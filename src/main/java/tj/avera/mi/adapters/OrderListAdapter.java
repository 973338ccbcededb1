/*
 * Fills a list with Order rows built from the order_list_item layout. A ViewHolder is stored in
 * each row's tag, so a recycled row skips the five findViewById lookups and only gets new values
 * through setValues.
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
import tj.avera.mi.models.Order;

public class OrderListAdapter extends ArrayAdapter<Order>
{

    /**
     * getView inflates its own layout, so the resource id handed to the superclass is not used for
     * these rows.
     */
    public OrderListAdapter(Context context, int textViewResourceId, List<Order> objects) {
        super(context, textViewResourceId, objects);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // A null convertView means no row is being recycled, so a new one is inflated and its
        // holder is built. Otherwise the holder is read back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_list_item, null);

            viewHolder = new ViewHolder();

            viewHolder.orderNum = (TextView) convertView.findViewById(R.id.order_list_num);
            viewHolder.orderDate = (TextView) convertView.findViewById(R.id.order_list_date);
            viewHolder.orderStatus = (TextView) convertView.findViewById(R.id.order_list_status);
            viewHolder.orderType = (TextView) convertView.findViewById(R.id.order_list_type);
            viewHolder.orderTotal = (TextView) convertView.findViewById(R.id.order_list_total);

            convertView.setTag(viewHolder);
        } else
        {
            // This cast holds because every row reaching this adapter was created in the branch
            // above with a ViewHolder tag.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.setValues(getItem(position));

        return convertView;
    }

    private class ViewHolder
    {
        TextView orderNum;
        TextView orderDate;
        TextView orderStatus;
        TextView orderType;
        TextView orderTotal;

        /**
         * For example, id 17 shows as "№ 17" and grand_total_txt "250" shows as "250 c". The other
         * fields are copied as they come.
         */
        void setValues(Order order)
        {
            orderNum.setText("№ " + order.id);
            orderDate.setText(order.order_datetime);
            orderStatus.setText(order.status);
            orderType.setText(order.getOrderType());
            orderTotal.setText(order.grand_total_txt + " c");
        }
    }
}
