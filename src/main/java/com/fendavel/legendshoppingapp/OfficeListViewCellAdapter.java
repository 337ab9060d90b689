package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.ContactDetails;

import java.util.ArrayList;

/**
 * One row per contact of the office on the Contact Us screen: what the contact is for, its phone
 * number and its e-mail address; a contact without a number or an address hides that line.
 */
public class OfficeListViewCellAdapter extends ArrayAdapter<ContactDetails> {

    private Context context;
    private ArrayList<ContactDetails> contactList;

    public OfficeListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<ContactDetails> objects) {
        super(context, resource, objects);
        this.context = context;
        // The caller's own list, so rows it adds show after notifyDataSetChanged.
        this.contactList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactDetails contactDetails = contactList.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.office_list_view_cell, null);

        TextView nameLabel = (TextView) view.findViewById(R.id.nameLabel);
        TextView telephoneLabel = (TextView) view.findViewById(R.id.telephoneLabel);
        TextView emailLabel = (TextView) view.findViewById(R.id.emailLabel);

        BasicFontHelper fontHelper = new BasicFontHelper(getContext());
        nameLabel.setTypeface(fontHelper.getBoldFontForObject());
        telephoneLabel.setTypeface(fontHelper.getSemiboldFontForObject());
        emailLabel.setTypeface(fontHelper.getSemiboldFontForObject());

        nameLabel.setText(contactDetails.getName());

        telephoneLabel.setText("Phone: " + contactDetails.getTelephone());
        telephoneLabel.setVisibility(contactDetails.getTelephone().equals("") ? View.GONE : View.VISIBLE);
        emailLabel.setText("Email: " + contactDetails.getEmail());
        emailLabel.setVisibility(contactDetails.getEmail().equals("") ? View.GONE : View.VISIBLE);

        return view;
    }
}
