/*
 * Lets a customer request a price list. onCreate selects the all-products state and fetches the
 * mail recipients, keeping as the contact the one whose email equals the saved username. The user
 * then picks a format and, when not all products, a main category (loaded by filterButtonPressed)
 * and optionally a subcategory of it (loaded by optionalFilterbuttonPressed). All three pickers
 * share one popup ListView and close button, and each replaces its adapter and item click
 * listener. submitRequestButtonPressed sends the contact, the format, and either an all-products
 * flag or a category code, then shows the reply in an alert.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestAPricelistViewController extends AppCompatActivity implements View.OnClickListener {

    /**
     * Position in mainFilterArray of the chosen main category; set by the category popup and 0
     * until then.
     */
    private int selectedFilter;
    /**
     * Raw subcategory entry, holding "code" and "desc", from the last subcategory reply; null
     * until one is picked.
     */
    private JSONObject selectedOptionalFilter;
    /**
     * "CSV" or "XLS" once a format is picked, otherwise null; it is sent exactly as held.
     */
    private String selectedFormat;
    /**
     * contactid of the recipient whose email equals the saved username; null until the reply
     * arrives or if no email matches.
     */
    private String selectedContact;
    /**
     * Popup rows for subcategories, each a JSONObject holding only "name" set to "code - desc".
     */
    private ArrayList optionalFilterArray = new ArrayList();
    /**
     * Popup rows for main categories, built in the same order as mainFilterArray so one position
     * indexes both.
     */
    private ArrayList filterArray = new ArrayList();
    /**
     * Raw main category entries from the last load, kept so a popup position can be turned back
     * into a "code".
     */
    private ArrayList mainFilterArray = new ArrayList();
    /**
     * Holds the two fixed format rows shown by formatButtonPressed.
     */
    private ArrayList formatArray = new ArrayList();
    private ArrayList contactArray = new ArrayList();


    /**
     * When true, submit sends the all-products flag and no category code; yes and no switch it.
     */
    private boolean allProducts;

    public RequestAPricelistViewController() {
        this.allProducts = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_a_pricelist);

        // Set up view
        this.yesButtonPressed(null);

        // Dismissed as soon as the recipients reply arrives, before parsing.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();
                Log.e("CONTACT Data = ", returnData.toString());

                try {
                    JSONObject jsonObject = new JSONObject(returnData.toString());

                    JSONArray jsonArray = (JSONArray) jsonObject.get("contacts");

                    // Falls back to "" when no username has been saved.
                    String username = CustomPreferences.getInstance().preferences.getString("username", "");

                    // If email matches, requester is the contact
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tempContact = (JSONObject) jsonArray.get(i);

                        // The match is exact and case-sensitive, and when several contacts match,
                        // the last one in the array wins.
                        if (tempContact.get("email").toString().equals(username)) {
                            selectedContact = tempContact.get("contactid").toString();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Sent after the handler is set so the reply has a receiver.
        databaseHelper.getCustomerMailRecipents();

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Hides the shared popup and its close button without changing any selection.
     */
    public void closeListViewButtonPressed(View view) {
        ListView listView = findViewById(R.id.listView);
        listView.setVisibility(View.GONE);

        ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);
    }

    /**
     * Shows the category row and clears both category labels, so a submit before picking a
     * category sends an empty code; the subcategory row keeps its current visibility and
     * selectedFilter keeps its old position.
     */
    public void noButtonPressed(View view) {
        this.allProducts = false;
        ((TextView) findViewById(R.id.noLabel)).setTextColor(Color.WHITE);
        ((TextView) findViewById(R.id.yesLabel)).setTextColor(Color.BLACK);

        ((ConstraintLayout) findViewById(R.id.noConstraintLayout)).setBackgroundColor(getResources().getColor(R.color.colorBase));
        ((ConstraintLayout) findViewById(R.id.yesConstraintLayout)).setBackgroundColor(Color.WHITE);

        // Make category filter visible
        // Clear the optional filter
        ((ConstraintLayout) findViewById(R.id.filterConstraintLayout)).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.optionalFilterLabel)).setText("");
        ((TextView) findViewById(R.id.filterLabel)).setText("");
    }

    /**
     * Also called from onCreate with a null view, which is allowed because the view is never read.
     * Hides both category rows and clears their labels, so switching back to "no" starts with
     * nothing chosen.
     */
    public void yesButtonPressed(View view) {
        this.allProducts = true;
        ((TextView) findViewById(R.id.noLabel)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.yesLabel)).setTextColor(Color.WHITE);

        ((ConstraintLayout) findViewById(R.id.noConstraintLayout)).setBackgroundColor(Color.WHITE);
        ((ConstraintLayout) findViewById(R.id.yesConstraintLayout)).setBackgroundColor(getResources().getColor(R.color.colorBase));

        // Hide the category filter
        ((ConstraintLayout) findViewById(R.id.filterConstraintLayout)).setVisibility(View.GONE);
        // Hide the optional filter
        ((ConstraintLayout) findViewById(R.id.optionalFilterConstraintLayout)).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.optionalFilterLabel)).setText("");
        ((TextView) findViewById(R.id.filterLabel)).setText("");
    }

    public void backButtonPressed(View view) {
        finish();
    }

    public void submitRequestButtonPressed(View view) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // The dialog closes before parsing, so it also goes away when the reply is not
                // valid JSON.
                progress.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(returnData.toString());

                    // The reply must carry "message"; if it is missing, the JSONException skips
                    // the alert entirely.
                    String message = jsonObject.get("message").toString();
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestAPricelistViewController.this);

                    // An empty message means success, and "jobnumber" and "queueposition" are then
                    // read for the text. For example, job "J7" at position 3 reads "Request
                    // ID:J7\nYour request is at position 3 in queue".
                    if (message.equals("")) {
                        alertDialogBuilder.setTitle("Request successful");
                        alertDialogBuilder.setMessage("Request ID:" + jsonObject.get("jobnumber") + "\nYour request is at position " + jsonObject.get("queueposition") + " in queue");
                        // On success, Ok closes the whole screen. On failure, Ok below only
                        // dismisses the dialog so the user can change the request.
                        alertDialogBuilder.setCancelable(true)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                    } else {
                        alertDialogBuilder.setTitle("Something went wrong");
                        alertDialogBuilder.setMessage(message);
                        alertDialogBuilder.setCancelable(true)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                    }



                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e("Country Data = ", returnData.toString());

                try {
                    JSONObject jsonObject = new JSONObject(returnData.toString());



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // All products sends "true" as the flag and an empty category code.
        if (this.allProducts) {
            databaseHelper.priceListRequest(this.selectedContact, this.selectedFormat, "true","");
        } else {
            // An empty optional label sends the main category's code, otherwise the subcategory's
            // code. The label is reset by yes/no and by a new category pick. With no category
            // picked (an empty category label), an empty code goes and the server asks for one.
            if (((TextView) findViewById(R.id.optionalFilterLabel)).getText().equals("")) {
                try {
                    databaseHelper.priceListRequest(this.selectedContact, this.selectedFormat, "", ((TextView) findViewById(R.id.filterLabel)).getText().toString().equals("") ? "" : ((JSONObject) this.mainFilterArray.get(this.selectedFilter)).get("code").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Uses the subcategory picked in the last subcategory popup; its "code" is
                    // read from the raw server entry.
                    databaseHelper.priceListRequest(this.selectedContact, this.selectedFormat, "", this.selectedOptionalFilter.get("code").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads subcategories for mainFilterArray[selectedFilter], so a main category list must
     * already have been loaded, or the lookup below fails before any request is sent.
     */
    public void optionalFilterbuttonPressed(View view) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();
                // Rebuilt on every reply so popup positions line up with this reply's catlist
                // array.
                optionalFilterArray = new ArrayList();
                Log.e("Filter Data = ", returnData.toString());

                try {


                    JSONObject jsonObject = new JSONObject((String) returnData);

                    JSONArray jsonArray = (JSONArray) jsonObject.get("catlist");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);

                        // Display text joins code and desc, for example code "A1" with desc
                        // "Tools" becomes "A1 - Tools".
                        optionalFilterArray.add(new JSONObject().put("name", tempJsonObject.get("code").toString() + " - " + tempJsonObject.get("desc").toString()));
                    }

                    ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(RequestAPricelistViewController.this, 0, optionalFilterArray);

                    final ListView listView = findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);

                    ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);

                    // Prevent ListView Scrolling past top and bottom
                    listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

                    listView.setAdapter(arrayAdapter);

                    // Cell Actions
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Hide the list view once a option has been selected
                            listView.setVisibility(View.GONE);
                            try {
                                // The position is mapped into the raw reply array, not the display
                                // rows, because only the raw entry holds the "code" that submit
                                // sends.
                                selectedOptionalFilter = jsonArray.getJSONObject(position);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                            final JSONObject object = (JSONObject) optionalFilterArray.get(position);

                            try {
                                Log.e("Selected Country", selectedOptionalFilter.get("code").toString());
                                ((TextView) findViewById(R.id.optionalFilterLabel)).setText(selectedOptionalFilter.get("code").toString() + " - " + selectedOptionalFilter.get("desc").toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    listView.setOnItemClickListener(adapterViewListener);

                    // This is the adapter just set above, refreshed so the new rows draw.
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter<JSONObject>) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Get the optional filter based off the selected filter
        try {
            // The subcategory request is keyed by the chosen main category's code.
            databaseHelper.getMaterialClassHierarchyWithHier(((JSONObject) this.mainFilterArray.get(this.selectedFilter)).get("code").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the top-level categories into both mainFilterArray and filterArray and shows them in
     * the popup.
     */
    public void filterButtonPressed(View view) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();
                // filterArray is rebuilt on each load, and mainFilterArray once the reply holds a
                // list, so a popup position indexes this load's entries.
                filterArray = new ArrayList();
                Log.e("Filter Data = ", returnData.toString());

                try {


                    JSONObject jsonObject = new JSONObject((String) returnData);

                    JSONArray jsonArray = (JSONArray) jsonObject.get("catlist");
                    // Replaced only after "catlist" has been found, so a reply without it leaves
                    // the previous raw list in place.
                    mainFilterArray = new ArrayList();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);

                        mainFilterArray.add(tempJsonObject);
                        filterArray.add(new JSONObject().put("name", tempJsonObject.get("code").toString() + " - " + tempJsonObject.get("desc").toString()));
                    }

                    ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(RequestAPricelistViewController.this, 0, filterArray);

                    final ListView listView = findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);

                    ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);

                    // Prevent ListView Scrolling past top and bottom
                    listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

                    listView.setAdapter(arrayAdapter);

                    // Cell Actions
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Hide the list view once a option has been selected
                            listView.setVisibility(View.GONE);

                            // Make the optional filter constraint layout visible
                            ((ConstraintLayout) findViewById(R.id.optionalFilterConstraintLayout)).setVisibility(View.VISIBLE);

                            // Clear the optional filter text field
                            ((TextView) findViewById(R.id.optionalFilterLabel)).setText(null);

                            // Indexes mainFilterArray, which shares its order with filterArray.
                            selectedFilter = position;

                            ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                            final JSONObject tempJsonObject = (JSONObject) filterArray.get(position);

                            try {
                                Log.e("Selected Filter", tempJsonObject.get("name").toString());
                                ((TextView) findViewById(R.id.filterLabel)).setText(tempJsonObject.get("name").toString());


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    listView.setOnItemClickListener(adapterViewListener);

                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter<JSONObject>) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // Fetches the main category list; this call needs no input.
        databaseHelper.getMaterialMasterclassHierarchy();
    }

    /**
     * Builds the two format rows locally, with no server call, then reuses the shared popup.
     */
    public void formatButtonPressed(View view) {
        formatArray = new ArrayList();

        try {
            JSONObject csvObject = new JSONObject();
            csvObject.put("name", ".CSV - Comma Seperated Values");
            JSONObject xlsxObject = new JSONObject();
            xlsxObject.put("name", ".XLSX - Excel Spreadsheet");


            formatArray.add(csvObject);
            formatArray.add(xlsxObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(RequestAPricelistViewController.this, 0, formatArray);

        final ListView listView = findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);

        ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);

        // Prevent ListView Scrolling past top and bottom
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        listView.setAdapter(arrayAdapter);

        // Cell Actions
        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hide the list view once a option has been selected
                listView.setVisibility(View.GONE);

                try {
                    String tempSelectedFormat = ((JSONObject) formatArray.get(position)).get("name").toString();

                    // Maps the chosen label to the code sent to the server, so ".XLSX - Excel
                    // Spreadsheet" sets "XLS" and the CSV row sets "CSV".
                    if (tempSelectedFormat.contains("CSV")) {
                        selectedFormat = "CSV";
                    } else if (tempSelectedFormat.contains("XLSX")) {
                        selectedFormat = "XLS";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                // The same row is read again to copy its full label into the format field.
                JSONObject tempJsonObject = (JSONObject) formatArray.get(position);

                try {
                    tempJsonObject.get("name").toString();
                    ((TextView) findViewById(R.id.formatLabel)).setText(tempJsonObject.get("name").toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        listView.setOnItemClickListener(adapterViewListener);

        ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter<JSONObject>) listView.getAdapter();
        newArrayAdapter.notifyDataSetChanged();

    }
}
