/*
 * Shows a list of deliveries handed over by the caller. onCreate reads the serialized "deliveries"
 * extra if present, and loadDeliveryData binds it to the deliveries list view through
 * DeliveriesListViewCellAdapter. Without the extra the list is empty.
 */
package com.fendavel.legendshoppingapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendavel.legendshoppingapp.classes.Delivery;

import java.util.ArrayList;

public class DeliveriesViewController extends AppCompatActivity implements View.OnClickListener {

    /**
     * Starts empty, so a missing extra shows an empty list instead of failing.
     */
    private ArrayList<Delivery> deliveriesArray = new ArrayList<Delivery>();

    @Override
    public void onClick(View v){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Do the Main Loading
        super.onCreate(savedInstanceState);

        // Set The XML
        setContentView(R.layout.deliveries);

        // Grab the Deliveries to Show
        if (getIntent().hasExtra("deliveries")){
            // The extra must be a serialized ArrayList. Any other type fails at this cast.
            this.deliveriesArray = (ArrayList<Delivery>) getIntent().getSerializableExtra("deliveries");
        }

        // Load the Data
        loadDeliveryData();
    }

    public void backButtonPressed(View view){
        this.finish();
    }

    private void loadDeliveryData(){

        // Create Adapter
        new DeliveriesListViewCellAdapter(this, 0, deliveriesArray, false);
        ArrayAdapter<Delivery> adapter = new DeliveriesListViewCellAdapter(this, 0, deliveriesArray, true);

        // Add Adapter to ListView
        ListView listView = (ListView) findViewById(R.id.deliveriesListView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        ArrayAdapter<Delivery> listContent = (ArrayAdapter<Delivery>)listView.getAdapter();
        listContent.notifyDataSetChanged();
    }
}
