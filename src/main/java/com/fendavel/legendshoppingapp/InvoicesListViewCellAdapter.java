/*
 * Turns each Invoice in the list it is given into a newly inflated row that shows the invoice
 * number, date and type in bold. Each row also has a trace button, which opens the invoice's trace
 * address through a view intent. The adapter keeps the same list reference it passes to the
 * ArrayAdapter constructor, so getView reads from the list that the superclass counts. A row whose
 * trace address is empty has its button hidden.
 */
package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Invoice;

import java.util.List;

public class InvoicesListViewCellAdapter extends ArrayAdapter {

    private List<Invoice> invoiceList;
    private Context context;
    private Invoice currentInvoice;

    /**
     * The resource id is passed on to ArrayAdapter, but getView inflates its own row layout, so
     * this value does not choose the row's look.
     */
    public InvoicesListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects) {
        super(context, resource, objects);
        this.context = context;
        this.invoiceList = objects;
    }

    public void traceButtonPressed(View v) {

    }

    /**
     * A new row is inflated on every call; convertView is never reused, so scrolling builds fresh
     * views and fresh listeners each time.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every element of the backing list must be an Invoice, or reading it throws
        // ClassCastException.
        final Invoice invoice = this.invoiceList.get(position);

        View card = ((LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.invoice_list_view_cell, null);

        TextView invoiceNumberLabel = (TextView) card.findViewById(R.id.nameLabel);
        invoiceNumberLabel.setText(invoice.getInvoiceNumber());

        TextView invoiceDateLabel = (TextView) card.findViewById(R.id.orderedOnLabel);
        invoiceDateLabel.setText(invoice.getInvoiceDate());

        TextView invoiceTypeLabel = (TextView) card.findViewById(R.id.invoiceTypeLabel);
        invoiceTypeLabel.setText(invoice.getInvoiceType());

        // getTraceUrl must not return null, since equals is called on it. For "" the button is set
        // to GONE and takes no room in the row; any other string gets a click listener instead.
        if (invoice.getTraceUrl().equals("")) {
            Button traceButton = (Button) card.findViewById(R.id.traceButton);
            traceButton.setText("");
            traceButton.setVisibility(View.GONE);
        }
        else {
            Button traceButton = (Button) card.findViewById(R.id.traceButton);
            // The listener captures the final local invoice, so each row opens the address of its
            // own invoice rather than that of the last row drawn.
            traceButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Log.e("Button Pressed ", "TRACE BUTTON!");
                        Log.e("trace url", "ok? " + invoice.getTraceUrl());
                        Uri uri = Uri.parse(invoice.getTraceUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // getContext returns the context given to the constructor. Any exception,
                        // such as no app handling the address, is caught and logged, so a failed
                        // tap changes nothing on screen.
                        getContext().startActivity(intent);
                    } catch (Exception e) {

                        Log.e("ERROR: ", e.getMessage());

                    }

                }
            });
        }

        currentInvoice = invoice;


        // A new font helper is made for each row, and all three labels get the bold face.
        BasicFontHelper fontHelper = new BasicFontHelper(getContext());
        invoiceNumberLabel.setTypeface(fontHelper.getBoldFontForObject());
        invoiceDateLabel.setTypeface(fontHelper.getBoldFontForObject());
        invoiceTypeLabel.setTypeface(fontHelper.getBoldFontForObject());

        return card;
    }
}
