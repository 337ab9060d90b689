/*
 * Collects the details of a natural gas or LPG second-stage regulator quote and passes them on as
 * JSON. Each picker button shows a blocking progress dialog and asks a new DatabaseHelper for a
 * list of options, sending the selector code and name. In the handler, every returned string is
 * wrapped as a {"name": value} object in that picker's list. The list is shown in one shared popup
 * ListView, and tapping an item hides the popup and copies the name into the picker's label. The
 * Next button runs validateDataFields, which stops at the first empty field, then
 * createGasRegulatorQuoteObject reads the labels and text fields into JSON. Each label's
 * placeholder text is the only sign that nothing was picked, so validation and the quote builder
 * depend on the layout's placeholder strings.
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
 * Activity behind the second-stage regulator quote form. Its only state is the two selector
 * strings and the seven option lists, and each list is replaced every time its picker's data
 * arrives. Every picker shares the same popup ListView and close button, so opening one picker
 * replaces the adapter and click listener left by the one before.
 */
public class GasRegulatorsLpgSecondStageViewController extends AppCompatActivity {
    // Data Parameters
    private String currentGasSelectorCodeString = "NGLPGSTAGE2";
    /**
     * Sent with the code above in every request. Both strings are fixed for the life of the
     * activity.
     */
    private String currentGasSelectorNameString = "Natural Gas / LPG Second Stage Regulator";

    // Array Collections
    private ArrayList regulatorTypeArray = new ArrayList();
    /**
     * Holds the {"name": value} objects for the gas type popup. Each list here is raw, so click
     * listeners cast elements back to JSONObject. A list and the adapter built from it must stay
     * in step, because a click position is used directly as an index into the list.
     */
    private ArrayList gasTypeArray = new ArrayList();
    /**
     * Filled from the "gasPressureUnits" key, the same key read for the normal inlet and outlet
     * lists. It is kept as its own list because each popup's listener indexes the list its adapter
     * was built from.
     */
    private ArrayList maxInletPressureArray = new ArrayList();
    /**
     * Options for the normal inlet pressure unit, refilled on each press of that picker from the
     * same response key as the maximum inlet list.
     */
    private ArrayList normalInletArray = new ArrayList();
    /**
     * Options for the outlet pressure unit. The key is shared with the inlet lists, but the data
     * comes from a different DatabaseHelper request.
     */
    private ArrayList outletPressureArray = new ArrayList();
    /**
     * Options for the capacity flow unit, read from the "gasRegulatorGasFlowUnits" key.
     */
    private ArrayList capacityArray = new ArrayList();
    /**
     * Options for the pipe size picker. Pipe size is the only picked value that validation does
     * not require.
     */
    private ArrayList pipeSizeArray = new ArrayList();

