/*
 * Shows a fixed menu of four gas regulator selectors and opens the matching activity when one is
 * tapped. The entries are JSONObjects with a "name" key, kept in moreMenuArray. The adapter is
 * created over that list while it is still empty, and notifyDataSetChanged afterwards makes the
 * added entries appear. A tap reads the row's "name" and compares it with the same literals used
 * to build the menu, so both sets of strings must stay identical.
 */
package com.fendavel.legendshoppingapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSelectorViewController extends AppCompatActivity {
    /**
     * Shared by the adapter and the click listener; a list view position indexes straight into it.
     */
    private ArrayList<JSONObject> moreMenuArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_selector_view_controller);

        // Receives the list while it is still empty; it is filled further down and the adapter is
        // then notified.
        ArrayAdapter arrayAdapter = new MoreMenuListViewCellAdapter(this,0,moreMenuArray);

        final ListView listView = (ListView)findViewById(R.id.moreMenuListView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(arrayAdapter);

        //Attach a listener object to the ListView
        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {

            //When something has been selected in the menu
            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id)
            {
                JSONObject tempMenuItem = moreMenuArray.get(position);

                // Defaults to "" so a row whose "name" can't be read matches no branch and opens
                // nothing.
                String menuItemName = "";

                try {
                    menuItemName = tempMenuItem.get("name").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Exact, case-sensitive matches against the names added below. Each name maps to
                // one activity, and since the names differ, at most one branch fires per tap.
                if (menuItemName.equals("Natural Gas/LPG Appliance Regulator")) {
                    Intent intent = new Intent(ProductSelectorViewController.this, GasRegulatorApplianceViewController.class);
                    startActivity(intent);
                }
                if (menuItemName.equals("Gas Guard Selector")) {
                    Intent intent = new Intent(ProductSelectorViewController.this, GasRegulatorsGasGuardViewController.class);
                    startActivity(intent);
                }
                if (menuItemName.equals("Natural Gas/LPG Second Stage Regulator")) {
                    Intent intent = new Intent(ProductSelectorViewController.this, GasRegulatorsLpgSecondStageViewController.class);
                    startActivity(intent);
                }
                if (menuItemName.equals("LPG First Stage Regulator Selector")) {
                    Intent intent = new Intent(ProductSelectorViewController.this, GasRegulatorsLpgFirstStageViewController.class);
                    startActivity(intent);
                }
            }
        };

        //Attach the listener to the ListView
        listView.setOnItemClickListener(adapterViewListener);


        // The order of these puts fixes the row order; position 0 is the appliance regulator and
        // position 3 the first stage selector.
        try {
            JSONObject gasRegulatorsLpgAppliance = new JSONObject();
            gasRegulatorsLpgAppliance.put("name" , "Natural Gas/LPG Appliance Regulator");
            moreMenuArray.add(gasRegulatorsLpgAppliance);

            JSONObject gasRegulatorsGasGuard = new JSONObject();
            gasRegulatorsGasGuard.put("name" , "Gas Guard Selector");
            moreMenuArray.add(gasRegulatorsGasGuard);

            JSONObject gasRegulatorsLpgSecondStage = new JSONObject();
            gasRegulatorsLpgSecondStage.put("name" , "Natural Gas/LPG Second Stage Regulator");
            moreMenuArray.add(gasRegulatorsLpgSecondStage);

            JSONObject gasRegulatorsLpgFirstStage = new JSONObject();
            gasRegulatorsLpgFirstStage.put("name" , "LPG First Stage Regulator Selector");
            moreMenuArray.add(gasRegulatorsLpgFirstStage);

            // Needed because the entries are added after setAdapter; without it the list would not
            // show them.
            arrayAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
