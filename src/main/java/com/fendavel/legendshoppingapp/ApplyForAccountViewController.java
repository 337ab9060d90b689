/*
 * Collects a business account application from the user. The user looks up business details from
 * the abn field, picks a business address in ManageDeliveryAddressViewController, fills in contact
 * and password fields, and submits everything through DatabaseHelper. Each network action creates
 * a fresh DatabaseHelper, registers a CompletionHandler and then starts the request. The handler
 * parses the reply as JSON and treats a non-empty "message" as failure. The chosen address is kept
 * in selectedAddress until submission, and validateData allows submission only with matching
 * passwords that meet the password rules and a chosen address.
 */
package com.fendavel.legendshoppingapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Address;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyForAccountViewController extends AppCompatActivity {

    /**
     * Null until the address screen returns RESULT_OK for request 112; validateData refuses
     * submission while it is null.
     */
    private Address selectedAddress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_for_account_view_controller);
        // Keeps the keyboard hidden when the screen opens, even though the screen starts with text
        // fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public void backButtonPressed(View view) {
        finish();
    }

    public void questionMarkButtonPressed(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Password requirements");
        // Same wording as the rule message in validateData, so the help text and the rejection
        // agree.
        alertDialogBuilder.setMessage("All passwords must be a minimum of 6 characters with 1 numeric digit and 1 uppercase character");
        alertDialogBuilder
                .setCancelable(true)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * On success, the reply's "accountName" and "tradingName" overwrite the matching fields, while
     * the abn field itself is left as typed.
     */
    public void abnButtonPressed(View view) {
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object data) {
                JSONObject returnData = null;
                try {
                    returnData = new JSONObject(data.toString());
                    // A "message" key with any value other than an empty string counts as failure.
                    // A reply without the key, or with "", is taken as success.
                    if (returnData.has("message") && !returnData.get("message").equals("")) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ApplyForAccountViewController.this);
                        alertDialogBuilder.setTitle("Couldn't fetch ABN Info");
                        alertDialogBuilder.setMessage("" + returnData.get("message").toString());
                        alertDialogBuilder
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        Log.e("ERROR", "Didn't save details");
                    } else {
                        ((EditText)findViewById(R.id.accountNameTextField)).setText(returnData.get("accountName").toString());
                        ((EditText)findViewById(R.id.tradingNameTextField)).setText(returnData.get("tradingName").toString());
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ApplyForAccountViewController.this);
                        alertDialogBuilder.setTitle("ABN Found");
                        alertDialogBuilder.setMessage("We've filled in your business details");
                        alertDialogBuilder
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Called after the handler is registered, so the reply has a handler to reach.
        databaseHelper.verifyAbn(((EditText)findViewById(R.id.abnTextField)).getText().toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 112 is the request code that businessAddressButtonPressed passes to
        // startActivityForResult. Other request codes, and a pick that does not return RESULT_OK,
        // leave the current address unchanged.
        if(requestCode == 112){
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                Address tempAddress = (Address)data.getSerializableExtra("selectedAddress");
                selectedAddress = tempAddress;
                // Layout is street and street2 joined by a bare comma, then a newline, then city,
                // postcode, region and country separated by ", ".
                String addressString = tempAddress.getStreet() + "," + tempAddress.getStreet2() + "\n"
                        + tempAddress.getCity() + ", " + tempAddress.getPostcode() + ", "
                        + tempAddress.getRegion() + ", " + tempAddress.getCountry();
                ((TextView)findViewById(R.id.deliveryDetailsTextView)).setText(addressString);
            }
        }
    }

    public void nextButtonPressed(View view){
        // Nothing is sent unless validateData passes; when it fails, it has already shown the
        // reason.
        if (validateData()) {
            DatabaseHelper databaseHelper = new DatabaseHelper();
            databaseHelper.setCompletionHandler(new CompletionHandler() {
                @Override
                public void hande(Object data) {
                    JSONObject returnData = null;
                    try {
                        returnData = new JSONObject(data.toString());

                        if (returnData.has("message") && !returnData.get("message").equals("")) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ApplyForAccountViewController.this);
                            alertDialogBuilder.setTitle("Unsuccessful");
                            alertDialogBuilder.setMessage("" + returnData.get("message").toString());
                            alertDialogBuilder
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            Log.e("ERROR", "Didn't save details");
                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ApplyForAccountViewController.this);
                            alertDialogBuilder.setTitle("Success");
                            alertDialogBuilder.setMessage("Your application has been successfully complete. Upon approval of your application you'll recieve an email to your provided email address.");
                            alertDialogBuilder
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The screen closes only after the user acknowledges
                                            // success. The dialog cannot be cancelled, so this
                                            // button is the way out.
                                            finish();
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike the lookup handler, a reply that cannot be parsed here tells the
                        // user to try again.
                        displayErrorAlert("Something went wrong", "Please try again.");
                    }
                }
            });
            // Field values are read when the button is pressed, after the handler is set and just
            // before the request is made.
            String abn = ((EditText) findViewById(R.id.abnTextField)).getText().toString();
            String accountName = ((EditText) findViewById(R.id.accountNameTextField)).getText().toString();
            String tradingName = ((EditText) findViewById(R.id.tradingNameTextField)).getText().toString();
            String firstName = ((EditText) findViewById(R.id.firstNameTextField)).getText().toString();
            String lastName = ((EditText) findViewById(R.id.lastNameTextView)).getText().toString();
            String email = ((EditText) findViewById(R.id.emailTextField)).getText().toString();
            String phone = ((EditText) findViewById(R.id.phoneNumberTextField)).getText().toString();
            String password = ((EditText) findViewById(R.id.passwordTextField)).getText().toString();
            String jobtitle = ((EditText) findViewById(R.id.jobTitleTextField)).getText().toString();
            // selectedAddress is the object returned by the address screen, which validateData has
            // already required to be non-null.
            databaseHelper.applyForAccount(abn, accountName, tradingName,selectedAddress,firstName,lastName,email,phone,password,jobtitle);
        }

    }

    /**
     * Delegates to UtilityHelper so that error alerts from this screen share one style.
     */
    private void displayErrorAlert(String title, String message){
        UtilityHelper.displayErrorAlert(this, title, message);
    }

    /**
     * Checks run in order and stop at the first failure, so at most one alert appears. The order
     * is matching passwords, then the rules in UtilityHelper.meetsPasswordRequirements, then a
     * chosen address. The other fields are not checked here.
     */
    private boolean validateData(){
        // Check password
        String password = ((EditText)findViewById(R.id.passwordTextField)).getText().toString();
        String confirmPassword = ((EditText)findViewById(R.id.confirmPasswordTextField)).getText().toString();
        // Comparison is exact, including case and spaces; for example, "Abc123" and "abc123" fail
        // here before the rule check runs.
        if(!password.equals(confirmPassword)){
            displayErrorAlert("Passwords don't match","The passwords you've entered don't match. Please re-enter both to make sure your password is correct");
            return false;
        }
        if(!UtilityHelper.meetsPasswordRequirements(password)){
            displayErrorAlert("Password requirements","All passwords must be a minimum of 6 characters with 1 numeric digit and 1 uppercase character");
            return false;
        }

        if(selectedAddress == null){
            displayErrorAlert("Address required","Please select and enter a business address to submit your application.");
            return false;
        }
        // Return true if everything checks out
        return true;
    }


    /**
     * Opens the address screen for a result. The "fetchTemporaryAddress" extra set to "YES" and
     * request code 112 tie this call to onActivityResult.
     */
    public void businessAddressButtonPressed(View view){
        Intent intent = new Intent(this, ManageDeliveryAddressViewController.class);
        intent.putExtra("fetchTemporaryAddress","YES");
        startActivityForResult(intent, 112);
    }

}
