/*
 * Shows one distributor passed as a JSON string in the "currentDistributor" extra. onCreate parses
 * it, fills the name, phone and joined address labels, and requests the map asynchronously.
 * onMapReady then drops a marker at the distributor's latitude and longitude and centres the
 * camera on it. The directions and call buttons read the same object to pass coordinates to Google
 * Maps and the phone number to the dialler. A missing key raises JSONException, which each method
 * catches and logs, leaving whatever was already set.
 */
package com.fendavel.legendshoppingapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributorDetailsViewController extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * Never null once onCreate completes. It is an empty object when the extra is missing or
     * unreadable, and then each key lookup throws and is caught.
     */
    JSONObject currentDistributor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Do the Main Loading
        super.onCreate(savedInstanceState);

        // Set The XML
        setContentView(R.layout.distributor_details_view_controller);

        // Grab the Distributor to Show
        if (getIntent().hasExtra("currentDistributor")){

            try {
                this.currentDistributor = new JSONObject(getIntent().getSerializableExtra("currentDistributor").toString());
            } catch (JSONException e) {
                e.printStackTrace();
                // An extra that is not JSON is shown like a missing one.
                this.currentDistributor = new JSONObject();
            }
        } else {
            this.currentDistributor = new JSONObject();
        }

        // Grab the Labels
        TextView nameLabel = (TextView) findViewById(R.id.nameLabel);
        TextView stateLabel = (TextView) findViewById(R.id.stateLabel);
        TextView addressLabel = (TextView) findViewById(R.id.addressLabel);
        TextView distanceLabel = (TextView) findViewById(R.id.distanceLabel);

        try {
            nameLabel.setText(currentDistributor.get("name").toString());
            // Fields are trimmed and joined as "street, street2 city, postcode regioncode". A
            // missing key throws before addressLabel or stateLabel is set, though nameLabel may
            // already be filled.
            String fullAddress = currentDistributor.get("street").toString().trim() + ", " + currentDistributor.get("street2").toString().trim() + " " + currentDistributor.get("city").toString().trim() + ", " + currentDistributor.get("postcode").toString().trim() + " " + currentDistributor.get("regioncode").toString().trim();
            addressLabel.setText(fullAddress);
            // The telephone number goes into stateLabel.
            stateLabel.setText(currentDistributor.get("telephone").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The marker is added later, in onMapReady. currentDistributor is already set above,
        // before this request is made.
        mapFragment.getMapAsync(this);

    }

    /* - - - - BUTTON LISTENERS - - - - */

    public void backButtonPressed(View view){
        finish();
    }

    public void directionsButtonPressed(View view){
        try {
            // For example, latitude -33.9 and longitude 151.2 give the URI geo:-33.9,151.2.
            String coordinates =currentDistributor.get("latitude").toString().trim() + "," + currentDistributor.get("longitude").toString().trim();
            Uri gmmIntentUri = Uri.parse("geo:"+coordinates);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Limited to the Google Maps app. If it is not installed, resolveActivity returns null
            // and the press does nothing.
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null){
                startActivity(mapIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void callButtonPressed(View view){
        try {
            // Spaces are stripped from the number, and ACTION_DIAL opens the dialler with it
            // filled in without placing the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts(
                    "tel", currentDistributor.get("telephone").toString().replace(" ", ""), null)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            Log.e("GOT MAP!!", "GOGO!!");
            mMap = googleMap;
            // Latitude and longitude are read as strings and parsed to doubles.
            LatLng distributorLocation = new LatLng(Double.parseDouble(currentDistributor.get("latitude").toString()), Double.parseDouble(currentDistributor.get("longitude").toString()));
            MarkerOptions mk = new MarkerOptions().position(distributorLocation);
            mk.title(currentDistributor.get("name").toString());
            mk.icon(BitmapDescriptorFactory.defaultMarker());
            mMap.addMarker(mk);
            // moveCamera jumps to the point without animation and keeps the current zoom.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(distributorLocation));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
