/*
 * Collects the details of a gas regulator quote on one form screen and hands them to the quote
 * request screen. Six picker handlers each show a progress dialog, ask a new DatabaseHelper for
 * one list, turn the reply into name objects held in a field, and show them in one shared popup
 * list view whose item click writes the chosen name into a label. The labels and text fields are
 * read back only when the next button is pressed. validateDataFields checks them in a fixed order
 * and marks the first missing one. createGasRegulatorQuoteObject then copies them into a JSON
 * object that travels to RequestQuoteViewController as a string extra.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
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

public class GasRegulatorApplianceViewController extends AppCompatActivity {

    /**
     * Sent, together with the name below, as the two arguments of every DatabaseHelper request in
     * this class. Neither is reassigned anywhere here, so all six pickers ask for lists for the
     * same selector.
     */
    private String currentGasSelectorCodeString                     = "NGAPPLIANCE";
    private String currentGasSelectorNameString                     = "Natural Gas / LPG Appliance Regulator";

    /**
     * Each of these six lists backs one picker. A reply handler replaces its list with a fresh one
     * on every response and fills it with one JSONObject of the form {"name": value} per item. The
     * item click listener reads back the entry at the clicked position.
     */
    private ArrayList gasTypeArray                                  = new ArrayList();
    private ArrayList maxInletPressureArray                         = new ArrayList();
    private ArrayList normalInletArray                              = new ArrayList();
    private ArrayList outletPressureArray                           = new ArrayList();
    private ArrayList capacityArray                                 = new ArrayList();
    private ArrayList pipeSizeArray                                 = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gas_regulator_appliance_view_controller);
        // Keeps the soft keyboard hidden when the screen opens, even though the form holds text
        // fields. It is shown later by a tap on a field, or by validateDataFields when it focuses
        // an empty one.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    /**
     * Closes this screen and returns to whatever started it. Nothing typed or picked on the form
     * is passed on from here.
     */
    public void backButtonPressed(View view) {
        finish();
    }

    // Picker load methods: each fetches a list and shows it in the popup list view
    public void gasTypeButtonPressed(View view) {
        // Loads the gas types from the "gasRegGasTypes" key of the reply and writes the chosen one
        // into gasTypeLabel. Its placeholder text "Select Gas Type" is what the first check in
        // validateDataFields looks for. The other five pickers follow this same flow and differ
        // only in request, key, list field and label.
        Log.e("Normal Inlet Button ", "PRESSED!");
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        // The dialog can't be dismissed with the back key. It stays up until the completion
        // handler below dismisses it.
        progress.setCancelable(false);
        progress.show();
        // A new helper is created on each press, each with its own handler, so the reply for this
        // press reaches the handler made here.
        final DatabaseHelper databaseHelper = new DatabaseHelper();
        // The handler is registered before the request at the end of this method is sent, so it is
        // already in place however the helper delivers its reply.
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // Dismissed first, before any parsing, so the dialog still closes when the reply
                // fails to parse and the catch below only prints the JSONException.
                progress.dismiss();
                // A new list on every reply, so pressing the button again doesn't append a second
                // copy of the same items.
                gasTypeArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {
                    // The reply's text is parsed as an object, and the value under the key is
                    // parsed again from its own text as an array. For example,
                    // {"gasRegGasTypes":["A","B"]} becomes the two-item list
                    // [{"name":"A"},{"name":"B"}]. If the key is missing, get throws JSONException
                    // and the popup never opens.
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasRegGasTypes").toString());
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject tempJsonObject = new JSONObject();
                        // Each element is stored by its string form, so a numeric element 5
                        // becomes the name "5".
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        gasTypeArray.add(tempJsonObject);
                    }
                    // The adapter is built over the same list object that the click listener
                    // indexes, so a clicked position picks the item drawn in that row.
                    final ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorApplianceViewController.this, 0, gasTypeArray);
                    // One list view and one close button serve all six pickers. Each press
                    // replaces the adapter and the click listener, so only the picker loaded last
                    // answers clicks.
                    ListView listView = (ListView)findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton closeListViewButton = (ImageButton)findViewById(R.id.closeListViewButton);
                    closeListViewButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    listView.setAdapter(arrayAdapter);
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // A pick hides the popup and its close button, the same way
                            // closeListViewButtonPressed does.
                            listView.setVisibility(View.GONE);
                            ImageButton closeListViewButton = (ImageButton)findViewById(R.id.closeListViewButton);
                            closeListViewButton.setVisibility(View.GONE);
                            // Reads the field at click time rather than a local copy. Only this
                            // picker's handler reassigns the field, so it still holds the list on
                            // screen.
                            JSONObject tempJsonObject = (JSONObject) gasTypeArray.get(position);
                            try {
                                TextView gasTypeLabel = (TextView)findViewById(R.id.gasTypeLabel);
                                // Replaces the placeholder with the picked name, which lets the
                                // gas type check in validateDataFields pass.
                                gasTypeLabel.setText(tempJsonObject.get("name").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    listView.setOnItemClickListener(adapterViewListener);
                    // Reads the adapter back from the list view once the listener is attached and
                    // asks it to redraw its rows.
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter)listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Sends the request. The gas types come back through the handler above.
        databaseHelper.getGasRegulatorGasTypes(currentGasSelectorCodeString, currentGasSelectorNameString);
    }
    public void maxInletPressureButtonPressed(View view) {
        // Loads pressure units from the "gasPressureUnits" key and writes the chosen one into
        // maximumInletPressureUnitLabel. validateDataFields rejects that label while it still
        // reads "Unit".
        Log.e("Normal Inlet Button ", "PRESSED!");
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();
        final DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();
                // Fresh list per reply, as in the gas-type picker.
                maxInletPressureArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    // The same key is read by the normal inlet and outlet pickers, so all three
                    // pressure pickers parse the same reply shape.
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasPressureUnits").toString());
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        maxInletPressureArray.add(tempJsonObject);
                    }
                    final ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorApplianceViewController.this, 0, maxInletPressureArray);
                    ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    closeListViewButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    listView.setAdapter(arrayAdapter);
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            listView.setVisibility(View.GONE);
                            ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            closeListViewButton.setVisibility(View.GONE);
                            // The position indexes maxInletPressureArray, which only this picker's
                            // handler fills.
                            JSONObject tempJsonObject = (JSONObject) maxInletPressureArray.get(position);
                            try {
                                TextView maximumInletPressureUnitLabel = (TextView) findViewById(R.id.maximumInletPressureUnitLabel);
                                // Only the unit is picked here. The amount is typed into
                                // maximumInletPressureTextField and checked separately.
                                maximumInletPressureUnitLabel.setText(tempJsonObject.get("name").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The normal inlet picker makes this same helper call. Both popups offer the same unit
        // list, but each keeps its own list field and writes its own label.
        databaseHelper.getGasRegulatorInletGasPressure(currentGasSelectorCodeString, currentGasSelectorNameString);
    }
    public void normalInletPressureButtonPressed(View view) {
        // Same flow as the maximum inlet picker, writing the chosen unit into
        // normalInletPressureUnitLabel instead.
        Log.e("Normal Inlet Button ", "PRESSED!");
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();
        final DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();
                // Kept apart from maxInletPressureArray even though it is filled from the same
                // request, so a click in this popup reads only this picker's list.
                normalInletArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasPressureUnits").toString());
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        normalInletArray.add(tempJsonObject);
                    }
                    final ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorApplianceViewController.this, 0, normalInletArray);
                    ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    closeListViewButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    listView.setAdapter(arrayAdapter);
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            listView.setVisibility(View.GONE);
                            ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            closeListViewButton.setVisibility(View.GONE);
                            // The position is looked up in normalInletArray, the list this popup's
                            // adapter was built on.
                            JSONObject tempJsonObject = (JSONObject) normalInletArray.get(position);
                            try {
                                TextView normalInletPressureUnitLabel = (TextView) findViewById(R.id.normalInletPressureUnitLabel);
                                // Clears the "Unit" placeholder that the normal inlet unit check
                                // in validateDataFields looks for.
                                normalInletPressureUnitLabel.setText(tempJsonObject.get("name").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Same inlet pressure request as the maximum inlet picker, with the same selector
        // arguments.
        databaseHelper.getGasRegulatorInletGasPressure(currentGasSelectorCodeString, currentGasSelectorNameString);
    }
    public void outletPressureButtonPressed(View view) {
        // Loads outlet pressure units and writes the chosen one into outletPressureUnitLabel.
        Log.e("Normal Inlet Button ", "PRESSED!");
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();
        final DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();
                outletPressureArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    // The outlet request is a different helper call, but its reply is read under
                    // the same "gasPressureUnits" key as the inlet pickers.
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasPressureUnits").toString());
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        outletPressureArray.add(tempJsonObject);
                    }
                    final ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorApplianceViewController.this, 0, outletPressureArray);
                    ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    closeListViewButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    listView.setAdapter(arrayAdapter);
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            listView.setVisibility(View.GONE);
                            ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            closeListViewButton.setVisibility(View.GONE);
                            JSONObject tempJsonObject = (JSONObject) outletPressureArray.get(position);
                            try {
                                TextView outletPressureUnitLabel = (TextView) findViewById(R.id.outletPressureUnitLabel);
                                // The label text becomes the "outletPressureUnit" value of the
                                // quote object.
                                outletPressureUnitLabel.setText(tempJsonObject.get("name").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Only the request differs from the inlet pickers. Parsing and display are the same.
        databaseHelper.getGasRegulatorOutletGasPressure(currentGasSelectorCodeString, currentGasSelectorNameString);
    }

    public void capacityButtonPressed(View view) {
        // Loads flow units from the "gasRegulatorGasFlowUnits" key and writes the chosen one into
        // capacityUnitLabel.
        Log.e("Normal Inlet Button ", "PRESSED!");
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();
        final DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();
                capacityArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    // A different key from the pressure pickers. A reply without it ends in the
                    // catch below with no popup shown.
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasRegulatorGasFlowUnits").toString());
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        capacityArray.add(tempJsonObject);
                    }
                    final ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorApplianceViewController.this, 0, capacityArray);
                    ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    closeListViewButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    listView.setAdapter(arrayAdapter);
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            listView.setVisibility(View.GONE);
                            ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            closeListViewButton.setVisibility(View.GONE);
                            JSONObject tempJsonObject = (JSONObject) capacityArray.get(position);
                            try {
                                TextView capacityUnitLabel = (TextView) findViewById(R.id.capacityUnitLabel);
                                // This label is later sent under "capacityFlowRate" in the quote
                                // object.
                                capacityUnitLabel.setText(tempJsonObject.get("name").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Asks for the flow units for the same selector code and name as every other picker.
        databaseHelper.getGasRegulatorGasFlowUnits(currentGasSelectorCodeString, currentGasSelectorNameString);
    }
    public void pipeSizeButtonPressed(View view) {
        // Loads pipe sizes from the "gasRegulatorGasPipeSizes" key and writes the chosen one into
        // pipeSizeLabel.
        Log.e("Normal Inlet Button ", "PRESSED!");
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();
        final DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();
                pipeSizeArray = new ArrayList();
                Log.e("Region Data = ", returnData.toString());
                try {
                    JSONObject returnObject = new JSONObject(returnData.toString());
                    // Each size is kept as text, so a numeric size such as 25 is shown and sent as
                    // "25".
                    JSONArray jsonArray = new JSONArray(returnObject.get("gasRegulatorGasPipeSizes").toString());
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject tempJsonObject = new JSONObject();
                        tempJsonObject.put("name", jsonArray.get(i).toString());
                        pipeSizeArray.add(tempJsonObject);
                    }
                    final ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(GasRegulatorApplianceViewController.this, 0, pipeSizeArray);
                    ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    closeListViewButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    listView.setAdapter(arrayAdapter);
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            listView.setVisibility(View.GONE);
                            ImageButton closeListViewButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            closeListViewButton.setVisibility(View.GONE);
                            JSONObject tempJsonObject = (JSONObject) pipeSizeArray.get(position);
                            try {
                                TextView pipeSizeLabel = (TextView) findViewById(R.id.pipeSizeLabel);
                                // Pipe size is optional. validateDataFields never checks this
                                // label, and the quote sends "" while it still reads "Select Pipe
                                // Size".
                                pipeSizeLabel.setText(tempJsonObject.get("name").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    listView.setOnItemClickListener(adapterViewListener);
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Last of the six picker requests. Like the others, it is sent only after the handler is
        // set.
        databaseHelper.getGasRegulatorPipeSizes(currentGasSelectorCodeString, currentGasSelectorNameString);
    }

    // NEXT BUTTON PRESSED
    public void nextButtonPressed(View view) {
        // Nothing is built or sent unless all required fields pass. On failure, validateDataFields
        // has already shown an alert and scheduled the highlight.
        if (validateDataFields()) {
            Intent requestQuoteViewControllerIntent = new Intent(this, RequestQuoteViewController.class);
            // Tags the quote as the appliance kind, so the next screen can tell it apart from
            // other gas quote types it may receive under the same key.
            requestQuoteViewControllerIntent.putExtra("gasQuoteType", "Appliance");
            // The quote travels as its JSON text in a String extra, so the next screen reads it
            // back as text. Example: {"gasTypeCode":"A",...,"pipeSize":"","numberRequired":"2"}.
            requestQuoteViewControllerIntent.putExtra("quoteJsonObject", createGasRegulatorQuoteObject().toString());
            startActivity(requestQuoteViewControllerIntent);
        }
    }
    /**
     * Reads the current text of every form control into one flat JSONObject of strings. Amounts
     * are copied exactly as typed, with no trim and no number parsing, so " 12 " is sent as " 12 "
     * even though validation only checked that it was not blank.
     */
    private JSONObject createGasRegulatorQuoteObject() {
        JSONObject tempJsonObject = new JSONObject();
        try {
            // Both gas type keys take the same label text: the name picked in the gas-type popup.
            tempJsonObject.put("gasTypeCode", ((TextView)findViewById(R.id.gasTypeLabel)).getText().toString());
            tempJsonObject.put("gasTypeDescription", ((TextView)findViewById(R.id.gasTypeLabel)).getText().toString());
            tempJsonObject.put("maxInletPressureAmount", ((EditText)findViewById(R.id.maximumInletPressureTextField)).getText().toString());
            tempJsonObject.put("maxInletPressureUnit", ((TextView)findViewById(R.id.maximumInletPressureUnitLabel)).getText().toString());
            tempJsonObject.put("normalInletPressureAmount", ((EditText)findViewById(R.id.normalInletPressureTextField)).getText().toString());
            tempJsonObject.put("normalInletPressureUnit", ((TextView)findViewById(R.id.normalInletPressureUnitLabel)).getText().toString());
            tempJsonObject.put("outletPressureAmount", ((EditText)findViewById(R.id.outletPressureTextField)).getText().toString());
            tempJsonObject.put("outletPressureUnit", ((TextView)findViewById(R.id.outletPressureUnitLabel)).getText().toString());
            tempJsonObject.put("capacityAmount", ((EditText)findViewById(R.id.capacityTextField)).getText().toString());
            // The capacity unit goes under "capacityFlowRate", not under a ...Unit key like the
            // three pressures.
            tempJsonObject.put("capacityFlowRate", ((TextView)findViewById(R.id.capacityUnitLabel)).getText().toString());
            // Compares against the placeholder exactly, so any picked size is sent as shown and
            // only the untouched placeholder becomes "".
            if (((TextView)findViewById(R.id.pipeSizeLabel)).getText().toString().equals("Select Pipe Size")) {
                tempJsonObject.put("pipeSize", "");
            } else {
                tempJsonObject.put("pipeSize", ((TextView)findViewById(R.id.pipeSizeLabel)).getText().toString());
            }
            tempJsonObject.put("numberRequired", ((EditText)findViewById(R.id.numberRequiredTextField)).getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempJsonObject;
    }
    /**
     * Checks the required fields in a fixed order and stops at the first one missing, so at most
     * one alert and one highlight appear per press. It returns true only when all ten checks pass.
     * Pipe size is not among them.
     */
    private boolean validateDataFields() {
        // Resets colours left by an earlier failed press first, so only the field failing now ends
        // up red.
        clearErrorDisplays();
        final ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
        // Compares the label text with its placeholder. Any picked gas type passes.
        if (((TextView)findViewById(R.id.gasTypeLabel)).getText().equals("Select Gas Type")) {
            displayErrorAlert("Missing Field", "Please select your Gas Type");
            // The scroll and the recolouring are posted to the scroll view's message queue, so
            // they run on the UI thread after this method has returned.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls the form to the y position of the label's bottom edge in its
                    // parent's coordinates, then colours the placeholder red.
                    scrollView.smoothScrollTo(0, findViewById(R.id.gasTypeLabel).getBottom());
                    ((TextView)findViewById(R.id.gasTypeLabel)).setTextColor(Color.RED);
                }
            });
            // Returning here skips every later check, even if those fields are also empty.
            return false;
        } else if (((TextView)findViewById(R.id.maximumInletPressureTextField)).getText().toString().trim().equals("")) {
            // Text fields count as empty after trim, so "   " fails here while any non-blank text,
            // numeric or not, passes.
            displayErrorAlert("Missing Field", "Please enter your Maximum Inlet Pressure");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Sets a red hint rather than red text. The field is empty, so its hint is
                    // what is visible.
                    scrollView.smoothScrollTo(0, findViewById(R.id.maximumInletPressureTextField).getBottom());
                    ((TextView)findViewById(R.id.maximumInletPressureTextField)).setHintTextColor(Color.RED);
                    EditText unitNumberField = (EditText)findViewById(R.id.maximumInletPressureTextField);
                    // Focusing the field and making an implicit keyboard request puts the cursor
                    // in it, because onCreate kept the keyboard hidden.
                    unitNumberField.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(unitNumberField, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            return false;
        } else if (((TextView)findViewById(R.id.maximumInletPressureUnitLabel)).getText().toString().equals("Unit")) {
            // Unit labels are compared with "Unit" exactly, without trim, matching the placeholder
            // that the pickers replace.
            displayErrorAlert("Missing Field", "Please select your Maximum Inlet Pressure Units");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, findViewById(R.id.maximumInletPressureUnitLabel).getBottom());
                    ((TextView)findViewById(R.id.maximumInletPressureUnitLabel)).setTextColor(Color.RED);
                }
            });
            return false;
        } else if (((TextView)findViewById(R.id.normalInletPressureTextField)).getText().toString().trim().equals("")) {
            // Same blank-after-trim rule as the maximum inlet amount.
            displayErrorAlert("Missing Field", "Please enter your Normal Inlet Pressure");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Same scroll, red hint and keyboard steps as the maximum inlet amount,
                    // applied to the normal inlet field.
                    scrollView.smoothScrollTo(0, findViewById(R.id.normalInletPressureTextField).getBottom());
                    ((TextView)findViewById(R.id.normalInletPressureTextField)).setHintTextColor(Color.RED);
                    EditText unitNumberField = (EditText)findViewById(R.id.normalInletPressureTextField);
                    unitNumberField.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(unitNumberField, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            return false;
        } else if (((TextView)findViewById(R.id.normalInletPressureUnitLabel)).getText().toString().equals("Unit")) {
            // Passes once the normal inlet picker has written any unit into the label.
            displayErrorAlert("Missing Field", "Please select your Normal Inlet Pressure Units");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, findViewById(R.id.normalInletPressureUnitLabel).getBottom());
                    ((TextView)findViewById(R.id.normalInletPressureUnitLabel)).setTextColor(Color.RED);
                }
            });
            return false;
        } else if (((TextView)findViewById(R.id.outletPressureTextField)).getText().toString().trim().equals("")) {
            // The outlet amount must be non-blank. The text is not compared with the inlet
            // amounts.
            displayErrorAlert("Missing Field", "Please enter your Outlet Pressure");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, findViewById(R.id.outletPressureTextField).getBottom());
                    ((TextView)findViewById(R.id.outletPressureTextField)).setHintTextColor(Color.RED);
                    EditText unitNumberField = (EditText)findViewById(R.id.outletPressureTextField);
                    unitNumberField.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(unitNumberField, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            return false;
        } else if (((TextView)findViewById(R.id.outletPressureUnitLabel)).getText().toString().equals("Unit")) {
            // The outlet unit label must no longer read "Unit".
            displayErrorAlert("Missing Field", "Please select your Outlet Pressure Units");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, findViewById(R.id.outletPressureUnitLabel).getBottom());
                    ((TextView)findViewById(R.id.outletPressureUnitLabel)).setTextColor(Color.RED);
                }
            });
            return false;
        } else if (((TextView)findViewById(R.id.capacityTextField)).getText().toString().trim().equals("")) {
            // Blank-after-trim check on the capacity amount.
            displayErrorAlert("Missing Field", "Please enter your Capacity");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, findViewById(R.id.capacityTextField).getBottom());
                    ((TextView)findViewById(R.id.capacityTextField)).setHintTextColor(Color.RED);
                    EditText unitNumberField = (EditText)findViewById(R.id.capacityTextField);
                    unitNumberField.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(unitNumberField, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            return false;
        } else if (((TextView)findViewById(R.id.capacityUnitLabel)).getText().toString().equals("Unit")) {
            // The capacity unit label must no longer read "Unit". The flow unit picker replaces
            // it.
            displayErrorAlert("Missing Field", "Please select your Capacity");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, findViewById(R.id.capacityUnitLabel).getBottom());
                    ((TextView)findViewById(R.id.capacityUnitLabel)).setTextColor(Color.RED);
                }
            });
            return false;
        } else if (((TextView)findViewById(R.id.numberRequiredTextField)).getText().toString().trim().equals("")) {
            // Last check. Number required is sent as typed, so any non-blank text passes here.
            displayErrorAlert("Missing Field", "Please enter your Required Number");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, findViewById(R.id.numberRequiredTextField).getBottom());
                    ((TextView)findViewById(R.id.numberRequiredTextField)).setHintTextColor(Color.RED);
                    EditText unitNumberField = (EditText)findViewById(R.id.numberRequiredTextField);
                    unitNumberField.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(unitNumberField, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            return false;
        }
        // Reached only when none of the ten checks returned false.
        return true;
    }
    /**
     * Restores normal colours: black text for the picker labels and light gray hints for the text
     * fields. It covers every control validateDataFields can turn red, which is why it runs at the
     * start of each validation.
     */
    private void clearErrorDisplays() {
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
     * Delegates to UtilityHelper, passing this activity as the first argument.
     */
    private void displayErrorAlert(String title, String message) {
        UtilityHelper.displayErrorAlert(this, title, message);
    }
    /**
     * Hides the shared popup without a pick, so every label keeps what it showed. The adapter and
     * listener stay attached until the next picker press replaces them.
     */
    public void closeListViewButtonPressed(View view) {
        ListView listView = (ListView)findViewById(R.id.listView);
        listView.setVisibility(View.GONE);
        ImageButton closeListViewButton = (ImageButton)findViewById(R.id.closeListViewButton);
        closeListViewButton.setVisibility(View.GONE);
    }
}
