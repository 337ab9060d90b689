/*
 * Runs a form screen that gathers Gas Guard settings, checks that each required choice is filled
 * in, and passes them on as a JSON string to RequestQuoteViewController. Most choices are picked
 * from one shared pop-up ListView. Each picker method builds a list of {"name": text} objects,
 * either a fixed Yes/No pair or entries parsed from a JSON reply that DatabaseHelper hands to a
 * CompletionHandler. It puts that list on the ListView with a click listener that copies the
 * chosen name into one label. On Next, validateDataFields stops at the first missing field, and
 * only when all pass does createGasRegulatorQuoteObject read every label and text field into the
 * quote.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public xButtonPressed(View) method here ignores its View argument and works through
 * findViewById against the layout set in onCreate. Each id it looks up must exist in that layout
 * with a compatible view type, or the cast or the call on the result fails. Labels double as
 * state: their text is both what the user sees and what validation and the quote builder read
 * back.
 */
public class GasRegulatorsGasGuardViewController extends AppCompatActivity {

    /**
     * Sent together with the name below to the five requests that take arguments: gas types,
     * maximum and normal pressure units, gas flow units and pipe sizes. Neither field is
     * reassigned anywhere in this class, so every one of those requests gets the same pair.
     */
    private String                  currentGasSelectorCodeString = "GASGUARD";
    private String                  currentGasSelectorNameString = "Gas Guard Selector";

    /**
     * Each picker list holds {"name": text} JSONObjects and is replaced with a new ArrayList every
     * time its picker opens. The list object given to the adapter is the same one the click
     * listener indexes by row position, which is how a clicked row is mapped back to its text.
     */
    private ArrayList                   applicationArray = new ArrayList();
    private ArrayList                   gasTypeArray = new ArrayList();
    private ArrayList                   maxGasPressureArray = new ArrayList();
    private ArrayList                   normalGasPressureArray = new ArrayList();
    private ArrayList                   gasFlowArray = new ArrayList();
    /**
     * Assigned by two pickers, the pipe-size fetch and the fixed Yes/No valve-position list, and
     * read back by both of their click listeners.
     */
    private ArrayList                   pipeDiameterArray = new ArrayList();
    private ArrayList                   powerSupplyArray = new ArrayList();
    private ArrayList                   fireServiceArray = new ArrayList();
    private ArrayList                   voltageArray = new ArrayList();
    private ArrayList                   suppliedArray = new ArrayList();
    /**
     * Together with gasLeakArray below, always filled with exactly two entries, Yes at index 0 and
     * No at index 1, by its picker method rather than from a reply.
     */
    private ArrayList                   emergencyStopArray = new ArrayList();
    private ArrayList                   gasLeakArray = new ArrayList();

    /**
     * Only inflates the layout and sets the keyboard mode. No picker data is fetched up front, so
     * every picker list stays empty until its button is pressed.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gas_regulators_gas_guard_view_controller);

        // SOFT_INPUT_STATE_HIDDEN keeps the on-screen keyboard closed when the screen first opens,
        // even though the layout holds editable text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Finishes this activity without validating or building a quote, so nothing entered on this
     * screen is passed on.
     */
    public void backButtonPressed(View view){

        finish();
    }

