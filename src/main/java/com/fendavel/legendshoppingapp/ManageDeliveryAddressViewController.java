/*
 * Lets the user fill in a delivery address and then either hands it back to the calling activity
 * unsaved or saves it on the server and copies it into the stored shipping preferences. The form
 * starts from those preferences, or from the client's saved addresses fetched through
 * DatabaseHelper. Country, region and city are picked from one shared popup ListView that each
 * picker button fills with server data. Each pick clears and hides the fields that depend on it,
 * so the form is filled in the order country, region, city, then street. Every server call shows a
 * non-cancelable progress dialog, registers a CompletionHandler whose hande callback dismisses it
 * and parses the reply, and only then starts the request.
 */
package com.fendavel.legendshoppingapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Address;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public methods that take a single View and return void have the signature Android requires
 * for click handlers named in a layout. The class keeps one list per picker plus the fetched
 * address list, and each list is replaced whenever its data is fetched again.
 */
public class ManageDeliveryAddressViewController extends AppCompatActivity {

    /**
     * Holds the "fetchTemporaryAddress" extra, or "" when the extra is absent. Only the exact text
     * "YES" turns on temporary mode, which onCreate and useAddressButtonPressed both check. Any
     * other value runs the normal load-and-save flow.
     */
    private String fetchTemporaryAddressString;

    /**
     * Starts as true and is switched by yesButtonPressed and noButtonPressed, which loading an
     * address also calls. It is read only when saving: true is sent as "Y" and false as "N".
     */
    private boolean prefered = true;
    /**
     * -1 means no address has been tapped in the address list. chooseDeliveryAddressButtonPressed
     * sets it to a position in addressArray, and deleteButtonPressed reads it and then resets it.
     * It is an index into the list as it was when the tap happened, so it only means something
     * while addressArray has not been replaced since.
     */
    private int selectedAddressIndex = -1;

