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
import android.widget.ImageButton;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.CreditCard;

import java.util.List;

/**
 * Lists saved cards. Each row's delete button removes the card on the server and, once the
 * server reports success, from this list.
 */
public class CreditCardListViewCellAdapter extends ArrayAdapter {

    private Context context;
    private List<CreditCard> creditCardsList;

    public CreditCardListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects) {
        super(context, resource, objects);
        this.context = context;
        // ArrayAdapter keeps the given list without copying it, so removing from creditCardsList
        // also changes what the adapter shows.
        this.creditCardsList = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CreditCard currentCard = this.creditCardsList.get(position);

        // inflate the xml for this list cell
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh cell is inflated on every call, and convertView is not reused.
        View cellView = inflater.inflate(R.layout.credit_card_list_view_cell, null);

        // Get TextView References
        TextView cardNameLabel = (TextView) cellView.findViewById(R.id.nameLabel);
        TextView cardNumberLabel = (TextView) cellView.findViewById(R.id.orderedOnLabel);
        TextView cardExpiryLabel = (TextView) cellView.findViewById(R.id.cardExpityLabel);
        ImageButton removeCardButton = (ImageButton) cellView.findViewById(R.id.cardDeleteButton);

        // Set Font
        BasicFontHelper basicFontHelper = new BasicFontHelper(getContext());
        cardNameLabel.setTypeface(basicFontHelper.getBoldFontForObject());
        cardNumberLabel.setTypeface(basicFontHelper.getBoldFontForObject());
        cardExpiryLabel.setTypeface(basicFontHelper.getStandardFontForObject());

        // Set Title
        cardNameLabel.setText(currentCard.getCardName());
        cardNumberLabel.setText(currentCard.getCardNumber());
        cardExpiryLabel.setText(currentCard.getExpiry());

        // Listen and Delete Item
        removeCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("Delete Button", "PRESSED!!");
                // The row position is captured when the cell is built and used as the index to
                // delete.
                deleteButtonPressed(position);
            }
        });
        return cellView;
    }

    private void deleteButtonPressed(final int index){

        // Set up Progress Dialog
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        // Create Listeners
        DatabaseHelper myDB = new DatabaseHelper();
        myDB.setCompletionHandler(new CompletionHandler() {
            // The row is removed by the captured index only when the reply's "message" is empty,
            // the server's success signal. Otherwise the message, or a request to try again when
            // the reply can't be read, is shown and the card stays listed.
            public void hande(Object returnData){
                progress.dismiss();

                String message = UtilityHelper.replyMessage(returnData);

                if (message.equals("")) {
                    // Remove From List
                    creditCardsList.remove(index);
                    notifyDataSetChanged();
                } else {
                    UtilityHelper.displayErrorAlert(context, "Something went wrong", message);
                }
            }
        });

        // The card stays in the list until the server replies, so the index still points at it
        // when the request is sent.
        CreditCard currentCard = creditCardsList.get(index);
        myDB.deleteCusomterCard(currentCard.getRefCode());

    }
}
