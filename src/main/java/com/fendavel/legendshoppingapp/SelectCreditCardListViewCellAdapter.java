package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.CreditCard;

import java.util.List;

public class SelectCreditCardListViewCellAdapter extends ArrayAdapter {


    private Context context;
    private List<CreditCard> creditCardsList;

    // This method gets ran automatically when instantiated
    public SelectCreditCardListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects) {
        // The same list is handed to the superclass and kept in creditCardsList, so row count and
        // row content come from one list.
        super(context, resource, objects);

        // Pointer to context, so we can grab hold of layout inflater:
        this.context = context;

        // Pass data into this adapter when calling it:
        creditCardsList = objects;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        // First we grab the credit card and store it as a local variable:
        CreditCard creditCard = creditCardsList.get(position);


        Log.e("SETTING UP CELL ", String.valueOf(position));

        // Layout Inflater allows us to render layout XML files into View Objects:
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new cell is inflated on every call with a null parent. The root's layout parameters
        // from the XML are therefore not applied.
        View view = layoutInflater.inflate(R.layout.select_credit_card_list_view_cell, null);


        // Grab hold of cell layout parts:
        TextView cardNameLabel = (TextView)view.findViewById(R.id.nameLabel);
        // The card number is shown in the view with id orderedOnLabel.
        TextView cardNumberLabel = (TextView)view.findViewById(R.id.orderedOnLabel);
        TextView cardExpiryLabel = (TextView)view.findViewById(R.id.cardExpityLabel);


        // Both branches set the background and all three text colours, so a cell's look depends
        // only on isSelected.
        if(creditCard.isSelected() == true){
            // Set background color
            view.findViewById(R.id.cardBackgroundConstraintLayout).setBackgroundColor(parent.getResources().getColor(R.color.colorBase));

            // Set font color
            cardNameLabel.setTextColor(Color.WHITE);
            cardNumberLabel.setTextColor(Color.WHITE);
            cardExpiryLabel.setTextColor(Color.WHITE);
        }
        else{
            // Set background color
            view.findViewById(R.id.cardBackgroundConstraintLayout).setBackgroundColor(Color.WHITE);

            // Set font color
            cardNameLabel.setTextColor(Color.BLACK);
            cardNumberLabel.setTextColor(Color.BLACK);
            cardExpiryLabel.setTextColor(Color.BLACK);
        }


        // Set specific fonts for elements:
        BasicFontHelper fontHelper = new BasicFontHelper(getContext());
        cardNameLabel.setTypeface(fontHelper.getBoldFontForObject());
        cardNumberLabel.setTypeface(fontHelper.getBoldFontForObject());
        cardExpiryLabel.setTypeface(fontHelper.getStandardFontForObject());


        // Set content for elements:
        cardNameLabel.setText(creditCard.getCardName());
        cardNumberLabel.setText(creditCard.getCardNumber());
        cardExpiryLabel.setText(creditCard.getExpiry());


        return view;
    }


}
