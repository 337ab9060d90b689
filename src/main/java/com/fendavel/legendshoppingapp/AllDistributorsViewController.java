/*
 * Shows a fixed list of eight regions, each a JSON object with "name" and "code" keys, and opens
 * DistributorsViewController for the row that is tapped. onCreate binds a StateListViewCellAdapter
 * to stateArray, attaches the click listener and then calls loadAllStates. loadAllStates fills
 * that same list and tells the adapter to redraw. The adapter and loadAllStates share the list by
 * reference, so the list must not be replaced once the adapter is built.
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

public class AllDistributorsViewController extends AppCompatActivity implements View.OnClickListener {
    /**
     * Backing list shared by the adapter and the click listener. A tap's position indexes straight
     * into it, so its order is the on-screen order.
     */
    private ArrayList<JSONObject> stateArray = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_distributors_view_controller);
        // Initialise data source here for Listview

        stateArray = new ArrayList<JSONObject>();

        ArrayAdapter<JSONObject> arrayAdapter = new StateListViewCellAdapter(
                this,
                0,
                stateArray);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the "code" value travels to the next screen; for example, tapping the
                // second row sends "NSW" as "currentState". If reading it fails, the activity
                // still starts, just without that extra.
                JSONObject jObj = stateArray.get(position);
                Intent intent = new Intent(AllDistributorsViewController.this, DistributorsViewController.class);
                try {
                    intent.putExtra("currentState", jObj.get("code").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        };
        listView.setOnItemClickListener(adapterViewListener);
        // The adapter must be attached before loadAllStates runs, because that method fetches it
        // back from the ListView to notify it.
        listView.setAdapter(arrayAdapter);

        loadAllStates();
    }

    @Override
    public void onClick(View view) {

    }

    public void backButtonPressed(View view) {
        finish();
    }

    /**
     * Appends eight entries in a fixed order. Each call appends again, so calling it twice would
     * list every region twice.
     */
    public void loadAllStates() {
        JSONObject jObj = new JSONObject();
        // The catch only satisfies the checked JSONException declared by put. The object is added
        // to the list whether or not the puts succeeded, and the same holds for each block below.
        try {
            jObj.put("name", "AUST CAPITAL TERRITORY");
            jObj.put("code", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stateArray.add(jObj);

        jObj = new JSONObject();
        try {
            jObj.put("name", "NEW SOUTH WALES");
            jObj.put("code", "NSW");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stateArray.add(jObj);

        jObj = new JSONObject();
        try {
            jObj.put("name", "NORTHERN TERRITORY");
            jObj.put("code", "NT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stateArray.add(jObj);

        jObj = new JSONObject();
        try {
            jObj.put("name", "QUEENSLAND");
            jObj.put("code", "QLD");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stateArray.add(jObj);

        jObj = new JSONObject();
        try {
            jObj.put("name", "SOUTH AUSTRALIA");
            jObj.put("code", "SA");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stateArray.add(jObj);

        jObj = new JSONObject();
        try {
            jObj.put("name", "TASMANIA");
            jObj.put("code", "TAS");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stateArray.add(jObj);

        jObj = new JSONObject();
        try {
            jObj.put("name", "VICTORIA");
            jObj.put("code", "VIC");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stateArray.add(jObj);

        jObj = new JSONObject();
        try {
            jObj.put("name", "WESTERN AUSTRALIA");
            jObj.put("code", "WA");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stateArray.add(jObj);

        // Fetches the adapter attached in onCreate; the cast matches the StateListViewCellAdapter
        // set there.
        ListView listView = (ListView) findViewById(R.id.listView);
        ArrayAdapter<JSONObject> adapter = (ArrayAdapter<JSONObject>)listView.getAdapter();

        // This function will refresh your listView/ refresh data on list
        adapter.notifyDataSetChanged();
    }
}
