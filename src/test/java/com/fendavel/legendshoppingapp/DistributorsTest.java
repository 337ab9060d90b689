/*
 * Robolectric tests of distributor search: by the device's location, by a suburb or postcode, or
 * by state. Each path ends on the shared results screen, and a chosen row opens its details with
 * map text, a dial intent and a directions intent. The helpers check which request the server last
 * received for each search and read one label from every result row. The last test starts the
 * screens with missing or unusable extras and checks that they still open.
 */
package com.fendavel.legendshoppingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DistributorsTest extends ShopTest {

    /** Opens the Distributors screen that the previous screen started and waits for its rows. */
    private static DistributorsViewController distributors(Intent intent) {
        // This guards that the previous screen really started the results screen before it is
        // opened with that intent's extras.
        assertEquals(DistributorsViewController.class.getName(), intent.getComponent().getClassName());
        DistributorsViewController screen = start(DistributorsViewController.class, intent);
        ListView list = screen.findViewById(R.id.listView);
        // Rows come from an asynchronous server reply, so the screen is returned only once at
        // least one is listed.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return screen;
    }

    /** The parameters of the last call of this name that the server received. */
    private static JSONObject lastSent(String call) {
        // The last entry is the most recent call of that name. A call that was never made leaves
        // the list empty, and the get then fails.
        List<JSONObject> sent = server.received(call);
        return sent.get(sent.size() - 1);
    }

    /** The text of one label of each row. */
    private static List<String> column(DistributorsViewController screen, int labelId) {
        ListView list = screen.findViewById(R.id.listView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index, so rows never
            // share views.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(labelId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void myLocationListsTheNearestDistributorsFirst() {
        NearbyDistributorViewController nearby = start(NearbyDistributorViewController.class);
        click(nearby, R.id.useMyLocationButton);
        // The first tap with no permission asks for fine location and starts the system permission
        // request, not a search.
        String[] asked = shadowOf(nearby).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextScreen(nearby).getAction());
        shadowOf(nearby.getApplication()).grantPermissions(asked);
        // The result callback is invoked by hand with GRANTED, because Robolectric does not
        // deliver it. No last known fix exists yet, so the app shows the unavailable alert and
        // stays on this screen.
        nearby.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Your location couldn't be found. Please search by suburb or postcode.",
                dialogMessage(waitForDialog("Location unavailable")));
        assertNull(nextScreen(nearby));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-37.80);
        fix.setLongitude(144.96);
        LocationManager locationManager = (LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE);
        // A GPS fix is set as the last known location, so the second tap can search.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        click(nearby, R.id.useMyLocationButton);
        DistributorsViewController screen = distributors(nextScreen(nearby));

        JSONObject sent = lastSent("getDistributorByGeolocation");
        // The search sends the fix's coordinates and asks for at most 20 results; -37.80 is sent
        // as "-37.8".
        assertEquals("-37.8 144.96 20", sent.optString("latitude") + " " + sent.optString("longitude") + " " + sent.optString("limit"));
        List<String> names = column(screen, R.id.nameLabel);
        assertEquals(Arrays.asList("Northside Plumbing Supplies", "Dandenong Trade Centre", "Geelong Gas and Water"), names.subList(0, 3));
        assertEquals("Top End Plumbing and Gas", names.get(names.size() - 1));
        List<String> distances = column(screen, R.id.distanceLabel);
        assertEquals("7.5km", distances.get(0));
        // Each distance must be no greater than the next. For example, 7.5km must come before any
        // larger value, so the list is sorted nearest first.
        for (int i = 1; i < distances.size(); i++) {
            assertTrue(distances.toString(), Double.parseDouble(distances.get(i - 1).replace("km", ""))
                    <= Double.parseDouble(distances.get(i).replace("km", "")));
        }
    }

    @Test
    public void aSuburbOrPostcodeFindsItsDistributors() {
        NearbyDistributorViewController nearby = start(NearbyDistributorViewController.class);
        // The padded input " 3072 " is trimmed, and "3072" is what the region search sends.
        type(nearby, R.id.searchTextField, " 3072 ");
        click(nearby, R.id.searchButton);
        DistributorsViewController screen = distributors(nextScreen(nearby));

        assertEquals("3072", lastSent("getDistributorsByRegion").optString("searchPhrase"));
        assertEquals(Arrays.asList("Northside Plumbing Supplies"), column(screen, R.id.nameLabel));
        // The address joins the street, suburb, postcode and state. The double space comes from
        // how these parts are concatenated.
        assertEquals(Arrays.asList("212 High Street,  Preston, 3072 VIC"), column(screen, R.id.addressLabel));
        // The label with id stateLabel holds the phone number on this screen.
        assertEquals(Arrays.asList("03 5550 0211"), column(screen, R.id.stateLabel));
    }

    @Test
    public void aStateListsItsDistributors() {
        NearbyDistributorViewController nearby = start(NearbyDistributorViewController.class);
        click(nearby, R.id.browseByStateButton);
        Intent next = nextScreen(nearby);
        assertEquals(AllDistributorsViewController.class.getName(), next.getComponent().getClassName());
        AllDistributorsViewController states = start(AllDistributorsViewController.class, next);
        ListView stateList = states.findViewById(R.id.listView);
        // Eight states are listed before any request is made.
        assertEquals(8, stateList.getAdapter().getCount());

        // Position 6 is the state that is sent as region VIC with country AU.
        stateList.performItemClick(null, 6, 6);
        DistributorsViewController screen = distributors(nextScreen(states));

        JSONObject sent = lastSent("getDistributorsByRegion");
        assertEquals("VIC AU", sent.optString("region") + " " + sent.optString("country"));
        assertEquals(Arrays.asList("Northside Plumbing Supplies", "Dandenong Trade Centre", "Geelong Gas and Water",
                "Goldfields Pipe and Fittings"), column(screen, R.id.nameLabel));
    }

    @Test
    public void aDistributorShowsItsDetailsMapCallAndDirections() {
        // This builds the results screen's intent directly with a search string, without going
        // through the search screen.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), DistributorsViewController.class);
        search.putExtra("locationSearchString", "Geelong");
        DistributorsViewController screen = distributors(search);
        ((ListView) screen.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Tapping row 0 fires the details screen's intent, whose extras carry the chosen
        // distributor.
        Intent next = nextScreen(screen);
        assertEquals(DistributorDetailsViewController.class.getName(), next.getComponent().getClassName());

        DistributorDetailsViewController details = start(DistributorDetailsViewController.class, next);
        waitFor(() -> true);
        assertEquals("Geelong Gas and Water", text(details, R.id.nameLabel));
        assertEquals("88 Moorabool Street,  Geelong, 3220 VIC", text(details, R.id.addressLabel));
        assertEquals("03 5550 0233", text(details, R.id.stateLabel));
        TextView map = (TextView) details.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The map fragment's view is a TextView here. It reports the marker and camera position
        // the details screen set from the distributor's coordinates.
        assertEquals("Marker: Geelong Gas and Water at -38.1471,144.3607\nCamera: -38.1471,144.3607", map.getText().toString());

        click(details, R.id.callButton);
        Intent call = nextScreen(details);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Spaces are dropped from the phone number, so "03 5550 0233" dials as tel:0355500233.
        assertEquals("tel:0355500233", call.getData().toString());

        Intent directions = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:-38.1471,144.3607")).setPackage("com.google.android.apps.maps");
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "MapsActivity";
        // The package manager is told that a handler exists for the geo intent limited to the maps
        // package, so the directions tap has an activity to open.
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(directions, maps);
        click(details, R.id.directionsButton);
        Intent opened = nextScreen(details);
        assertEquals("geo:-38.1471,144.3607", opened.getData().toString());
        // The opened intent keeps both the geo coordinates and the maps package from the resolved
        // handler.
        assertEquals("com.google.android.apps.maps", opened.getPackage());
    }

    @Test
    public void screensOpenedWithNothingUsableStayUsable() {
        start(DistributorsViewController.class);
        // Started with no search extras, the results screen leaves no progress dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        DistributorDetailsViewController details = start(DistributorDetailsViewController.class,
                new Intent().putExtra("currentDistributor", "Geelong Gas and Water"));
        waitFor(() -> true);
        assertEquals("", text(details, R.id.nameLabel));
    }
}
