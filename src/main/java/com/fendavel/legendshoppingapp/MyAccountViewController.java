/*
 * Shows the signed-in customer's account screen. onCreate reads billing, user and delivery values
 * from the shared CustomPreferences store and writes them into three text views. The button
 * handlers either close the screen or open the screens for user details, delivery address and
 * credit cards. Sign-out shows a blocking progress dialog, registers a completion handler on a new
 * DatabaseHelper, and only then sends the request. The handler parses the reply, writes session
 * and sales-contact values back into CustomPreferences, and finishes the activity once the user
 * confirms the success alert.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountViewController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account);

        // Fonts are set on the headers and buttons before any text is filled in: bold for titles
        // and buttons, semibold for the billing block, and standard for the detail bodies.
        BasicFontHelper fontHelper = new BasicFontHelper(MyAccountViewController.this);
        ((TextView) findViewById(R.id.myAccountHeaderTextView)).setTypeface(fontHelper.getBoldFontForObject());
        ((TextView) findViewById(R.id.billingTextField)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((TextView) findViewById(R.id.userDetailsTextView)).setTypeface(fontHelper.getStandardFontForObject());
        ((TextView) findViewById(R.id.userDetailsTitleTextField)).setTypeface(fontHelper.getBoldFontForObject());


        ((TextView) findViewById(R.id.deliveryAddressTitleTextView)).setTypeface(fontHelper.getBoldFontForObject());
        ((TextView) findViewById(R.id.deliveryDetailsTextView)).setTypeface(fontHelper.getStandardFontForObject());

        ((TextView) findViewById(R.id.creditCardsButton)).setTypeface(fontHelper.getBoldFontForObject());


        ((TextView) findViewById(R.id.signOutButton)).setTypeface(fontHelper.getBoldFontForObject());

        // Every read falls back to an empty string, so a key that was never stored gives blank
        // text rather than null, and the labels and separators below still appear.
        String accountNumber = CustomPreferences.getInstance().preferences.getString("cacc", "");
        String accountName = CustomPreferences.getInstance().preferences.getString("customername", "");
        String billingStreet = CustomPreferences.getInstance().preferences.getString("billingstreet", "");
        String billingStreet2 = CustomPreferences.getInstance().preferences.getString("billingstreet2", "");

        String billingRegion = CustomPreferences.getInstance().preferences.getString("billingregionname", "");

        String billingPostcode = CustomPreferences.getInstance().preferences.getString("billingpostcode", "");
        String billingCity = CustomPreferences.getInstance().preferences.getString("billingcity", "");
        String billingCountry = CustomPreferences.getInstance().preferences.getString("billingcountrycode", "");

        // Example: account number "A1", name "Test", street "1 High St", empty street2, city
        // "Leeds", postcode "LS1", region "Yorks" and country "GB" give "Account Number:
        // A1\nAccount Name:Test\n1 High St,\nLeeds, LS1, Yorks, GB".
        String billingString = "Account Number: "+accountNumber+"\nAccount Name:"+accountName+"\n"+billingStreet+","+billingStreet2+"\n"+billingCity+", "+billingPostcode+", "+billingRegion+", "+billingCountry;

        ((TextView) findViewById(R.id.billingTextField)).setText(billingString);


        // User details come from keys separate from the billing ones. The text is first and last
        // name on one line, then the phone number, then the email, each on its own line.
        String firstName = CustomPreferences.getInstance().preferences.getString("firstname", "");
        String lastName = CustomPreferences.getInstance().preferences.getString("lastname", "");
        String phoneNumber= CustomPreferences.getInstance().preferences.getString("telephone", "");
        String email = CustomPreferences.getInstance().preferences.getString("email", "");

        String userDetailsString = ""+firstName+" "+lastName+"\n"+phoneNumber+"\n"+email;

        ((TextView) findViewById(R.id.userDetailsTextView)).setText(userDetailsString);


        // Delivery keys are camel-case, unlike the lower-case billing keys. A key name that does
        // not match what was stored shows up as a blank field, not as an error.
        String shippingAddressName = CustomPreferences.getInstance().preferences.getString("shippingAddressName", "");
        String shippingAddressStreet = CustomPreferences.getInstance().preferences.getString("shippingAddressStreet", "");
        String shippingAddressStreet2 = CustomPreferences.getInstance().preferences.getString("shippingAddressStreet2", "");
        String shippingAddressCity = CustomPreferences.getInstance().preferences.getString("shippingAddressCity", "");
        String shippingAddressPostcode= CustomPreferences.getInstance().preferences.getString("shippingAddressPostcode", "");
        String shippingAddressRegion = CustomPreferences.getInstance().preferences.getString("shippingAddressRegion", "");
        String shippingAddressCountry = CustomPreferences.getInstance().preferences.getString("shippingAddressCountry", "");

        // Uses the same layout as billing without the account lines: the name, then both streets
        // joined by a comma, then city, postcode, region and country.
        String shippingAddressString = ""+shippingAddressName+"\n"+shippingAddressStreet+","+shippingAddressStreet2+"\n"+shippingAddressCity+", "+shippingAddressPostcode+", "+shippingAddressRegion+", "+shippingAddressCountry;

        ((TextView) findViewById(R.id.deliveryDetailsTextView)).setText(shippingAddressString);

    }


    //Button Handlers
    public void backButtonPressed(View view)
    {
        // finish() returns to whichever activity started this one, and nothing is saved here.
        this.finish();
    }

    public void userDetailsButtonPressed(View view)
    {
        // Each manage screen opens on top of this one. The text here is built only in onCreate, so
        // edits made there appear on this screen only when this activity is created again.
        Intent newIntent = new Intent(MyAccountViewController.this,ManageUserDetailsViewController.class);
        startActivity(newIntent);
    }


    /**
     * Builds a cancellable dialog whose only button, "Thanks", does nothing beyond closing the
     * dialog.
     */
    private void showDevelopmentAlert()
    {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyAccountViewController.this);

        // set title
        alertDialogBuilder.setTitle("Under Development");

        // set dialog message
        alertDialogBuilder
                .setMessage("This section is currently under development")
                .setCancelable(true)
                .setNegativeButton("Thanks",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    public void deliveryButtonPressed(View view)
    {
        Intent newIntent = new Intent(MyAccountViewController.this,ManageDeliveryAddressViewController.class);
        startActivity(newIntent);
    }

    public void creditCardsButtonPressed(View view)
    {
        Intent newIntent = new Intent(MyAccountViewController.this,ManageCreditCardsViewController.class);
        startActivity(newIntent);
    }

    public void signOutButtonPressed(View view)
    {
        // The dialog is created before the request so the reply handler can capture it as a final
        // local and dismiss it on both the success path and the failure path.
        final ProgressDialog progress = new ProgressDialog(MyAccountViewController.this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        // The dialog cannot be cancelled, so the user stays here until the handler dismisses it
        // once the reply arrives.
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        // The handler is registered before logUserIn is called at the end of this method, so it is
        // already in place when the reply comes back.
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                Log.e("Login Data" , "Response received");

                try
                {
                    // get and getJSONObject throw JSONException on any missing key. The catch then
                    // skips everything below, so the preferences are written only when all these
                    // keys are present, and asks the user to try again.
                    JSONObject mainObject = new JSONObject(returnData.toString());

                    // These two values are read but not stored. Because get still throws when
                    // either key is absent, they still count toward the all-keys check.
                    String message = mainObject.get("message").toString();
                    String newUsernameReqd = mainObject.get("newUsernameReqd").toString();

                    // custSess holds the session fields, and getJSONObject throws if it is missing
                    // or is not an object.
                    JSONObject customerData = mainObject.getJSONObject("custSess");

                    String sessionID = customerData.get("sessionid").toString();
                    String key = customerData.get("key").toString();
                    String cacc = customerData.get("cacc").toString();
                    String username = customerData.get("username").toString();
                    String name = customerData.get("name").toString();
                    String email = customerData.get("email").toString();


                    JSONObject salesData = mainObject.getJSONObject("sessConst");

                    String crmName = salesData.get("crmName").toString();
                    String crmEmail = salesData.get("crmEmail").toString();
                    String crmTelephone = salesData.get("crmTelephone").toString();


                    // These puts only queue changes on the shared editor until the apply call
                    // below stores them together. The cacc and email values written here are among
                    // those the account screen reads in onCreate.
                    CustomPreferences.getInstance().editor.putString("sessionid",sessionID);
                    CustomPreferences.getInstance().editor.putString("key",key);
                    CustomPreferences.getInstance().editor.putString("cacc",cacc);
                    CustomPreferences.getInstance().editor.putString("username",username);
                    CustomPreferences.getInstance().editor.putString("name",name);
                    CustomPreferences.getInstance().editor.putString("email",email);

                    CustomPreferences.getInstance().editor.putString("crmName",crmName);
                    CustomPreferences.getInstance().editor.putString("crmEmail",crmEmail);
                    CustomPreferences.getInstance().editor.putString("crmTelephone",crmTelephone);

                    CustomPreferences.getInstance().editor.apply();


                    // The success alert cannot be cancelled, so the user's only way out is "Ok",
                    // which finishes this activity.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyAccountViewController.this);

                    // set title
                    alertDialogBuilder.setTitle("Sign Out Successful");

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("You have successfully been signed out")
                            .setCancelable(false)
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {

                                    MyAccountViewController.this.finish();

                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();


                    // Dismissing here rather than before the try keeps the progress dialog up
                    // until parsing and storing have both finished.
                    progress.dismiss();

                }
                catch (JSONException e)
                {
                    // Nothing has been applied at this point, because apply comes after every key
                    // read inside the try.
                    e.printStackTrace();
                    progress.dismiss();

                    UtilityHelper.displayErrorAlert(MyAccountViewController.this, "Something went wrong", "Please try again.");
                }
            }
        });

        // Sends the request with two empty strings and this activity, and the reply arrives
        // through the handler registered above.
        databaseHelper.logUserIn("","",this);
    }
}
