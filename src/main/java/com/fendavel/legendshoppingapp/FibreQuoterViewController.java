/*
 * Collects a fibre cable specification from seven pickers and a typed length, then asks for a
 * price for that cable. Five pickers fetch their options through a DatabaseHelper, read the "list"
 * array from the JSON reply and show it in one shared list view with a close button. The
 * oversleeve and pulling pickers build a fixed list of 0, 1 and 2 locally instead. Choosing a row
 * hides the shared list, stores the chosen object in a selected* field and writes its code or name
 * into a label. The price button first checks that every selection and the length are filled in,
 * then sends their codes and names to the helper and shows either the price or the server's
 * message in a dialog.
 */
package com.fendavel.legendshoppingapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener, but its onClick is empty. The buttons are handled by the public
 * ...ButtonPressed(View) methods instead, whose single View parameter is the signature Android
 * requires for handlers named in a layout's onClick attribute.
 */
public class FibreQuoterViewController extends AppCompatActivity implements View.OnClickListener{
    /**
     * Display rows for the cable type picker, each a JSONObject holding only a "name" key. The
     * field is replaced with a fresh list each time that picker's reply arrives. Its order matches
     * the server's "list" array, so a row position also indexes that array.
     */
    private ArrayList cableTypeArray = new ArrayList<JSONObject>();
    /**
     * Display rows for the two connector ends. Both are filled from the same connector request,
     * made separately for each end, with the bare code used as the name.
     */
    private ArrayList endAConnectorArray = new ArrayList<JSONObject>();
    private ArrayList endBConnectorArray = new ArrayList<JSONObject>();
    /**
     * Display rows for the fibre mode picker, built as code plus " - " plus description, like the
     * cable types.
     */
    private ArrayList fibreArray = new ArrayList<JSONObject>();;
    /**
     * Display rows for the core count picker, each holding the bare code.
     */
    private ArrayList coresArray = new ArrayList<JSONObject>();
    /**
     * Hold the fixed rows "0", "1" and "2" for the oversleeve and pulling pickers. Unlike the
     * other pickers, their item listeners read the chosen object straight from these fields, so
     * the stored selection is a {"name"} row rather than a server object.
     */
    private ArrayList oversleeveArray = new ArrayList<JSONObject>();;
    private ArrayList pullingArray = new ArrayList<JSONObject>();;


    /**
     * Current choices, null until the user picks a row. The first five hold the raw server object
     * at the picked position, so they still carry their "code" key. validateFields requires all
     * seven to be non-null; getPriceButtonPressed reads "code" from the first five and "name" from
     * the last two.
     */
    private JSONObject selectedCableType;
    private JSONObject selectedConnectorA;
    private JSONObject selectedConnectorB;
    private JSONObject selectedFibreMode;
    private JSONObject selectedCores;
    private JSONObject selectedOversleeve;
    private JSONObject selectedPulling;

