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
 * Row adapter for the state list of the distributor finder; each row shows the state's "name"
 * and, below it, its "code".
 */
public class StateListViewCellAdapter extends ArrayAdapter<JSONObject> {

    private Context context;
    private List<JSONObject> stateList;

    public StateListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<JSONObject> objects) {
        super(context, resource, objects);

        this.context = context;
        // The caller's own list: states it adds later show after notifyDataSetChanged.
        this.stateList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject state = stateList.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.state_list_view_cell, null);

        TextView nameLabel = (TextView) view.findViewById(R.id.nameLabel);
        TextView codeLabel = (TextView) view.findViewById(R.id.codeLabel);

        nameLabel.setText(state.optString("name"));
        // A state without a code hides the second line.
        String code = state.optString("code");
        if (code.equals("")) {
            codeLabel.setVisibility(View.GONE);
        } else {
            codeLabel.setText(code);
            codeLabel.setVisibility(View.VISIBLE);
        }

        BasicFontHelper fontHelper = new BasicFontHelper(getContext());
        nameLabel.setTypeface(fontHelper.getBoldFontForObject());
        codeLabel.setTypeface(fontHelper.getSemiboldFontForObject());

        return view;
    }
}
