/*
 * Submits a request for quote to a backend through DatabaseHelper and lets the user fill in the
 * reference, due date, notes, distributor and filter choices that go with it. onCreate reads
 * intent extras into fields, and "gasQuoteType" later picks one of six submit branches: four gas
 * forms, one single product, and a default that sends the cart. The picker handlers share one
 * popup ListView and one close button, and they store the user's choices in fields that are read
 * at submit. Every network call follows the same order: show a non-cancelable progress dialog,
 * register a CompletionHandler on a new DatabaseHelper, then start the request. The handler
 * dismisses the dialog and parses the reply, and an empty "messages" array counts as success.
 */
package com.fendavel.legendshoppingapp;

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

import com.fendavel.legendshoppingapp.classes.Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestQuoteViewController extends AppCompatActivity implements View.OnClickListener {

    // Instance Variables
    private JSONObject selectedOptionalFilter;
    /**
     * Holds the "cacc" value of the distributor picked in distributorWithRegionButtonPressed, not
     * its display name. It is sent only by the cart request and stays null until a distributor is
     * picked.
     */
    private String selectedDistributor;
    /**
     * Holds the "region" of the row picked in the first popup. distributorWithRegionButtonPressed
     * passes it to getDistributorsByRegion, so it must be set before that call.
     */
    private String selectedRegion;
    /**
     * Position in filterArray of the last category picked. It stays 0 until a pick is made.
     */
    private int selectedFilter;
    /**
     * Holds "CSV" or "XLS" once a format row is picked, and stays null before that.
     */
    private String selectedFormat;
    private String selectedContact;
    /**
     * Display rows of the form {"name": label}, shared by the region list and the distributor
     * list. Each load replaces the list, so a row's position matches the same position in that
     * reply's JSON array.
     */
    private ArrayList optionalFilterArray = new ArrayList();
    /**
     * Display rows for the category popup, one per "catlist" entry and in the same order, so a
     * clicked position indexes both lists.
     */
    private ArrayList filterArray = new ArrayList();
    /**
     * Raw "catlist" objects, appended in the same order as filterArray.
     */
    private ArrayList mainFilterArray = new ArrayList();
    /**
     * The two fixed format rows, rebuilt each time formatButtonPressed runs.
     */
    private ArrayList formatArray = new ArrayList();
    private ArrayList contactArray = new ArrayList();
    /**
     * Sent with the cart request. yesButtonPressed and noButtonPressed toggle it, and it starts
     * true.
     */
    private boolean allProducts = true;
    /**
     * Selects the submit branch. The "" default lets the equals calls in
     * submitRequestButtonPressed and the Log.e in onCreate run when the extra is absent. An empty
     * or unknown value falls through to the cart request.
     */
    private String gasQuoteType = "";
    /**
     * Starts as an empty object so the log in onCreate always has something to print. The four gas
     * branches read their form values from it by key.
     */
    private JSONObject quoteJsonObject = new JSONObject();
    /**
     * Used only by the "General" branch, together with quoteQuantity. Both fields stay null when
     * their extras are absent.
     */
    private Product quoteProduct;
    private String quoteQuantity;


    /**
     * Does nothing. This class handles its buttons in the public methods that take a View.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_quote);

        // Builds the default quote reference from seconds since the epoch, and integer division
        // drops the milliseconds. For example, 1700000000123 ms becomes "1700000000". The user can
        // edit the field, and submit reads whatever text the field holds then.
        Long tsLong = System.currentTimeMillis()/1000;
        String ts = tsLong.toString();

        ((EditText) findViewById(R.id.quoteReferenceTextField)).setText(ts);

        // Each extra overwrites its field's default only when the extra is present.
        if (this.getIntent().hasExtra("gasQuoteType")) {
            this.gasQuoteType = this.getIntent().getStringExtra("gasQuoteType").toString();
        }

        if (this.getIntent().hasExtra("quoteJsonObject")) {
            try {
                // If parsing fails, quoteJsonObject keeps its empty default. Each gas branch then
                // throws on its first get, and its create call is not made.
                this.quoteJsonObject = new JSONObject(this.getIntent().getStringExtra("quoteJsonObject").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (this.getIntent().hasExtra("quoteProduct")) {
            // getSerializableExtra returns a Serializable, so this cast needs the sender to have
            // put a Product under this key.
            this.quoteProduct = (Product) this.getIntent().getSerializableExtra("quoteProduct");
        }

        if (this.getIntent().hasExtra("quoteQuantity")) {
            this.quoteQuantity = this.getIntent().getStringExtra("quoteQuantity").toString();
        }

        // Log.e needs a non-null message, which the "" default for gasQuoteType provides when no
        // extra was passed.
        Log.e("Quote Type = ", this.gasQuoteType);
        Log.e("Quote Body = ", this.quoteJsonObject.toString());

        // A non-empty type hides the format and all-products sections. The allProducts choice is
        // sent only by the cart request, which runs when no listed type matches.
        if (this.gasQuoteType != null && !this.gasQuoteType.equals("")) {
            findViewById(R.id.formatConstraintLayout).setVisibility(View.GONE);
            findViewById(R.id.allProductsConstraintLayout).setVisibility(View.GONE);
        }
    }

    // Screen Methods
    public void closeListViewButtonPressed(View view){
        // Every picker in this class reuses this one list, so closing it by hand hides both the
        // list and its close button, just as a row pick does.
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);
    }
    public void noButtonPressed(View view){
        // Marks the "No" option as chosen by filling its box with colorBase and white text, and
        // resets "Yes" to white with black text. The flag is read only when the cart request is
        // submitted.
        this.allProducts = false;
        ((TextView) findViewById(R.id.noLabel)).setTextColor(Color.WHITE);
        ((TextView) findViewById(R.id.yesLabel)).setTextColor(Color.BLACK);

        ((ConstraintLayout) findViewById(R.id.noConstraintLayout)).setBackgroundColor(getResources().getColor(R.color.colorBase));
        ((ConstraintLayout) findViewById(R.id.yesConstraintLayout)).setBackgroundColor(Color.WHITE);
    }
    public void yesButtonPressed(View view){
        // Mirror of noButtonPressed: it fills the "Yes" box and sets allProducts back to true.
        this.allProducts = true;
        ((TextView) findViewById(R.id.noLabel)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.yesLabel)).setTextColor(Color.WHITE);

        ((ConstraintLayout) findViewById(R.id.noConstraintLayout)).setBackgroundColor(Color.WHITE);
        ((ConstraintLayout) findViewById(R.id.yesConstraintLayout)).setBackgroundColor(getResources().getColor(R.color.colorBase));
    }
    public void backButtonPressed(View view){
        // Finishing returns to the previous screen on the back stack without sending anything.
        finish();
    }

    // This method contains the logic for submitting the quote
    public void submitRequestButtonPressed(View view){

        // Check to see if the user is submitting a gas appliance quote or not. If yes then procede with the following
        if (this.gasQuoteType.equals("Appliance")){

            // Non-cancelable, so the user cannot send a second request by tapping while this one
            // is in flight. The handler below is the place that dismisses it.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle("Please Wait");
            progress.setMessage("Loading Data...");
            progress.setCancelable(false);
            progress.show();

            // A new DatabaseHelper is made for each request. Its completion handler is set before
            // the create call is made, the order every request in this class follows.
            DatabaseHelper databaseHelper = new DatabaseHelper();
            databaseHelper.setCompletionHandler(new CompletionHandler() {
                @Override
                public void hande(Object returnData) {

                    // The dialog is dismissed first, before any parsing, so it closes on both the
                    // success path and the JSONException path.
                    progress.dismiss();

                    try {
                        // returnData is turned into a string and then parsed, so any object whose
                        // toString yields JSON text is accepted.
                        JSONObject responseJson = new JSONObject(returnData.toString());
                        // If "messages" is absent or the body is not JSON, the catch below
                        // prints the error and asks the user to try again. The progress dialog is
                        // already dismissed.
                        JSONArray messagesArray = (JSONArray) responseJson.get("messages");

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestQuoteViewController.this);

                        // JSONArray length is never negative, so this test passes only for an
                        // empty "messages" array, which the code treats as success.
                        if (messagesArray.length() <= 0){
                            alertDialogBuilder.setTitle("Quote successful");
                            alertDialogBuilder.setMessage("Your quote has successfully been submitted. We'll be in touch.");

                            // On success, tapping Ok leaves this flow. Dismissing the dialog in
                            // any other way keeps the user on this screen.
                            alertDialogBuilder.setCancelable(true)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            Intent intent = new Intent(RequestQuoteViewController.this, HomeViewController.class);
                                            // NEW_TASK with CLEAR_TASK makes the home screen the
                                            // new root of the task, so pressing back from it
                                            // cannot return to this submitted form.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    });
                        }

                        else {
                            // Only the first message is shown. For example, ["Due date
                            // required","Notes too long"] displays just "Due date required".
                            String message = messagesArray.get(0).toString();

                            alertDialogBuilder.setTitle("Something went wrong");
                            alertDialogBuilder.setMessage(message);

                            alertDialogBuilder.setCancelable(true)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        // The empty listener lets Ok dismiss the alert. The user
                                        // stays on the form with their input intact, so they can
                                        // correct it and submit again.
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                        }

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        UtilityHelper.displayErrorAlert(RequestQuoteViewController.this, "Something went wrong", "Please try again.");
                    }

                    // Runs after both the success path and the failure path, logging the raw
                    // reply.
                    Log.e("Country Data = ", returnData.toString());
                }
            });

            try {
                // Sends 12 form values from quoteJsonObject in a fixed order, followed by the
                // reference, due date and notes fields, which makes 15 arguments. Arguments are
                // matched by position, so reordering them changes which value goes into which
                // parameter. A missing key throws at its get, and then the request is not made.
                databaseHelper.createApplianceRfqGasTypeCode(this.quoteJsonObject.get("gasTypeCode").toString(), this.quoteJsonObject.get("gasTypeDescription").toString(), this.quoteJsonObject.get("maxInletPressureAmount").toString(), this.quoteJsonObject.get("maxInletPressureUnit").toString(), this.quoteJsonObject.get("normalInletPressureAmount").toString(), this.quoteJsonObject.get("normalInletPressureUnit").toString(), this.quoteJsonObject.get("outletPressureAmount").toString(), this.quoteJsonObject.get("outletPressureUnit").toString(), this.quoteJsonObject.get("capacityAmount").toString(), this.quoteJsonObject.get("capacityFlowRate").toString(), this.quoteJsonObject.get("pipeSize").toString(), this.quoteJsonObject.get("numberRequired").toString(), ((EditText) findViewById(R.id.quoteReferenceTextField)).getText().toString(), ((EditText) findViewById(R.id.dueDateTextField)).getText().toString(), ((EditText) findViewById(R.id.notesTextField)).getText().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Or maybe they're submitting a gas guard quote
        else if (this.gasQuoteType.equals("GasGuard")){

            // Same request pattern as the Appliance branch, but it sends a GasGuard form.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle("Please Wait");
            progress.setMessage("Loading Data...");
            progress.setCancelable(false);
            progress.show();

            DatabaseHelper databaseHelper = new DatabaseHelper();
            databaseHelper.setCompletionHandler(new CompletionHandler() {
                @Override
                public void hande(Object returnData) {

                    // The dialog is dismissed before parsing, so it closes whether or not the
                    // reply parses.
                    progress.dismiss();

                    try {
                        JSONObject responseJson = new JSONObject(returnData.toString());
                        JSONArray messagesArray = (JSONArray) responseJson.get("messages");

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestQuoteViewController.this);

                        // An empty "messages" array is the success case here as well.
                        if (messagesArray.length() <= 0){
                            alertDialogBuilder.setTitle("Quote successful");
                            alertDialogBuilder.setMessage("Your quote has successfully been submitted. We'll be in touch.");

                            alertDialogBuilder.setCancelable(true)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            Intent intent = new Intent(RequestQuoteViewController.this, HomeViewController.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    });
                        }

                        else {
                            // Only the first server message reaches the user.
                            String message = messagesArray.get(0).toString();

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
                        // In this branch a parse failure only prints the stack trace, and the user
                        // sees no alert.
                        e.printStackTrace();
                    }

                    Log.e("Country Data = ", returnData.toString());
                }
            });

            try {
                // Sends 19 keys read from quoteJsonObject, from "application" through
                // "gasGuardGasChecksRequired", and then the three text fields, for 22 positional
                // arguments. Every key must be present, because the first get that is missing
                // throws before the call.
                databaseHelper.createGasGuardRfq(this.quoteJsonObject.get("application").toString(), this.quoteJsonObject.get("gasTypeCode").toString(), this.quoteJsonObject.get("gasTypeDescription").toString(), this.quoteJsonObject.get("maxGasPressureAmount").toString(), this.quoteJsonObject.get("maxGasPressureUnit").toString(), this.quoteJsonObject.get("normalGasPressureAmount").toString(), this.quoteJsonObject.get("normalGasPressureUnit").toString(), this.quoteJsonObject.get("gasFlowAmount").toString(), this.quoteJsonObject.get("gasFlowUnit").toString(), this.quoteJsonObject.get("pipeDiameter").toString(), this.quoteJsonObject.get("powerSupply").toString(), this.quoteJsonObject.get("fireServiceVoltage").toString(), this.quoteJsonObject.get("voltageFreeValvePosition").toString(), this.quoteJsonObject.get("gasGuardGasCheckSupplyStage").toString(), this.quoteJsonObject.get("remoteEmergencyStop").toString(), this.quoteJsonObject.get("gasLeakDetector").toString(), this.quoteJsonObject.get("gasLeakDetectorsRequired").toString(), this.quoteJsonObject.get("emergencyStopButtonsRequired").toString(), this.quoteJsonObject.get("gasGuardGasChecksRequired").toString(), ((EditText) findViewById(R.id.quoteReferenceTextField)).getText().toString(), ((EditText) findViewById(R.id.dueDateTextField)).getText().toString(), ((EditText) findViewById(R.id.notesTextField)).getText().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Or maybe they're submitting a first stage quote
        else if (this.gasQuoteType.equals("FirstStage")){

            // Same pattern again, this time for the first-stage form.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle("Please Wait");
            progress.setMessage("Loading Data...");
            progress.setCancelable(false);
            progress.show();

            DatabaseHelper databaseHelper = new DatabaseHelper();
            databaseHelper.setCompletionHandler(new CompletionHandler() {
                @Override
                public void hande(Object returnData) {

                    // Dismissed first, so the dialog never outlives the reply.
                    progress.dismiss();

                    try {
                        JSONObject responseJson = new JSONObject(returnData.toString());
                        JSONArray messagesArray = (JSONArray) responseJson.get("messages");

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestQuoteViewController.this);

                        // Success is an empty "messages" array. Otherwise the first entry is
                        // shown.
                        if (messagesArray.length() <= 0){
                            alertDialogBuilder.setTitle("Quote successful");
                            alertDialogBuilder.setMessage("Your quote has successfully been submitted. We'll be in touch.");

                            alertDialogBuilder.setCancelable(true)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            Intent intent = new Intent(RequestQuoteViewController.this, HomeViewController.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    });
                        }

                        else {
                            String message = messagesArray.get(0).toString();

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
                        // Only the stack trace is printed on a parse failure.
                        e.printStackTrace();
                    }

                    Log.e("Country Data = ", returnData.toString());
                }
            });

            try {
                // The shortest form: five keys ("tankCylinder" through "capacityAmount") plus
                // reference, due date and notes, for 8 arguments in this order.
                databaseHelper.createLpgFirstStageRfq(this.quoteJsonObject.get("tankCylinder").toString(), this.quoteJsonObject.get("regulatorType").toString(), this.quoteJsonObject.get("outletPressure").toString(), this.quoteJsonObject.get("flowRate").toString(), this.quoteJsonObject.get("capacityAmount").toString(), ((EditText) findViewById(R.id.quoteReferenceTextField)).getText().toString(), ((EditText) findViewById(R.id.dueDateTextField)).getText().toString(), ((EditText) findViewById(R.id.notesTextField)).getText().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Or maybe they're submitting a second stage quote
        else if (this.gasQuoteType.equals("SecondStage")){

            // Same pattern for the second-stage form.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle("Please Wait");
            progress.setMessage("Loading Data...");
            progress.setCancelable(false);
            progress.show();

            DatabaseHelper databaseHelper = new DatabaseHelper();
            databaseHelper.setCompletionHandler(new CompletionHandler() {
                @Override
                public void hande(Object returnData) {

                    // Dismissed before parsing, so it closes on every path through the handler.
                    progress.dismiss();

                    try {
                        JSONObject responseJson = new JSONObject(returnData.toString());
                        JSONArray messagesArray = (JSONArray) responseJson.get("messages");

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestQuoteViewController.this);

                        // An empty "messages" array means success and leads to the home screen.
                        if (messagesArray.length() <= 0){
                            alertDialogBuilder.setTitle("Quote successful");
                            alertDialogBuilder.setMessage("Your quote has successfully been submitted. We'll be in touch.");

                            alertDialogBuilder.setCancelable(true)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            Intent intent = new Intent(RequestQuoteViewController.this, HomeViewController.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    });
                        }

                        else {
                            String message = messagesArray.get(0).toString();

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
                        // A parse failure only prints the trace.
                        e.printStackTrace();
                    }

                    Log.e("Country Data = ", returnData.toString());
                }
            });

            try {
                // Reads 13 keys and then the three text fields, for 16 arguments. JSON keys are
                // case-sensitive, and this branch reads "gasTypecode", so the object passed in
                // must use exactly that key for the lookup to succeed.
                databaseHelper.createLpgSecondStageRfq(this.quoteJsonObject.get("gasRegType").toString(), this.quoteJsonObject.get("gasTypecode").toString(), this.quoteJsonObject.get("gasTypeDescription").toString(), this.quoteJsonObject.get("maxInPressureAmount").toString(), this.quoteJsonObject.get("maxInPressureUnit").toString(), this.quoteJsonObject.get("normalInPressureAmount").toString(), this.quoteJsonObject.get("normalInPressureUnit").toString(), this.quoteJsonObject.get("outPressureAmount").toString(), this.quoteJsonObject.get("outPressureUnit").toString(), this.quoteJsonObject.get("capacityAmount").toString(), this.quoteJsonObject.get("capacityFlowRate").toString(), this.quoteJsonObject.get("pipeSize").toString(), this.quoteJsonObject.get("numberRequired").toString(), ((EditText) findViewById(R.id.quoteReferenceTextField)).getText().toString(), ((EditText) findViewById(R.id.dueDateTextField)).getText().toString(), ((EditText) findViewById(R.id.notesTextField)).getText().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Or maybe they're submitting a general quote
        else if (this.gasQuoteType.equals("General")){

            // Same pattern for a quote on one product.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle("Please Wait");
            progress.setMessage("Loading Data...");
            progress.setCancelable(false);
            progress.show();

            DatabaseHelper databaseHelper = new DatabaseHelper();
            databaseHelper.setCompletionHandler(new CompletionHandler() {
                @Override
                public void hande(Object returnData) {

                    // Dismissed before the reply is parsed.
                    progress.dismiss();

                    try {
                        JSONObject responseJson = new JSONObject(returnData.toString());
                        JSONArray messagesArray = (JSONArray) responseJson.get("messages");

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestQuoteViewController.this);

                        // On success, Ok returns to the home screen as a new task root.
                        if (messagesArray.length() <= 0){
                            alertDialogBuilder.setTitle("Quote successful");
                            alertDialogBuilder.setMessage("Your quote has successfully been submitted. We'll be in touch.");

                            alertDialogBuilder.setCancelable(true)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            Intent intent = new Intent(RequestQuoteViewController.this, HomeViewController.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    });
                        }

                        else {
                            String message = messagesArray.get(0).toString();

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
                        // A parse failure only prints the trace.
                        e.printStackTrace();
                    }

                    Log.e("Country Data = ", returnData.toString());
                }
            });

            // No JSON lookups happen here, so there is no try block. quoteProduct and
            // quoteQuantity are passed as they are, which is null if their extras were not
            // supplied.
            databaseHelper.createQuoteRequestForProduct(this.quoteProduct, this.quoteQuantity, ((EditText) findViewById(R.id.quoteReferenceTextField)).getText().toString(), ((EditText) findViewById(R.id.dueDateTextField)).getText().toString(), ((EditText) findViewById(R.id.notesTextField)).getText().toString());

        }

        // Otherwise submit a quote request for the cart
        else {

            // The default branch covers "" and any value not matched above, and sends the current
            // cart.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle("Please Wait");
            progress.setMessage("Loading Data...");
            progress.setCancelable(false);
            progress.show();

            DatabaseHelper databaseHelper = new DatabaseHelper();
            databaseHelper.setCompletionHandler(new CompletionHandler() {
                @Override
                public void hande(Object returnData) {

                    // Dismissed before parsing, like every other handler here.
                    progress.dismiss();


                    try {

                        JSONObject responseJson = new JSONObject(returnData.toString());
                        JSONArray messagesArray = (JSONArray) responseJson.get("messages");

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestQuoteViewController.this);
                        if (messagesArray.length() <= 0){
                            alertDialogBuilder.setTitle("Quote successful");
                            // Only this branch reads "rfqNumber" from the reply. If that key is
                            // missing, a JSONException skips the alert and is caught below.
                            alertDialogBuilder.setMessage("Your quote number is " + responseJson.get("rfqNumber").toString());

                            alertDialogBuilder.setCancelable(true)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // The cart is cleared only after the user acknowledges
                                            // a successful submission. Then finish() returns to
                                            // the previous screen instead of resetting the task.
                                            CartHelper.getInstance().clearCart();
                                            finish();
                                        }
                                    });

                        }

                        else {
                            // On failure the cart is kept, and only the first message is shown.
                            String message = messagesArray.get(0).toString();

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
                }
            });

            // Passes selectedDistributor, which is null if no distributor was picked, and the
            // allProducts toggle, along with the three text fields.
            databaseHelper.createQuoteRequest(((EditText) findViewById(R.id.quoteReferenceTextField)).getText().toString(), ((EditText) findViewById(R.id.dueDateTextField)).getText().toString(), this.selectedDistributor, this.allProducts, ((EditText) findViewById(R.id.notesTextField)).getText().toString());

        }

    }

    // This method is called when the user presses the distributor button
    public void distributorButtonPressed(View view){

        // First step of a two-step pick: load regions, and on a row click load that region's
        // distributors.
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
                // Replaced for each load, so a clicked position indexes both this list and
                // jsonArray.
                optionalFilterArray = new ArrayList();
                Log.e("Filter Data = ", returnData.toString());

                try {
                    // This reply is parsed as a top-level JSON array, whereas the other replies in
                    // this class are parsed as objects.
                    final JSONArray jsonArray = new JSONArray(returnData.toString());

                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);
                        // Each row label joins region and name. For example,
                        // {"region":"North","name":"Depot"} shows as "North - Depot". A missing
                        // key throws and aborts building the list.
                        optionalFilterArray.add(new JSONObject().put("name", tempJsonObject.get("region").toString() + " - " + tempJsonObject.get("name").toString()));
                    }

                    // Every picker uses SimplePopupListViewCellAdapter, built over a list of
                    // {"name": ...} objects.
                    ArrayAdapter arrayAdapter = new SimplePopupListViewCellAdapter(RequestQuoteViewController.this, 0, optionalFilterArray);
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
                    // Always allows overscroll feedback, even when the list fits on screen.
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Hides the list before the next load opens it again with distributor
                            // rows.
                            listView.setVisibility(View.GONE);

                            try {
                                // Rows were added one per element in order, so the same position
                                // in jsonArray gives the region behind the clicked label.
                                selectedRegion = jsonArray.getJSONObject(position).get("region").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                            JSONObject object = (JSONObject) optionalFilterArray.get(position);
                            // Loads distributors with selectedRegion. If reading the region failed
                            // above, the previous value, or null, is used instead.
                            distributorWithRegionButtonPressed();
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

        // Always asks for regions under the fixed country code "AU".
        databaseHelper.getRegionDetailsFromCountry("AU");
    }
    /**
     * Called only from the region pick, after selectedRegion has been set. It fills the shared
     * popup with distributors.
     */
    private void distributorWithRegionButtonPressed(){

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
                // Reset so that positions line up with this reply's "distributors" array.
                optionalFilterArray = new ArrayList();
                Log.e("Filter Data = ", returnData.toString());

                try {
                    // Unlike the region load, this casts returnData to String instead of calling
                    // toString(), so the handler needs a String reply.
                    JSONObject responseJson = new JSONObject((String) returnData);
                    // The distributor list is nested under "distributors", not returned at the top
                    // level.
                    final JSONArray jsonArray = (JSONArray) responseJson.get("distributors");

                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);
                        optionalFilterArray.add(new JSONObject().put("name", tempJsonObject.get("name").toString()));
                    }

                    ArrayAdapter arrayAdapter = new SimplePopupListViewCellAdapter(RequestQuoteViewController.this, 0, optionalFilterArray);
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Hides the list first. The button stays visible until the end of this
                            // handler.
                            listView.setVisibility(View.GONE);

                            try {
                                ((TextView) findViewById(R.id.distributorLabel)).setText(jsonArray.getJSONObject(position).get("name").toString());
                                // The label shows the distributor's "name", while the stored value
                                // is its "cacc", which is what the cart request sends.
                                selectedDistributor = jsonArray.getJSONObject(position).get("cacc").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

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

        // Uses the same fixed country code "AU" as the region load.
        databaseHelper.getDistributorsByRegion(this.selectedRegion, "AU");

    }
    /**
     * Loads the category list into the shared popup, and picking a row reveals the optional-filter
     * section.
     */
    public void filterButtonPressed(View view){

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
                // Only filterArray is rebuilt here, which keeps it aligned with "catlist"
                // positions.
                filterArray = new ArrayList();
                Log.e("Filter Data = ", returnData.toString());

                try {
                    JSONObject responseJson = new JSONObject((String) returnData);
                    JSONArray jsonArray = (JSONArray) responseJson.get("catlist");

                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);
                        mainFilterArray.add(tempJsonObject);
                        // Label format is "code - desc". For example,
                        // {"code":"A1","desc":"Valves"} shows as "A1 - Valves".
                        filterArray.add(new JSONObject().put("name", tempJsonObject.get("code").toString() + " - " + tempJsonObject.get("desc").toString()));
                    }

                    ArrayAdapter arrayAdapter = new SimplePopupListViewCellAdapter(RequestQuoteViewController.this, 0, filterArray);
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    listView.setVisibility(View.VISIBLE);
                    ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    listView.setAdapter(arrayAdapter);

                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // On a pick, the code shows the optional-filter section and clears its
                            // label, so no earlier optional choice stays displayed under a new
                            // category.
                            listView.setVisibility(View.GONE);
                            ((ConstraintLayout) findViewById(R.id.optionalFilterConstraintLayout)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.optionalFilterLabel)).setText(null);
                            // Stores the position, not the code, so it indexes filterArray and
                            // mainFilterArray.
                            selectedFilter = position;
                            ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                            JSONObject tempJsonObject = (JSONObject) filterArray.get(position);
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

        // Takes no arguments, so the same hierarchy is requested on every press.
        databaseHelper.getMaterialMasterclassHierarchy();

    }
    /**
     * Builds the format choices locally and needs no network call.
     */
    public void formatButtonPressed(View view){
        // Rebuilt on every press, so pressing twice still yields exactly two rows.
        this.formatArray = new ArrayList();

        try {

            JSONObject csvObject = new JSONObject();
            // put only throws for a null key or a non-finite number, so in practice this try block
            // does not fail.
            csvObject.put("name", ".CSV - Comma Seperated Values");

            JSONObject xlsxObject = new JSONObject();
            xlsxObject.put("name", ".XLSX - Excel Spreadsheet");

            this.formatArray.add(csvObject);
            this.formatArray.add(xlsxObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same shared popup and adapter type that the network-backed pickers use.
        ArrayAdapter arrayAdapter = new SimplePopupListViewCellAdapter(this, 0, this.formatArray);
        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.VISIBLE);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        listView.setAdapter(arrayAdapter);

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the list as soon as a row is tapped.
                listView.setVisibility(View.GONE);

                try {
                    String tempSelectedFormat = ((JSONObject) formatArray.get(position)).get("name").toString();
                    // Maps by substring and checks "CSV" first. The ".XLSX" row maps to "XLS", not
                    // "XLSX".
                    if (tempSelectedFormat.contains("CSV")){
                        selectedFormat = "CSV";
                    }
                    else if (tempSelectedFormat.contains("XLSX")){
                        selectedFormat = "XLS";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ((ImageButton) findViewById(R.id.closeListViewButton)).setVisibility(View.GONE);

                // The label shows the full row text, while selectedFormat keeps the short code.
                JSONObject tempJsonObject = (JSONObject) formatArray.get(position);
                try {
                    String tempSelectedFormatName = tempJsonObject.get("name").toString();

                    ((TextView) findViewById(R.id.formatLabel)).setText(tempJsonObject.get("name").toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        listView.setOnItemClickListener(adapterViewListener);

        ArrayAdapter<JSONObject> newArrayAdapter = (ArrayAdapter<JSONObject>) listView.getAdapter();
        // Refreshes the adapter that was just attached to the list.
        newArrayAdapter.notifyDataSetChanged();
    }

}
