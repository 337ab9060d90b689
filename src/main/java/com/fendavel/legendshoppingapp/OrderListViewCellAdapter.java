/*
 * Turns each Order in a list into a row showing its customer PO reference, trimmed status name and
 * order date in bold or semibold fonts. For quoter users the same row is relabelled for quotes:
 * the headings change and the date prefix becomes "REQUESTED ON".
 */
package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Order;

import java.util.List;

public class OrderListViewCellAdapter extends ArrayAdapter {

    private Context context;
    /**
     * Holds the same list handed to ArrayAdapter, so the positions passed to getView index
     * straight into it.
     */
    private List<Order> ordersList;

    public OrderListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects) {
        super(context, resource, objects);
        this.context = context;
        this.ordersList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Order order = ordersList.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so each call inflates a fresh row and sets its texts and
        // fonts from scratch.
        View rowView = inflater.inflate(R.layout.order_list_view_cell, null);
        TextView orderReferenceLabel = (TextView) rowView.findViewById(R.id.descriptionLabel);
        orderReferenceLabel.setText(order.getCustomerPORef());
        TextView statusLabel = (TextView) rowView.findViewById(R.id.statusLabel);
        statusLabel.setText(order.getStatusName().trim());
        TextView orderedOnLabel = (TextView) rowView.findViewById(R.id.orderedOnLabel);
        orderedOnLabel.setText("ORDERED ON " + order.getOrderDate());

        final BasicFontHelper fontHelper = new BasicFontHelper(this.getContext());
        orderReferenceLabel.setTypeface(fontHelper.getSemiboldFontForObject());
        statusLabel.setTypeface(fontHelper.getBoldFontForObject());
        orderedOnLabel.setTypeface(fontHelper.getSemiboldFontForObject());

        DatabaseHelper databaseHelper = new DatabaseHelper();
        // Checked for every row. When true it overwrites the default headings and the "ORDERED ON"
        // text set above, so this block must stay after them.
        final boolean quoterUserFound = databaseHelper.isQuoterUser();

        if (quoterUserFound) {
            TextView orderStatusDescription = (TextView) rowView.findViewById(R.id.orderStatusDescriptionLabel);
            TextView namelabel = (TextView) rowView.findViewById(R.id.nameLabel);
            orderStatusDescription.setText("QUOTE STATUS");
            namelabel.setText("YOUR QUOTE REFERENCE");

            orderedOnLabel.setText("REQUESTED ON " + order.getOrderDate());

        }

        return rowView;
    }
}
