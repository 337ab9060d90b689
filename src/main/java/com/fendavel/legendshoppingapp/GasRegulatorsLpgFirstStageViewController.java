/*
 * Lets the user fill in an LPG first-stage regulator quote and then moves on to the quote request
 * screen. The user picks a tank or cylinder, regulator type, outlet pressure and capacity unit
 * from lists fetched through DatabaseHelper, and types a capacity. Each picker button shows a
 * blocking dialog and asks a fresh DatabaseHelper for one list. Its completion handler wraps every
 * returned string as a {"name": text} object, fills one shared pop-up ListView and writes the
 * tapped entry into that picker's label. The labels themselves hold the form state: validation
 * compares them with their default texts, and the quote object copies their text.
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

public class GasRegulatorsLpgFirstStageViewController extends AppCompatActivity {

    /**
     * Passed with the name below to three of the four list queries; the tank/cylinder query takes
     * no arguments.
     */
    private String currentGasSelectorCodeString = "LPGSTAGE1";
    private String currentGasSelectorNameString = "LPG First Stage Regulator";
    /**
     * One option list per picker, each holding a {"name": text} object per entry. A reply replaces
     * its list with a new one before parsing, and the tap listener looks up the tapped row by
     * position in the current list.
     */
    private ArrayList tankCylinderArray = new ArrayList();
    private ArrayList regulatorArray = new ArrayList();
    private ArrayList outletPressureArray = new ArrayList();
    private ArrayList capacityArray = new ArrayList();
    /**
     * The picker's "Loading Data..." dialog, kept so that it closes with the screen.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gas_regulators_lpg_first_stage_view_controller);
        // Keeps the soft keyboard hidden when the screen opens even though the capacity field is
        // editable; validation opens it on purpose when capacity is left empty.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        // A dialog still waiting for its reply would otherwise outlive the screen; the late reply
        // then only dismisses a closed dialog.
        if (progress != null) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    public void backButtonPressed(View view){
        // Closes the screen; any dialog still showing is dismissed in onDestroy.
        finish();
    }

    /**
     * Loads the outlet pressure readings for the current selector and shows them in the pop-up
     * list; a tap writes the chosen reading into outletPressureLabel. The other three picker
     * methods follow exactly these steps with a different query, reply key, list field and label.
     */
    public void outletButtonPressed(View view){
        Log.e("Normal Inlet Button ","PRESSED!");
        // The new dialog replaces any earlier one in the field, so onDestroy and the handler below
        // act on this latest dialog.
        progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        // The user cannot dismiss this dialog; it closes when the completion handler runs or the
        // screen is destroyed.
        progress.setCancelable(false);
        progress.show();

        // The handler is set before the query call at the end of this method, since the reply is
        // delivered only through it.
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // Dismissed before parsing, so the screen unblocks even when the reply cannot be
                // parsed.
                progress.dismiss();
                // A new list for each reply, so pressing the button again never adds duplicates of
                // earlier entries.
                outletPressureArray = new ArrayList();
                Log.e("Region Data = ",returnData.toString());
                try {
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    // The value under gasPressureReadings is turned back into text and parsed
                    // again as an array; a missing key or a non-array value throws JSONException,
                    // caught below, and then the list is left empty and not shown.
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasPressureReadings").toString());
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject tempJsonObject = new JSONObject();
                        // Example: a reply of {"gasPressureReadings":["A","B"]} gives two rows,
                        // {"name":"A"} and {"name":"B"}. Each element is stored as its toString,
                        // so a number or nested object becomes its text.
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        outletPressureArray.add(tempJsonObject);
                    }

                    SimplePopupListViewCellAdapter arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorsLpgFirstStageViewController.this, 0, outletPressureArray);

                    // All four pickers share this one ListView and close button, and each reply
                    // replaces the adapter and item listener. Only the picker whose reply arrived
                    // last decides which label a tap fills.
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            // Any tap closes the pop-up before the label is updated.
                            listView.setVisibility(View.GONE);
                            ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);
                            // Reads the field at tap time, so the row index refers to the most
                            // recent list loaded for this picker.
                            JSONObject tempJsonObject = (JSONObject) outletPressureArray.get(position);
                            try {
                                ((TextView) (findViewById(R.id.outletPressureLabel))).setText(tempJsonObject.get("name").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    listView.setOnItemClickListener(adapterViewListener);
                    // The cast to ArrayAdapter gives access to notifyDataSetChanged on the adapter
                    // just set; if SimplePopupListViewCellAdapter were not an ArrayAdapter the
                    // cast would throw ClassCastException.
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter<JSONObject>) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        databaseHelper.getGasRegulatorGasPressureReadings(currentGasSelectorCodeString,currentGasSelectorNameString);
    }

    /**
     * Same steps as outletButtonPressed: reads gasRegulatorTypes into regulatorArray and writes
     * the tapped entry into regulatorTypeLabel.
     */
    public void regulatorTypeButtonPressed(View view){
        Log.e("Normal Inlet Button ","PRESSED!");
        progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        // Not cancelable, like the other picker dialogs, so it closes only through the handler or
        // onDestroy.
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();
                regulatorArray = new ArrayList();
                Log.e("Region Data = ",returnData.toString());
                try {
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasRegulatorTypes").toString());
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        regulatorArray.add(tempJsonObject);
                    }

                    SimplePopupListViewCellAdapter arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorsLpgFirstStageViewController.this, 0, regulatorArray);

                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            listView.setVisibility(View.GONE);
                            ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);
                            JSONObject tempJsonObject = (JSONObject) regulatorArray.get(position);
                            try {
                                ((TextView) (findViewById(R.id.regulatorTypeLabel))).setText(tempJsonObject.get("name").toString());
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
        databaseHelper.getGasRegulatorTypes(currentGasSelectorCodeString,currentGasSelectorNameString);
    }

    /**
     * Same steps as outletButtonPressed: reads gasTankCylinders into tankCylinderArray and writes
     * the tapped entry into tankCylinderLabel.
     */
    public void tankCylinderButtonPressed(View view){
        Log.e("Normal Inlet Button ","PRESSED!");
        progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();
                tankCylinderArray = new ArrayList();
                Log.e("Region Data = ",returnData.toString());
                try {
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasTankCylinders").toString());
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        tankCylinderArray.add(tempJsonObject);
                    }

                    SimplePopupListViewCellAdapter arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorsLpgFirstStageViewController.this, 0, tankCylinderArray);

                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            listView.setVisibility(View.GONE);
                            ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);
                            JSONObject tempJsonObject = (JSONObject) tankCylinderArray.get(position);
                            try {
                                ((TextView) (findViewById(R.id.tankCylinderLabel))).setText(tempJsonObject.get("name").toString());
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
        // The only one of the four queries called without the selector code and name.
        databaseHelper.getGasTankCylinders();
    }

    /**
     * Same steps as outletButtonPressed: reads gasRegulatorGasFlowUnits into capacityArray and
     * writes the tapped entry into capacityUnitLabel, the unit shown beside the typed capacity.
     */
    public void capacityUnitButtonPressed(View view){
        Log.e("Normal Inlet Button ","PRESSED!");
        progress = new ProgressDialog(this);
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
                Log.e("Region Data = ",returnData.toString());
                try {
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasRegulatorGasFlowUnits").toString());
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        capacityArray.add(tempJsonObject);
                    }

                    SimplePopupListViewCellAdapter arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorsLpgFirstStageViewController.this, 0, capacityArray);

                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            listView.setVisibility(View.GONE);
                            ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);
                            JSONObject tempJsonObject = (JSONObject) capacityArray.get(position);
                            try {
                                ((TextView) (findViewById(R.id.capacityUnitLabel))).setText(tempJsonObject.get("name").toString());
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
        databaseHelper.getGasRegulatorGasFlowUnits(currentGasSelectorCodeString,currentGasSelectorNameString);
    }


    /**
     * Opens the quote request screen only when validation passes. The form travels as JSON text
     * under quoteJsonObject, and gasQuoteType set to FirstStage tells the next screen which kind
     * of quote it holds.
     */
    public void nextButtonPressed(View view) {
        if (validateDataFields()) {
            Intent intent = new Intent(this, RequestQuoteViewController.class);
            intent.putExtra("gasQuoteType", "FirstStage");
            intent.putExtra("quoteJsonObject", createGasRegulatorQuoteObject().toString());
            startActivity(intent);
        }
    }

    /**
     * Copies the displayed text as it stands, without parsing. capacityAmount comes from the typed
     * capacity field, and flowRate holds the selected unit label. If put fails, the fields added so
     * far are still returned.
     */
    private JSONObject createGasRegulatorQuoteObject() {
        JSONObject tempJsonObject = new JSONObject();
        try {
            tempJsonObject.put("tankCylinder", ((TextView) findViewById(R.id.tankCylinderLabel)).getText().toString());
            tempJsonObject.put("regulatorType", ((TextView) findViewById(R.id.regulatorTypeLabel)).getText().toString());
            tempJsonObject.put("outletPressure", ((TextView) findViewById(R.id.outletPressureLabel)).getText().toString());
            tempJsonObject.put("capacityAmount", ((EditText) findViewById(R.id.capacityTextField)).getText().toString());
            tempJsonObject.put("flowRate", ((TextView) findViewById(R.id.capacityUnitLabel)).getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempJsonObject;
    }

    /**
     * Checks the fields in form order and stops at the first one still on its default or empty
     * value, so the user sees one alert at a time. Returns true only when all five checks pass.
     */
    private boolean validateDataFields() {
        boolean validated = true;
        // Resets colours left from an earlier failed attempt, so a field filled in since then is
        // no longer shown in red.
        clearErrorDisplays();

        // final so the posted runnables below can scroll it.
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

        // If Tank or Cylinder label has default text
        if (((TextView) findViewById(R.id.tankCylinderLabel)).getText().equals("Select Tank or Cylinder")) {
            displayErrorAlert("Missing Field", "Please select your Tank or Cylinder");
            // Posted to the scroll view's queue, so the scroll and the red colour run after the
            // current click handling finishes.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // The scroll target is the label's bottom edge in its parent's coordinates,
                    // which brings the flagged field into view.
                    scrollView.smoothScrollTo(0, ((TextView) findViewById(R.id.tankCylinderLabel)).getBottom());
                    ((TextView) findViewById(R.id.tankCylinderLabel)).setTextColor(Color.RED);
                }
            });
            validated = false;
            // If Regulator Type label has default text
        } else if (((TextView) findViewById(R.id.regulatorTypeLabel)).getText().equals("Select Regulator Type")) {
            displayErrorAlert("Missing Field", "Please select your Regulator Type");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, ((TextView) findViewById(R.id.regulatorTypeLabel)).getBottom());
                    ((TextView) findViewById(R.id.regulatorTypeLabel)).setTextColor(Color.RED);
                }
            });
            validated = false;

        } else if (((TextView) findViewById(R.id.outletPressureLabel)).getText().equals("Select Outlet Pressure")) {
            displayErrorAlert("Missing Field", "Please select your Outlet Pressure");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, ((TextView) findViewById(R.id.outletPressureLabel)).getBottom());
                    ((TextView) findViewById(R.id.outletPressureLabel)).setTextColor(Color.RED);
                }
            });
            validated = false;
        } else if (((TextView) findViewById(R.id.capacityTextField)).getText().toString().trim().equals("")) {
            displayErrorAlert("Missing Field", "Please enter your Capacity/Flow Rate");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, ((TextView) findViewById(R.id.capacityTextField)).getBottom());
                    ((TextView) findViewById(R.id.capacityTextField)).setHintTextColor(Color.RED);
                    // Focuses the capacity field and requests the soft keyboard so the user can
                    // type straight away; SHOW_IMPLICIT lets the system decline when the request
                    // does not come from a direct user action.
                    EditText editText = (EditText) findViewById(R.id.capacityTextField);
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            validated = false;
        } else if (((TextView) findViewById(R.id.capacityUnitLabel)).getText().toString().equals("Unit")) {
            displayErrorAlert("Missing Field", "Please select your Capacity/Flow Rate Units");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, ((TextView) findViewById(R.id.capacityUnitLabel)).getBottom());
                    ((TextView) findViewById(R.id.capacityUnitLabel)).setTextColor(Color.RED);
                }
            });
            validated = false;
        }

        // False when any branch above matched; only one branch can run per call.
        return validated;
    }

    /**
     * Restores every colour validation may have set: black for the four labels and light grey for
     * the capacity hint.
     */
    private void clearErrorDisplays() {
        ((TextView) findViewById(R.id.tankCylinderLabel)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.regulatorTypeLabel)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.outletPressureLabel)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.capacityTextField)).setHintTextColor(Color.LTGRAY);
        ((TextView) findViewById(R.id.capacityUnitLabel)).setTextColor(Color.BLACK);
    }

    private void displayErrorAlert(String title, String message) {
        // Passes this activity as the context for the alert.
        UtilityHelper.displayErrorAlert(this, title, message);
    }

    /**
     * Hides the pop-up list and its close button without touching any label, so the previous
     * selection stays in place.
     */
    public void closeListViewButtonPressed(View view){
        ((ListView) findViewById(R.id.listView)).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);
    }
}
