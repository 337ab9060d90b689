package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.OrderItem;

import java.util.ArrayList;

/**
 * One row per line of an order or quote (order and quote details screens): image, name, code,
 * quantity with its unit, unit price and line status. A "prices" preference of "N" shows only the
 * unit instead of the price.
 */
public class OrderDetailsCartItemsListViewCellAdapter extends ArrayAdapter<OrderItem> {

    private Context context;
    private ArrayList<OrderItem> orderItemList;

    public OrderDetailsCartItemsListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<OrderItem> objects) {
        super(context, resource, objects);

        this.context = context;
        // The caller's own list, so it can notifyDataSetChanged after changing it.
        this.orderItemList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderItem orderItem = orderItemList.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.order_details_cart_item_list_view_cell, null);

        TextView productLabel = (TextView) view.findViewById(R.id.nameLabel);
        productLabel.setText(orderItem.getProductName());
        TextView productCodeLabel = (TextView) view.findViewById(R.id.orderedOnLabel);
        productCodeLabel.setText(orderItem.getProductCode());

        TextView quantityLabel = (TextView) view.findViewById(R.id.quantityLabel);
        quantityLabel.setText(orderItem.getQtyOrdered() + " " + orderItem.getQtyUnitName());

        // Price per ordered unit, e.g. "$12.50 EACH"; only the unit name when prices are hidden or
        // the line has no price (a POA quote line).
        TextView priceLabel = (TextView) view.findViewById(R.id.priceLabel);
        if (CustomPreferences.getInstance().preferences.getString("prices", "").equals("N") || orderItem.getUnitPrice().trim().isEmpty()) {
            priceLabel.setText(" " + orderItem.getQtyUnitName());
        } else {
            priceLabel.setText("$" + formatPrice(orderItem.getUnitPrice()) + " " + orderItem.getQtyUnitName());
        }

        TextView statusLabel = (TextView) view.findViewById(R.id.statusLabel);
        statusLabel.setText(orderItem.getStatusName() == null ? "" : orderItem.getStatusName().trim());

        // Set up image; an empty url or a failed download leaves the image empty
        ImageView productImageView = (ImageView) view.findViewById(R.id.categoryImage);
        new DownloadImageTask(productImageView).execute(orderItem.getItemImageUrl());

        // Set fonts
        BasicFontHelper fontHelper = new BasicFontHelper(getContext());
        productLabel.setTypeface(fontHelper.getBoldFontForObject());
        productCodeLabel.setTypeface(fontHelper.getSemiboldFontForObject());
        priceLabel.setTypeface(fontHelper.getSemiboldFontForObject());
        quantityLabel.setTypeface(fontHelper.getBoldFontForObject());
        statusLabel.setTypeface(fontHelper.getSemiboldFontForObject());

        return view;
    }

    /**
     * Two decimals when the price is a number ("12.5" shows as "12.50"), else the text as sent.
     */
    private String formatPrice(String price) {
        if (price == null) {
            return "";
        }
        try {
            return String.format("%.2f", Float.parseFloat(price.trim()));
        } catch (NumberFormatException e) {
            return price;
        }
    }
}
