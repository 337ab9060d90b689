/*
 * Binds Delivery objects to row views, filling three labels with prefixed text and wiring a trace
 * button per row. Each call inflates a fresh layout and ignores convertView, so no row view is
 * recycled.
 */
package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Delivery;
import com.fendavel.legendshoppingapp.classes.Invoice;

import java.util.List;

/**
 * One row per delivery, each with a trace button that opens the delivery's trace URL.
 */
public class DeliveriesListViewCellAdapter extends ArrayAdapter {
    private Context context;
    private List<Delivery> deliveryList;
    private boolean mainUser;
    private Invoice currentInvoice;

    /**
     * The list is passed to ArrayAdapter and kept here by reference, so getView always reads the
     * caller's current list.
     */
    public DeliveriesListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects, boolean mainUser) {
        super(context, resource, objects);
        this.context = context;
        this.deliveryList = objects;
        this.mainUser = mainUser;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listener below can still read this row's delivery after getView has
        // returned.
        final Delivery currentDelivery = deliveryList.get(position);

        // Inflate the XML Cell
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cellView = inflater.inflate(R.layout.deliveries_list_view_cell, null);

        TextView dateSent = (TextView) cellView.findViewById(R.id.dateSentLabel);
        dateSent.setText("Date Sent: " + currentDelivery.getDatesent());

        Button button = (Button) cellView.findViewById(R.id.traceButton);
        // Made visible on every row, whatever visibility the layout gives it.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trace URL is used exactly as stored, with no encoding or checks before the
                // view intent is sent.
                Uri webpage = Uri.parse(currentDelivery.getTraceurl());

                Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                getContext().startActivity(myIntent);

            }
        });

        TextView deliveryDoc = (TextView) cellView.findViewById(R.id.deliveryNumberLabel);
        deliveryDoc.setText("Delivery #: " + currentDelivery.getDeldoc());

        TextView sentFrom = (TextView) cellView.findViewById(R.id.sentFromLabel);
        sentFrom.setText("Sent From: "+ currentDelivery.getSentfrom());

        return cellView;
    }
}
