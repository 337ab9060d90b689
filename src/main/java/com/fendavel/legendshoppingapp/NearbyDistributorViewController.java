/*
 * Nothing is stored between calls: each handler reads the system services or the search field
 * afresh. The location path checks the fine-location permission first, and if it is missing, asks
 * for it and stops. After a grant, onRequestPermissionsResult calls the same handler again. It
 * then takes the last cached fix, GPS first and network second, and shows a dialog instead of
 * navigating when neither has one. The search path sends the trimmed field text as its only extra.
 */
package com.fendavel.legendshoppingapp;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
        // The location permission is asked for on first use; a grant presses this button again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request code 1 is never checked in onRequestPermissionsResult, so any result
            // whose first entry is a grant reruns the lookup.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only a cached fix is read and no new one is requested, so this is null if GPS has no
        // recent fix.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        // Neither provider had a cached fix, so the user is pointed to the text search and nothing
        // is started.
        if (location == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Location unavailable");
            alertDialogBuilder.setMessage("Your location couldn't be found. Please search by suburb or postcode.");
            alertDialogBuilder
                    .setCancelable(true)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        // Ok only closes the dialog and leaves the user on this screen.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, and a denial does nothing
        // here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Passing null is harmless because the handler never reads its view.
            useMyLocationButtonPressed(null);
        }
    }

    public void searchButtonPressed(View view) {
        // Trimming makes "  2000 " arrive as "2000", and a field holding only spaces counts as
        // blank.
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
