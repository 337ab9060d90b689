/*
 * Feeds a list of price-break JSON objects to a RecyclerView, one row each. A row shows the "qty"
 * value as a quantity and the "price" value followed by "baseunitname". The list passed to the
 * constructor is kept by reference, so later changes to it show up at the next bind.
 */
package com.fendavel.legendshoppingapp;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceBreaksRecyclerViewAdapter extends RecyclerView.Adapter<PriceBreaksRecyclerViewAdapter.ViewHolder> {

    /**
     * The constructor takes a raw ArrayList, so the items must be JSONObjects; anything else fails
     * with ClassCastException when a row is bound.
     */
    public final ArrayList<JSONObject> mValues;

    public PriceBreaksRecyclerViewAdapter(ArrayList items) {
        Log.e("ITEMS FOUND =", "" + items.size());
        mValues = items;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.price_breaks_recycler_view_cell, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PriceBreaksRecyclerViewAdapter.ViewHolder viewHolder, int position) {
        viewHolder.priceBreakObject = mValues.get(position);
        try {
            // Example: {"qty":10,"price":"4.50","baseunitname":"EA"} shows "QTY: 10" and "$4.50
            // EA". A missing key throws JSONException, which is only printed, so the labels keep
            // whatever text the recycled holder had.
            viewHolder.priceBreakQuantityLabel.setText("QTY: " + viewHolder.priceBreakObject.get("qty").toString());
            viewHolder.priceBreakPriceLabel.setText("$" + viewHolder.priceBreakObject.get("price").toString() + " " +
                    viewHolder.priceBreakObject.get("baseunitname").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Replaced on every bind before anything reads it.
         */
        JSONObject priceBreakObject = new JSONObject();
        final TextView priceBreakQuantityLabel;
        final TextView priceBreakPriceLabel;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            priceBreakQuantityLabel = (TextView) itemView.findViewById(R.id.priceBreakQuantityLabel);
            priceBreakPriceLabel = (TextView) itemView.findViewById(R.id.priceBreakPriceLabel);

        }
    }
}