    /**
     * Does nothing; the actual button handling lives in the named methods below.
     */
    @Override
    public void onClick(View view) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must be called or Android throws when the activity starts. The layout set
        // next supplies every view the handlers look up by id, so each findViewById call in this
        // class depends on it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fibre_quoter);
    }

    /**
     * Hides the shared popup list and its close button without touching any selection, so the user
     * can dismiss a picker and keep their previous choice.
     */
    public void closeListViewButtonPressed(View view){
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.GONE);
        ImageButton closeButton = (ImageButton) findViewById(R.id.closeListViewButton);
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Ends this activity. The selections live only in its fields, so they are discarded with it.
     */
    public void backButtonPressed(View view){
        this.finish();
    }

    /**
     * Validates first. Only when every field is set does it show a wait dialog, register a handler
     * for the reply and send the request. In the reply, an empty "message" means success and the
     * "price" and "curr" values are shown; any other message is shown as an error.
     */
    public void getPriceButtonPressed(View view){
        if(this.validateFields() == true){
            // The dialog is not cancellable, so the user cannot dismiss it and press again while
            // waiting; only the completion handler dismisses it.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle("Please Wait");
            progress.setMessage("Loading Data...");
            progress.setCancelable(false);
            progress.show();
            DatabaseHelper databaseHelper = new DatabaseHelper();
            // Inside the anonymous handler, this refers to the handler rather than the activity,
            // so the activity is captured in a final local for the dialog builders and the error
            // alert.
            final Activity activity = this;

            databaseHelper.setCompletionHandler(new CompletionHandler() {
                @Override
                public void hande(Object returnData){
                    // The dialog is dismissed before parsing, so the wait dialog closes whether
                    // the reply parses or falls into the catch.
                    progress.dismiss();
                    Log.e("Country Data = ",returnData.toString());

                    try{
                        // returnData is converted with toString rather than cast, so any object
                        // whose text is the JSON reply works here.
                        JSONObject tempJsonObject =  new JSONObject(returnData.toString());
                        // get() throws JSONException when "message" is absent. The catch below
                        // then prints a stack trace and asks the user to try again.
                        String messageString = tempJsonObject.get("message").toString();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                        // An empty message string is the success signal; any non-empty text is
                        // treated as an error reported by the server.
                        if(messageString.equals("")){
                            alertDialogBuilder.setTitle( "Request successful");
                            // The price is parsed as a float, formatted to two decimals in the
                            // device's default locale, and followed by the currency value. For
                            // example, price "12.5" and curr "EUR" give "$12.50 EUR".
                            alertDialogBuilder.setMessage("The price for your selected fibre cable is $"+String.format("%.2f", Float.parseFloat(tempJsonObject.get("price").toString()) )+ " " + tempJsonObject.get("curr"));
                            alertDialogBuilder.setCancelable(true)
                                    .setNegativeButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                // The Ok button needs no action because an
                                                // AlertDialog button closes the dialog on its own.
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });

                        } else {
                            alertDialogBuilder.setTitle( "Something went wrong");
                            // Shows the server's message text exactly as received.
                            alertDialogBuilder.setMessage(messageString);
                            alertDialogBuilder.setCancelable(true)
                                    .setNegativeButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                        }


                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Also reached when the reply is not valid JSON, or when a success reply
                        // lacks "price" or "curr".
                        UtilityHelper.displayErrorAlert(activity, "Something went wrong", "Please try again.");
                    }
                }
            });

            try {
                // The length is sent as the raw typed text. validateFields only checked that it is
                // not blank, so it is never parsed as a number.
                EditText lengthTextField = (EditText)findViewById(R.id.lengthTextField);
                String lengthString = lengthTextField.getText().toString();
                // The first five selections are server objects and contribute their "code".
                // Oversleeve and pulling are local {"name"} rows, so their name of "0", "1" or "2"
                // is sent. "PTRM" is passed as the same fixed first argument on every request.
                databaseHelper.getFibrePriceEstimate("PTRM", selectedCableType.get("code").toString(), selectedConnectorA.get("code").toString(), selectedConnectorB.get("code").toString(), selectedFibreMode.get("code").toString(), selectedCores.get("code").toString(), selectedOversleeve.get("name").toString(), selectedPulling.get("name").toString(), lengthString);
            } catch (JSONException e) {
                // A missing key in any selected object stops the request here, before it is sent.
                e.printStackTrace();
            }

        } else {
            // Shown whenever validateFields returns false; it does not say which field is missing.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle( "All Fields Required");
            alertDialogBuilder.setMessage("Please fill in all of the available fields");
            alertDialogBuilder.setCancelable(true)
                    .setNegativeButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Checks the seven selections in order and returns false at the first null, then checks the
     * length text. The result gates getPriceButtonPressed, so a new required field must be added
     * here as well as to the request.
     */
    public boolean validateFields(){
        EditText lengthTextField = (EditText)findViewById(R.id.lengthTextField);
        String lengthString = lengthTextField.getText().toString();

        if(selectedCableType == null) {
            return false;
        } else if(selectedConnectorA == null) {
            return false;
        } else if (selectedConnectorB == null) {
            return false;
        } else if(selectedFibreMode == null) {
            return false;
        } else if(selectedCores == null) {
            return false;
        } else if(selectedOversleeve == null) {
            return false;
        } else if(selectedPulling == null) {
            return false;
        } else if(lengthString.replace(" ","").equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows a wait dialog, asks the helper for cable types and, when the reply arrives, fills the
     * shared list view with "code - description" rows. Picking a row stores the matching server
     * object from the reply's "list" array as selectedCableType and shows its code in
     * cableTypeLabel.
     */
    public void cableButtonPressed(View view){
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();
        DatabaseHelper databaseHelper = new DatabaseHelper();
        final Activity activity = this;

        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData){
                progress.dismiss();
                JSONArray jsonArray;
                // Reset on every reply so rows from an earlier press do not accumulate.
                cableTypeArray = new ArrayList<JSONObject>();

                Log.e("Country Data = ",returnData.toString());

                try{
                    // Unlike the price handler, this one casts returnData to String. The reply
                    // must be a JSON object whose "list" key holds an array of objects with "code"
                    // and "description".
                    JSONObject returnObject = new JSONObject((String) returnData);
                    jsonArray = (JSONArray) returnObject.get("list");
                    JSONObject tempJsonObject;
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        tempJsonObject = jsonArray.getJSONObject(i);
                        // An entry with code "C1" and description "Indoor" becomes the row
                        // {"name": "C1 - Indoor"}. Rows are added in array order, which is what
                        // lets a clicked position index finaljsonArray below.
                        cableTypeArray.add(new JSONObject().put("name",tempJsonObject.get("code").toString()+ (" - ") + tempJsonObject.get("description").toString()));
                    }
                    // The adapter is built over the display rows only, so the list shows names and
                    // never the underlying server objects.
                    final ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(activity, 0, cableTypeArray);

                    // The list view and close button are shared by every picker. Making them
                    // visible and setting a new adapter replaces whatever another picker left
                    // there.
                    ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton closeButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    closeButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    listView.setAdapter(arrayAdapter);

                    // Captured as final so the item listener can read the server objects by
                    // position. The stored selection is the original object rather than the
                    // display row, so it keeps "code" and "description".
                    final JSONArray finaljsonArray = jsonArray;
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ListView listView = (ListView) findViewById(R.id.listView);

                            // Hiding the popup first means it closes even if reading the selection
                            // below throws.
                            listView.setVisibility(View.GONE);
                            ImageButton closeButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            closeButton.setVisibility(View.GONE);

                            try{
                                // The clicked position equals the index in finaljsonArray because
                                // the display rows were built in the same order, one per entry.
                                JSONObject tempJsonObject = (JSONObject) finaljsonArray.get(position);
                                selectedCableType = tempJsonObject;
                                Log.e("Selected ",tempJsonObject.toString());
                                Log.e("Selected Country",tempJsonObject.get("code").toString());

                                TextView cableTypeLabel = (TextView)findViewById(R.id.cableTypeLabel);
                                cableTypeLabel.setText(selectedCableType.get("code").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Setting the listener replaces the one left by any other picker, so clicks
                    // always go to whichever picker last filled the list.
                    listView.setOnItemClickListener(adapterViewListener);
                    // Reads back the adapter that was just set and asks it to redraw. The cast
                    // holds because setAdapter above received an ArrayAdapter.
                    ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter<JSONObject>) listView.getAdapter();
                    newArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // On a parse failure the selection stays unchanged; the wait dialog was
                    // already dismissed at the top of the handler.
                    e.printStackTrace();
                }

            }
        });
        // The request is started only after the handler has been registered above.
        databaseHelper.getFibreCableTypes();
    }

    /**
     * Follows the same flow as the cable picker, but each row shows only the connector code, and
     * the pick goes to selectedConnectorA and connectorALabel.
     */
    public void aConnectorButtonPressed(View view){
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();
        DatabaseHelper databaseHelper = new DatabaseHelper();
        final Activity activity = this;

        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData){
                progress.dismiss();
                JSONArray jsonArray;
                endAConnectorArray = new ArrayList<JSONObject>();

                Log.e("Country Data = ",returnData.toString());

                try{
                    JSONObject returnObject = new JSONObject((String) returnData);
                    jsonArray = (JSONArray) returnObject.get("list");
                    JSONObject tempJsonObject;
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        tempJsonObject = jsonArray.getJSONObject(i);
                        // A row carries only the code, for example {"name": "C1"}, while the
                        // stored selection is still the full server object.
                        endAConnectorArray.add(new JSONObject().put("name",tempJsonObject.get("code").toString()));
                    }
                    final ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(activity, 0, endAConnectorArray);

                    ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton closeButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    closeButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    listView.setAdapter(arrayAdapter);

                    final JSONArray finaljsonArray = jsonArray;
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ListView listView = (ListView) findViewById(R.id.listView);

                            listView.setVisibility(View.GONE);
                            ImageButton closeButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            closeButton.setVisibility(View.GONE);

                            try{
                                JSONObject tempJsonObject = (JSONObject) finaljsonArray.get(position);
                                selectedConnectorA = tempJsonObject;

                                Log.e("Selected Country",tempJsonObject.get("code").toString());

                                TextView connectorALabel = (TextView)findViewById(R.id.connectorALabel);
                                connectorALabel.setText(selectedConnectorA.get("code").toString());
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
        // Both connector pickers make this same request, and each press fetches the list afresh.
        databaseHelper.getFibreConnectorTypes();
    }

    /**
     * Matches aConnectorButtonPressed except that the pick is stored in selectedConnectorB and
     * shown in connectorBLabel. The two ends can hold different codes from the same list.
     */
    public void bConnectorButtonPressed(View view){
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();
        DatabaseHelper databaseHelper = new DatabaseHelper();
        final Activity activity = this;

        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData){
                progress.dismiss();
                JSONArray jsonArray;
                // Resets only the end B rows, leaving end A's list and selection as they are.
                endBConnectorArray = new ArrayList<JSONObject>();

                Log.e("Country Data = ",returnData.toString());

                try{
                    JSONObject returnObject = new JSONObject((String) returnData);
                    jsonArray = (JSONArray) returnObject.get("list");
                    JSONObject tempJsonObject;
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        tempJsonObject = jsonArray.getJSONObject(i);
                        endBConnectorArray.add(new JSONObject().put("name",tempJsonObject.get("code").toString()));
                    }
                    final ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(activity, 0, endBConnectorArray);

                    ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton closeButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    closeButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    listView.setAdapter(arrayAdapter);

                    final JSONArray finaljsonArray = jsonArray;
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ListView listView = (ListView) findViewById(R.id.listView);

                            listView.setVisibility(View.GONE);
                            ImageButton closeButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            closeButton.setVisibility(View.GONE);

                            try{
                                JSONObject tempJsonObject = (JSONObject) finaljsonArray.get(position);
                                selectedConnectorB = tempJsonObject;
                                Log.e("Selected Country",tempJsonObject.get("code").toString());

                                TextView connectorBLabel = (TextView)findViewById(R.id.connectorBLabel);
                                connectorBLabel.setText(selectedConnectorB.get("code").toString());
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
        databaseHelper.getFibreConnectorTypes();
    }

    /**
     * Fetches fibre modes and shows "code - description" rows like the cable picker. The pick
     * becomes selectedFibreMode, and its code is shown in fibreModeLabel.
     */
    public void fibreButtonPressed(View view){
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();
        DatabaseHelper databaseHelper = new DatabaseHelper();
        final Activity activity = this;

        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData){
                progress.dismiss();
                JSONArray jsonArray;
                fibreArray = new ArrayList<JSONObject>();

                Log.e("Country Data = ",returnData.toString());

                try{
                    JSONObject returnObject = new JSONObject((String) returnData);
                    jsonArray = (JSONArray) returnObject.get("list");
                    JSONObject tempJsonObject;
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        tempJsonObject = jsonArray.getJSONObject(i);
                        // Uses the same row format as the cable types: code "M1" with description
                        // "Multi" becomes "M1 - Multi".
                        fibreArray.add(new JSONObject().put("name",tempJsonObject.get("code").toString()  + (" - ")+ tempJsonObject.get("description").toString()));
                    }
                    final ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(activity, 0, fibreArray);

                    ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton closeButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    closeButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    listView.setAdapter(arrayAdapter);

                    final JSONArray finaljsonArray = jsonArray;
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ListView listView = (ListView) findViewById(R.id.listView);

                            listView.setVisibility(View.GONE);
                            ImageButton closeButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            closeButton.setVisibility(View.GONE);

                            try{
                                JSONObject tempJsonObject = (JSONObject) finaljsonArray.get(position);
                                selectedFibreMode = tempJsonObject;
                                Log.e("Selected Country",tempJsonObject.get("code").toString());

                                TextView fibreModeLabel = (TextView)findViewById(R.id.fibreModeLabel);
                                fibreModeLabel.setText(selectedFibreMode.get("code").toString());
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
        databaseHelper.getFibreModes();
    }

    /**
     * Fetches core counts and lists each bare code. The pick becomes selectedCores, and its code
     * appears in coresLabel.
     */
    public void coresButtonPressed(View view){
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();
        DatabaseHelper databaseHelper = new DatabaseHelper();
        final Activity activity = this;

        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData){
                progress.dismiss();
                JSONArray jsonArray;
                coresArray = new ArrayList<JSONObject>();

                Log.e("Country Data = ",returnData.toString());

                try{
                    JSONObject returnObject = new JSONObject((String) returnData);
                    jsonArray = (JSONArray) returnObject.get("list");
                    JSONObject tempJsonObject;
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        tempJsonObject = jsonArray.getJSONObject(i);
                        coresArray.add(new JSONObject().put("name",tempJsonObject.get("code").toString()));
                    }
                    final ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(activity, 0, coresArray);

                    ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ImageButton closeButton = (ImageButton) findViewById(R.id.closeListViewButton);
                    closeButton.setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    listView.setAdapter(arrayAdapter);

                    final JSONArray finaljsonArray = jsonArray;
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ListView listView = (ListView) findViewById(R.id.listView);

                            listView.setVisibility(View.GONE);
                            ImageButton closeButton = (ImageButton) findViewById(R.id.closeListViewButton);
                            closeButton.setVisibility(View.GONE);

                            try{
                                JSONObject tempJsonObject = (JSONObject) finaljsonArray.get(position);
                                selectedCores = tempJsonObject;
                                Log.e("Selected Country",tempJsonObject.get("code").toString());

                                TextView coresLabel = (TextView)findViewById(R.id.coresLabel);
                                coresLabel.setText(selectedCores.get("code").toString());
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

        // The request starts after the handler is set. That handler also dismisses the wait dialog
        // shown at the top of this method.
        databaseHelper.getFibreCoreCounts();
    }

    /**
     * Builds the fixed choices 0, 1 and 2 locally, with no request and no wait dialog, then shows
     * them in the shared list. The listener reads the picked row back from oversleeveArray itself,
     * so the selection is a {"name"} object whose name getPriceButtonPressed sends.
     */
    public void oversleeveEndsButtonPressed(View view){
        // Rebuilt on each press, giving a new list with the same three rows. The listener below
        // reads this field at click time, so the field must hold the rows the adapter shows.
        oversleeveArray = new ArrayList<JSONObject>();

        try{
            JSONObject tempJsonObject = new JSONObject();
            tempJsonObject.put("name","0");
            JSONObject tempJsonObject1 = new JSONObject();
            tempJsonObject1.put("name","1");
            JSONObject tempJsonObject2 = new JSONObject();
            tempJsonObject2.put("name","2");
            oversleeveArray.add(tempJsonObject);
            oversleeveArray.add(tempJsonObject1);
            oversleeveArray.add(tempJsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(this, 0, oversleeveArray);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);
        ImageButton closeButton = (ImageButton) findViewById(R.id.closeListViewButton);
        closeButton.setVisibility(View.VISIBLE);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(arrayAdapter);

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) findViewById(R.id.listView);

                listView.setVisibility(View.GONE);
                ImageButton closeButton = (ImageButton) findViewById(R.id.closeListViewButton);
                closeButton.setVisibility(View.GONE);

                try{
                    // Positions 0, 1 and 2 map directly to the rows added above, so position 2
                    // selects {"name": "2"}.
                    JSONObject tempJsonObject = (JSONObject) oversleeveArray.get(position);
                    selectedOversleeve = tempJsonObject;
                    Log.e("Selected Country",tempJsonObject.get("name").toString());

                    TextView oversleeveLabel = (TextView)findViewById(R.id.oversleeveLabel);
                    // Shows the name, because these local rows have no "code" key.
                    oversleeveLabel.setText(selectedOversleeve.get("name").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        listView.setOnItemClickListener(adapterViewListener);
        ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter<JSONObject>) listView.getAdapter();
        newArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Works like the oversleeve picker but with its own list, selection and label. The two pickers
     * offer the same three values yet store them separately, so choosing one never sets the other.
     */
    public void pullingEndsButtonPressed(View view){
        pullingArray = new ArrayList<JSONObject>();

        try{
            JSONObject tempJsonObject = new JSONObject();
            tempJsonObject.put("name","0");
            JSONObject tempJsonObject1 = new JSONObject();
            tempJsonObject1.put("name","1");
            JSONObject tempJsonObject2 = new JSONObject();
            tempJsonObject2.put("name","2");
            pullingArray.add(tempJsonObject);
            pullingArray.add(tempJsonObject1);
            pullingArray.add(tempJsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ArrayAdapter<JSONObject> arrayAdapter = new SimplePopupListViewCellAdapter(this, 0, pullingArray);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);
        ImageButton closeButton = (ImageButton) findViewById(R.id.closeListViewButton);
        closeButton.setVisibility(View.VISIBLE);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(arrayAdapter);

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) findViewById(R.id.listView);

                listView.setVisibility(View.GONE);
                ImageButton closeButton = (ImageButton) findViewById(R.id.closeListViewButton);
                closeButton.setVisibility(View.GONE);

                try{
                    // Reads from the field at click time. Each press assigns a new list before
                    // setting the adapter, so the field and the shown adapter hold the same rows.
                    JSONObject tempJsonObject = (JSONObject) pullingArray.get(position);
                    selectedPulling = tempJsonObject;
                    Log.e("Selected Country",tempJsonObject.get("name").toString());

                    TextView pullingLabel = (TextView)findViewById(R.id.pullingLabel);
                    pullingLabel.setText(selectedPulling.get("name").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Replaces the listener left by the oversleeve picker or any other picker on the shared
        // list.
        listView.setOnItemClickListener(adapterViewListener);
        ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter<JSONObject>) listView.getAdapter();
        // Redraws the rows just set; the list stays open until a row or the close button is
        // pressed.
        newArrayAdapter.notifyDataSetChanged();
    }

}
