/*
 * Shows distributors found by coordinates, a search phrase or a state. onCreate reads three
 * optional string extras, using "" when one is absent, and binds distributorsArray to the row
 * adapter. A tap on a row opens the details screen with that record as a JSON string.
 * loadDistributors then shows a blocking progress dialog and sends one query. Its reply handler
 * parses the "distributors" array into the same list and refreshes the view.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributorsViewController extends AppCompatActivity implements View.OnClickListener{

    private String currentState;
    /**
     * The row adapter and the click listener share this list, so a list position points to the
     * same record in both; the loader only appends to it.
     */
    private ArrayList<JSONObject> distributorsArray = new ArrayList<JSONObject>();
    private String currentLat;
    private String currentLon;
    private String currentSearchPhrase;

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.distributors_view_controller);

        //    Get current State;
        if (getIntent().hasExtra("currentState") == true) {
            // Extras are read as Serializable and cast to String, and an absent one becomes "", so
            // the later equals checks need no null test.
            this.currentState = (String) getIntent().getSerializableExtra("currentState");
        } else {
            this.currentState = "";
        }

        //    Get current Lat & Lon
        if (getIntent().hasExtra("currentLat") == true) {
            // currentLon is read only when currentLat is present, and currentLat alone decides
            // whether the geolocation query runs.
            this.currentLat = (String) getIntent().getSerializableExtra("currentLat");
            this.currentLon = (String) getIntent().getSerializableExtra("currentLon");
        } else {
            this.currentLat = "";
            this.currentLon = "";
        }

        if(getIntent().hasExtra("locationSearchString") == true) {
            this.currentSearchPhrase = (String) getIntent().getSerializableExtra("locationSearchString");
        } else {
            this.currentSearchPhrase = "";
        }

        //  Get List Adapter
        ArrayAdapter listCellAdapter = new DistributorListViewCellAdapter(this, 0, distributorsArray);
        ListView lvList = (ListView)findViewById(R.id.listView);
        lvList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //  Get data from list view.
                final JSONObject tempDistributorObject = distributorsArray.get(position);
                //  Start DistributorDetailsViewController
                Intent intent = new Intent(DistributorsViewController.this, DistributorDetailsViewController.class);
                //  put current Distributor data
                intent.putExtra("currentDistributor", tempDistributorObject.toString());
                //  Do Move to next screen
                startActivity(intent);

            }
        };
        lvList.setOnItemClickListener(listener);

        // The adapter is set before loading, so the reply handler can reach it through getAdapter
        // and refresh it.
        lvList.setAdapter(listCellAdapter);
        //  Load distributors;
        this.loadDistributors();
    }

    /**
     * Closes this screen and returns to the one beneath it.
     */
    public void backButtonPressed(View v) {
        finish();
    }

    /**
     * Runs one query and fills the list from its reply; it is called from onCreate after the
     * adapter is attached.
     */
    private void loadDistributors() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        // The dialog cannot be cancelled, so it closes only in the reply handler or in the branch
        // that sends no query.
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper dbHelper = new DatabaseHelper();
        dbHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(final Object data) {

                String returnData = (String) data;

                // Dismissed before parsing, so the dialog is gone whether the reply parses or the
                // error alert is shown.
                progress.dismiss();

                try {
                    // Expects an object such as {"distributors":[{...},{...}]}; a reply that is
                    // not JSON throws into the catch.
                    JSONObject jsonObject = new JSONObject(returnData);
                    // A missing "distributors" key throws into the catch below, which leaves the
                    // list empty and says so.
                    JSONArray dataArray = (JSONArray) jsonObject.get("distributors");
                    Log.e("JSON DATA", dataArray.toString());
                    int i;
                    for (i = 0; i < dataArray.length(); i++)
                    {
                        Log.e("Row" + i, dataArray.getJSONObject(i).toString());

                        JSONObject tempData = dataArray.getJSONObject(i);
                        // Each record goes into the list the adapter already holds, so nothing has
                        // to be passed to the adapter.
                        distributorsArray.add(tempData);

                    }
                    ListView lvList = (ListView)findViewById(R.id.listView);
                    ArrayAdapter tempAdapter = (ArrayAdapter)lvList.getAdapter();
                    // The backing list was changed directly, so without this call the list view
                    // keeps its old row count.
                    tempAdapter.notifyDataSetChanged();
                }
                catch (JSONException e) {
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                    // Records added before a failing one stay in the list, but the refresh above
                    // is not reached.
                    UtilityHelper.displayErrorAlert(DistributorsViewController.this, "Something went wrong", "Please try again.");
                }
            }
        });
        //  Pick the query by the available search data
        if(this.currentLat.equals("") == false) {
            //  No address.. Push By Geolocation;
            dbHelper.getDistributorByGeolocation(this.currentLat, this.currentLon, "20");
        } else if(this.currentSearchPhrase.equals("") == false) {
            // Example: with currentLat "-33.8" and the phrase "Sydney" both set, only the
            // geolocation query runs; with currentLat "" and that phrase, this call runs with its
            // first two arguments empty.
            dbHelper.getDistributorsByRegion("","",this.currentSearchPhrase, "20");
        } else if(this.currentState.equals("") == false) {
            //  Get by current State;
            dbHelper.getDistributorsByRegion(this.currentState, "AU");
        } else {
            // Nothing to search by, so no reply will come to close the dialog.
            progress.dismiss();
        }

    }
}
