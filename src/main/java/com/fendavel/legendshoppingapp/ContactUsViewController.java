/*
 * Shows contact information for offices. On creation it asks DatabaseHelper for office data behind
 * a blocking progress dialog. The completion handler parses the reply as a JSON array of offices,
 * fills the name, hours and address labels, and lists that office's contact details. The region
 * button opens an overlay list of the same offices, and picking one repeats the label and list
 * filling for that office. The address button passes the shown address to a map app as a search.
 * The three list fields are shared by the handler and the buttons, so the buttons only have data
 * once the reply has arrived.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.ContactDetails;
import com.fendavel.legendshoppingapp.classes.ContactUsDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsViewController extends AppCompatActivity implements View.OnClickListener {

    /**
     * Contact entries of the office now on screen. Showing another office replaces this list with
     * a new one rather than adding to it.
     */
    private ArrayList<ContactDetails> contactDetailsArray = new ArrayList<ContactDetails>();

    /**
     * One parsed office per reply row, in reply order, so its indexes line up with
     * contactUsJsonArray and with the rows of the region overlay.
     */
    private ArrayList<ContactUsDetails> contactUsDetailsArray = new ArrayList<ContactUsDetails>();

    /**
     * Raw JSON of each office row, used to fill the region overlay list. It is reset to empty at
     * the start of each parse.
     */
    private ArrayList<JSONObject> contactUsJsonArray = new ArrayList<JSONObject>();

    @Override
    public void onClick(View v){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Do the Main Loading
        super.onCreate(savedInstanceState);

        // Set The XML
        setContentView(R.layout.contact_us);

        // Load the Office Data
        loadOfficesData();

    }

    /* - - - - BUTTON LISTENERS - - - - */
    public void addressButtonPressed(View view){
        // A "geo:0,0?q=" URI asks the map app to search for the query text rather than show fixed
        // coordinates. The address is encoded (all but its spaces), so a "#" or "&" in it stays
        // part of the query.
        String geoQueryPrefix = "geo:0,0?q=";
        String fullAddress = geoQueryPrefix + Uri.encode(((TextView) findViewById(R.id.addressLabel)).getText().toString(), " ");
        Uri gmmIntentUri = Uri.parse(fullAddress);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        startActivity(mapIntent);
    }

    /* - - - - SPECIFIC FUNCTIONS - - - - */
    private void loadOfficesData(){

        // Set up Progress Dialog
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        // The dialog blocks the screen until the handler dismisses it. It is dismissed before
        // parsing starts, so a parse failure does not leave it showing.
        progress.show();

        DatabaseHelper myDB = new DatabaseHelper();
        // The handler is set before the request at the end of this method is sent, so the reply
        // always has a handler to go to.
        myDB.setCompletionHandler(new CompletionHandler() {
            public void hande(Object returnData){
                progress.dismiss();
                Log.e("Office Data", returnData.toString());

                try {
                    // The reply's string form must be a JSON array of office objects. A
                    // JSONException at any row stops the loop and keeps the offices read so far.
                    // The list below is still built from whatever contactDetailsArray holds at
                    // that point, which is the initial empty list if no row was read.
                    JSONArray officeInfo = new JSONArray(returnData.toString());
                    contactUsJsonArray = new ArrayList<JSONObject>();
                    for (int row=0;row<officeInfo.length();row++){
                        Log.e("Row" +(row), officeInfo.getJSONObject(row).toString());
                        contactUsJsonArray.add((JSONObject) officeInfo.get(row));
                        ContactUsDetails contactUsDetailItem = new ContactUsDetails((JSONObject) officeInfo.get(row));

                        contactUsDetailsArray.add(contactUsDetailItem);
                        // Each row overwrites this list and the labels below, so after the loop
                        // the page shows the last office in the reply. With offices A then B, B is
                        // shown.
                        contactDetailsArray = contactUsDetailItem.getContactDetails();
                        Log.e("CONTACT DETAILS", "ARAY LENGTY = " + contactDetailsArray.size());

                        ((TextView) findViewById(R.id.regionLabel)).setText(contactUsDetailItem.getName());
                        ((TextView) findViewById(R.id.openingHoursLabel)).setText("Opening Hours: "+contactUsDetailItem.getOpenHours());
                        ((TextView) findViewById(R.id.addressLabel)).setText(contactUsDetailItem.getStreet() + " " + contactUsDetailItem.getStreet2() + " " + contactUsDetailItem.getSuburb() + " " + contactUsDetailItem.getRegion() + " " + contactUsDetailItem.getPostcode() + " " + contactUsDetailItem.getCountry());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Show the contact details of the current office
                final ArrayAdapter<ContactDetails> adapter = new OfficeListViewCellAdapter(ContactUsViewController.this, 0, contactDetailsArray);
                ListView  listView = (ListView) ContactUsViewController.this.findViewById(R.id.locationsListView);
                listView.setFocusable(false);
                listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

                listView.setAdapter(adapter);
                ArrayAdapter<ContactDetails> listContent = (ArrayAdapter<ContactDetails>)listView.getAdapter();
                listContent.notifyDataSetChanged();

                // Resize the list and scroll back to the top
                UtilityHelper.setListViewHeightBasedOnChildren(listView);
                ((ScrollView) ContactUsViewController.this.findViewById(R.id.contactScrollView)).fullScroll(ScrollView.FOCUS_UP);
            }
        });
        myDB.getOfficesForContactInfo();
    }

    public void backButtonPressed(View view){
        this.finish();
    }

    public void regionButtonPressed(View view){

        // Rebuilt from contactUsJsonArray on each press. Before the office reply has arrived that
        // list is empty, so the overlay shows no rows.
        final ArrayAdapter<JSONObject> adapter = new SimplePopupListViewCellAdapter(ContactUsViewController.this, 0, contactUsJsonArray);
        final ListView listView = (ListView) findViewById(R.id.overlayListView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Set Adapter and Notify
        listView.setAdapter(adapter);
        // Only a row pick in the listener below hides the overlay again.
        listView.setVisibility(View.VISIBLE);
        ArrayAdapter<ContactDetails> listContent = (ArrayAdapter<ContactDetails>)listView.getAdapter();
        listContent.notifyDataSetChanged();


        // Create Listening Event
        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listView.setVisibility(View.GONE);
                // Overlay position n maps to the nth parsed office because both lists were filled
                // in the same loop. For example, tapping the second row shows
                // contactUsDetailsArray.get(1).
                ContactUsDetails contactUsDetailItem = contactUsDetailsArray.get(position);
                contactDetailsArray = contactUsDetailItem.getContactDetails();
                ((TextView) findViewById(R.id.regionLabel)).setText(contactUsDetailItem.getName());
                ((TextView) findViewById(R.id.openingHoursLabel)).setText("Opening Hours: "+contactUsDetailItem.getOpenHours());
                ((TextView) findViewById(R.id.addressLabel)).setText(contactUsDetailItem.getStreet() + " " + contactUsDetailItem.getStreet2() + " " + contactUsDetailItem.getSuburb() + " " + contactUsDetailItem.getRegion() + " " + contactUsDetailItem.getPostcode() + " " + contactUsDetailItem.getCountry());

                // Show the contact details of the selected office
                ListView listView = (ListView) findViewById(R.id.locationsListView);
                listView.setFocusable(false);
                // A new adapter is needed because contactDetailsArray now refers to a different
                // list from the one the old adapter holds.
                listView.setAdapter(new OfficeListViewCellAdapter(ContactUsViewController.this, 0, contactDetailsArray));
                ArrayAdapter<ContactDetails> listContent = (ArrayAdapter<ContactDetails>)listView.getAdapter();
                listContent.notifyDataSetChanged();

                // Resize the list and scroll back to the top
                UtilityHelper.setListViewHeightBasedOnChildren(listView);
                ((ScrollView) findViewById(R.id.contactScrollView)).fullScroll(ScrollView.FOCUS_UP);
            }
        };

        // Add Adapter
        listView.setOnItemClickListener(adapterViewListener);

    }
}
