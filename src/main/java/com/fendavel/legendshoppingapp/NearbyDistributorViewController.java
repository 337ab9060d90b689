package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Entry to the distributor search: by the device's location, by a suburb or postcode, or by state.
 * The first two open DistributorsViewController with the String extras it reads; the last opens
 * AllDistributorsViewController.
 */
public class NearbyDistributorViewController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_distributor);

        // Hides keyboard on startup
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public void backButtonPressed(View view) {
        finish();
    }

    public void useMyLocationButtonPressed(View view) {
        Location location = null;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        } catch (SecurityException e) {
            // Location permission not granted: treated as no fix.
            Log.e("Location", "No location permission");
        } catch (IllegalArgumentException e) {
            // A provider this device doesn't have: treated as no fix.
            Log.e("Location", "Location provider unavailable");
        }

        if (location == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Location unavailable");
            alertDialogBuilder.setMessage("Your location couldn't be found. Please search by suburb or postcode.");
            alertDialogBuilder
                    .setCancelable(true)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return;
        }

        Intent intent = new Intent(this, DistributorsViewController.class);
        // DistributorsViewController reads both as Strings and queries by geolocation.
        intent.putExtra("currentLat", String.valueOf(location.getLatitude()));
        intent.putExtra("currentLon", String.valueOf(location.getLongitude()));
        startActivity(intent);
    }

    public void searchButtonPressed(View view) {
        String searchString = ((EditText) findViewById(R.id.searchTextField)).getText().toString().trim();
        // A blank search does nothing.
        if (searchString.equals("")) {
            return;
        }
        Intent intent = new Intent(this, DistributorsViewController.class);
        intent.putExtra("locationSearchString", searchString);
        startActivity(intent);
    }

    public void browseByStateButtonPressed(View view) {
        Intent intent = new Intent(this, AllDistributorsViewController.class);
        startActivity(intent);
    }
}
