/*
 * Renders one stock row per JSON object: a location name, five counters (free stock, in transit,
 * could make, on order, goods in) and a due-date line. Each counter whose value is the string "0"
 * has its section hidden. numberOfStockView starts at 5, one per counter, and goes down by one for
 * each hidden counter; when all five are hidden, the header section is hidden too. A fresh cell is
 * inflated on every call.
 */
package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StockListViewCellAdapter extends ArrayAdapter {

    private Context context;
    /**
     * The same list passed to super, read by position in getView.
     */
    private List<JSONObject> stockList;

    public StockListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects) {
        super(context, resource, objects);

        this.context = context;
        this.stockList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.e("Setting up ", "CELL!!!");
        // Get the stock object
        JSONObject stockObject = this.stockList.get(position);

        // Create the view object for the cell
        LayoutInflater inflate = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cellView = inflate.inflate(R.layout.stock_list_view_cell,null);

        // setup the labels for the cell
        try {

            // Counts the visible counter sections. For example, if only inTransit is non-zero,
            // four sections are hidden, the count is 5 - 4 = 1, and the header stays.
            int numberOfStockView = 5;

            TextView locationLabel = (TextView) cellView.findViewById(R.id.locationLabel);
            locationLabel.setText(stockObject.get("name").toString());

            TextView freeStockLabel = (TextView) cellView.findViewById(R.id.stockAvailableLabel);
            // The test compares the string form, so a value such as "0.0" counts as non-zero and
            // stays visible.
            if (stockObject.get("freeStock").toString().equals("0")) {
                numberOfStockView--;
                ConstraintLayout stockAvailableLayout = (ConstraintLayout) cellView.findViewById(R.id.stockAvailableConstraintLayout);
                stockAvailableLayout.setVisibility(View.GONE);
            } else {
                freeStockLabel.setText(stockObject.get("freeStock").toString());
            }

            TextView inTransitLabel = (TextView) cellView.findViewById(R.id.stockInTransitLabel);
            if (stockObject.get("inTransit").toString().equals("0")) {
                numberOfStockView--;
                ConstraintLayout inTransitLayout = (ConstraintLayout) cellView.findViewById(R.id.intransitConstraintLayout);
                inTransitLayout.setVisibility(View.GONE);
            } else {
                inTransitLabel.setText(stockObject.get("inTransit").toString());
            }

            TextView couldMakeLabel = (TextView) cellView.findViewById(R.id.couldMakeLabel);
            if (stockObject.get("couldMake").toString().equals("0")) {
                numberOfStockView--;
                ConstraintLayout couldMakeLayout = (ConstraintLayout) cellView.findViewById(R.id.couldMakeConstraintLayout);
                couldMakeLayout.setVisibility(View.GONE);
            } else {
                couldMakeLabel.setText(stockObject.get("couldMake").toString());
            }

            TextView onOrderLabel = (TextView) cellView.findViewById(R.id.onOrderLabel);
            if (stockObject.get("onOrder").toString().equals("0")) {
                numberOfStockView--;
                ConstraintLayout onOrderLayout = (ConstraintLayout) cellView.findViewById(R.id.onOrderConstraintLayout);
                onOrderLayout.setVisibility(View.GONE);
            } else {
                onOrderLabel.setText(stockObject.get("onOrder").toString());
            }

            TextView dateDueLabel = (TextView) cellView.findViewById(R.id.stockOnOrderLabel);
            // An empty "dateDue" shows the literal UNDEFINED in place of a date; otherwise the raw
            // value is inserted. This label is set whether or not the on-order section is hidden.
            if (stockObject.get("dateDue").toString().equals("")) {
                dateDueLabel.setText("Stock on order (Due at plant on UNDEFINED)");
            } else {
                dateDueLabel.setText("Stock on order (Due at plant on " + stockObject.get("dateDue").toString() + ")");
            }

            Log.e("Stock object", "STOCK OBJECT = " + stockObject.toString());
            TextView goodsInLabel = (TextView) cellView.findViewById(R.id.goodsInLabel);
            if (stockObject.get("goodsIn").toString().equals("0")) {
                numberOfStockView--;
                ConstraintLayout goodsInLayout = (ConstraintLayout) cellView.findViewById(R.id.goodsInConstraintLayout);
                goodsInLayout.setVisibility(View.GONE);
            } else {
                goodsInLabel.setText(stockObject.get("goodsIn").toString());
            }

            // Reaching zero requires all five counters to be "0", so the header is hidden only
            // when the cell has no counters to head.
            if (numberOfStockView== 0) {
                ConstraintLayout constraintLayout = (ConstraintLayout) cellView.findViewById(R.id.headerConstraintLayout);
                constraintLayout.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // A missing key jumps here, so later labels keep their layout text and the header
            // check is skipped, but the partly filled cell is still returned.
            e.printStackTrace();
        }

        return cellView;
    }
}