    /**
     * Only inflates the layout and sets the keyboard mode. Every list and label is filled later,
     * on demand, by the button handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gas_regulators_lpg_second_stage_view_controller);
        // Keeps the soft keyboard hidden on entry even though the form holds several EditText
        // fields, so it only appears when the user taps a field or validation focuses one.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    // Button Actions
    public void backButtonPressed(View view){
        // Closes this screen without building a quote. Any picks and typed values are discarded
        // with the activity.
        finish();
    }

    /**
     * Loads the regulator type options and opens them in the shared popup. The dialog, helper,
     * handler and request are set up in that order, and the same pattern is repeated by every
     * picker below with only the key, list, label and request changed.
     */
    public void regulatorTypeButtonPressed(View view){
        Log.e("Normal Inlet Button ", "PRESSED!");
        // The dialog cannot be cancelled by the user, so it stays on screen until hande dismisses
        // it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();
        // A new helper is made per press, and its handler is set before the request at the end of
        // this method so the response has somewhere to go.
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // Dismissing first means the dialog also closes on the error path below, where no
                // popup opens.
                progress.dismiss();
                // A fresh list replaces the one from any earlier press, so old options never mix
                // with new ones. If parsing fails midway, the list keeps only the items added
                // before the failure.
                regulatorTypeArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    // The response must be a JSON object whose key holds an array. A missing key
                    // or non-JSON text throws, the catch logs it and shows an alert, and no popup
                    // opens.
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasRegulatorTypes").toString());
                    // Each array element becomes its own object with one "name" entry. For
                    // example, ["A","B"] gives two objects, {"name":"A"} and {"name":"B"}. An
                    // empty array gives an empty list, and the popup still opens with no rows.
                    for(int i = 0; i<jsonArray.length(); i++){
                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        regulatorTypeArray.add(tempJsonObject);
                    }
                    // The adapter is built over regulatorTypeArray itself, so row positions match
                    // list indexes. The 0 is passed as the layout resource argument.
                    ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorsLpgSecondStageViewController.this, 0, regulatorTypeArray);
                    // Declared final so the click listener below can capture it and hide it after
                    // a pick.
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    // The popup and its close button are shown together. Both are hidden together
                    // again on a pick or by closeListViewButtonPressed.
                    listView.setVisibility(View.VISIBLE);
                    ImageButton tempButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    tempButton.setVisibility(View.VISIBLE);
                    // Lets the list show the overscroll effect at its edges even when all rows
                    // fit.
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);
                    // Attached after the adapter is set. It replaces any listener left by another
                    // picker, so a tap only ever updates this picker's label.
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The popup is hidden before the label changes, so a tap always closes
                            // it even if reading the name fails below.
                            listView.setVisibility(View.GONE);
                            ImageButton tempButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            tempButton.setVisibility(View.GONE);
                            // Position indexes the same list the adapter was built from at the
                            // time of this press.
                            JSONObject tempJsonObject = (JSONObject) regulatorTypeArray.get(position);
                            try {
                                TextView tempLabel = (TextView) findViewById(R.id.regulatorTypeLabel);
                                // The label now holds the chosen name instead of its placeholder,
                                // which is how validateDataFields later sees that a regulator was
                                // picked.
                                tempLabel.setText(tempJsonObject.get("name").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Setting the listener after setAdapter has no effect on the rows. It only
                    // decides which label a tap updates.
                    listView.setOnItemClickListener(adapterViewListener);
                    // Reads back the adapter set a few lines above and notifies it, so the list
                    // redraws from the current contents of regulatorTypeArray.
                    ArrayAdapter<JSONObject> newArrayAdapter  = (ArrayAdapter<JSONObject>) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // A JSON error here leaves the popup closed and the label unchanged. The user
                    // sees a retry alert and can press the picker again.
                    e.printStackTrace();
                    displayErrorAlert("Something went wrong", "Please try again.");
                }
            }
        });
        // Sends the request, which the handler above answers. Each press sends a new request, so
        // two quick presses can open the popup twice with the latest response.
        databaseHelper.getGasRegulatorTypes(currentGasSelectorCodeString, currentGasSelectorNameString);
    }

    /**
     * Same flow as the regulator picker, but it fills gasTypeArray from the "gasRegGasTypes" key
     * and sets the gas type label.
     */
    public void gasTypeButtonPressed(View view){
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
                // Reset before parsing so only the latest response's gas types can be picked.
                gasTypeArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    // A response without "gasRegGasTypes" throws here and ends in the retry alert.
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasRegGasTypes").toString());
                    for(int i = 0; i<jsonArray.length(); i++){
                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        gasTypeArray.add(tempJsonObject);
                    }
                    ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorsLpgSecondStageViewController.this, 0, gasTypeArray);
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton tempButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    tempButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            listView.setVisibility(View.GONE);
                            ImageButton tempButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            tempButton.setVisibility(View.GONE);
                            // Indexes gasTypeArray, the list this adapter was built from.
                            JSONObject tempJsonObject = (JSONObject) gasTypeArray.get(position);
                            try {
                                // This one label feeds both the code and the description fields of
                                // the quote object.
                                TextView tempLabel = (TextView) findViewById(R.id.gasTypeLabel);
                                tempLabel.setText(tempJsonObject.get("name").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter  = (ArrayAdapter<JSONObject>) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    displayErrorAlert("Something went wrong", "Please try again.");
                }
            }
        });
        // Fetches gas types for this selector. The result reaches the handler above.
        databaseHelper.getGasRegulatorGasTypes(currentGasSelectorCodeString, currentGasSelectorNameString);
    }

    /**
     * Fills the maximum inlet pressure unit popup. The amount itself is typed into a separate text
     * field and is not touched here.
     */
    public void maxInletPressureButtonPressed(View view){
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
                // Rebuilt per press. The normal inlet and outlet pickers keep their own lists even
                // though they read the same key.
                maxInletPressureArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    // Unit strings are read from "gasPressureUnits". The normal inlet and outlet
                    // pickers read the same key.
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasPressureUnits").toString());
                    for(int i = 0; i<jsonArray.length(); i++){
                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        maxInletPressureArray.add(tempJsonObject);
                    }
                    ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorsLpgSecondStageViewController.this, 0, maxInletPressureArray);
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton tempButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    tempButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            listView.setVisibility(View.GONE);
                            ImageButton tempButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            tempButton.setVisibility(View.GONE);
                            // The index is taken from maxInletPressureArray as it was when this
                            // popup was opened.
                            JSONObject tempJsonObject = (JSONObject) maxInletPressureArray.get(position);
                            try {
                                // Replaces the "Unit" placeholder that validateDataFields checks
                                // for this field.
                                TextView tempLabel = (TextView) findViewById(R.id.maximumInletPressureUnitLabel);
                                tempLabel.setText(tempJsonObject.get("name").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter  = (ArrayAdapter<JSONObject>) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    displayErrorAlert("Something went wrong", "Please try again.");
                }
            }
        });
        // The same request method is used by the normal inlet picker, so both pickers get their
        // units from the same call.
        databaseHelper.getGasRegulatorInletGasPressure(currentGasSelectorCodeString, currentGasSelectorNameString);
    }

    /**
     * Same as the maximum inlet picker, but it writes to normalInletArray and the normal inlet
     * unit label.
     */
    public void normalInletPressureButtonPressed(View view){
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
                // Separate from maxInletPressureArray, so picking in one popup never changes the
                // other's options.
                normalInletArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    // The key is shared with the maximum inlet and outlet pickers.
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasPressureUnits").toString());
                    for(int i = 0; i<jsonArray.length(); i++){
                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        normalInletArray.add(tempJsonObject);
                    }
                    ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorsLpgSecondStageViewController.this, 0, normalInletArray);
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton tempButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    tempButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            listView.setVisibility(View.GONE);
                            ImageButton tempButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            tempButton.setVisibility(View.GONE);
                            JSONObject tempJsonObject = (JSONObject) normalInletArray.get(position);
                            try {
                                // Replaces the "Unit" placeholder checked by validateDataFields
                                // for the normal inlet pressure.
                                TextView tempLabel = (TextView) findViewById(R.id.normalInletPressureUnitLabel);
                                tempLabel.setText(tempJsonObject.get("name").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter  = (ArrayAdapter<JSONObject>) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    displayErrorAlert("Something went wrong", "Please try again.");
                }
            }
        });
        // Same request as the maximum inlet picker, using the same selector code and name.
        databaseHelper.getGasRegulatorInletGasPressure(currentGasSelectorCodeString, currentGasSelectorNameString);
    }

    /**
     * Fills the outlet pressure unit popup from a separate outlet request, parsed under the shared
     * "gasPressureUnits" key.
     */
    public void outletPressureButtonPressed(View view){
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
                // Each press starts from an empty outlet list, so only the newest response's units
                // appear.
                outletPressureArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    // The outlet response is expected to use the same key as the inlet responses.
                    // Otherwise this throws and the retry alert is shown.
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasPressureUnits").toString());
                    for(int i = 0; i<jsonArray.length(); i++){
                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        outletPressureArray.add(tempJsonObject);
                    }
                    ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorsLpgSecondStageViewController.this, 0, outletPressureArray);
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton tempButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    tempButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            listView.setVisibility(View.GONE);
                            ImageButton tempButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            tempButton.setVisibility(View.GONE);
                            JSONObject tempJsonObject = (JSONObject) outletPressureArray.get(position);
                            try {
                                // Replaces the "Unit" placeholder for the outlet pressure, which
                                // validation checks after the outlet amount.
                                TextView tempLabel = (TextView) findViewById(R.id.outletPressureUnitLabel);
                                tempLabel.setText(tempJsonObject.get("name").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter  = (ArrayAdapter<JSONObject>) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    displayErrorAlert("Something went wrong", "Please try again.");
                }
            }
        });
        // The outlet request, separate from the inlet one used by the two inlet pickers.
        databaseHelper.getGasRegulatorOutletGasPressure(currentGasSelectorCodeString, currentGasSelectorNameString);
    }

    /**
     * Fills the capacity flow unit popup. The amount is typed into the capacity text field.
     */
    public void capacityButtonPressed(View view){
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
                capacityArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    // Flow units are read from "gasRegulatorGasFlowUnits".
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasRegulatorGasFlowUnits").toString());
                    for(int i = 0; i<jsonArray.length(); i++){
                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        capacityArray.add(tempJsonObject);
                    }
                    ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorsLpgSecondStageViewController.this, 0, capacityArray);
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton tempButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    tempButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            listView.setVisibility(View.GONE);
                            ImageButton tempButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            tempButton.setVisibility(View.GONE);
                            JSONObject tempJsonObject = (JSONObject) capacityArray.get(position);
                            try {
                                // The picked unit goes into the quote under "capacityFlowRate",
                                // and validation compares this label to "Unit".
                                TextView tempLabel = (TextView) findViewById(R.id.capacityUnitLabel);
                                tempLabel.setText(tempJsonObject.get("name").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter  = (ArrayAdapter<JSONObject>) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    displayErrorAlert("Something went wrong", "Please try again.");
                }
            }
        });
        // Fetches flow units for this selector code and name.
        databaseHelper.getGasRegulatorGasFlowUnits(currentGasSelectorCodeString, currentGasSelectorNameString);
    }

    /**
     * Fills the pipe size popup. This is the only picker whose placeholder the quote builder turns
     * into an empty string.
     */
    public void pipeSizeButtonPressed(View view){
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
                pipeSizeArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    // Pipe sizes are read from "gasRegulatorGasPipeSizes".
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasRegulatorGasPipeSizes").toString());
                    for(int i = 0; i<jsonArray.length(); i++){
                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        pipeSizeArray.add(tempJsonObject);
                    }
                    ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorsLpgSecondStageViewController.this, 0, pipeSizeArray);
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton tempButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    tempButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            listView.setVisibility(View.GONE);
                            ImageButton tempButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            tempButton.setVisibility(View.GONE);
                            JSONObject tempJsonObject = (JSONObject) pipeSizeArray.get(position);
                            try {
                                // Until a size is picked this label keeps "Select Pipe Size", and
                                // createGasRegulatorQuoteObject sends that case as "".
                                TextView tempLabel = (TextView) findViewById(R.id.pipeSizeLabel);
                                tempLabel.setText(tempJsonObject.get("name").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter  = (ArrayAdapter<JSONObject>) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    displayErrorAlert("Something went wrong", "Please try again.");
                }
            }
        });
        // Fetches pipe sizes for this selector code and name.
        databaseHelper.getGasRegulatorPipeSizes(currentGasSelectorCodeString, currentGasSelectorNameString);
    }

    /**
     * Moves on to the quote request screen only when every required field passes. Otherwise
     * validation has already shown an alert and highlighted the first missing field.
     */
    public void nextButtonPressed(View view){
        if(validateDataFields()) {
            Intent intent = new Intent(this, RequestQuoteViewController.class);
            // Tells the next screen this quote is for a second-stage regulator.
            intent.putExtra("gasQuoteType", "SecondStage");
            // The quote goes across as a JSON string, not an object, so the receiving screen must
            // parse it again.
            intent.putExtra("quoteJsonObject", createGasRegulatorQuoteObject().toString());
            startActivity(intent);
        }
    }

    /**
     * Builds the quote from the current text of the labels and fields. Amounts are copied as typed
     * strings with no number parsing, so "12 " stays "12 ". If a put throws, the catch logs it and
     * the object is returned with only the keys added so far.
     */
    private JSONObject createGasRegulatorQuoteObject(){
        JSONObject tempJsonObject = new JSONObject();
        try {
            // ADD Gas Regulator Elements
            tempJsonObject.put("gasRegType", ((TextView)findViewById(R.id.regulatorTypeLabel)).getText().toString());
            // Both gas type keys are filled from the same label text, so they always carry the
            // same value.
            tempJsonObject.put("gasTypecode", ((TextView)findViewById(R.id.gasTypeLabel)).getText().toString());
            tempJsonObject.put("gasTypeDescription", ((TextView)findViewById(R.id.gasTypeLabel)).getText().toString());
            // Validation checks this field with trim(), but the raw untrimmed text is what goes
            // into the quote.
            tempJsonObject.put("maxInPressureAmount", ((EditText)findViewById(R.id.maximumInletPressureTextField)).getText().toString());
            tempJsonObject.put("maxInPressureUnit", ((TextView)findViewById(R.id.maximumInletPressureUnitLabel)).getText().toString());
            tempJsonObject.put("normalInPressureAmount", ((EditText)findViewById(R.id.normalInletPressureTextField)).getText().toString());
            tempJsonObject.put("normalInPressureUnit", ((TextView)findViewById(R.id.normalInletPressureUnitLabel)).getText().toString());
            tempJsonObject.put("outPressureAmount", ((EditText)findViewById(R.id.outletPressureTextField)).getText().toString());
            tempJsonObject.put("outPressureUnit", ((TextView)findViewById(R.id.outletPressureUnitLabel)).getText().toString());
            tempJsonObject.put("capacityAmount", ((EditText)findViewById(R.id.capacityTextField)).getText().toString());
            tempJsonObject.put("capacityFlowRate", ((TextView)findViewById(R.id.capacityUnitLabel)).getText().toString());
            // The pipe size placeholder becomes an empty string. Any picked size is sent as shown.
            // Pipe size is not validated, so an empty value can reach the next screen.
            if(((TextView)findViewById(R.id.pipeSizeLabel)).getText().toString().equals("Select Pipe Size")){
                tempJsonObject.put("pipeSize", "");
            } else{
                tempJsonObject.put("pipeSize", ((TextView)findViewById(R.id.pipeSizeLabel)).getText().toString());
            }
            // Number required is copied as text, with no check that it is a whole number.
            tempJsonObject.put("numberRequired", ((EditText)findViewById(R.id.numberRequiredTextField)).getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Never null, even after a JSON error.
        return tempJsonObject;
    }

    // Error Handling
    private boolean validateDataFields(){
        // Checks the required fields in a fixed order: regulator, gas type, then the amount and
        // unit for maximum inlet, normal inlet, outlet and capacity, then number required. It
        // stops at the first missing one. For example, with a regulator picked, gas type still on
        // its placeholder and capacity empty, only the gas type alert appears. Pipe size is not
        // checked.
        boolean isValid;
        // Colours from an earlier failed attempt are reset first, so only the field found missing
        // this time is shown in red.
        clearErrorDisplays();
        // Used by each failing branch to scroll the missing field into view.
        final ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
        // Picker fields count as missing while their label still shows the layout placeholder. A
        // rename in the layout without a matching change here would make validation pass without a
        // real pick.
        if(((TextView)findViewById(R.id.regulatorTypeLabel)).getText().equals("Select Regulator")){
            displayErrorAlert("Missing Field", "Please select your Regulator");
            // The scroll and recolour are posted to the scroll view, so they run after the current
            // event and the alert call, using the view's laid-out position.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls so the bottom edge of the label is the target offset, which brings
                    // the missing picker close to view.
                    scrollView.smoothScrollTo(0, ((TextView)findViewById(R.id.regulatorTypeLabel)).getBottom());
                    ((TextView)findViewById(R.id.regulatorTypeLabel)).setTextColor(Color.RED);
                }
            });
            // Each failing branch sets false and falls through to the single return at the end.
            isValid = false;
        } else if(((TextView)findViewById(R.id.gasTypeLabel)).getText().equals("Select Gas Type")){
            displayErrorAlert("Missing Field", "Please select your Gas Type");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, ((TextView)findViewById(R.id.gasTypeLabel)).getBottom());
                    ((TextView)findViewById(R.id.gasTypeLabel)).setTextColor(Color.RED);
                }
            });
            isValid = false;
        } else if(((TextView)findViewById(R.id.maximumInletPressureTextField)).getText().toString().trim().equals("")){
            displayErrorAlert("Missing Field", "Please enter your Maximum Inlet Pressure");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Empty text fields are marked by turning their hint red, because a field with
                    // no text shows its hint.
                    scrollView.smoothScrollTo(0, ((TextView)findViewById(R.id.maximumInletPressureTextField)).getBottom());
                    ((TextView)findViewById(R.id.maximumInletPressureTextField)).setHintTextColor(Color.RED);
                    // Focuses the empty field so the user can type straight away. onCreate kept
                    // the keyboard hidden, so it is asked for here.
                    final EditText fieldToFocusOnEditText = (EditText) findViewById(R.id.maximumInletPressureTextField);
                    fieldToFocusOnEditText.requestFocus();
                    final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_IMPLICIT asks for the keyboard on the field that just took focus.
                    inputMethodManager.showSoftInput(fieldToFocusOnEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            // Text-field branches set false the same way as the picker branches.
            isValid = false;
        } else if(((TextView)findViewById(R.id.maximumInletPressureUnitLabel)).getText().toString().equals("Unit")){
            displayErrorAlert("Missing Field", "Please select your Maximum Inlet Pressure Units");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, ((TextView)findViewById(R.id.maximumInletPressureUnitLabel)).getBottom());
                    ((TextView)findViewById(R.id.maximumInletPressureUnitLabel)).setTextColor(Color.RED);
                }
            });
            isValid = false;
        } else if(((TextView)findViewById(R.id.normalInletPressureTextField)).getText().toString().trim().equals("")){
            displayErrorAlert("Missing Field", "Please enter your Normal Inlet Pressure");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, ((TextView)findViewById(R.id.normalInletPressureTextField)).getBottom());
                    ((TextView)findViewById(R.id.normalInletPressureTextField)).setHintTextColor(Color.RED);
                    final EditText fieldToFocusOnEditText = (EditText) findViewById(R.id.normalInletPressureTextField);
                    fieldToFocusOnEditText.requestFocus();
                    final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(fieldToFocusOnEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            isValid = false;
        } else if(((TextView)findViewById(R.id.normalInletPressureUnitLabel)).getText().toString().equals("Unit")){
            displayErrorAlert("Missing Field", "Please select your Normal Inlet Pressure Units");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, ((TextView)findViewById(R.id.normalInletPressureUnitLabel)).getBottom());
                    ((TextView)findViewById(R.id.normalInletPressureUnitLabel)).setTextColor(Color.RED);
                }
            });
            isValid = false;
        } else if(((TextView)findViewById(R.id.outletPressureTextField)).getText().toString().trim().equals("")){
            displayErrorAlert("Missing Field", "Please enter your Outlet Pressure");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, ((TextView)findViewById(R.id.outletPressureTextField)).getBottom());
                    ((TextView)findViewById(R.id.outletPressureTextField)).setHintTextColor(Color.RED);
                    final EditText fieldToFocusOnEditText = (EditText) findViewById(R.id.outletPressureTextField);
                    fieldToFocusOnEditText.requestFocus();
                    final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(fieldToFocusOnEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            isValid = false;
        } else if(((TextView)findViewById(R.id.outletPressureUnitLabel)).getText().toString().equals("Unit")){
            displayErrorAlert("Missing Field", "Please select your Outlet Pressure Units");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, ((TextView)findViewById(R.id.outletPressureUnitLabel)).getBottom());
                    ((TextView)findViewById(R.id.outletPressureUnitLabel)).setTextColor(Color.RED);
                }
            });
            isValid = false;
        } else if(((TextView)findViewById(R.id.capacityTextField)).getText().toString().trim().equals("")){
            displayErrorAlert("Missing Field", "Please enter your Capacity");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, ((TextView)findViewById(R.id.capacityTextField)).getBottom());
                    ((TextView)findViewById(R.id.capacityTextField)).setHintTextColor(Color.RED);
                    final EditText fieldToFocusOnEditText = (EditText) findViewById(R.id.capacityTextField);
                    fieldToFocusOnEditText.requestFocus();
                    final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(fieldToFocusOnEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            isValid = false;
        } else if(((TextView)findViewById(R.id.capacityUnitLabel)).getText().toString().equals("Unit")){
            displayErrorAlert("Missing Field", "Please select your Capacity");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, ((TextView)findViewById(R.id.capacityUnitLabel)).getBottom());
                    ((TextView)findViewById(R.id.capacityUnitLabel)).setTextColor(Color.RED);
                }
            });
            isValid = false;
        } else if(((TextView)findViewById(R.id.numberRequiredTextField)).getText().toString().trim().equals("")){
            displayErrorAlert("Missing Field", "Please enter your Required Number");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, ((TextView)findViewById(R.id.numberRequiredTextField)).getBottom());
                    ((TextView)findViewById(R.id.numberRequiredTextField)).setHintTextColor(Color.RED);
                    final EditText fieldToFocusOnEditText = (EditText) findViewById(R.id.numberRequiredTextField);
                    fieldToFocusOnEditText.requestFocus();
                    final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(fieldToFocusOnEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            isValid = false;
        } else{
            // Reached only when none of the branches above found a missing field.
            isValid = true;
        }
        return isValid;
    }

    /**
     * Puts every field back to its normal look before validation runs again: black text for the
     * picker labels and light grey hints for the text fields.
     */
    private void clearErrorDisplays() {
        ((TextView)findViewById(R.id.regulatorTypeLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.gasTypeLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.maximumInletPressureTextField)).setHintTextColor(Color.LTGRAY);
        ((TextView)findViewById(R.id.maximumInletPressureUnitLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.normalInletPressureTextField)).setHintTextColor(Color.LTGRAY);
        ((TextView)findViewById(R.id.normalInletPressureUnitLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.outletPressureTextField)).setHintTextColor(Color.LTGRAY);
        ((TextView)findViewById(R.id.numberRequiredTextField)).setHintTextColor(Color.LTGRAY);
        ((TextView)findViewById(R.id.capacityUnitLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.capacityTextField)).setHintTextColor(Color.LTGRAY);
        ((TextView)findViewById(R.id.outletPressureUnitLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.numberRequiredTextField)).setHintTextColor(Color.LTGRAY);
    }

    /**
     * Sends every error on this screen through UtilityHelper with this activity as the context.
     */
    private void displayErrorAlert(String title, String message){
        UtilityHelper.displayErrorAlert(this, title, message);
    }

    /**
     * Hides the shared popup without changing any label or option list, so the last pick, or the
     * placeholder, stays in place.
     */
    public void closeListViewButtonPressed(View view){
        ListView tempListView = (ListView)findViewById(R.id.listView);
        tempListView.setVisibility(View.GONE);
        ImageButton tempButton = (ImageButton) findViewById(R.id.closeListViewButton);
        tempButton.setVisibility(View.GONE);
    }
}