    /**
     * Region entries from the last region fetch. The region list's click listener reads entry
     * `position` from this list, which matches the row tapped only because the adapter was built
     * from this same list.
     */
    private ArrayList regionArray = new ArrayList();
    /**
     * Country entries from the last country fetch, indexed by list position in the same way as
     * regionArray.
     */
    private ArrayList countryArray = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_delivery_address);

        // A missing extra falls back to "", so the equals checks in this class always run on a
        // non-null string when the extra is absent.
        if (getIntent().hasExtra("fetchTemporaryAddress")) {
            fetchTemporaryAddressString = getIntent().getExtras().getString("fetchTemporaryAddress");
        }
        else {
            fetchTemporaryAddressString = "";
        }

        // In temporary mode the header reads "ENTER ADDRESS" and three views are removed from the
        // layout with GONE, so they take no space. The stored shipping address is not loaded, so
        // the form opens empty.
        if (fetchTemporaryAddressString.equals("YES")) {

            TextView headerTextView = (TextView) findViewById(R.id.myAccountHeaderTextView2);
            headerTextView.setText("ENTER ADDRESS");

            findViewById(R.id.addToCartConstraintLayouy).setVisibility(View.GONE);
            findViewById(R.id.constraintLayout28).setVisibility(View.GONE);
            findViewById(R.id.button21).setVisibility(View.GONE);
        }
        else {
            // Outside temporary mode the form is pre-filled from the shipping address stored in
            // the preferences.
            loadUserAddress();
        }

    }

    /**
     * Marks the address as not preferred and redraws the toggle. The chosen side gets the
     * colorBase background with white text, and the other side gets a white background with black
     * text. The View argument is not used, so any view may be passed, as the address loaders do.
     */
    public void noButtonPressed(View view) {

        prefered = false;

        TextView noLabel = (TextView) findViewById(R.id.noLabel);
        noLabel.setTextColor(Color.WHITE);

        TextView yesLabel = (TextView) findViewById(R.id.yesLabel);
        yesLabel.setTextColor(Color.BLACK);

        ConstraintLayout noConstraintLayout = (ConstraintLayout) findViewById(R.id.noConstraintLayout);
        noConstraintLayout.setBackgroundColor(getResources().getColor(R.color.colorBase));

        ConstraintLayout yesConstraintLayout = (ConstraintLayout) findViewById(R.id.yesConstraintLayout);
        yesConstraintLayout.setBackgroundColor(Color.WHITE);
    }

    /**
     * Mirror of noButtonPressed. It sets prefered to true and gives the "yes" side the colorBase
     * background with white text.
     */
    public void yesButtonPressed(View view) {

        prefered = true;

        TextView noLabel = (TextView) findViewById(R.id.noLabel);
        noLabel.setTextColor(Color.BLACK);

        TextView yesLabel = (TextView) findViewById(R.id.yesLabel);
        yesLabel.setTextColor(Color.WHITE);

        ConstraintLayout noConstraintLayout = (ConstraintLayout) findViewById(R.id.noConstraintLayout);
        noConstraintLayout.setBackgroundColor(Color.WHITE);

        ConstraintLayout yesConstraintLayout = (ConstraintLayout) findViewById(R.id.yesConstraintLayout);
        yesConstraintLayout.setBackgroundColor(getResources().getColor(R.color.colorBase));
    }

    /**
     * Fills the form from seven preference keys, each defaulting to "" so that a key never written
     * shows an empty field. The preferred flag stored under "shippingAddressPrefered" is not read
     * here, so the yes/no toggle keeps its default. These key names must match the ones written in
     * useAddressButtonPressed and loadDefaultUserAddress.
     */
    private void loadUserAddress() {

        String shippingAddressName = CustomPreferences.getInstance().preferences.getString("shippingAddressName", "");
        String shippingAddressStreet = CustomPreferences.getInstance().preferences.getString("shippingAddressStreet", "");
        String shippingAddressStreet2 = CustomPreferences.getInstance().preferences.getString("shippingAddressStreet2", "");
        String shippingAddressCity = CustomPreferences.getInstance().preferences.getString("shippingAddressCity", "");
        String shippingAddressPostcode = CustomPreferences.getInstance().preferences.getString("shippingAddressPostcode", "");
        String shippingAddressRegion = CustomPreferences.getInstance().preferences.getString("shippingAddressRegion", "");
        String shippingAddressCountry = CustomPreferences.getInstance().preferences.getString("shippingAddressCountry", "");

        EditText deliveryToNameTextField = (EditText) findViewById(R.id.deliveryToNameTextField);
        deliveryToNameTextField.setText(shippingAddressName);

        EditText postcodeTextField = (EditText) findViewById(R.id.postcodeTextField);
        postcodeTextField.setText(shippingAddressPostcode);

        EditText streetTextField = (EditText) findViewById(R.id.streetTextField);
        streetTextField.setText(shippingAddressStreet);

        EditText street2TextField = (EditText) findViewById(R.id.street2TextField);
        street2TextField.setText(shippingAddressStreet2);

        // Country, region and city are plain labels that the user changes only through the
        // pickers. Name, postcode and the two street lines are editable text fields.
        TextView countryLabel = (TextView) findViewById(R.id.countryLabel);
        countryLabel.setText(shippingAddressCountry);

        TextView regionLabel = (TextView) findViewById(R.id.regionLabel);
        regionLabel.setText(shippingAddressRegion);

        TextView cityLabel = (TextView) findViewById(R.id.cityLabel);
        cityLabel.setText(shippingAddressCity);
    }

    /**
     * Fetches the client's "DEL" addresses and fills the form from the first one returned. The
     * view argument is passed on to the yes/no toggle methods, which ignore it.
     */
    public void selectInitialDeliveryAddress(final View view) {

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        // Each request uses a new DatabaseHelper. The handler is registered before
        // getClientAddresses is called at the end of the method, so the reply has a handler
        // waiting for it.
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                // Dismissed first, so the progress dialog closes even when the parsing below
                // throws.
                progress.dismiss();

                // Replaces the list object; any index already held in selectedAddressIndex now refers
                // to this new list.
                addressArray = new ArrayList();
                // Logs the raw reply at error level under the tag "AddressData", which the other
                // address handlers also use.
                Log.e("AddressData", returnData.toString());

                try {

                    // The reply's toString must be a JSON array. Any other text throws
                    // JSONException, which the outer catch swallows. In that case addressArray
                    // stays empty and the form is left as it was.
                    JSONArray jsonArray = new JSONArray(returnData.toString());

                    for (int i = 0; i < jsonArray.length(); i++ )
                    {
                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);

                        addressArray.add(tempJsonObject);
                    }

                    // nothing to preselect when the user has no saved addresses
                    if (addressArray.isEmpty()) {
                        return;
                    }

                    // Only the first entry is used. The server's order decides which address fills
                    // the form, whatever its preferred flag is.
                    JSONObject tempJsonObject = (JSONObject) addressArray.get(0);

                    try {

                        // All seven reads, and the preferred read below, happen before any view is
                        // changed. A missing key therefore throws to the inner catch and leaves
                        // the form untouched. A JSON null value comes through as the text "null".
                        String shippingAddressName = tempJsonObject.get("name").toString();
                        String shippingAddressStreet = tempJsonObject.get("street").toString();
                        String shippingAddressStreet2 = tempJsonObject.get("street2").toString();
                        String shippingAddressCity = tempJsonObject.get("city").toString();
                        String shippingAddressPostcode = tempJsonObject.get("postcode").toString();
                        String shippingAddressRegion = tempJsonObject.get("region").toString();
                        String shippingAddressCountry = tempJsonObject.get("country").toString();

                        // Only the exact value "Y" counts as preferred. Anything else, including
                        // "y" or "N", selects "no".
                        if (tempJsonObject.get("preferred").toString().equals("Y")) {
                            yesButtonPressed(view);
                        }
                        else {
                            noButtonPressed(view);
                        }

                        EditText deliveryToNameTextField = (EditText) findViewById(R.id.deliveryToNameTextField);
                        deliveryToNameTextField.setText(shippingAddressName);

                        EditText postcodeTextField = (EditText) findViewById(R.id.postcodeTextField);
                        postcodeTextField.setText(shippingAddressPostcode);

                        EditText streetTextField = (EditText) findViewById(R.id.streetTextField);
                        streetTextField.setText(shippingAddressStreet);

                        EditText street2TextField = (EditText) findViewById(R.id.street2TextField);
                        street2TextField.setText(shippingAddressStreet2);

                        TextView countryLabel = (TextView) findViewById(R.id.countryLabel);
                        countryLabel.setText(shippingAddressCountry);

                        TextView regionLabel = (TextView) findViewById(R.id.regionLabel);
                        regionLabel.setText(shippingAddressRegion);

                        TextView cityLabel = (TextView) findViewById(R.id.cityLabel);
                        cityLabel.setText(shippingAddressCity);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        databaseHelper.getClientAddresses("DEL");
    }

    /**
     * Fetches the client's "DEL" addresses and shows them in the shared popup list. Tapping a row
     * fills the form from that address and records its position for deleteButtonPressed.
     * deleteButtonPressed also calls this method to reload the list after a delete.
     */
    public void chooseDeliveryAddressButtonPressed(View view) {

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                progress.dismiss();

                // Replacing the list here means both the click listener below and any later delete
                // index into this fresh list. The position recorded earlier in
                // selectedAddressIndex refers to the old list.
                addressArray = new ArrayList();
                Log.e("AddressData", returnData.toString());

                try {

                    JSONArray jsonArray = new JSONArray(returnData.toString());

                    for (int i = 0; i < jsonArray.length(); i++ )
                    {
                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);

                        addressArray.add(tempJsonObject);
                    }

                    // The adapter is built on addressArray itself, so row positions and list
                    // indexes match one to one.
                    ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(ManageDeliveryAddressViewController.this, 0, addressArray);

                    // The same ListView and close button are shared by the address, country,
                    // region and city pickers. Whichever fetch ran last owns both the adapter and
                    // the click listener.
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);

                    final ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    closeListViewButton.setVisibility(View.VISIBLE);

                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    // Each fetch installs a new listener that captures this listView. The listener
                    // reads addressArray through the field, so it sees whatever list the field
                    // holds at tap time.
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // The popup and its close button are hidden before the form is filled,
                            // so a JSON failure below still closes the list.
                            listView.setVisibility(View.GONE);

                            final ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            closeListViewButton.setVisibility(View.GONE);

                            // Example: tapping the third row gives position 2, which selects
                            // addressArray.get(2), the same object the adapter showed in that row.
                            JSONObject tempJsonObject = (JSONObject) addressArray.get(position);

                            // Recorded before the reads below, so the index is set even if this
                            // address turns out to be missing a key.
                            selectedAddressIndex = position;

                            try {

                                String shippingAddressName = tempJsonObject.get("name").toString();
                                String shippingAddressStreet = tempJsonObject.get("street").toString();
                                String shippingAddressStreet2 = tempJsonObject.get("street2").toString();
                                String shippingAddressCity = tempJsonObject.get("city").toString();
                                String shippingAddressPostcode = tempJsonObject.get("postcode").toString();
                                String shippingAddressRegion = tempJsonObject.get("region").toString();
                                String shippingAddressCountry = tempJsonObject.get("country").toString();

                                // Inside this listener, `view` is the tapped row and not the
                                // button. The toggle methods don't use it.
                                if (tempJsonObject.get("preferred").toString().equals("Y")) {
                                    yesButtonPressed(view);
                                }
                                else {
                                    noButtonPressed(view);
                                }

                                EditText deliveryToNameTextField = (EditText) findViewById(R.id.deliveryToNameTextField);
                                deliveryToNameTextField.setText(shippingAddressName);

                                EditText postcodeTextField = (EditText) findViewById(R.id.postcodeTextField);
                                postcodeTextField.setText(shippingAddressPostcode);

                                EditText streetTextField = (EditText) findViewById(R.id.streetTextField);
                                streetTextField.setText(shippingAddressStreet);

                                EditText street2TextField = (EditText) findViewById(R.id.street2TextField);
                                street2TextField.setText(shippingAddressStreet2);

                                TextView countryLabel = (TextView) findViewById(R.id.countryLabel);
                                countryLabel.setText(shippingAddressCountry);

                                TextView regionLabel = (TextView) findViewById(R.id.regionLabel);
                                regionLabel.setText(shippingAddressRegion);

                                TextView cityLabel = (TextView) findViewById(R.id.cityLabel);
                                cityLabel.setText(shippingAddressCity);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    listView.setOnItemClickListener(adapterViewListener);

                    // This is the adapter set just above. Notifying it asks the list to redraw
                    // from the current contents of addressArray.
                    ArrayAdapter listViewAdapter = (ArrayAdapter) listView.getAdapter();
                    listViewAdapter.notifyDataSetChanged();

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        databaseHelper.getClientAddresses("DEL");

    }

    /**
     * Fetches the country list with getCountryDetails and shows it in the shared popup. Picking a
     * country starts the address over: every field that depends on the country is cleared, and
     * only the region row stays visible.
     */
    public void countryButtonPressed(View view) {

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                progress.dismiss();

                // Replaced on each fetch, so the listener below reads the list that the current
                // adapter shows.
                countryArray = new ArrayList();
                Log.e("Country Data = ", returnData.toString());

                try {

                    JSONArray jsonArray = new JSONArray(returnData.toString());

                    for (int i = 0; i < jsonArray.length(); i++ )
                    {
                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);

                        countryArray.add(tempJsonObject);
                    }

                    ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(ManageDeliveryAddressViewController.this, 0, countryArray);

                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);

                    final ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    closeListViewButton.setVisibility(View.VISIBLE);

                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            listView.setVisibility(View.GONE);

                            final ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            closeListViewButton.setVisibility(View.GONE);

                            JSONObject tempJsonObject = (JSONObject) countryArray.get(position);

                            try {

                                // The country label holds the entry's "code" value, not a display
                                // name. regionButtonPressed later sends that code to the server.
                                Log.e("Selected Country", tempJsonObject.get("code").toString());

                                TextView countryLabel = (TextView) findViewById(R.id.countryLabel);
                                countryLabel.setText(tempJsonObject.get("code").toString());

                                // Region, postcode, city and both street lines are cleared,
                                // because values picked for the previous country no longer apply.
                                TextView regionLabel = (TextView) findViewById(R.id.regionLabel);
                                regionLabel.setText("");

                                EditText postcodeTextField = (EditText) findViewById(R.id.postcodeTextField);
                                postcodeTextField.setText("");

                                TextView cityLabel = (TextView) findViewById(R.id.cityLabel);
                                cityLabel.setText("");

                                EditText streetTextField = (EditText) findViewById(R.id.streetTextField);
                                streetTextField.setText("");

                                EditText street2TextField = (EditText) findViewById(R.id.street2TextField);
                                street2TextField.setText("");

                                // After a country pick, only the region row is shown. The
                                // postcode, city and street rows stay GONE until a region and then
                                // a city are chosen.
                                ConstraintLayout regionConstraintLayout = (ConstraintLayout) findViewById(R.id.regionConstraintLayout);
                                regionConstraintLayout.setVisibility(View.VISIBLE);

                                ConstraintLayout postcodeConstraintLayout = (ConstraintLayout) findViewById(R.id.postcodeConstraintLayout);
                                postcodeConstraintLayout.setVisibility(View.GONE);

                                ConstraintLayout cityConstraintLayout = (ConstraintLayout) findViewById(R.id.cityConstraintLayout);
                                cityConstraintLayout.setVisibility(View.GONE);

                                ConstraintLayout streetConstraintLayout = (ConstraintLayout) findViewById(R.id.streetConstraintLayout);
                                streetConstraintLayout.setVisibility(View.GONE);

                                ConstraintLayout street2ConstraintLayout = (ConstraintLayout) findViewById(R.id.street2ConstraintLayout);
                                street2ConstraintLayout.setVisibility(View.GONE);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    listView.setOnItemClickListener(adapterViewListener);

                    ArrayAdapter listViewAdapter = (ArrayAdapter) listView.getAdapter();
                    listViewAdapter.notifyDataSetChanged();

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        databaseHelper.getCountryDetails();
    }

    /**
     * Fetches the regions for the country in the country label and shows them in the popup.
     * Picking a region fills the region label, clears the later fields, and reveals the postcode
     * and city rows.
     */
    public void regionButtonPressed(View view) {

        Log.e("Region Button ", "PRESSED!");

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                progress.dismiss();

                // Replaced on each fetch, so positions in the region list match this list.
                regionArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());

                try {

                    JSONArray jsonArray = new JSONArray(returnData.toString());

                    for (int i = 0; i < jsonArray.length(); i++ )
                    {
                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);

                        regionArray.add(tempJsonObject);
                    }

                    ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(ManageDeliveryAddressViewController.this, 0, regionArray);

                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);

                    final ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    closeListViewButton.setVisibility(View.VISIBLE);

                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            listView.setVisibility(View.GONE);

                            final ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            closeListViewButton.setVisibility(View.GONE);

                            JSONObject tempJsonObject = (JSONObject) regionArray.get(position);

                            try {

                                TextView regionLabel = (TextView) findViewById(R.id.regionLabel);
                                // The label takes the entry's "region" value. cityButtonPressed
                                // sends that value along with the postcode and country.
                                regionLabel.setText(tempJsonObject.get("region").toString());

                                // Postcode, city and both street lines are cleared, because they
                                // depended on the previous region.
                                EditText postcodeTextField = (EditText) findViewById(R.id.postcodeTextField);
                                postcodeTextField.setText("");

                                TextView cityLabel = (TextView) findViewById(R.id.cityLabel);
                                cityLabel.setText("");

                                EditText streetTextField = (EditText) findViewById(R.id.streetTextField);
                                streetTextField.setText("");

                                EditText street2TextField = (EditText) findViewById(R.id.street2TextField);
                                street2TextField.setText("");

                                ConstraintLayout regionConstraintLayout = (ConstraintLayout) findViewById(R.id.regionConstraintLayout);
                                regionConstraintLayout.setVisibility(View.VISIBLE);

                                // After a region pick, the postcode and city rows become visible
                                // and both street rows stay hidden. The postcode must be entered
                                // before the city lookup, because cityButtonPressed sends it.
                                ConstraintLayout postcodeConstraintLayout = (ConstraintLayout) findViewById(R.id.postcodeConstraintLayout);
                                postcodeConstraintLayout.setVisibility(View.VISIBLE);

                                ConstraintLayout cityConstraintLayout = (ConstraintLayout) findViewById(R.id.cityConstraintLayout);
                                cityConstraintLayout.setVisibility(View.VISIBLE);

                                ConstraintLayout streetConstraintLayout = (ConstraintLayout) findViewById(R.id.streetConstraintLayout);
                                streetConstraintLayout.setVisibility(View.GONE);

                                ConstraintLayout street2ConstraintLayout = (ConstraintLayout) findViewById(R.id.street2ConstraintLayout);
                                street2ConstraintLayout.setVisibility(View.GONE);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    listView.setOnItemClickListener(adapterViewListener);

                    ArrayAdapter listViewAdapter = (ArrayAdapter) listView.getAdapter();
                    listViewAdapter.notifyDataSetChanged();

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // The country label is read when the button is pressed, after the handler is registered.
        // If no country has been picked, this is whatever the label holds: the stored shipping
        // country, or "" in temporary mode.
        TextView countryLabel = (TextView) findViewById(R.id.countryLabel);

        databaseHelper.getRegionDetailsFromCountry(countryLabel.getText().toString());
    }

    /**
     * Hides the popup list without changing any field or selectedAddressIndex.
     */
    public void closeListViewButtonPressed(View view) {

        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.GONE);

        final ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
        closeListViewButton.setVisibility(View.GONE);
    }

    /**
     * City entries from the last city fetch, indexed by list position like the other picker lists.
     */
    private ArrayList cityArray = new ArrayList();

    /**
     * Looks up cities for the current postcode, region and country, and shows them in the popup.
     * Picking a city fills the city label, clears both street lines, and shows every address row.
     */
    public void cityButtonPressed(View view) {

        Log.e("City Button ", "PRESSED!");

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                progress.dismiss();

                // Replaced on each fetch, so positions in the city list match this list.
                cityArray = new ArrayList();
                Log.e("City Data = ", returnData.toString());

                try {

                    JSONArray jsonArray = new JSONArray(returnData.toString());

                    for (int i = 0; i < jsonArray.length(); i++ )
                    {
                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);

                        cityArray.add(tempJsonObject);
                    }

                    ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(ManageDeliveryAddressViewController.this, 0, cityArray);

                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);

                    final ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    closeListViewButton.setVisibility(View.VISIBLE);

                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            listView.setVisibility(View.GONE);

                            final ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            closeListViewButton.setVisibility(View.GONE);

                            JSONObject tempJsonObject = (JSONObject) cityArray.get(position);

                            try {

                                TextView cityLabel = (TextView) findViewById(R.id.cityLabel);
                                // The city label takes the entry's "name" value. Only the street
                                // lines are cleared, so the postcode the user entered is kept.
                                cityLabel.setText(tempJsonObject.get("name").toString());

                                EditText streetTextField = (EditText) findViewById(R.id.streetTextField);
                                streetTextField.setText("");

                                EditText street2TextField = (EditText) findViewById(R.id.street2TextField);
                                street2TextField.setText("");

                                // After a city pick, all five address rows are visible, which is
                                // the last step of the country, region, city order.
                                ConstraintLayout regionConstraintLayout = (ConstraintLayout) findViewById(R.id.regionConstraintLayout);
                                regionConstraintLayout.setVisibility(View.VISIBLE);

                                ConstraintLayout postcodeConstraintLayout = (ConstraintLayout) findViewById(R.id.postcodeConstraintLayout);
                                postcodeConstraintLayout.setVisibility(View.VISIBLE);

                                ConstraintLayout cityConstraintLayout = (ConstraintLayout) findViewById(R.id.cityConstraintLayout);
                                cityConstraintLayout.setVisibility(View.VISIBLE);

                                ConstraintLayout streetConstraintLayout = (ConstraintLayout) findViewById(R.id.streetConstraintLayout);
                                streetConstraintLayout.setVisibility(View.VISIBLE);

                                ConstraintLayout street2ConstraintLayout = (ConstraintLayout) findViewById(R.id.street2ConstraintLayout);
                                street2ConstraintLayout.setVisibility(View.VISIBLE);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    listView.setOnItemClickListener(adapterViewListener);

                    ArrayAdapter listViewAdapter = (ArrayAdapter) listView.getAdapter();
                    listViewAdapter.notifyDataSetChanged();

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // The postcode field, region label and country label are read at press time and sent in
        // that order: postcode, region, country.
        EditText postcodeTextField = (EditText) findViewById(R.id.postcodeTextField);
        TextView regionLabel = (TextView) findViewById(R.id.regionLabel);
        TextView countryLabel = (TextView) findViewById(R.id.countryLabel);

        databaseHelper.getCitiesFromPostcodeRegionCountry(postcodeTextField.getText().toString(), regionLabel.getText().toString(), countryLabel.getText().toString());
    }

    /**
     * The addresses fetched by selectInitialDeliveryAddress or chooseDeliveryAddressButtonPressed,
     * as JSONObjects. deleteButtonPressed uses selectedAddressIndex to pick one from here.
     */
    private ArrayList addressArray = new ArrayList();

    /**
     * Deletes the address last tapped in the address list on the server and, once the server
     * reports success, reloads the list.
     */
    public void deleteButtonPressed(View view) {

        // no address chosen from the list yet
        if (selectedAddressIndex < 0 || selectedAddressIndex >= addressArray.size()) {
            return;
        }

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        // The handler is registered before the delete request is sent at the end of the method, in
        // the same pattern as the other server calls.
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                progress.dismiss();

                Log.e("AddressData", returnData.toString());

                // An empty "message" is the success signal. Otherwise the message, or a request
                // to try again when the reply can't be read, is shown instead.
                String message = UtilityHelper.replyMessage(returnData);
                if (!message.equals("")) {
                    UtilityHelper.displayErrorAlert(ManageDeliveryAddressViewController.this, "Something went wrong", message);
                    return;
                }

                // The local list and selectedAddressIndex change only inside the "Thanks" click
                // below, not when the success reply arrives.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ManageDeliveryAddressViewController.this);
                alertDialogBuilder.setTitle("Success");
                alertDialogBuilder.setMessage("The selected address has now been deleted.");
                alertDialogBuilder.setCancelable(true)
                        .setNegativeButton("Thanks",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                // ArrayList.remove(int) removes by position, not by object. This
                                // runs only when the user taps "Thanks". The reload that follows
                                // replaces addressArray with the server's list anyway, so the
                                // index is cleared: another address now sits at it.
                                addressArray.remove(selectedAddressIndex);
                                selectedAddressIndex = -1;

                                // Re-fetches the addresses and reopens the popup list, so the user
                                // sees the server's list with the deleted address gone.
                                chooseDeliveryAddressButtonPressed(view);

                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        });

        // The address is read now, while the bounds check above still holds, and its "itemNo" is
        // what the server uses to find it.
        JSONObject addressObject = (JSONObject) addressArray.get(selectedAddressIndex);

        try {

            // If the entry has no "itemNo" key, the JSONException is caught here and no delete
            // request is sent.
            databaseHelper.deleteClientAddressWithItemNumber(addressObject.get("itemNo").toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * In temporary mode, returns the form as an Address without contacting the server. Otherwise,
     * it saves the form with saveClientAddress and, once the server reports success, copies it into
     * the shipping preferences.
     */
    public void useAddressButtonPressed(View view) {

        // In temporary mode the Address is built from the form and returned without any server
        // call. Its itemNo is "" and it is always marked preferred "Y", whatever the toggle shows.
        if (fetchTemporaryAddressString.equals("YES")) {

            Address tempAddress = new Address();
            tempAddress.setCountry(((TextView) findViewById(R.id.countryLabel)).getText().toString());
            tempAddress.setRegion(((TextView) findViewById(R.id.regionLabel)).getText().toString());
            tempAddress.setAddressType("DEL");
            tempAddress.setAddressName(((EditText) findViewById(R.id.deliveryToNameTextField)).getText().toString());
            tempAddress.setStreet(((EditText) findViewById(R.id.streetTextField)).getText().toString());
            tempAddress.setStreet2(((EditText) findViewById(R.id.street2TextField)).getText().toString());
            tempAddress.setCity(((TextView) findViewById(R.id.cityLabel)).getText().toString());
            tempAddress.setPostcode(((EditText) findViewById(R.id.postcodeTextField)).getText().toString());
            tempAddress.setItemNo("");
            tempAddress.setTypeName("Delivery Address");
            tempAddress.setPreferred("Y");

            Intent resultIntent = new Intent();
            // The caller reads the address under the key "selectedAddress" after receiving
            // RESULT_OK.
            resultIntent.putExtra("selectedAddress", tempAddress);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
        else {

            // Outside temporary mode, the same form fields are sent to saveClientAddress. The
            // preferences are only updated after the server reports success.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle("Please Wait");
            progress.setMessage("Loading Data...");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.show();

            DatabaseHelper databaseHelper = new DatabaseHelper();
            databaseHelper.setCompletionHandler(new CompletionHandler() {
                @Override
                public void hande(Object returnData) {

                    progress.dismiss();

                    // Logs the raw reply under the same tag as the address fetches.
                    Log.e("AddressData", returnData.toString());

                    // An empty "message" is the success signal. Otherwise the message, or a request
                    // to try again when the reply can't be read, is shown instead.
                    String message = UtilityHelper.replyMessage(returnData);
                    if (!message.equals("")) {
                        UtilityHelper.displayErrorAlert(ManageDeliveryAddressViewController.this, "Something went wrong", message);
                        return;
                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ManageDeliveryAddressViewController.this);
                    alertDialogBuilder.setTitle("Success");
                    alertDialogBuilder.setMessage("The selected address has now been saved.");

                    // This Address is rebuilt from the form as it stands when the reply arrives,
                    // separately from the one sent below. Its preferred value follows the toggle,
                    // as the request's does.
                    Address tempAddress = new Address();
                    tempAddress.setCountry(((TextView) findViewById(R.id.countryLabel)).getText().toString());
                    tempAddress.setRegion(((TextView) findViewById(R.id.regionLabel)).getText().toString());
                    tempAddress.setAddressType("DEL");
                    tempAddress.setAddressName(((EditText) findViewById(R.id.deliveryToNameTextField)).getText().toString());
                    tempAddress.setStreet(((EditText) findViewById(R.id.streetTextField)).getText().toString());
                    tempAddress.setStreet2(((EditText) findViewById(R.id.street2TextField)).getText().toString());
                    tempAddress.setCity(((TextView) findViewById(R.id.cityLabel)).getText().toString());
                    tempAddress.setPostcode(((EditText) findViewById(R.id.postcodeTextField)).getText().toString());
                    tempAddress.setItemNo("");
                    tempAddress.setTypeName("Delivery Address");
                    tempAddress.setPreferred(prefered ? "Y" : "N");

                    // Writes the same seven shipping keys that loadUserAddress reads, plus
                    // "shippingAddressPrefered". One apply() call then commits all eight puts
                    // together.
                    CustomPreferences.getInstance().editor.putString("shippingAddressName", tempAddress.getAddressName());
                    CustomPreferences.getInstance().editor.putString("shippingAddressStreet", tempAddress.getStreet());
                    CustomPreferences.getInstance().editor.putString("shippingAddressStreet2", tempAddress.getStreet2());
                    CustomPreferences.getInstance().editor.putString("shippingAddressCity", tempAddress.getCity());
                    CustomPreferences.getInstance().editor.putString("shippingAddressPostcode", tempAddress.getPostcode());
                    CustomPreferences.getInstance().editor.putString("shippingAddressRegion", tempAddress.getRegion());
                    CustomPreferences.getInstance().editor.putString("shippingAddressCountry", tempAddress.getCountry());
                    CustomPreferences.getInstance().editor.putString("shippingAddressPrefered", tempAddress.getPreferred());
                    CustomPreferences.getInstance().editor.apply();

                    // The "Thanks" button only closes the dialog. The activity stays open with the
                    // saved address still in the form.
                    alertDialogBuilder.setCancelable(true)
                            .setNegativeButton("Thanks",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }
            });

            // The request's Address, built after the handler is registered. itemNo is left as ""
            // for the save.
            Address tempAddress = new Address();
            tempAddress.setCountry(((TextView) findViewById(R.id.countryLabel)).getText().toString());
            tempAddress.setRegion(((TextView) findViewById(R.id.regionLabel)).getText().toString());
            tempAddress.setAddressType("DEL");
            tempAddress.setAddressName(((EditText) findViewById(R.id.deliveryToNameTextField)).getText().toString());
            tempAddress.setStreet(((EditText) findViewById(R.id.streetTextField)).getText().toString());
            tempAddress.setStreet2(((EditText) findViewById(R.id.street2TextField)).getText().toString());
            tempAddress.setCity(((TextView) findViewById(R.id.cityLabel)).getText().toString());
            tempAddress.setPostcode(((EditText) findViewById(R.id.postcodeTextField)).getText().toString());
            tempAddress.setItemNo("");
            tempAddress.setTypeName("Delivery Address");

            // The toggle state decides the flag sent to the server: "Y" when yes is selected and
            // "N" otherwise.
            if (prefered) {
                tempAddress.setPreferred("Y");
            }
            else {
                tempAddress.setPreferred("N");
            }

            databaseHelper.saveClientAddress(tempAddress);

        }

    }

    /**
     * Finishing without setResult gives the caller RESULT_CANCELED. In temporary mode this means
     * no address is returned.
     */
    public void backButtonPressed(View view) {
        finish();
    }

    /**
     * Fetches the client's "DEL" addresses and copies one of them into the shipping preferences
     * without touching the form. It uses the first address flagged "Y"; if none is flagged, it
     * uses the first address in the reply. An empty reply array writes nothing. No progress dialog
     * is shown.
     */
    private void loadDefaultUserAddress() {

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                Log.e("AddressData", returnData.toString());

                try {

                    JSONArray jsonArray = new JSONArray(returnData.toString());
                    // Tracks whether the first loop found a "Y" entry, which decides whether the
                    // fallback loop runs.
                    boolean hasPreferredAddress = false;

                    for (int i = 0; i < jsonArray.length(); i++ )
                    {
                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);

                        // Only the exact value "Y" matches. A missing "preferred" key throws, and
                        // the outer catch then ends the whole method without writing anything.
                        if (tempJsonObject.get("preferred").toString().equals("Y")) {

                            String shippingAddressName = tempJsonObject.get("name").toString();
                            String shippingAddressStreet = tempJsonObject.get("street").toString();
                            String shippingAddressStreet2 = tempJsonObject.get("street2").toString();
                            String shippingAddressCity = tempJsonObject.get("city").toString();
                            String shippingAddressPostcode = tempJsonObject.get("postcode").toString();
                            String shippingAddressRegion = tempJsonObject.get("region").toString();
                            String shippingAddressCountry = tempJsonObject.get("country").toString();
                            String shippingAddressPrefered = tempJsonObject.get("preferred").toString();

                            CustomPreferences.getInstance().editor.putString("shippingAddressName", shippingAddressName);
                            CustomPreferences.getInstance().editor.putString("shippingAddressStreet", shippingAddressStreet);
                            CustomPreferences.getInstance().editor.putString("shippingAddressStreet2", shippingAddressStreet2);
                            CustomPreferences.getInstance().editor.putString("shippingAddressCity", shippingAddressCity);
                            CustomPreferences.getInstance().editor.putString("shippingAddressPostcode", shippingAddressPostcode);
                            CustomPreferences.getInstance().editor.putString("shippingAddressRegion", shippingAddressRegion);
                            CustomPreferences.getInstance().editor.putString("shippingAddressCountry", shippingAddressCountry);
                            CustomPreferences.getInstance().editor.putString("shippingAddressPrefered", shippingAddressPrefered);
                            CustomPreferences.getInstance().editor.apply();
                            hasPreferredAddress = true;

                            // Stops at the first preferred entry, so when several are flagged "Y"
                            // the earliest in the reply wins.
                            break;
                        }
                    }

                    if (!hasPreferredAddress) {
                    // The break at the end of the loop body ends the loop after index 0. This loop
                    // therefore copies only the first address, and only when the array is not
                    // empty.
                    for (int i = 0; i < jsonArray.length(); i++ )
                    {
                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);

                        String shippingAddressName = tempJsonObject.get("name").toString();
                        String shippingAddressStreet = tempJsonObject.get("street").toString();
                        String shippingAddressStreet2 = tempJsonObject.get("street2").toString();
                        String shippingAddressCity = tempJsonObject.get("city").toString();
                        String shippingAddressPostcode = tempJsonObject.get("postcode").toString();
                        String shippingAddressRegion = tempJsonObject.get("region").toString();
                        String shippingAddressCountry = tempJsonObject.get("country").toString();
                        String shippingAddressPrefered = tempJsonObject.get("preferred").toString();

                        CustomPreferences.getInstance().editor.putString("shippingAddressName", shippingAddressName);
                        CustomPreferences.getInstance().editor.putString("shippingAddressStreet", shippingAddressStreet);
                        CustomPreferences.getInstance().editor.putString("shippingAddressStreet2", shippingAddressStreet2);
                        CustomPreferences.getInstance().editor.putString("shippingAddressCity", shippingAddressCity);
                        CustomPreferences.getInstance().editor.putString("shippingAddressPostcode", shippingAddressPostcode);
                        CustomPreferences.getInstance().editor.putString("shippingAddressRegion", shippingAddressRegion);
                        CustomPreferences.getInstance().editor.putString("shippingAddressCountry", shippingAddressCountry);
                        CustomPreferences.getInstance().editor.putString("shippingAddressPrefered", shippingAddressPrefered);
                        CustomPreferences.getInstance().editor.apply();

                        break;
                    }
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        databaseHelper.getClientAddresses("DEL");
    }

}
