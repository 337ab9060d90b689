/*
 * Builds one list row for each cart item, filling in its description, code, optional promocode,
 * price, quantity and image, and wiring the plus, minus and delete buttons. The price is chosen in
 * this order: "POA" with the unit name, then the offer price once the ordered quantity reaches the
 * offer quantity, then the largest price break reached, then the product's base price. A "prices"
 * preference of "N" hides the amount but keeps the unit name. Each button tap changes the cart
 * through the CartHelper singleton, asks the cart view to refresh its totals if one was given,
 * forwards the tap to a listener passed in, and then calls notifyDataSetChanged.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.CartItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CartItemsListViewCellAdapter extends ArrayAdapter {
    private Context context;
    public View.OnClickListener parentOnClickListener;
    public View.OnClickListener deleteParentOnClickListener;
    private List<CartItem> cartItemList;
    /**
     * Each adapter keeps its own cart view and listeners, so they go with the screen that made it.
     */
    private ShoppingCartView cartView;

    public CartItemsListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects, View.OnClickListener onItemClicked, ShoppingCartView cartViewPassed, View.OnClickListener deleteOnClickListener) {
        super(context, resource, objects);
        this.context = context;
        parentOnClickListener = onItemClicked;
        deleteParentOnClickListener = deleteOnClickListener;
        // This is the same list given to super and is read by position in getView; its elements
        // must be CartItem objects or the cast there throws ClassCastException.
        this.cartItemList = objects;
       cartView = cartViewPassed;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e("Setting up ","CELL!!!");
        final CartItem cartItem = cartItemList.get(position);
        LayoutInflater inflator = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Every call inflates a fresh row with no parent, so the click listeners set below are
        // bound only to this position's cart item.
        final View view = inflator.inflate(R.layout.cart_item_list_view_cell, null);

        final TextView productLabel = (TextView) view.findViewById(R.id.nameLabel);
        productLabel.setText(cartItem.getProduct().getDesc());

        final TextView productCodeLabel = (TextView) view.findViewById(R.id.orderedOnLabel);
        productCodeLabel.setText(cartItem.getProduct().getCode());


        final TextView promocodeLabel = (TextView) view.findViewById(R.id.promocodeLabel);
        // The promocode label shows only when the code is non-null, not "0" and not empty;
        // otherwise it is set to GONE so the row takes no space for it.
        if(cartItem.getProduct().getPromocode() != null && !cartItem.getProduct().getPromocode().equals("0") && !cartItem.getProduct().getPromocode().equals("")) {
            promocodeLabel.setText("Promocode: " +cartItem.getProduct().getPromocode());
            promocodeLabel.setVisibility(View.VISIBLE);
        } else {
            promocodeLabel.setText("");
            promocodeLabel.setVisibility(View.GONE);
        }


        final TextView priceLabel = (TextView) view.findViewById(R.id.priceLabel);

        //Based on price visibility show price or poa
        if(cartItem.getProduct().getPriceVisibility().equals("POA")) {
            priceLabel.setText("POA " + cartItem.getProduct().getUnitName());
        } else {
            //If offer price and offer quantity is ordered or more then show offer price instead
            if (!cartItem.getProduct().getProductDetails().getOfferPrice().equals("") && !cartItem.getProduct().getProductDetails().getOfferPrice().equals("0") && Integer.parseInt(cartItem.getQuantity()) >= Integer.parseInt(cartItem.getProduct().getProductDetails().getOfferQty())) {
                // Example: an offer quantity of "10" and an ordered quantity of "12" show the
                // offer price. Both strings must parse as whole numbers, or Integer.parseInt
                // throws NumberFormatException.
                priceLabel.setText("$" + cartItem.getProduct().getProductDetails().getOfferPrice() + " " + cartItem.getProduct().getUnitName());
                // The same "prices" preference check follows every price that is set, replacing
                // the amount with a space and the unit name.
                if(CustomPreferences.getInstance().preferences.getString("prices", "").equals("N")) {
                    priceLabel.setText(" " + cartItem.getProduct().getUnitName());
                }
            } else { //Look through all price breaks and find the highest that is still within the quantity given



                //The highest price break
                int foundQuantity = 1;
                // Because foundQuantity starts at 1, a break is taken only when its qty is above
                // 1, and only a larger qty replaces an earlier one, so the order of breaks doesn't
                // matter. Example: breaks {qty 5, price 9.50} and {qty 10, price 8.00} with
                // quantity 7 keep 5 and 9.5, so the label reads "$9.5" plus the unit name.
                float foundPrice = 0f;

                //If the product has any price breaks to calculate from
                for (int i = 0; i < cartItem.getProduct().getProductDetails().getPriceBreaks().length(); i++) {
                    try {
                        JSONObject priceBreakJsonObject = (JSONObject) cartItem.getProduct().getProductDetails().getPriceBreaks().get(i);
                        //If the quantity of the product is larger then the price break value then set it to be cost
                        if (Integer.parseInt(cartItem.getQuantity()) >= Integer.parseInt(priceBreakJsonObject.getString("qty"))) {
                            //Keep the price of the largest price break quantity reached so far
                            if(Integer.parseInt(priceBreakJsonObject.getString("qty")) > foundQuantity) {
                                foundQuantity = Integer.parseInt(priceBreakJsonObject.getString("qty"));
                                foundPrice = Float.parseFloat(priceBreakJsonObject.getString("price"));
                            }
                        }
                    } catch (JSONException e) {
                        // A break whose JSON can't be read is logged and skipped, and the loop
                        // goes on to the next one.
                        e.printStackTrace();
                    }
                }

                // A foundQuantity above 1 means at least one break was reached; otherwise the base
                // price is shown.
                if(foundQuantity > 1) {
                    priceLabel.setText("$" + foundPrice + " " + cartItem.getProduct().getUnitName());
                    if(CustomPreferences.getInstance().preferences.getString("prices", "").equals("N")) {
                        priceLabel.setText(" " + cartItem.getProduct().getUnitName());
                    }
                } else {
                    priceLabel.setText("$" + cartItem.getProduct().getPrice() + " " + cartItem.getProduct().getUnitName());
                    if(CustomPreferences.getInstance().preferences.getString("prices", "").equals("N")) {
                        priceLabel.setText(" " + cartItem.getProduct().getUnitName());
                    }
                }
            }
        }





        final TextView quantityLabel = (TextView) view.findViewById(R.id.currentQuantityLabel);
        quantityLabel.setText(cartItem.getQuantity());

        // An empty image URL hides the image view; otherwise DownloadImageTask is started with the
        // URL for this row's image view.
        if(cartItem.getProduct().getImageUrl().equals("")) {
            ImageView productImageView = (ImageView) view.findViewById(R.id.categoryImage);
            productImageView.setVisibility(View.GONE);
        } else {
            ImageView productImageView = (ImageView) view.findViewById(R.id.categoryImage);
            new DownloadImageTask(productImageView).execute(cartItem.getProduct().getImageUrl());
        }

        Button increaseQuantityButton = (Button) view.findViewById(R.id.increaseQuantityButton);
        increaseQuantityButton.setOnClickListener(parentOnClickListener);
        increaseQuantityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart is changed before updateNumbers and the parent listener run, so both
                // see the new quantity.
                CartHelper.getInstance().increaseQuantityForCartItem(cartItem);
                if(cartView != null) {
                    Log.e("Calling update numbers","");
                    cartView.updateNumbers();
                }
                // parentOnClickListener must be non-null, or this tap throws NullPointerException
                // after the cart has already been changed.
                parentOnClickListener.onClick(v);
                notifyDataSetChanged();
            }
        });

        Button decreaseQuantityButton = (Button) view.findViewById(R.id.decreaseQuantityButton);
        decreaseQuantityButton.setOnClickListener(parentOnClickListener);
        decreaseQuantityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the increase handler, with the cart change done by
                // decreaseQuantityButton's call to decreaseQuantityForCartItem.
                CartHelper.getInstance().decreaseQuantityForCartItem(cartItem);
                if(cartView != null) {
                    Log.e("Calling update numbers", "");
                    cartView.updateNumbers();
                }
                parentOnClickListener.onClick(v);
                notifyDataSetChanged();
            }
        });

        ImageButton deletebutton = (ImageButton) view.findViewById(R.id.deleteImage);
        deletebutton.setOnClickListener(parentOnClickListener);
        deletebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal uses deleteParentOnClickListener rather than the quantity listener, so
                // the caller can handle a deleted item apart from a quantity change.
                CartHelper.getInstance().removeProductFromCart(cartItem);
                if(cartView != null) {
                    Log.e("Calling update numbers", "");
                    cartView.updateNumbers();
                }
                deleteParentOnClickListener.onClick(v);
                notifyDataSetChanged();
            }
        });

        // A new BasicFontHelper is made for each row, and its bold and semibold fonts are applied
        // once all the text has been set.
        BasicFontHelper fontHelper = new BasicFontHelper(getContext());
        productLabel.setTypeface(fontHelper.getBoldFontForObject());
        productCodeLabel.setTypeface(fontHelper.getSemiboldFontForObject());
        priceLabel.setTypeface(fontHelper.getSemiboldFontForObject());
        quantityLabel.setTypeface(fontHelper.getBoldFontForObject());

        return view;
    }

}
