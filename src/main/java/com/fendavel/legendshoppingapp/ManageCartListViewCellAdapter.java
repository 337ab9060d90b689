/*
 * Shows each cart, held as a raw JSON object, as a row with its reference, creation date and
 * creator, plus a delete button. The delete button asks the server to remove the cart by its
 * reference. On success it removes the row from the list it was given and redraws. The constructor
 * keeps the caller's list, so a delete also shrinks the hosting screen's list. Each delete shows a
 * progress dialog that cannot be cancelled until the server replies.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.Context;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ManageCartListViewCellAdapter extends ArrayAdapter {

    private List<JSONObject> cartList;
    private Context context;
    private Invoice currentInvoice;

    public ManageCartListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects) {
        super(context, resource, objects);
        this.context = context;
        this.cartList = objects;
    }

    /**
     * position is final so that the delete listener keeps the index of the row as it was drawn.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final JSONObject cart = this.cartList.get(position);
        View card = ((LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.manage_cart_list_view_cell, null);

        // get throws JSONException on a missing key, which ends the whole block. For example, a
        // cart without "datecreated" shows its reference, while both detail labels keep the
        // layout's text. The delete button is then left without a listener, and no fonts are set.
        try {
            TextView nameLabel = (TextView) card.findViewById(R.id.nameLabel);
            nameLabel.setText(cart.get("reference").toString());

            TextView dateCreatedLabel = (TextView) card.findViewById(R.id.dateSentLabel);
            // Values are turned to text with toString, so a number shows as its digits and a JSON
            // null shows as the word null.
            dateCreatedLabel.setText("Date Created: " + cart.get("datecreated").toString());

            TextView createdByLabel = (TextView) card.findViewById(R.id.deliveryNumberLabel);
            createdByLabel.setText("Created By: " + cart.get("createdbyuser").toString());


            Button deleteButton = (Button) card.findViewById(R.id.deleteButton);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // After a delete, notifyDataSetChanged redraws the rows. That gives every
                    // remaining row a new listener with its new position, so the indexes stay in
                    // line with the list.
                    deleteButtonPressed(position);
                }
            });

            // The name is set bold and the two detail lines use the standard face.
            BasicFontHelper fontHelper = new BasicFontHelper(getContext());
            nameLabel.setTypeface(fontHelper.getBoldFontForObject());

            dateCreatedLabel.setTypeface(fontHelper.getStandardFontForObject());
            createdByLabel.setTypeface(fontHelper.getStandardFontForObject());

        } catch (JSONException e) {
            e.printStackTrace();
        }



        return card;
    }

    /**
     * Shows a dialog that cannot be cancelled and asks the server to delete the cart by its
     * reference. When the server reports the cart deleted, it drops the row at index from the
     * shared list and redraws; otherwise it says what went wrong and keeps the row.
     */
    private void deleteButtonPressed(final int index) {

        final ProgressDialog progress = new ProgressDialog(context);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        // The reply is handled in this callback; the request itself is sent at the end of the
        // method, once the cart's reference has been read.
        DatabaseHelper dbHelper = new DatabaseHelper();
        dbHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();

                String message = "Please try again.";
                // The reply is cast to String; any other type throws ClassCastException, which the
                // JSONException catch below does not handle.
                String data = (String) returnData;
                try {

                    // If the reply is not JSON, message keeps "Please try again." and the alert
                    // below shows it. optString returns "" for a missing key, so a reply with no
                    // "message" at all counts as a success.
                    JSONObject jsonObject = new JSONObject(data);
                    // An empty "message" means the cart was deleted, and only then is the row
                    // removed. Any other message says why not.
                    message = jsonObject.optString("message");
                    if (message.equals("")) {
                        // Removing shifts every later row down by one. For example, deleting index
                        // 1 of three rows makes the old index 2 the new index 1.
                        cartList.remove(index);
                        notifyDataSetChanged();
                        return;
                    }

                } catch (JSONException e) {
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                }
                UtilityHelper.displayErrorAlert(context, "Something went wrong", message);
            }
        });

        // The reference is read at the moment of the tap; if the cart has no "reference", the
        // exception is printed and no delete request is sent.
        JSONObject cart = this.cartList.get(index);
        try {
            dbHelper.deleteCart(cart.getString("reference"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
