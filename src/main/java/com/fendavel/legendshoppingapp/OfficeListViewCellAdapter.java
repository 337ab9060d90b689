package com.fendavel.legendshoppingapp;

import android.content.ActivityNotFoundException;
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
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.ContactDetails;

import java.util.ArrayList;

/**
 * One row per contact of the office on the Contact Us screen: what the contact is for, its phone
 * number and its e-mail address. Tapping the number opens the dialler, tapping the address a mail
 * app; a contact without a number or an address hides that line.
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

        final String telephone = contactDetails.getTelephone() == null ? "" : contactDetails.getTelephone().trim();
        if (telephone.equals("")) {
            telephoneLabel.setVisibility(View.GONE);
        } else {
            telephoneLabel.setText("Phone: " + telephone);
            telephoneLabel.setVisibility(View.VISIBLE);
            telephoneLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialler without placing the call
                    startIntent(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", telephone, null)));
                }
            });
        }

        final String email = contactDetails.getEmail() == null ? "" : contactDetails.getEmail().trim();
        if (email.equals("")) {
            emailLabel.setVisibility(View.GONE);
        } else {
            emailLabel.setText("Email: " + email);
            emailLabel.setVisibility(View.VISIBLE);
            emailLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    startIntent(Intent.createChooser(emailIntent, ""));
                }
            });
        }

        return view;
    }

    private void startIntent(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("OfficeListViewCell", "No app for " + intent);
        }
    }
}
