/*
 * Draws one row per shipping option with its short description, long description and cost. The
 * selected option gets a visible check image, the base colour background and white text. Prices
 * are replaced by a dash when the stored "prices" preference is "N". Selection is held in the
 * ShippingOptions objects themselves and this adapter only reads isSelected, so rows restyle only
 * after whoever changes it calls notifyDataSetChanged.
 */
package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.ShippingOptions;

import java.util.List;

public class DeliveryOptionListViewCellAdapter extends ArrayAdapter {

    private Context context;
    /**
     * Held by reference, so each row shows the option's state at the moment it is drawn.
     */
    private List<ShippingOptions> deliveryList;
    private ShippingOptions currentDelivery;

    public DeliveryOptionListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects) {
        super(context, resource, objects);
        this.context = context;
        this.deliveryList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e("CELL ", "SETTING UP CELL");

        // Get the Delivery Details
        ShippingOptions currentDelivery = this.deliveryList.get(position);

        // inflate the xml for this list cell
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call and convertView is not reused, so every row is
        // styled from scratch.
        View cellView = inflater.inflate(R.layout.delivery_option_list_view_cell, null);

        // Get TextView References
        TextView deliveryDescription = (TextView) cellView.findViewById(R.id.nameLabel);
        TextView deliveryVendor = (TextView) cellView.findViewById(R.id.orderedOnLabel);
        TextView deliveryPrice = (TextView) cellView.findViewById(R.id.priceLabel);

        // Setting the Text
        deliveryDescription.setText(currentDelivery.getShortDescription());
        deliveryVendor.setText(currentDelivery.getLongDescription());
        // The cost text is prefixed with a dollar sign as is, with no rounding or formatting. For
        // example, a cost whose text is 12.50 shows as $12.50.
        deliveryPrice.setText("$" + currentDelivery.getCost());

        // Only the exact value "N" hides prices. A missing preference reads as empty, so prices
        // stay shown.
        if (CustomPreferences.getInstance().preferences.getString("prices", "").equals("N")) {
            deliveryPrice.setText("-");
        }

        Log.e("Price = ", currentDelivery.getLongDescription());
        // Styling
        BasicFontHelper basicFontHelper = new BasicFontHelper(getContext());
        deliveryDescription.setTypeface(basicFontHelper.getSemiboldFontForObject());
        deliveryVendor.setTypeface(basicFontHelper.getBoldFontForObject());
        deliveryPrice.setTypeface(basicFontHelper.getStandardFontForObject());

        ConstraintLayout backgroundView = (ConstraintLayout) cellView.findViewById(R.id.customBackgroundView);

        // Each branch sets the image visibility and all four colours, so both states are fully
        // described here.
        if (currentDelivery.isSelected()){
            ImageView checkboxImage = (ImageView) cellView.findViewById(R.id.categoryImage);
            checkboxImage.setVisibility(View.VISIBLE);
            backgroundView.setBackgroundColor(parent.getResources().getColor(R.color.colorBase));
            deliveryDescription.setTextColor(Color.WHITE);
            deliveryVendor.setTextColor(Color.WHITE);
            deliveryPrice.setTextColor(Color.WHITE);
        } else {
            ImageView checkboxImage = (ImageView) cellView.findViewById(R.id.categoryImage);
            // INVISIBLE rather than GONE keeps the image's space in the layout.
            checkboxImage.setVisibility(View.INVISIBLE);
            backgroundView.setBackgroundColor(Color.WHITE);
            deliveryDescription.setTextColor(Color.BLACK);
            deliveryVendor.setTextColor(Color.BLACK);
            deliveryPrice.setTextColor(Color.BLACK);
        }

        return cellView;
    }


}
