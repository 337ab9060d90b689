/*
 * Builds one popup list row per JSON object, showing a bold name and, under it, either a one-line
 * address or nothing. The adapter reads rows by position from the list given to its constructor
 * and inflates a fresh cell on every getView call instead of reusing convertView.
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

public class SimplePopupListViewCellAdapter extends ArrayAdapter {

    private Context context;
    /**
     * The same list passed to super, read directly by position in getView.
     */
    private List<JSONObject> popupList;

    public SimplePopupListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects) {
        super(context, resource, objects);

        this.context = context;
        this.popupList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject jsonObject = this.popupList.get(position);

        // Create the new view
        LayoutInflater inflate = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View simplePopupCellView = inflate.inflate(R.layout.simple_popup_list_view_cell,null);

        // Set up the name label
        TextView menuItemLabel = (TextView)simplePopupCellView.findViewById(R.id.nameLabel);

        // set up the basic font helper
        BasicFontHelper fontHelper = new BasicFontHelper(this.getContext());
        menuItemLabel.setTypeface(fontHelper.getBoldFontForObject());

        TextView extraLabel = (TextView)simplePopupCellView.findViewById(R.id.extraLabel);

        // Rows that have "openHours" skip this block, so their extra label keeps whatever text the
        // layout gives it. Other rows show an address when "postcode" exists, or hide the label.
        if (!jsonObject.has("openHours")) {
            // Objects with a postcode are shown with their full address
            if (jsonObject.has("postcode")) {
                try {
                    // The fields are joined with single spaces in the order street, city, region,
                    // postcode, country, so "A", "B", "C", "D", "E" gives "A B C D E". A missing
                    // key throws before setText, which leaves the label as the layout set it.
                    extraLabel.setText(jsonObject.get("street").toString() + " " + jsonObject.get("city").toString() +
                            " " + jsonObject.get("region").toString() + " " + jsonObject.get("postcode").toString() + " " +
                            jsonObject.get("country").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                extraLabel.setVisibility(View.GONE);
            }
        }

        try {
            // When "name" is missing, "desc" is used as a fallback. When both are missing, the
            // label keeps its layout text.
            menuItemLabel.setText(jsonObject.get("name").toString());
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                menuItemLabel.setText(jsonObject.get("desc").toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return simplePopupCellView;
    }
}
