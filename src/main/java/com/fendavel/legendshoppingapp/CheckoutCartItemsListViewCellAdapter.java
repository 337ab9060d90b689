/*
 * Builds one checkout list row per CartItem, showing its description, product code, optional
 * promocode, a price text, the quantity and an image downloaded asynchronously. The price text is
 * chosen in this order. First, POA shows only the unit name. Next comes an offer price, when one
 * is set and the quantity reaches the offer quantity. After that comes the largest price break the
 * quantity qualifies for, and last the base price. A "prices" preference of "N" hides the amount
 * and leaves the unit name. convertView is ignored, so every getView call inflates a fresh row and
 * starts a new download.
 */
package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.CartItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutCartItemsListViewCellAdapter extends ArrayAdapter {

    private Context context;
    private List<CartItem> cartItemList;

    public CheckoutCartItemsListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects) {
        super(context, resource, objects);

        // Store list
        this.context = context;
        // The raw List is stored as List<CartItem> without a check, so any element that is not a
        // CartItem fails with ClassCastException when getView reads it.
        this.cartItemList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Logs at error level each time a row is built.
        Log.e("Setting up ", "CELL!!!");

        // Get product
        CartItem cartItem = cartItemList.get(position);

        // Generate cell
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.checkout_cart_item_list_view_cell, null);

        // Set up cell
        TextView productLabel = (TextView) view.findViewById(R.id.nameLabel);
        productLabel.setText(cartItem.getProduct().getDesc());
        TextView productCodeLabel = (TextView) view.findViewById(R.id.orderedOnLabel);
        productCodeLabel.setText(cartItem.getProduct().getCode());

        TextView priceLabel = (TextView) view.findViewById(R.id.priceLabel);

        TextView promocodeLabel = (TextView) view.findViewById(R.id.promocodeLabel);
        // null, "0" and "" all count as no promocode. GONE removes the label from the layout
        // instead of leaving a blank gap.
        if (cartItem.getProduct().getPromocode() == null || cartItem.getProduct().getPromocode().equals("0") || cartItem.getProduct().getPromocode().equals("")) {
            promocodeLabel.setText("");
            promocodeLabel.setVisibility(View.GONE);
        } else {
            promocodeLabel.setText("Promocode: " + cartItem.getProduct().getPromocode());
            promocodeLabel.setVisibility(View.VISIBLE);
        }

        // POA shows no amount, just the unit name.
        if (cartItem.getProduct().getPriceVisibility().equals("POA")) {
            priceLabel.setText(cartItem.getProduct().getUnitName());

        } else if (!cartItem.getProduct().getProductDetails().getOfferPrice().equals("") && !cartItem.getProduct().getProductDetails().getOfferPrice().equals("0") && Integer.parseInt(cartItem.getQuantity()) >= Integer.parseInt(cartItem.getProduct().getProductDetails().getOfferQty())) {
            // Reached when the offer price is neither "" nor "0" and the quantity is at least the
            // offer quantity. Both values go through Integer.parseInt, so non-numeric text throws.
            // For example, offer qty "10", quantity "12", offer price "4.50" and unit "EACH" give
            // "$4.50 EACH".
            priceLabel.setText("$" + cartItem.getProduct().getProductDetails().getOfferPrice() + " " + cartItem.getProduct().getUnitName());
            // When "prices" is unset the default "" keeps the amount. Only "N" replaces the text
            // with a space and the unit name.
            if (CustomPreferences.getInstance().preferences.getString("prices", "").equals("N")) {
                priceLabel.setText(" " + cartItem.getProduct().getUnitName());
            }

        } else {
            // Get correct price break
            int foundQuantity = 1;
            // foundQuantity starts at 1, so a break with qty 1 is never picked, and the loop keeps
            // the largest qty that does not exceed the quantity. With breaks 5→9.0 and 10→8.0 and
            // quantity 7, it picks 5 at 9.0.
            float foundPrice = 0;
            for (int i = 0; i < cartItem.getProduct().getProductDetails().getPriceBreaks().length(); i++) {
                try {
                    // A JSONException on one entry is printed and that entry skipped.
                    // NumberFormatException from parseInt or parseFloat is not caught here.
                    JSONObject priceBreakJsonObject = (JSONObject) cartItem.getProduct().getProductDetails().getPriceBreaks().get(i);
                    if (Integer.parseInt(cartItem.getQuantity()) >= Integer.parseInt(priceBreakJsonObject.getString("qty")) && Integer.parseInt(priceBreakJsonObject.getString("qty")) > foundQuantity) {
                        // Set price break
                        foundQuantity = Integer.parseInt(priceBreakJsonObject.getString("qty"));
                        foundPrice = Float.parseFloat(priceBreakJsonObject.getString("price"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Check if there is a price break
            if (foundQuantity > 1) {
                // foundPrice is a float, so concatenation prints it as 9.0 rather than 9. The
                // example above gives "$9.0 EACH".
                priceLabel.setText("$" + foundPrice + " " + cartItem.getProduct().getUnitName());
                if (CustomPreferences.getInstance().preferences.getString("prices", "").equals("N")) {
                    priceLabel.setText(" " + cartItem.getProduct().getUnitName());
                }

            } else {
                // No break above qty 1 applied, so the product's base price string is used as
                // stored.
                priceLabel.setText("$" + cartItem.getProduct().getPrice() + " " + cartItem.getProduct().getUnitName());
                if (CustomPreferences.getInstance().preferences.getString("prices", "").equals("N")) {
                    priceLabel.setText(" " + cartItem.getProduct().getUnitName());
                }

            }

        }
        TextView quantityLabel = (TextView) view.findViewById(R.id.quantityLabel);
        // The quantity string is shown unformatted.
        quantityLabel.setText(cartItem.getQuantity());

        // Set up image
        ImageView productImageView = (ImageView) view.findViewById(R.id.categoryImage);
        String imageUrl = cartItem.getProduct().getImageUrl();
        // Each call starts a separate DownloadImageTask for this row's ImageView.
        new DownloadImageTask(productImageView).execute(imageUrl);

        // Set fonts
        BasicFontHelper fontHelper = new BasicFontHelper(getContext());
        productLabel.setTypeface(fontHelper.getBoldFontForObject());
        productCodeLabel.setTypeface(fontHelper.getSemiboldFontForObject());
        priceLabel.setTypeface(fontHelper.getSemiboldFontForObject());
        quantityLabel.setTypeface(fontHelper.getBoldFontForObject());

        // Returns the newly inflated row, never the recycled convertView.
        return view;
    }
}