    /**
     * Fetches the power-supply voltages and then opens the shared pop-up list with them. Picking
     * one writes it into powerSupplyLabel, which validateDataFields requires to differ from
     * "Select Power Supply" and which the quote sends as powerSupply.
     */
    public void powerSupplyButtonPressed(View view){

        // All the fetching pickers log under this same tag, so the log line alone does not show
        // which button was pressed.
        Log.e("Normal Inlet Button ", "PRESSED!");
        // Made non-cancelable, so the back key cannot close it. The only close shown here is the
        // dismiss at the start of the completion handler.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        // A new helper per press, each with its own handler. Pressing the button twice before a
        // reply arrives starts two requests, and every reply that comes back rebuilds the list and
        // reopens the pop-up.
        DatabaseHelper databaseHelper = new DatabaseHelper();
        // The handler is attached before the request call at the end of this method, so it is in
        // place for the reply. Because it changes views directly, it has to be invoked on the UI
        // thread.
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                // Dismissed before any parsing, so the wait dialog closes whether the reply parses
                // or the catch below shows an alert.
                progress.dismiss();
                // The field is reset before parsing. On a JSONException it stays empty and the
                // list is not shown, because the exception skips every step below; the catch
                // tells the user instead.
                powerSupplyArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {

                    // The reply is turned into text and reparsed, so returnData may be any object
                    // whose toString is a JSON object. A missing "gasGuardPowerSupplyVoltages" key
                    // makes get throw JSONException, which lands in the catch below.
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    // The value is reparsed from its string form, so it must itself be a JSON
                    // array. A string or object value throws JSONException here.
                    JSONArray jsonArray = new JSONArray(
                        returnObject.get("gasGuardPowerSupplyVoltages").toString()
                    );

                    // Each element, whatever its JSON type, is stored as its string form under
                    // "name". For example, ["A", 24] becomes [{"name":"A"},{"name":"24"}]. An
                    // empty array gives an empty list, and the pop-up still opens with no rows.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());

                        powerSupplyArray.add(tempJsonObject);
                    }

                    // The adapter is given the very list the click listener indexes, so row n on
                    // screen corresponds to element n of powerSupplyArray. The 0 is the resource
                    // argument passed through to SimplePopupListViewCellAdapter.
                    ArrayAdapter<JSONObject> arrayAdapter =
                            new SimplePopupListViewCellAdapter(
                                    GasRegulatorsGasGuardViewController.this,
                                    0,
                                    powerSupplyArray
                            );
                    // One ListView and one close button serve every picker. Showing them and
                    // setting a new adapter and listener here replaces whatever picker was last on
                    // that list.
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
                    // Lets the list show the overscroll effect even when all rows fit on screen.
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    // Created anew for this list. It captures listView and reads powerSupplyArray
                    // when a row is clicked, not a copy taken now.
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(
                                AdapterView<?> parentAdapter,
                                View view,
                                int position,
                                long id
                        ) {

                            // The pop-up and its close button are hidden before the label is read,
                            // so the list closes even if reading the name fails.
                            listView.setVisibility(View.GONE);
                            ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                            // position is the clicked row index. It lines up with the field as
                            // long as the field still holds the list this adapter was built from.
                            JSONObject tempJsonObject = (JSONObject)powerSupplyArray.get(position);

                            // Only the text changes. A red colour left by a failed validation
                            // stays until the next Next press runs clearErrorDisplays.
                            try{

                                ((TextView)findViewById(R.id.powerSupplyLabel)).setText(
                                        tempJsonObject.get("name").toString()
                                );

                            } catch (JSONException e) {

                                // Every row was built with a "name" key, so this runs only if an
                                // entry lacks it. The label then keeps its previous text.
                                e.printStackTrace();
                            }
                        }
                    };
                    // The listener is attached after the adapter, and each picker that opens later
                    // replaces it with its own.
                    listView.setOnItemClickListener(adapterViewListener);
                    // getAdapter returns the SimplePopupListViewCellAdapter set just above, an
                    // ArrayAdapter subclass, so the cast holds. The notify asks the list to redraw
                    // from that adapter's current contents.
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter)listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {

                    e.printStackTrace();
                    // Nothing retries automatically; the user has to press the button again to
                    // fetch the list once more.
                    displayErrorAlert("Something went wrong", "Please try again.");
                }
            }
        });
        // Takes no arguments, unlike the requests further down that pass the selector code and
        // name.
        databaseHelper.getGasGuardPowerSupply();


    }

    /**
     * Same flow as the power-supply picker, but it reads "gasGuardFireServiceVoltages" and writes
     * the choice into voltageLabel. That label is not checked by validateDataFields, so it may be
     * left unset. While it still reads "Select Voltage if known", createGasRegulatorQuoteObject
     * sends an empty fireServiceVoltage.
     */
    public void fireServiceButtonPressed(View view){

        Log.e("Normal Inlet Button ", "PRESSED!");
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
                fireServiceArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {

                    // Any reply lacking the "gasGuardFireServiceVoltages" key, or not parsing as
                    // an object, goes straight to the catch and shows the error alert.
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    JSONArray jsonArray = new JSONArray(
                            returnObject.get("gasGuardFireServiceVoltages").toString()
                    );

                    // Builds one {"name": text} entry per element in reply order, which is also
                    // the row order shown in the pop-up.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());

                        fireServiceArray.add(tempJsonObject);
                    }

                    ArrayAdapter<JSONObject> arrayAdapter =
                            new SimplePopupListViewCellAdapter(
                                    GasRegulatorsGasGuardViewController.this,
                                    0,
                                    fireServiceArray
                            );

                    // Reuses the same shared ListView as every other picker, so opening this one
                    // replaces the list and listener of whichever picker was open.
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(
                                AdapterView<?> parentAdapter,
                                View view,
                                int position,
                                long id
                        ) {

                            listView.setVisibility(View.GONE);
                            ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                            // Reads fireServiceArray at click time, which holds the list this
                            // adapter was given when the reply was parsed.
                            JSONObject tempJsonObject = (JSONObject) fireServiceArray.get(position);

                            try {

                                ((TextView) findViewById(R.id.voltageLabel)).setText(
                                        tempJsonObject.get("name").toString()
                                );

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    };
                    // Attached after the adapter is set; a later picker replaces it with its own
                    // listener.
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {

                    e.printStackTrace();
                    displayErrorAlert("Something went wrong", "Please try again.");
                }
            }
        });
        // Starts the fire-service voltage request; its reply arrives through hande above.
        databaseHelper.getGasGuardFireServiceVoltages();
    }

    /**
     * Builds a fixed Yes/No list locally, so there is no request and no wait dialog. The choice
     * goes into positionLabel, which validation requires to differ from "Select Position" and
     * which the quote sends as voltageFreeValvePosition.
     */
    public void valvePositionButtonPressed(View view){

        // Stored in pipeDiameterArray, the field the pipe-size picker also assigns. The listener
        // below reads that field when a row is clicked.
        pipeDiameterArray = new ArrayList();

        // put with a literal key and string value does not throw here. The try only satisfies the
        // checked JSONException that put declares.
        JSONObject yesJsonObject = new JSONObject();
        try {

            yesJsonObject.put("name", "Yes");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Added first, so Yes is row 0 and No is row 1, the positions the click listener maps
        // back.
        pipeDiameterArray.add(yesJsonObject);

        JSONObject noJsonObject = new JSONObject();
        try {

            noJsonObject.put("name", "No");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        pipeDiameterArray.add(noJsonObject);

        // Built synchronously on the caller's thread, so the list appears as soon as the button is
        // pressed.
        ArrayAdapter<JSONObject> arrayAdapter =
                new SimplePopupListViewCellAdapter(
                        GasRegulatorsGasGuardViewController.this,
                        0,
                        pipeDiameterArray
                );

        // Shows the shared pop-up and its close button, taking them over from any picker that used
        // them before.
        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        listView.setAdapter(arrayAdapter);

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parentAdapter,
                    View view,
                    int position,
                    long id
            ) {

                // Hides the pop-up first, then copies the clicked row into positionLabel.
                listView.setVisibility(View.GONE);
                ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                // Row 0 gives the Yes object and row 1 the No object, in the order added above.
                JSONObject tempJsonObject = (JSONObject) pipeDiameterArray.get(position);

                // Reads the "name" value put into each entry above, so in practice only "Yes" or
                // "No" reaches positionLabel.
                try {

                    ((TextView) findViewById(R.id.positionLabel)).setText(
                            tempJsonObject.get("name").toString()
                    );

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        };
        // Replaces any listener a previous picker left on the shared list.
        listView.setOnItemClickListener(adapterViewListener);
        ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter) listView.getAdapter();
        // Same redraw step as the fetched pickers, applied to the two-row list.
        newArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the supply stages under the "supplyStages" key and fills suppliedLabel. The quote
     * sends that label as gasGuardGasCheckSupplyStage, and validation requires it to differ from
     * "Select Supply Type".
     */
    public void supplyTypeButtonPressed(View view){

        Log.e("Normal Inlet Button ", "PRESSED!");
        // Blocks input behind a wait dialog until the reply handler dismisses it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                // Closed before parsing so a bad reply still leaves the screen usable.
                progress.dismiss();
                suppliedArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {

                    // Any reply that is not a JSON object, or lacks "supplyStages", ends in the
                    // catch and the alert.
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    JSONArray jsonArray = new JSONArray(
                            returnObject.get("supplyStages").toString()
                    );

                    // One row per stage, in reply order, each keyed "name" for the listener to
                    // read back.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());

                        suppliedArray.add(tempJsonObject);
                    }

                    ArrayAdapter<JSONObject> arrayAdapter =
                            new SimplePopupListViewCellAdapter(
                                    GasRegulatorsGasGuardViewController.this,
                                    0,
                                    suppliedArray
                            );
                    // Shares the pop-up with all other pickers; showing it here replaces their
                    // contents and listener.
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(
                                AdapterView<?> parentAdapter,
                                View view,
                                int position,
                                long id
                        ) {

                            listView.setVisibility(View.GONE);
                            ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                            // Indexes suppliedArray, the list just given to the adapter, by the
                            // clicked row.
                            JSONObject tempJsonObject = (JSONObject) suppliedArray.get(position);

                            try {

                                ((TextView) findViewById(R.id.suppliedLabel)).setText(
                                        tempJsonObject.get("name").toString()
                                );

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    };
                    // Attached after the adapter; the next picker opened replaces it.
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {

                    e.printStackTrace();
                    displayErrorAlert("Something went wrong", "Please try again.");
                }
            }
        });
        // No arguments are passed, so the stage list does not depend on the selector code or name.
        databaseHelper.getGasGuardGasCheckSupplyStages();
    }

    /**
     * Builds a fixed Yes/No list for the remote emergency stop and writes the choice into
     * buttonAndLabelLabel. That label decides two later steps: validation asks for a stop-button
     * count only when it reads "Yes", and the quote sends "0" buttons when it reads "No".
     */
    public void buttonAndLabelButtonPressed(View view){

        // Replaced on every press, so repeated presses never add extra Yes/No rows.
        emergencyStopArray = new ArrayList();

        JSONObject yesJsonObject = new JSONObject();
        try {

            yesJsonObject.put("name", "Yes");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Yes is row 0; No is appended next as row 1.
        emergencyStopArray.add(yesJsonObject);

        JSONObject noJsonObject = new JSONObject();
        try {

            noJsonObject.put("name", "No");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        emergencyStopArray.add(noJsonObject);

        ArrayAdapter<JSONObject> arrayAdapter =
                new SimplePopupListViewCellAdapter(
                        GasRegulatorsGasGuardViewController.this,
                        0,
                        emergencyStopArray
                );

        // Opens the shared pop-up immediately, since no request is needed.
        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        listView.setAdapter(arrayAdapter);

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parentAdapter,
                    View view,
                    int position,
                    long id
            ) {

                listView.setVisibility(View.GONE);
                ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                // Maps row 0 or 1 back to the Yes or No object added above.
                JSONObject tempJsonObject = (JSONObject) emergencyStopArray.get(position);

                try {

                    ((TextView) findViewById(R.id.buttonAndLabelLabel)).setText(
                            tempJsonObject.get("name").toString()
                    );

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        };
        // Replaces any listener a previous picker left on the shared list.
        listView.setOnItemClickListener(adapterViewListener);
        ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter) listView.getAdapter();
        newArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a fixed Yes/No list for the gas leak detector and writes the choice into
     * leakDetectorLabel. Validation asks for a detector count only when the label reads "Yes", and
     * the quote sends "0" detectors when it reads "No".
     */
    public void gasLeakButtonPressed(View view){

        // Replaced on every press, so the list always holds exactly the two entries below.
        gasLeakArray = new ArrayList();

        JSONObject yesJsonObject = new JSONObject();
        try {

            yesJsonObject.put("name", "Yes");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Yes is row 0; No follows as row 1.
        gasLeakArray.add(yesJsonObject);

        JSONObject noJsonObject = new JSONObject();
        try {

            noJsonObject.put("name", "No");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        gasLeakArray.add(noJsonObject);

        ArrayAdapter<JSONObject> arrayAdapter =
                new SimplePopupListViewCellAdapter(
                        GasRegulatorsGasGuardViewController.this,
                        0,
                        gasLeakArray
                );
        // Opens the shared pop-up immediately; there is no wait dialog because nothing is fetched.
        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        listView.setAdapter(arrayAdapter);

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parentAdapter,
                    View view,
                    int position,
                    long id
            ) {

                listView.setVisibility(View.GONE);
                ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                // Indexes gasLeakArray by the clicked row, 0 for Yes and 1 for No.
                JSONObject tempJsonObject = (JSONObject) gasLeakArray.get(position);

                try {

                    ((TextView) findViewById(R.id.leakDetectorLabel)).setText(
                            tempJsonObject.get("name").toString()
                    );

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        };
        // Attached last, after the adapter, so clicks go to this picker until another one opens.
        listView.setOnItemClickListener(adapterViewListener);
        ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter) listView.getAdapter();
        newArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the application list under "gasGuardApplications" and fills applicationLabel. That
     * label is the first field validateDataFields checks, against "Select Application", and the
     * quote sends it as application.
     */
    public void applicationButtonPressed(View view){

        Log.e("Normal Inlet Button ", "PRESSED!");
        // Blocks input with a wait dialog until the reply handler dismisses it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                // Dismissed before parsing, so the dialog closes even when the reply fails to
                // parse.
                progress.dismiss();
                applicationArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {

                    // Reparses the reply text; a missing "gasGuardApplications" key throws into
                    // the catch below.
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    JSONArray jsonArray = new JSONArray(
                            returnObject.get("gasGuardApplications").toString()
                    );

                    // Each application becomes a {"name": text} row, kept in reply order.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());

                        applicationArray.add(tempJsonObject);
                    }

                    ArrayAdapter<JSONObject> arrayAdapter =
                            new SimplePopupListViewCellAdapter(
                                    GasRegulatorsGasGuardViewController.this,
                                    0,
                                    applicationArray
                            );
                    // Takes over the shared pop-up and close button from any earlier picker.
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(
                                AdapterView<?> parentAdapter,
                                View view,
                                int position,
                                long id
                        ) {

                            listView.setVisibility(View.GONE);
                            ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                            // Reads applicationArray at click time; its index matches the row
                            // because the adapter was built from that list.
                            JSONObject tempJsonObject = (JSONObject)applicationArray.get(position);

                            try{

                                ((TextView)findViewById(R.id.applicationLabel)).setText(
                                        tempJsonObject.get("name").toString()
                                );

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    };
                    // Attached after the adapter, as in every picker.
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter)listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {

                    e.printStackTrace();
                    displayErrorAlert("Something went wrong", "Please try again.");
                }
            }
        });
        // Takes no selector arguments, like the other Gas Guard requests.
        databaseHelper.getGasGuardApplications();
    }

    /**
     * Fetches pressure units with the selector code and name and writes the choice into
     * normalGasPressureUnitLabel. The maximum-pressure picker uses the same request and the same
     * "gasPressureUnits" key, so both offer the same unit list but fill different labels.
     * Validation rejects the label while it still reads "Unit".
     */
    public void normalGasPressureButtonPressed(View view){

        Log.e("Normal Inlet Button ", "PRESSED!");
        // Blocks input with a wait dialog until the reply handler dismisses it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                // Dismissed before parsing, so it closes on both success and failure.
                progress.dismiss();
                normalGasPressureArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {

                    // A reply without "gasPressureUnits", or one that is not a JSON object, falls
                    // into the catch and the alert.
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    JSONArray jsonArray = new JSONArray(
                            returnObject.get("gasPressureUnits").toString()
                    );

                    // One unit per row, in reply order, under "name".
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());

                        normalGasPressureArray.add(tempJsonObject);
                    }

                    ArrayAdapter<JSONObject> arrayAdapter =
                            new SimplePopupListViewCellAdapter(
                                    GasRegulatorsGasGuardViewController.this,
                                    0,
                                    normalGasPressureArray
                            );
                    // Shows the shared pop-up, replacing any earlier picker's list.
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(
                                AdapterView<?> parentAdapter,
                                View view,
                                int position,
                                long id
                        ) {

                            listView.setVisibility(View.GONE);
                            ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                            // Reads normalGasPressureArray, which this handler just filled, by the
                            // clicked row.
                            JSONObject tempJsonObject = (JSONObject)normalGasPressureArray.get(position);

                            try{

                                ((TextView)findViewById(R.id.normalGasPressureUnitLabel)).setText(
                                        tempJsonObject.get("name").toString()
                                );

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    };
                    // Replaces whatever listener a previous picker left on the shared list.
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter)listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {

                    e.printStackTrace();
                    displayErrorAlert("Something went wrong", "Please try again.");
                }
            }
        });
        // Passes the selector code and name fields, which stay at their initial values throughout
        // this class.
        databaseHelper.getGasRegulatorInletGasPressure(
                currentGasSelectorCodeString, currentGasSelectorNameString
        );
    }

    /**
     * Fetches gas flow units under "gasRegulatorGasFlowUnits" and writes the choice into
     * gasFlowLabel. The quote pairs that label, as gasFlowUnit, with the number typed into
     * gasFlowTextField, and validation rejects it while it still reads "Unit".
     */
    public void gasFlowButtonPressed(View view){

        Log.e("Normal Inlet Button ", "PRESSED!");
        // Blocks input until the reply handler dismisses the dialog.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                // Dismissed before parsing so a failed parse still releases the screen.
                progress.dismiss();
                gasFlowArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {

                    // A missing "gasRegulatorGasFlowUnits" key throws JSONException into the
                    // catch.
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    JSONArray jsonArray = new JSONArray(
                            returnObject.get("gasRegulatorGasFlowUnits").toString()
                    );

                    // Rows keep reply order and store each unit's string form under "name".
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());

                        gasFlowArray.add(tempJsonObject);
                    }

                    ArrayAdapter<JSONObject> arrayAdapter =
                            new SimplePopupListViewCellAdapter(
                                    GasRegulatorsGasGuardViewController.this,
                                    0,
                                    gasFlowArray
                            );
                    // Takes over the shared pop-up from whichever picker used it last.
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(
                                AdapterView<?> parentAdapter,
                                View view,
                                int position,
                                long id
                        ) {

                            listView.setVisibility(View.GONE);
                            ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                            // Indexes gasFlowArray, the list given to this adapter, by the clicked
                            // row.
                            JSONObject tempJsonObject = (JSONObject)gasFlowArray.get(position);

                            try{

                                ((TextView)findViewById(R.id.gasFlowLabel)).setText(
                                        tempJsonObject.get("name").toString()
                                );

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    };
                    // Attached after the adapter; the next picker replaces it.
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter)listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {

                    e.printStackTrace();
                    displayErrorAlert("Something went wrong", "Please try again.");
                }
            }
        });
        // Sends the selector code and name with the request.
        databaseHelper.getGasRegulatorGasFlowUnits(
            currentGasSelectorCodeString,
            currentGasSelectorNameString
        );
    }

    /**
     * Fetches pipe sizes under "gasRegulatorGasPipeSizes" and writes the choice into
     * pipeDiameterLabel. Validation rejects that label while it reads "Select Pipe Diameter", and
     * the quote sends it as pipeDiameter.
     */
    public void pipeDiameterButtonPressed(View view){

        Log.e("Normal Inlet Button ", "PRESSED!");
        // Blocks input until the reply handler dismisses the dialog.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                // Dismissed before parsing, so the dialog closes whatever the reply holds.
                progress.dismiss();
                // This also replaces any Yes/No list the valve-position picker stored in the same
                // field.
                pipeDiameterArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {

                    // A missing "gasRegulatorGasPipeSizes" key throws JSONException into the
                    // catch.
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    JSONArray jsonArray = new JSONArray(
                            returnObject.get("gasRegulatorGasPipeSizes").toString()
                    );

                    // Rows keep reply order, each stored under "name" as a string.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());

                        pipeDiameterArray.add(tempJsonObject);
                    }

                    ArrayAdapter<JSONObject> arrayAdapter =
                            new SimplePopupListViewCellAdapter(
                                    GasRegulatorsGasGuardViewController.this,
                                    0,
                                    pipeDiameterArray
                            );
                    // Takes over the shared pop-up, replacing any earlier picker's list and
                    // listener.
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(
                                AdapterView<?> parentAdapter,
                                View view,
                                int position,
                                long id
                        ) {

                            listView.setVisibility(View.GONE);
                            ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                            // Reads pipeDiameterArray at click time by the clicked row.
                            JSONObject tempJsonObject = (JSONObject)pipeDiameterArray.get(position);

                            try{

                                ((TextView)findViewById(R.id.pipeDiameterLabel)).setText(
                                        tempJsonObject.get("name").toString()
                                );

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    };
                    // Attached after the adapter, as in every picker.
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter)listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {

                    e.printStackTrace();
                    displayErrorAlert("Something went wrong", "Please try again.");
                }
            }
        });
        // Sends the selector code and name with the request.
        databaseHelper.getGasRegulatorPipeSizes(
                currentGasSelectorCodeString,
                currentGasSelectorNameString
        );
    }

    /**
     * Fetches gas types under "gasRegGasTypes" and writes the choice into gasTypeLabel. The quote
     * copies that one label into both gasTypeCode and gasTypeDescription, and validation rejects
     * it while it reads "Select Gas Type".
     */
    public void gasTypeButtonPressed(View view){

        Log.e("Normal Inlet Button ", "PRESSED!");
        // Blocks input until the reply handler dismisses the dialog.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                // Dismissed before parsing so the screen is released on every reply.
                progress.dismiss();
                gasTypeArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {

                    // A missing "gasRegGasTypes" key throws JSONException into the catch.
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    JSONArray jsonArray = new JSONArray(
                            returnObject.get("gasRegGasTypes").toString()
                    );

                    // One row per gas type in reply order, each keyed "name".
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());

                        gasTypeArray.add(tempJsonObject);
                    }

                    ArrayAdapter<JSONObject> arrayAdapter =
                            new SimplePopupListViewCellAdapter(
                                    GasRegulatorsGasGuardViewController.this,
                                    0,
                                    gasTypeArray
                            );
                    // Takes over the shared pop-up from any earlier picker.
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(
                                AdapterView<?> parentAdapter,
                                View view,
                                int position,
                                long id
                        ) {

                            listView.setVisibility(View.GONE);
                            ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                            // Indexes gasTypeArray by the clicked row.
                            JSONObject tempJsonObject = (JSONObject)gasTypeArray.get(position);

                            try{

                                ((TextView)findViewById(R.id.gasTypeLabel)).setText(
                                        tempJsonObject.get("name").toString()
                                );

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    };
                    // Replaces the previous picker's listener on the shared list.
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter)listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {

                    e.printStackTrace();
                    displayErrorAlert("Something went wrong", "Please try again.");
                }
            }
        });
        // Sends the selector code and name with the request.
        databaseHelper.getGasRegulatorGasTypes(
                currentGasSelectorCodeString,
                currentGasSelectorNameString
        );
    }

    /**
     * Uses the same request and "gasPressureUnits" key as the normal-pressure picker, but keeps
     * its own list and writes into maximumGasPressureUnitLabel. The quote sends that label as
     * maxGasPressureUnit next to the typed maximum pressure.
     */
    public void maxGasPressureButtonPressed(View view){

        Log.e("Normal Inlet Button ", "PRESSED!");
        // Blocks input until the reply handler dismisses the dialog.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                // Dismissed before parsing so the dialog never outlives the reply.
                progress.dismiss();
                maxGasPressureArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {

                    // A reply lacking "gasPressureUnits" throws JSONException into the catch.
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    JSONArray jsonArray = new JSONArray(
                            returnObject.get("gasPressureUnits").toString()
                    );

                    // One unit per row, stored as a string under "name".
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());

                        maxGasPressureArray.add(tempJsonObject);
                    }

                    ArrayAdapter<JSONObject> arrayAdapter =
                                new SimplePopupListViewCellAdapter(
                                    GasRegulatorsGasGuardViewController.this,
                                        0,
                                    maxGasPressureArray
                            );
                    // Takes over the shared pop-up and close button.
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(
                                AdapterView<?> parentAdapter,
                                View view,
                                int position,
                                long id
                        ) {

                            listView.setVisibility(View.GONE);
                            ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                            // Reads maxGasPressureArray, the list given to this adapter, by the
                            // clicked row.
                            JSONObject tempJsonObject = (JSONObject)maxGasPressureArray.get(position);

                            try{

                                ((TextView)findViewById(R.id.maximumGasPressureUnitLabel)).setText(
                                        tempJsonObject.get("name").toString()
                                );

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    };
                    // Attached after the adapter, replacing the previous picker's listener.
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter)listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {

                    e.printStackTrace();
                    displayErrorAlert("Something went wrong", "Please try again.");
                }
            }
        });
        // Sends the same arguments as the normal-pressure request.
        databaseHelper.getGasRegulatorInletGasPressure(
                currentGasSelectorCodeString,
                currentGasSelectorNameString
        );
    }

    /**
     * Moves on only when validation passes. Otherwise validateDataFields has already shown an
     * alert and scrolled to the first missing field, and the user stays on this screen.
     */
    public void nextButtonPressed(View view){

        if (validateDataFields()) {

            Intent intent = new Intent(this, RequestQuoteViewController.class);
            // Marks the quote as the GasGuard kind for the next screen; this string and the key
            // below are what RequestQuoteViewController receives.
            intent.putExtra("gasQuoteType", "GasGuard");

            // Sent as a JSON string rather than an object, so the receiver must parse it back with
            // the same keys used in createGasRegulatorQuoteObject.
            intent.putExtra("quoteJsonObject", createGasRegulatorQuoteObject().toString());

            startActivity(intent);
        }
    }

    /**
     * Reads the current text of each label and text field into one flat JSONObject of strings,
     * with no numeric parsing, so typed amounts pass through exactly as entered. Two fields get
     * placeholder handling: the fire-service voltage sends an empty string while unset, and the
     * detector and stop-button counts become "0" when their Yes/No label reads "No". It is called
     * only from nextButtonPressed after validation.
     */
    private JSONObject createGasRegulatorQuoteObject(){

        JSONObject tempJsonObject = new JSONObject();
        try {

            // Label text is sent as shown, so the name chosen in the pop-up is exactly what goes
            // into the quote.
            tempJsonObject.put("application",
                    ((TextView)findViewById(R.id.applicationLabel)).getText().toString()
            );

            tempJsonObject.put("gasTypeCode",
                    ((TextView)findViewById(R.id.gasTypeLabel)).getText().toString()
            );

            // Same label as gasTypeCode above, so both keys carry the same text.
            tempJsonObject.put("gasTypeDescription",
                    ((TextView)findViewById(R.id.gasTypeLabel)).getText().toString()
            );

            // Raw typed text; validation has only checked that it is not blank after trimming.
            tempJsonObject.put("maxGasPressureAmount",
                    ((TextView)findViewById(R.id.maximumGasPressureTextField)).getText().toString()
            );

            tempJsonObject.put("maxGasPressureUnit",
                    ((TextView)findViewById(R.id.maximumGasPressureUnitLabel)).getText().toString()
            );

            tempJsonObject.put("normalGasPressureAmount",
                    ((TextView)findViewById(R.id.normalGasPressureTextField)).getText().toString()
            );

            tempJsonObject.put("normalGasPressureUnit",
                    ((TextView)findViewById(R.id.normalGasPressureUnitLabel)).getText().toString()
            );

            tempJsonObject.put("gasFlowAmount",
                    ((TextView)findViewById(R.id.gasFlowTextField)).getText().toString()
            );

            tempJsonObject.put("gasFlowUnit",
                    ((TextView)findViewById(R.id.gasFlowLabel)).getText().toString()
            );

            tempJsonObject.put("pipeDiameter",
                    ((TextView)findViewById(R.id.pipeDiameterLabel)).getText().toString()
            );

            tempJsonObject.put("powerSupply",
                    ((TextView)findViewById(R.id.powerSupplyLabel)).getText().toString()
            );

            // The label filled by the Yes/No valve-position picker, so its value is "Yes" or "No"
            // once validation has passed.
            tempJsonObject.put("voltageFreeValvePosition",
                    ((TextView)findViewById(R.id.positionLabel)).getText().toString()
            );

            // "Select Voltage if known" is the unset text; since validation never checks this
            // label, the unset case must be handled here.
            if (((TextView)findViewById(R.id.voltageLabel)).getText().toString().equals(
                    "Select Voltage if known")
                    ) {

                // An empty string marks no voltage chosen; the key itself is always present.
                tempJsonObject.put("fireServiceVoltage","");

            } else {

                tempJsonObject.put("fireServiceVoltage",
                        ((TextView)findViewById(R.id.voltageLabel)).getText().toString()
                );
            }

            tempJsonObject.put("gasGuardGasCheckSupplyStage",
                    ((TextView)findViewById(R.id.suppliedLabel)).getText().toString()
            );

            tempJsonObject.put("remoteEmergencyStop",
                    ((TextView)findViewById(R.id.buttonAndLabelLabel)).getText().toString()
            );

            tempJsonObject.put("gasLeakDetector",
                    ((TextView)findViewById(R.id.leakDetectorLabel)).getText().toString()
            );

            // Only an exact "No" gives "0". After validation the label can only be "Yes" or "No",
            // so "Yes" takes the typed count. For example, "No" with "5" typed still sends "0".
            if (((TextView)findViewById(R.id.leakDetectorLabel)).getText().toString().equals("No")) {

                tempJsonObject.put("gasLeakDetectorsRequired", "0");

            } else {

                tempJsonObject.put("gasLeakDetectorsRequired",
                        ((TextView)findViewById(R.id.gasLeakDetectorsTextField)).getText().toString()
                );
            }

            // Same rule for stop buttons: "No" sends "0" whatever is typed; "Yes" sends the typed
            // text, which validation required to be non-blank.
            if (((TextView)findViewById(R.id.buttonAndLabelLabel)).getText().toString().equals("No")) {

                tempJsonObject.put("emergencyStopButtonsRequired", "0");

            } else {

                tempJsonObject.put("emergencyStopButtonsRequired",
                        ((TextView)findViewById(R.id.stopButtonsRequiredTextField)).getText().toString()
                );
            }

            // Read as an EditText, the view type of gasChecksLabel that validation also casts to.
            tempJsonObject.put("gasGuardGasChecksRequired",
                    ((EditText)findViewById(R.id.gasChecksLabel)).getText().toString()
            );


        } catch (JSONException e) {

            // Keys put before any failure stay in the object, which is still returned.
            e.printStackTrace();
        }

        // Always returns an object, never null, even if a put failed part-way.
        return tempJsonObject;
    }

    /**
     * Checks fields top to bottom and stops at the first problem: it shows one alert, posts a
     * scroll to that field's heading view, marks the field red and returns false. Seventeen checks
     * run in order; two of them, the detector and stop-button counts, apply only when their label
     * reads "Yes". It returns true only when every check passes.
     */
    private boolean validateDataFields() {

        // Clear out any previous error displays.
        clearErrorDisplays();

        // The scroll view is final so each posted Runnable can use it.
        final ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);

        // An unset label still shows its placeholder, so comparing with that text detects that no
        // choice was made.
        if (((TextView)findViewById(R.id.applicationLabel)).getText().equals("Select Application")) {

            displayErrorAlert("Missing Field", "Please select your Application");
            // Posted instead of scrolling now, so the scroll and colour change run on a later pass
            // of the UI queue, after this click has been handled.
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    // Brings the heading view textView33 to the top of the scroll area, then turns
                    // the label red.
                    scrollView.smoothScrollTo(
                            0,
                            ((TextView)findViewById(
                                    R.id.textView33)).getTop()
                    );

                    ((TextView)findViewById(R.id.applicationLabel)).setTextColor(Color.RED);
                }
            });
            // Returning here means no later field is checked until this one is fixed.
            return false;

        } else if (((TextView)findViewById(R.id.gasTypeLabel)).getText().equals("Select Gas Type")) {

            displayErrorAlert("Missing Field", "Please select your Gas Type");
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    scrollView.smoothScrollTo(
                            0,
                            ((TextView)findViewById(
                                    R.id.textView8)).getTop()
                    );

                    ((TextView)findViewById(R.id.gasTypeLabel)).setTextColor(Color.RED);
                }
            });
            return false;

        } else if (((TextView)findViewById(R.id.maximumGasPressureTextField)).getText().toString().trim().equals("")) {

            // For empty text fields the hint is what the user sees, which is why the hint colour,
            // not the text colour, is set red below.
            displayErrorAlert("Missing Field", "Please enter your Maximum Gas Pressure");
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    // Jumps without animation, then focuses the field and asks for the keyboard so
                    // the user can type at once.
                    scrollView.scrollTo(
                            0,
                            ((TextView)findViewById(
                                    R.id.textView10)).getTop()
                    );

                    ((TextView)findViewById(R.id.maximumGasPressureTextField)).setHintTextColor(Color.RED);
                    // Requesting focus gives the keyboard request below a target view.
                    EditText editText = (EditText)findViewById(R.id.maximumGasPressureTextField);
                    editText.requestFocus();

                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_IMPLICIT is a soft request that the input method may ignore.
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            return false;

        } else if (((TextView)findViewById(R.id.maximumGasPressureUnitLabel)).getText().toString().equals("Unit")) {

            displayErrorAlert("Missing Field", "Please select your Maximum Gas Pressure Units");
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    scrollView.smoothScrollTo(
                            0,
                            ((TextView) findViewById(
                                    R.id.textView10)).getTop()
                    );

                    ((TextView) findViewById(R.id.maximumGasPressureUnitLabel)).setTextColor(Color.RED);
                }
            });
            return false;

        } else if (((TextView)findViewById(R.id.normalGasPressureTextField)).getText().toString().trim().equals("")) {

            displayErrorAlert("Missing Field", "Please enter your Normal Gas Pressure");
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    scrollView.scrollTo(
                            0,
                            ((TextView) findViewById(
                                    R.id.textView26)).getTop()
                    );

                    ((TextView) findViewById(R.id.normalGasPressureTextField)).setHintTextColor(Color.RED);
                    EditText editText = (EditText) findViewById(R.id.normalGasPressureTextField);
                    editText.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            return false;

        } else if (((TextView)findViewById(R.id.normalGasPressureUnitLabel)).getText().toString().equals("Unit")) {

            displayErrorAlert("Missing Field", "Please select your Normal Gas Pressure Units");
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    scrollView.smoothScrollTo(
                            0,
                            ((TextView) findViewById(
                                    R.id.textView26)).getTop()
                    );

                    ((TextView) findViewById(R.id.normalGasPressureUnitLabel)).setTextColor(Color.RED);
                }
            });
            return false;

        } else if (((TextView)findViewById(R.id.gasFlowTextField)).getText().toString().trim().equals("")) {

            displayErrorAlert("Missing Field", "Please enter your Gas Flow");
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    scrollView.scrollTo(
                            0,
                            ((TextView) findViewById(
                                    R.id.textView27)).getTop()
                    );

                    ((TextView) findViewById(R.id.gasFlowTextField)).setHintTextColor(Color.RED);
                    EditText editText = (EditText) findViewById(R.id.gasFlowTextField);
                    editText.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            return false;

        } else if (((TextView)findViewById(R.id.gasFlowLabel)).getText().toString().equals("Unit")) {

            displayErrorAlert("Missing Field", "Please select your Gas Flow Units");
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    scrollView.smoothScrollTo(
                            0,
                            ((TextView) findViewById(
                                    R.id.textView27)).getTop()
                    );

                    ((TextView) findViewById(R.id.gasFlowLabel)).setTextColor(Color.RED);
                }
            });
            return false;

        } else if (((TextView)findViewById(R.id.pipeDiameterLabel)).getText().equals("Select Pipe Diameter")) {

            displayErrorAlert("Missing Field", "Please select your Pipe Diameter");
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    // Jumps to the heading view textView30 instead of animating.
                    scrollView.scrollTo(
                            0,
                            ((TextView) findViewById(
                                    R.id.textView30)).getTop()
                    );

                    ((TextView) findViewById(R.id.pipeDiameterLabel)).setTextColor(Color.RED);
                }
            });
            return false;

        } else if (((TextView)findViewById(R.id.powerSupplyLabel)).getText().equals("Select Power Supply")) {

            displayErrorAlert("Missing Field", "Please select your Power Supply");
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    scrollView.smoothScrollTo(
                            0,
                            ((TextView) findViewById(
                                    R.id.textView46)).getTop()
                    );

                    ((TextView) findViewById(R.id.powerSupplyLabel)).setTextColor(Color.RED);
                }
            });
            return false;

        } else if (((TextView)findViewById(R.id.positionLabel)).getText().equals("Select Position")) {

            displayErrorAlert("Missing Field", "Please select your Valve Position");
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    scrollView.smoothScrollTo(
                            0,
                            ((TextView) findViewById(
                                    R.id.textView44)).getTop()
                    );

                    ((TextView) findViewById(R.id.positionLabel)).setTextColor(Color.RED);
                }
            });
            return false;

        } else if (((TextView)findViewById(R.id.suppliedLabel)).getText().equals("Select Supply Type")) {

            displayErrorAlert("Missing Field", "Please select supply type");
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    scrollView.smoothScrollTo(
                            0,
                            ((TextView) findViewById(
                                    R.id.textView43)).getTop()
                    );

                    ((TextView) findViewById(R.id.suppliedLabel)).setTextColor(Color.RED);
                }
            });
            return false;

        } else if (((TextView)findViewById(R.id.buttonAndLabelLabel)).getText().equals("Select Button and Label")) {

            displayErrorAlert("Missing Field", "Please select your Stop Button and Label");
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    scrollView.smoothScrollTo(
                            0,
                            ((TextView) findViewById(
                                    R.id.textView42)).getTop()
                    );

                    ((TextView) findViewById(R.id.buttonAndLabelLabel)).setTextColor(Color.RED);
                }
            });
            return false;

        } else if (((TextView)findViewById(R.id.leakDetectorLabel)).getText().equals("Select Gas Leak Detector")) {

            displayErrorAlert("Missing Field", "Please select Gas Leak Detector");
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    scrollView.smoothScrollTo(
                            0,
                            ((TextView) findViewById(
                                    R.id.textView41)).getTop()
                    );

                    ((TextView) findViewById(R.id.leakDetectorLabel)).setTextColor(Color.RED);
                }
            });
            return false;

        } else if (((TextView)findViewById(R.id.gasLeakDetectorsTextField)).getText().toString().trim().equals("") && ((TextView)findViewById(R.id.leakDetectorLabel)).getText().equals("Yes")) {

            // Reached only with a "Yes" label and blank or whitespace-only count text.
            displayErrorAlert("Missing Field", "Please enter how many Gas Leak Detectors you require");
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    scrollView.scrollTo(
                            0,
                            ((TextView) findViewById(
                                    R.id.textView32)).getTop()
                    );

                    ((TextView) findViewById(R.id.gasLeakDetectorsTextField)).setHintTextColor(Color.RED);
                    EditText editText = (EditText) findViewById(R.id.gasLeakDetectorsTextField);
                    editText.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            return false;

        } else if (((TextView)findViewById(R.id.stopButtonsRequiredTextField)).getText().toString().trim().equals("") && ((TextView)findViewById(R.id.buttonAndLabelLabel)).getText().equals("Yes")) {

            // Reached only with a "Yes" label and blank or whitespace-only count text.
            displayErrorAlert("Missing Field", "Please enter how many Emergency Stop Buttons you require");
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    scrollView.scrollTo(
                            0,
                            ((TextView) findViewById(
                                    R.id.textView47)).getTop()
                    );

                    ((TextView) findViewById(R.id.stopButtonsRequiredTextField)).setHintTextColor(Color.RED);
                    EditText editText = (EditText) findViewById(R.id.stopButtonsRequiredTextField);
                    editText.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            return false;

        } else if (((TextView)findViewById(R.id.gasChecksLabel)).getText().toString().trim().equals("")) {

            // Shown for the last check in the order, so it appears only when every earlier field
            // is filled.
            displayErrorAlert("Missing Field", "Please enter how many Gas Guard or Gas Checks you require");
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    scrollView.scrollTo(
                            0,
                            ((TextView) findViewById(
                                    R.id.textView48)).getTop()
                    );

                    ((TextView) findViewById(R.id.gasChecksLabel)).setHintTextColor(Color.RED);
                    EditText editText = (EditText) findViewById(R.id.gasChecksLabel);
                    editText.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            return false;
        }

        // Reached only when none of the seventeen checks above returned.
        return true;
    }

    /**
     * Resets every mark that validateDataFields can set, covering the same set of fields it
     * checks. Labels go back to black text and text fields to light-grey hints; gasChecksLabel's
     * hint is set black instead. It runs at the start of each validation, so at most one field is
     * marked red at a time.
     */
    private void clearErrorDisplays() {

        ((TextView)findViewById(R.id.applicationLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.gasTypeLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.maximumGasPressureTextField)).setHintTextColor(Color.LTGRAY);
        ((TextView)findViewById(R.id.maximumGasPressureUnitLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.normalGasPressureTextField)).setHintTextColor(Color.LTGRAY);
        ((TextView)findViewById(R.id.normalGasPressureUnitLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.gasFlowTextField)).setHintTextColor(Color.LTGRAY);
        ((TextView)findViewById(R.id.gasFlowLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.pipeDiameterLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.powerSupplyLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.positionLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.suppliedLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.buttonAndLabelLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.leakDetectorLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.gasLeakDetectorsTextField)).setHintTextColor(Color.LTGRAY);
        ((TextView)findViewById(R.id.stopButtonsRequiredTextField)).setHintTextColor(Color.LTGRAY);
        ((TextView)findViewById(R.id.gasChecksLabel)).setHintTextColor(Color.BLACK);

    }

    /**
     * Passes this activity as the context to UtilityHelper, which shows the alert; used by both
     * the fetch handlers and validation.
     */
    private void displayErrorAlert(String titleString, String messageString) {
        UtilityHelper.displayErrorAlert(this, titleString, messageString);
    }

    /**
     * Hides the shared pop-up and its close button without changing any label. The adapter and
     * listener stay attached until the next picker replaces them.
     */
    public void closeListViewButtonPressed(View view){

        ((ListView)findViewById(R.id.listView)).setVisibility(View.GONE);
        ((ImageButton)findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);
    }
}
