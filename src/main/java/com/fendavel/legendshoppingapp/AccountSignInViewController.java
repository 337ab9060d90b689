/*
 * Runs the sign-in screen and keeps the signed-in session in the app's shared preferences.
 * Pressing sign in shows a blocking progress dialog and sends the typed username and password
 * through DatabaseHelper.logUserIn. Its completion handler parses the JSON reply and, on success,
 * stores the session id and key, then chains into loadUserDetails, whose handler closes the
 * dialog, saves the customer name and opens AccountSignUpDetailsViewController. The progress field
 * is shared by these callbacks, so the dialog stays up across both requests. Other handlers show
 * info dialogs, flip a remember-password flag with matching label colours, send a forgot-password
 * request, or store one shipping address from an address list.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSignInViewController extends AppCompatActivity {

    /**
     * Created in signInButtonPressed. It is dismissed either in the error branch or the catch
     * there, or in the loadUserDetails callback.
     */
    ProgressDialog progress;
    /**
     * Starts true; each call of rememberPasswordButtonPressed flips it and recolours the label. In
     * the shown code it is read only there.
     */
    private boolean rememberPassword = true;

    /**
     * Public with a single View parameter, the signature Android needs for a click handler named
     * in the layout XML; the same holds for the other ...Pressed methods.
     */
    public void questionMarkButtonPressed(View view){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Password requirements");
        alertDialogBuilder.setMessage("All passwords must be a minimum of 6 characters with 1 numeric digit and 1 uppercase character");


        // Cancelable, so back or an outside tap also closes it; the empty "Ok" listener only lets
        // the button's default dismissal happen.
        alertDialogBuilder.setCancelable(true)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they find nothing and
        // setTypeface fails on null.
        setContentView(R.layout.account_sign_in);

        // Hides keyboard on startup
        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // One helper supplies all three weights: bold for the title and buttons, semibold for
        // labels, standard for description and input fields.
        BasicFontHelper  fontHelper = new BasicFontHelper(this);

        ((TextView) findViewById(R.id.signInLabel)).setTypeface(fontHelper.getBoldFontForObject());
        ((TextView) findViewById(R.id.signInDescriptionLabel)).setTypeface(fontHelper.getStandardFontForObject());
        ((TextView) findViewById(R.id.sentFromLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((EditText) findViewById(R.id.usernameTextField)).setTypeface(fontHelper.getStandardFontForObject());
        ((TextView) findViewById(R.id.passwordLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((EditText) findViewById(R.id.passwordTextField)).setTypeface(fontHelper.getStandardFontForObject());
        ((TextView) findViewById(R.id.changePasswordLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((Button) findViewById(R.id.forgotPasswordButton)).setTypeface(fontHelper.getBoldFontForObject());
        ((Button) findViewById(R.id.signInButton)).setTypeface(fontHelper.getBoldFontForObject());
    }


    /**
     * Starts the two-step sign-in: login request here, then loadUserDetails once the session
     * values are stored.
     */
    public void signInButtonPressed(View view){

        progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");

        progress.setMessage("Loading Data...");
        // Not cancelable, so the user cannot close it and press sign in again while a request is
        // pending; only the callbacks close it.
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper dataBaseHelper = new DatabaseHelper();

        // The handler is attached before logUserIn starts the request at the end of this method.
        dataBaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                try {

                    // The reply is taken through toString and parsed as an object; a reply that is
                    // not a JSON object throws JSONException and lands in the catch below.
                    JSONObject jsonObject = new JSONObject(returnData.toString());

                    String message = jsonObject.get("message").toString();

                    // An empty "message" means the login succeeded; any other text is shown to the
                    // user as the error. The success branch needs "newUsernameReqd", "custSess"
                    // and "sessConst" to be present, because get throws JSONException for a
                    // missing key; the catch below then closes the progress dialog and says so.
                    if(message.equals("")) {

                        String newUsernameReqd = jsonObject.get("newUsernameReqd").toString();

                        JSONObject custSessData = jsonObject.getJSONObject("custSess");

                        // Only sessionid and key are written to preferences, but reading the other
                        // fields still makes each one required, since a missing one throws and
                        // ends in the catch.
                        String sessionid = custSessData.get("sessionid").toString();
                        String key = custSessData.get("key").toString();
                        String cacc = custSessData.get("cacc").toString();
                        String username = custSessData.get("username").toString();
                        String name = custSessData.get("name").toString();
                        String email = custSessData.get("email").toString();

                        // Like custSess, sessConst and its three fields must exist for sign-in to
                        // go ahead.
                        JSONObject sesConstData = jsonObject.getJSONObject("sessConst");


                        String crmName = sesConstData.get("crmName").toString();
                        String crmEmail = sesConstData.get("crmEmail").toString();
                        String crmTelephone = sesConstData.get("crmTelephone").toString();

                        // Session values are put and applied before loadUserDetails is called, so
                        // they are written before the follow-up request starts.
                        CustomPreferences.getInstance().editor.putString("sessionid", sessionid);
                        CustomPreferences.getInstance().editor.putString("key", key);
                        CustomPreferences.getInstance().editor.putString("cacc", "0");
                        CustomPreferences.getInstance().editor.apply();

                        // The progress dialog is left open here; loadUserDetails' callback closes
                        // it.
                        loadUserDetails();

                    }else{
                        // The dialog is closed first so the error alert is not hidden behind it.
                        progress.dismiss();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AccountSignInViewController.this);
                        alertDialogBuilder.setTitle("Error");
                        // The server's message text is shown to the user as is, e.g. a reply with
                        // message "Invalid password" shows exactly that.
                        alertDialogBuilder.setMessage(message);


                        alertDialogBuilder.setCancelable(true)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                    // Closing the dialog here matters because it is not cancelable; without it the
                    // screen would stay blocked after a bad reply.
                    progress.dismiss();
                    UtilityHelper.displayErrorAlert(AccountSignInViewController.this, "Something went wrong", "Please try again.");
                }

            }
        });
        // Both fields are read when the button is pressed; empty text is sent as is, with no local
        // check against the rules in the question-mark dialog.
        dataBaseHelper.logUserIn(((EditText)findViewById(R.id.usernameTextField)).getText().toString(), ((EditText)findViewById(R.id.passwordTextField)).getText().toString(), AccountSignInViewController.this);


    }

    /**
     * Second step of sign-in, called from signInButtonPressed only after the session values are
     * stored; it takes no input of its own.
     */
    private void loadUserDetails(){

        DatabaseHelper dataBaseHelper = new DatabaseHelper();

        dataBaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // Closing the dialog before parsing means it goes away whether the reply parses or
                // not.
                progress.dismiss();
                Log.e("User Data", returnData.toString());

                try {
                    progress.dismiss();

                    JSONObject jsonObject = new JSONObject(returnData.toString());

                    String message = jsonObject.get("message").toString();

                    // The reply must hold a "details" object with every field read below; one
                    // missing field throws, shows the error alert and skips navigation.
                    JSONObject userData = jsonObject.getJSONObject("details");

                    String cacc = userData.get("cacc").toString();
                    String customername = userData.get("customername").toString();
                    String username = userData.get("username").toString();
                    String firstname = userData.get("firstname").toString();
                    String lastname = userData.get("lastname").toString();
                    String email = userData.get("email").toString();
                    String telephone = userData.get("telephone").toString();
                    String jobtitle = userData.get("jobtitle").toString();
                    String billingstreet = userData.get("billingstreet").toString();
                    String billingPostcode = userData.get("billingpostcode").toString();
                    String billingcity = userData.get("billingcity").toString();
                    String billingregioncode = userData.get("billingregioncode").toString();
                    String billingregionname = userData.get("billingregionname").toString();
                    String billingcountrycode = userData.get("billingcountrycode").toString();
                    String billingcountryname = userData.get("billingcountryname").toString();
                    String custtype = userData.get("custtype").toString();
                    String billingstreet2 = userData.get("billingstreet2").toString();

                    // Of all the fields read, only customername is stored for later screens.
                    CustomPreferences.getInstance().editor.putString("customername", customername);
                    CustomPreferences.getInstance().editor.apply();
                    // This activity is not finished, so back from the details screen returns here.
                    startActivity(new Intent(AccountSignInViewController.this, AccountSignUpDetailsViewController.class));

                } catch (JSONException e) {
                    e.printStackTrace();
                    UtilityHelper.displayErrorAlert(AccountSignInViewController.this, "Something went wrong", "Please try again.");
                }

            }
        });
        dataBaseHelper.getUserDetails();


    }

    /**
     * Fetches the address list with the "DEL" argument and stores one address as the shipping
     * address in preferences.
     */
    private void loadUserAddress(){

        DatabaseHelper dataBaseHelper = new DatabaseHelper();

        dataBaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // loadUserDetails is started before the address reply is parsed, so the details
                // request runs even if the parse below fails.
                loadUserDetails();

                Log.e("AddressData", returnData.toString());

                try {

                    // The reply must be a JSON array; any other shape throws and is only printed.
                    JSONArray jsonArray = new JSONArray(returnData.toString());
                    boolean hasPreferredAddress = false;
                    // First pass: the first entry whose "preferred" is exactly "Y" is stored and
                    // the break stops the search. For entries with preferred N, Y, Y, index 1 is
                    // stored and index 2 is never looked at.
                    for(int i = 0; i < jsonArray.length(); i++){

                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);
                        if(tempJsonObject.get("preferred").toString().equals("Y")){

                            String name = tempJsonObject.get("name").toString();
                            String street = tempJsonObject.get("street").toString();
                            String street2 = tempJsonObject.get("street2").toString();
                            String city = tempJsonObject.get("city").toString();
                            String postcode = tempJsonObject.get("postcode").toString();
                            String region = tempJsonObject.get("region").toString();
                            String country = tempJsonObject.get("country").toString();
                            String prefered = tempJsonObject.get("preferred").toString();


                            CustomPreferences.getInstance().editor.putString("shippingAddressName", name);
                            CustomPreferences.getInstance().editor.putString("shippingAddressStreet", street);
                            CustomPreferences.getInstance().editor.putString("shippingAddressStreet2", street2);
                            CustomPreferences.getInstance().editor.putString("shippingAddressCity", city);

                            CustomPreferences.getInstance().editor.putString("shippingAddressPostcode", postcode);
                            CustomPreferences.getInstance().editor.putString("shippingAddressRegion", region);
                            CustomPreferences.getInstance().editor.putString("shippingAddressCountry", country);
                            CustomPreferences.getInstance().editor.putString("shippingAddressPrefered", prefered);
                            CustomPreferences.getInstance().editor.apply();
                            hasPreferredAddress = true;
                            Log.e("SETTING UP ", "ADDRESS");
                            break;
                        }
                    }
                    // Fallback when no entry is preferred: the break at the end of the loop body
                    // means only index 0 is stored. An empty array skips both loops and leaves any
                    // earlier shipping values in place.
                    if (!hasPreferredAddress) {
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);

                        String name = tempJsonObject.get("name").toString();
                        String street = tempJsonObject.get("street").toString();
                        String street2 = tempJsonObject.get("street2").toString();
                        String city = tempJsonObject.get("city").toString();
                        String postcode = tempJsonObject.get("postcode").toString();
                        String region = tempJsonObject.get("region").toString();
                        String country = tempJsonObject.get("country").toString();
                        String prefered = tempJsonObject.get("preferred").toString();


                        CustomPreferences.getInstance().editor.putString("shippingAddressName", name);
                        CustomPreferences.getInstance().editor.putString("shippingAddressStreet", street);
                        CustomPreferences.getInstance().editor.putString("shippingAddressStreet2", street2);
                        CustomPreferences.getInstance().editor.putString("shippingAddressCity", city);

                        CustomPreferences.getInstance().editor.putString("shippingAddressPostcode", postcode);
                        CustomPreferences.getInstance().editor.putString("shippingAddressRegion", region);
                        CustomPreferences.getInstance().editor.putString("shippingAddressCountry", country);
                        CustomPreferences.getInstance().editor.putString("shippingAddressPrefered", prefered);
                        CustomPreferences.getInstance().editor.apply();
                        Log.e("SETTING UP ", "ADDRESS2");
                        break;
                    }
                    }





                } catch (JSONException e) {
                    // Parse failures here are only printed; no alert is shown and no stored
                    // address is changed.
                    e.printStackTrace();
                }

            }
        });
        dataBaseHelper.getClientAddresses("DEL");


    }



    public void backButtonPressed(View view){
        // Closes this screen and returns to the previous activity on the back stack.
        finish();

    }

    /**
     * Turning the flag off gives the label black text on white; turning it on gives white text on
     * the red home-button colour.
     */
    public void rememberPasswordButtonPressed(View view){

        if(rememberPassword){

            rememberPassword = false;
            ((TextView) findViewById(R.id.changePasswordLabel)).setTextColor(Color.BLACK);
            ((TextView) findViewById(R.id.changePasswordLabel)).setBackgroundColor(Color.WHITE);
        }else{
            rememberPassword = true;
            ((TextView) findViewById(R.id.changePasswordLabel)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.changePasswordLabel)).setBackgroundColor(getResources().getColor(R.color.colorHomeButtonRed));
        }
    }

    /**
     * Asks for the account name in a dialog and sends it as a password-reset request when Ok is
     * pressed.
     */
    public void forgotPasswordButtonPressed(View view){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Forgot Password?");
        alertDialogBuilder.setMessage("Please enter your " + getString(R.string.app_account_name));

        // Declared final because the anonymous Ok listener reads its text after the dialog is
        // shown.
        final EditText et = new EditText(this);
        alertDialogBuilder.setView(et);

        alertDialogBuilder.setCancelable(true)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        // Sets cancelable again with the same value, so back or an outside tap still closes the
        // dialog without sending anything.
        alertDialogBuilder.setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        DatabaseHelper databaseHelper = new DatabaseHelper();

                        databaseHelper.setCompletionHandler(new CompletionHandler() {
                            @Override
                            public void hande(Object returnData) {

                                // The reply is only logged; the user gets no on-screen
                                // confirmation or error for the reset request.
                                Log.e("Forgot Data", returnData.toString());

                            }
                        });
                        // Whatever is typed is sent, including an empty string.
                        databaseHelper.sendForgotPasswordEmail(et.getText().toString());



                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Shows how to get a Legend Pass.
     */
    public void legendPassButtonPressed(View view){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Sign In Info");
        alertDialogBuilder.setMessage("To log into the app, you will need a Legend Pass.\nTo create a Legend Pass, you will need to know your account number.\n\nIf you know your account number?\nIf you know your accout number, input it into the account number field and tap forgot password. The password reset will be emailed to the Web Account Owner.\n\nOnce you have your new password, input it into the password field and create your individual user account.\n\nIf you don't know your accout number?\nIf you don't know your account number call 08 5550 0123 for assistance.\nOnce you have your account number, input it into the account number field and tap forgot password.\nThe password reset will be emailed to the web account owner.\n\nOnce you have your new password, input it into the password field and create your individual user account.");


        // Not cancelable, so back or an outside tap does not close this long help text; only the
        // Ok button does.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
