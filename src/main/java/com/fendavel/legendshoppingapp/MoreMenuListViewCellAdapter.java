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

import org.json.JSONObject;

/**
 * Row adapter for menus whose items are JSONObjects (the More menu and the Product Selector);
 * each row shows the item's "name".
 */
public class MoreMenuListViewCellAdapter extends ArrayAdapter<JSONObject> {

    private Context context;
    private List<JSONObject> menuList;

    public MoreMenuListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<JSONObject> objects) {
        super(context, resource, objects);

        this.context = context;
        // The caller's own list: entries it appends later show after notifyDataSetChanged.
        this.menuList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject menuItem = menuList.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.more_menu_list_view_cell, null);

        TextView nameLabel = (TextView) view.findViewById(R.id.nameLabel);
        // An item without "name" shows an empty row.
        nameLabel.setText(menuItem.optString("name"));

        BasicFontHelper fontHelper = new BasicFontHelper(getContext());
        nameLabel.setTypeface(fontHelper.getBoldFontForObject());

        return view;
    }
}
