/*
 * Turns each distributor JSON record in a list into one row view. The constructor keeps the list
 * it is handed, which is the same list the base ArrayAdapter holds, so records the owner appends
 * show up once it notifies the adapter. For each row, getView reads the record at that position,
 * builds a fresh row, fills four labels from fixed keys and bolds one label through
 * BasicFontHelper.
 */
package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View Cell for ListViewCell.
 */
public class DistributorListViewCellAdapter extends ArrayAdapter {
    private List<JSONObject> distributorList;
    private Context context;

    //  Constructor which stores the Context and the list of distributors
    public DistributorListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects) {
        super(context, resource, objects);
        this.context = context;
        // The list is not copied, so getView reads whatever the caller's list holds when the row
        // is drawn.
        this.distributorList = objects;


    }
    //  This function inflates a new distributor_list_view_cell for every row.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //  The distributor shown in this row;
        JSONObject jsonObject = distributorList.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, with no parent and without reusing convertView.
        View view = inflater.inflate(R.layout.distributor_list_view_cell, null);
        //  Set up TextView resources.
        TextView nameLabel = (TextView) view.findViewById(R.id.nameLabel);
        TextView stateLabel = (TextView) view.findViewById(R.id.stateLabel);
        TextView addressLabel = (TextView) view.findViewById(R.id.addressLabel);
        TextView distanceLabel = (TextView) view.findViewById(R.id.distanceLabel);
        //  Use Basic Font Helper to adjust font style dynamically;
        BasicFontHelper basicFontHelper = new BasicFontHelper(getContext());
        stateLabel.setTypeface(basicFontHelper.getBoldFontForObject());
        //  Set up the data;
        try {
            nameLabel.setText(jsonObject.get("name").toString());
            // Example: street "1 Main St", street2 "", city "Sydney", postcode "2000" and
            // regioncode "NSW" give "1 Main St,  Sydney, 2000 NSW", with two spaces where street2
            // is empty.
            addressLabel.setText(jsonObject.get("street").toString().trim() + ", " + jsonObject.get("street2").toString().trim() + " " + jsonObject.get("city").toString().trim() + ", " + jsonObject.get("postcode").toString().trim() + " " + jsonObject.get("regioncode").toString().trim());
            stateLabel.setText(jsonObject.get("telephone").toString());
            // A distance of 4.5 shows as "4.5km".
            distanceLabel.setText(jsonObject.get("distance").toString() + "km");
        } catch (JSONException e) {
            // A missing key throws partway through, so labels set before it keep their text, the
            // rest keep the layout's text, and the row is still returned.
            e.printStackTrace();
        }

        return view;
    }

}
