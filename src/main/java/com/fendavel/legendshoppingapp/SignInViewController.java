/*
 * Runs the sign-in screen. It styles the form, sends the typed username and password, and on
 * success chains two more requests whose replies are written into CustomPreferences. A sign-in
 * reply with an empty "message" either asks the user to create an account or stores session data
 * and calls loadUserAddress. That handler at once calls loadUserDetails, whose handler closes the
 * shared progress dialog and finishes the activity once the user taps Ok. Separate dialogs send a
 * forgot-password email or an account setup request, and lastEmail carries the setup email into a
 * later forgot-password button.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInViewController extends AppCompatActivity {
    /**
     * Created anew for each sign-in attempt and shared by the chained handlers. Whichever handler
     * ends the chain dismisses it, so it must be assigned before any of them runs.
     */
    ProgressDialog progress;

    // Remember Password
    private boolean rememberPassword;
    /**
     * Email typed into the account setup dialog. It is kept so the Forgot Password button in
     * displaySetupEmailResponse can send the reset to that address without asking again. It starts
     * empty in onCreate.
     */
    private String lastEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts true. rememberPasswordButtonPressed flips it and recolours the label to match.
        rememberPassword = true;
        lastEmail = "";
        setContentView(R.layout.sign_in);
        // Keeps the soft keyboard hidden when the screen first opens, even though the form has
        // text fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Set fonts
        BasicFontHelper fontHelper = new BasicFontHelper(this);
        ((TextView) findViewById(R.id.signInLabel)).setTypeface(fontHelper.getBoldFontForObject());
        ((TextView) findViewById(R.id.signInDescriptionLabel)).setTypeface(fontHelper.getStandardFontForObject());
        ((TextView) findViewById(R.id.sentFromLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((EditText) findViewById(R.id.usernameTextField)).setTypeface(fontHelper.getStandardFontForObject());
        ((TextView) findViewById(R.id.passwordLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((EditText) findViewById(R.id.passwordTextField)).setTypeface(fontHelper.getStandardFontForObject());
        ((TextView) findViewById(R.id.changePasswordLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((Button) findViewById(R.id.forgotPasswordButton)).setTypeface(fontHelper.getBoldFontForObject());
        ((Button) findViewById(R.id.legendPassButton)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((Button) findViewById(R.id.signInButton)).setTypeface(fontHelper.getBoldFontForObject());

        ((TextView) findViewById(R.id.signInDescriptionLabel)).setText("By signing in or signing up you agree to the Terms & conditions found here: " + getString(R.string.app_terms_and_conditions));
        ((TextView) findViewById(R.id.sentFromLabel)).setText(getString(R.string.app_account_name));
        ((TextView) findViewById(R.id.legendPassButton)).setText("Don't have a " + getString(R.string.app_account_name));
    }

    // Sign In Button Pressed
    public void signInButtonPressed(View view){
        // Log User in and save SessionKey
        // Initial user login
        progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        // Not cancelable, so it stays up until a handler dismisses it: the error branch, the
        // new-account branch, the catch for a reply that can't be read, or loadUserDetails.
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();


        // Each request here gets its own DatabaseHelper carrying one completion handler. The
        // handler is attached before logUserIn is called below.
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // Process result
                // Save session key and correct data.

                try {
                    // The reply is parsed from its string form. Text that isn't a JSON object
                    // throws JSONException, and so does a reply with no "message" key. Both go to
                    // the catch at the end, which dismisses the progress dialog and shows a
                    // generic alert.
                    JSONObject jsonObject = new JSONObject(returnData.toString());
                    String errorMessage = jsonObject.get("message").toString();

                    // An empty message means the credentials were accepted, and any other text is
                    // an error to show. Example: {"message":"Invalid password"} takes the else
                    // branch and shows "Invalid password" under the title Error.
                    if (errorMessage.equals("")){
                        // Check if we need to create an account
                        String isNewAccountRequired = jsonObject.get("newUsernameReqd").toString();

                        // Only the exact string "Y" selects the new-account path. Any other value,
                        // including "y" or "N", is treated as an existing account.
                        if (isNewAccountRequired.equals("Y")){
                            // Login senario was correct. Create Account is required.
                            JSONObject sessionInfo = jsonObject.getJSONObject("custSess");

                            // Both fields are read before anything is stored, so a reply missing
                            // either one throws before any preference changes.
                            String sessionid = sessionInfo.get("sessionid").toString();
                            String key = sessionInfo.get("key").toString();

                            CustomPreferences.getInstance().editor.putString("sessionid", sessionid);
                            CustomPreferences.getInstance().editor.putString("key", key);

                            // Save current account as 0 - this will be updated later.
                            CustomPreferences.getInstance().editor.putString("cacc", "0");
                            // The staged puts are written by apply(). loadUserAddress is not
                            // called on this path, so no address or account details are fetched.
                            CustomPreferences.getInstance().editor.apply();

                            // Cancel progress dialog
                            progress.dismiss();

                            // Display message
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignInViewController.this);

                            // The sign-in activity stays open under this dialog. Create Now opens
                            // AccountSignUpDetailsViewController on top of it, and Cancel only
                            // closes the dialog.
                            alertDialogBuilder.setTitle(getString(R.string.app_account_name) + " account required");
                            alertDialogBuilder
                                    .setMessage("Mobile app requires a " + getString(R.string.app_account_name) + " account to sign in. Please create a " + getString(R.string.app_account_name) + " account using the button below");

                            alertDialogBuilder.setCancelable(true)
                                    .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {

                                        }
                                    });

                            alertDialogBuilder.setCancelable(true)
                                    .setPositiveButton("Create Now",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {
                                            Intent intent = new Intent(SignInViewController.this, AccountSignUpDetailsViewController.class);
                                            startActivity(intent);
                                        }
                                    });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        } else {
                            // Login screnario is correct. User data already in json object.
                            JSONObject sessionInfo = jsonObject.getJSONObject("custSess");
                            // All seven session fields and the three sessConst fields are read
                            // before the first put. A reply missing any of them throws into the
                            // catch and leaves the stored preferences as they were. A JSON null
                            // comes back from toString() as the string "null" and is saved that
                            // way.
                            String sessionid = sessionInfo.get("sessionid").toString();
                            String sessiontype = sessionInfo.get("sessiontype").toString();
                            String key = sessionInfo.get("key").toString();
                            String cacc = sessionInfo.get("cacc").toString();
                            String username = sessionInfo.get("username").toString();
                            String name = sessionInfo.get("name").toString();
                            String email = sessionInfo.get("email").toString();

                            JSONObject crmInfo = jsonObject.getJSONObject("sessConst");

                            String crmName = crmInfo.get("crmName").toString();
                            String crmEmail = crmInfo.get("crmEmail").toString();
                            String crmTelephone = crmInfo.get("crmTelephone").toString();

                            // Save Session Data
                            CustomPreferences.getInstance().editor.putString("sessionid",sessionid);
                            CustomPreferences.getInstance().editor.putString("sessiontype",sessiontype);
                            CustomPreferences.getInstance().editor.putString("key",key);
                            CustomPreferences.getInstance().editor.putString("cacc",cacc);
                            CustomPreferences.getInstance().editor.putString("username",username);
                            CustomPreferences.getInstance().editor.putString("name",name);
                            CustomPreferences.getInstance().editor.putString("email",email);
                            CustomPreferences.getInstance().editor.putString("crmName",crmName);
                            CustomPreferences.getInstance().editor.putString("crmEmail",crmEmail);
                            CustomPreferences.getInstance().editor.putString("crmTelephone",crmTelephone);
                            // The chain continues only after this apply. The progress dialog stays
                            // up through loadUserAddress, since it is dismissed in the details
                            // handler.
                            CustomPreferences.getInstance().editor.apply();

                            // Get users Company Address
                            loadUserAddress();
                        }


                    } else {
                        // Dismissed before the alert so the two dialogs don't stack. The user
                        // stays on the sign-in form to try again.
                        progress.dismiss();

                        // Display an alert with returned message
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignInViewController.this);

                        alertDialogBuilder.setTitle("Error");
                        alertDialogBuilder
                                .setMessage(errorMessage);

                        alertDialogBuilder.setCancelable(true)
                                .setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {

                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.dismiss();

                    // The same generic alert covers every parse failure. Nothing from this reply
                    // is stored, because in both branches all reads come before the puts.
                    UtilityHelper.displayErrorAlert(SignInViewController.this, "Something went wrong", "Please try again.");
                }
            }
        });
        // Field text is sent as typed, with no trimming or empty check. An empty form is still
        // submitted, and the reply's message decides the outcome.
        databaseHelper.logUserIn(((EditText) findViewById(R.id.usernameTextField)).getText().toString(),
                ((EditText) findViewById(R.id.passwordTextField)).getText().toString(),
                this);
    }

    /**
     * Opens the account application screen on top of this one. Nothing is saved or finished here.
     */
    public void applyForAccountButtonPressed(View view){
        Intent intent = new Intent(this, ApplyForAccountViewController.class);
        startActivity(intent);
    }

    // Get users info
    private void loadUserDetails(){
        // Save current user information

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // Dismissed first, before parsing, so the dialog closes on every outcome of this
                // last request, including an unreadable reply.
                progress.dismiss();

                Log.e("User Data", returnData.toString());
                // Save details to user preferences.
                try {
                    JSONObject jsonObject = new JSONObject(returnData.toString());
                    // The value is thrown away, but get() throws JSONException when "message" is
                    // absent. A reply without it skips every save below and the success dialog,
                    // and the catch says so instead.
                    jsonObject.get("message").toString();

                    // All nineteen fields are read before any put. A missing one throws, and
                    // nothing from this reply is stored.
                    JSONObject customerDetails = jsonObject.getJSONObject("details");
                    String cacc = customerDetails.get("cacc").toString();
                    String customername = customerDetails.get("customername").toString();
                    String username = customerDetails.get("username").toString();
                    String firstname = customerDetails.get("firstname").toString();
                    String lastname = customerDetails.get("lastname").toString();
                    String email = customerDetails.get("email").toString();
                    String telephone = customerDetails.get("telephone").toString();
                    String jobtitle = customerDetails.get("jobtitle").toString();
                    String billingstreet = customerDetails.get("billingstreet").toString();
                    String billingpostcode = customerDetails.get("billingpostcode").toString();
                    String billingcity = customerDetails.get("billingcity").toString();
                    String billingregioncode = customerDetails.get("billingregioncode").toString();
                    String billingregionname = customerDetails.get("billingregionname").toString();
                    String billingcountrycode = customerDetails.get("billingcountrycode").toString();
                    String billingcountryname = customerDetails.get("billingcountryname").toString();
                    String custtype = customerDetails.get("custtype").toString();
                    String billingstreet2 = customerDetails.get("billingstreet2").toString();
                    String prices = customerDetails.get("prices").toString();
                    String orders = customerDetails.get("orders").toString();

                    // Store data
                    CustomPreferences.getInstance().editor.putString("cacc", cacc);
                    // These writes replace the cacc, username and email stored by the sign-in
                    // handler, so the details reply sets the final value of those keys. The
                    // repeated cacc and username puts store the same values again.
                    CustomPreferences.getInstance().editor.putString("customername", customername);
                    CustomPreferences.getInstance().editor.putString("username", username);
                    CustomPreferences.getInstance().editor.putString("firstname", firstname);
                    CustomPreferences.getInstance().editor.putString("lastname", lastname);
                    CustomPreferences.getInstance().editor.putString("email", email);
                    CustomPreferences.getInstance().editor.putString("telephone", telephone);
                    CustomPreferences.getInstance().editor.putString("jobtitle", jobtitle);
                    CustomPreferences.getInstance().editor.putString("cacc", cacc);
                    CustomPreferences.getInstance().editor.putString("username", username);
                    CustomPreferences.getInstance().editor.putString("billingstreet", billingstreet);
                    CustomPreferences.getInstance().editor.putString("billingpostcode", billingpostcode);
                    CustomPreferences.getInstance().editor.putString("billingcity", billingcity);
                    CustomPreferences.getInstance().editor.putString("billingregioncode", billingregioncode);
                    CustomPreferences.getInstance().editor.putString("billingregionname", billingregionname);
                    CustomPreferences.getInstance().editor.putString("billingcountrycode", billingcountrycode);
                    CustomPreferences.getInstance().editor.putString("billingcountryname", billingcountryname);
                    CustomPreferences.getInstance().editor.putString("custtype", custtype);
                    CustomPreferences.getInstance().editor.putString("billingstreet2", billingstreet2);
                    CustomPreferences.getInstance().editor.putString("prices", prices);
                    CustomPreferences.getInstance().editor.putString("orders", orders);
                    // Written before the success dialog, so the data is in place when the user
                    // taps Ok and the activity finishes.
                    CustomPreferences.getInstance().editor.apply();

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignInViewController.this);

                    alertDialogBuilder.setTitle("Sign In Successful");
                    alertDialogBuilder
                            .setMessage("You have successfully been signed in");

                    // Not cancelable, so the only way out is Ok. It finishes this activity and
                    // returns to the screen that started it.
                    alertDialogBuilder.setCancelable(false)
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // Return to previous screen
                                    finish();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();


                } catch (JSONException e) {
                    e.printStackTrace();

                    // The progress dialog is already gone, and preferences saved by earlier steps
                    // stay in place.
                    UtilityHelper.displayErrorAlert(SignInViewController.this, "Something went wrong", "Please try again.");
                }

            }
        });
        // Reached only from the address handler. This is the last request of the sign-in chain.
        databaseHelper.getUserDetails();
    }

    // Load User Address
    private void loadUserAddress(){
        // Fetches the client's addresses and stores one of them under the shipping keys.
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // The details fetch starts before this reply is parsed, so it runs even if the
                // address JSON fails. The two handlers write disjoint keys (shipping ones here,
                // account and billing ones there), so the order their replies arrive in doesn't
                // change what is stored.
                loadUserDetails();

                Log.e("AddressData", returnData.toString());
                // Save preferred address to user preferences.

                try {
                    // The reply must be a JSON array. An object or other text throws and is only
                    // printed, with no alert, since the details request goes on to close the
                    // progress dialog and report the result.
                    JSONArray jsonArray = new JSONArray(returnData.toString());
                    boolean hasPreferredAddress = false;

                    // The first pass saves the first entry whose "preferred" is exactly "Y" and
                    // stops. Example: three entries with preferred N, Y, Y store the second.
                    for(int i=0;i < jsonArray.length(); i++){
                        JSONObject addressInfo = jsonArray.getJSONObject(i);

                        // Entries before the preferred one must also carry "preferred". A missing
                        // key throws, and the loop ends in the catch with nothing saved from this
                        // reply.
                        String isPrefered = addressInfo.get("preferred").toString();
                        if (isPrefered.equals("Y")){
                            String shippingAddressName = addressInfo.get("name").toString();
                            String shippingAddressStreet = addressInfo.get("street").toString();
                            String shippingAddressStreet2 = addressInfo.get("street2").toString();
                            String shippingAddressCity = addressInfo.get("city").toString();
                            String shippingAddressPostcode = addressInfo.get("postcode").toString();
                            String shippingAddressRegion = addressInfo.get("region").toString();
                            String shippingAddressCountry = addressInfo.get("country").toString();
                            String shippingAddressPrefered = addressInfo.get("preferred").toString();

                            // Save data
                            CustomPreferences.getInstance().editor.putString("shippingAddressName",shippingAddressName);
                            CustomPreferences.getInstance().editor.putString("shippingAddressStreet",shippingAddressStreet);
                            CustomPreferences.getInstance().editor.putString("shippingAddressStreet2",shippingAddressStreet2);
                            CustomPreferences.getInstance().editor.putString("shippingAddressCity",shippingAddressCity);
                            CustomPreferences.getInstance().editor.putString("shippingAddressPostcode",shippingAddressPostcode);
                            CustomPreferences.getInstance().editor.putString("shippingAddressRegion",shippingAddressRegion);
                            CustomPreferences.getInstance().editor.putString("shippingAddressCountry",shippingAddressCountry);
                            CustomPreferences.getInstance().editor.putString("shippingAddressPrefered",shippingAddressPrefered);
                            CustomPreferences.getInstance().editor.apply();
                            hasPreferredAddress = true;

                            Log.e("SETTING UP ", "ADDRESS");
                            break;
                        }
                    }



                    // This is the fallback when no entry is preferred. The loop body ends in
                    // break, so only index 0 is saved. Example: entries N, N store the first. An
                    // empty array skips both loops and leaves any earlier shipping keys untouched.
                    if (!hasPreferredAddress) {
                    for(int i=0;i < jsonArray.length(); i++) {
                        JSONObject addressInfo = jsonArray.getJSONObject(i);

                        String shippingAddressName = addressInfo.get("name").toString();
                        String shippingAddressStreet = addressInfo.get("street").toString();
                        String shippingAddressStreet2 = addressInfo.get("street2").toString();
                        String shippingAddressCity = addressInfo.get("city").toString();
                        String shippingAddressPostcode = addressInfo.get("postcode").toString();
                        String shippingAddressRegion = addressInfo.get("region").toString();
                        String shippingAddressCountry = addressInfo.get("country").toString();
                        // Here the stored preferred value is never exactly "Y", since the first
                        // pass found none.
                        String shippingAddressPrefered = addressInfo.get("preferred").toString();

                        // Save data
                        CustomPreferences.getInstance().editor.putString("shippingAddressName", shippingAddressName);
                        CustomPreferences.getInstance().editor.putString("shippingAddressStreet", shippingAddressStreet);
                        CustomPreferences.getInstance().editor.putString("shippingAddressStreet2", shippingAddressStreet2);
                        CustomPreferences.getInstance().editor.putString("shippingAddressCity", shippingAddressCity);
                        CustomPreferences.getInstance().editor.putString("shippingAddressPostcode", shippingAddressPostcode);
                        CustomPreferences.getInstance().editor.putString("shippingAddressRegion", shippingAddressRegion);
                        CustomPreferences.getInstance().editor.putString("shippingAddressCountry", shippingAddressCountry);
                        CustomPreferences.getInstance().editor.putString("shippingAddressPrefered", shippingAddressPrefered);
                        CustomPreferences.getInstance().editor.apply();

                        Log.e("SETTING UP ", "ADDRESS2");
                        break;
                    }
                    }



                } catch (JSONException e) {
                    // Failure is only printed. The details request started above goes on
                    // regardless.
                    e.printStackTrace();
                }

            }
        });
        databaseHelper.getClientAddresses("DEL");
    }

    /**
     * Closes the sign-in screen without saving anything.
     */
    public void backButtonPressed(View view){
        finish();
    }

    /**
     * Changes only the flag and the label colours. Going from true to false shows black on white,
     * and false to true shows white on the colorHomeButtonRed resource. The first tap after
     * onCreate goes to black on white, since the flag starts true.
     */
    public void rememberPasswordButtonPressed(View view){
        if (rememberPassword){
            rememberPassword = false;
            ((TextView) findViewById(R.id.changePasswordLabel)).setTextColor(Color.BLACK);
            ((TextView) findViewById(R.id.changePasswordLabel)).setBackgroundColor(Color.WHITE);
        } else {
            rememberPassword = true;
            ((TextView) findViewById(R.id.changePasswordLabel)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.changePasswordLabel)).setBackgroundColor(getResources().getColor(R.color.colorHomeButtonRed));
        }
    }

    /**
     * Asks for the account name in a plain EditText and sends a forgot-password request with that
     * text on Ok. Cancel just closes the dialog.
     */
    public void forgotPasswordButtonPressed(View view){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Forgot Password?");
        alertDialogBuilder
                .setMessage("Please enter your " + getString(R.string.app_account_name));

        // Final so the Ok listener can read what was typed at the moment the button is pressed.
        final EditText et = new EditText(this);
        alertDialogBuilder.setView(et);

        alertDialogBuilder.setCancelable(true)
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });

        alertDialogBuilder.setCancelable(true)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        DatabaseHelper databaseHelper = new DatabaseHelper();
                        databaseHelper.setCompletionHandler(new CompletionHandler() {
                            @Override
                            public void hande(Object returnData) {
                                // The raw reply text, not a parsed field, is shown in the Response
                                // dialog, so whatever the helper returns appears word for word.
                                Log.e("Forgot Data", returnData.toString());
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignInViewController.this);

                                alertDialogBuilder.setTitle("Response");
                                alertDialogBuilder
                                        .setMessage(returnData.toString());

                                alertDialogBuilder.setCancelable(false)
                                        .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int id) {
                                            }
                                        });

                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        });
                        // Sent as typed, so an empty field is still sent.
                        databaseHelper.sendForgotPasswordEmail(et.getText().toString());
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Collects an email and a business postcode, stacked in a vertical layout inside the dialog,
     * and sends both with setupEmailAccount on Ok.
     */
    public void legendPassButtonPressed(View view){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Don't have a " + getString(R.string.app_account_name) + "?");
        alertDialogBuilder
                .setMessage("If you have an account with " + getString(R.string.app_name) + ", Please enter your email address and business postcode. An email will be sent with further instructions.");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText emailTextField = new EditText(this);
        emailTextField.setHint("Email");
        emailTextField.setHintTextColor(Color.GRAY);
        layout.addView(emailTextField);


        final EditText postcodeTextField = new EditText(this);
        postcodeTextField.setHint("Business Postcode");
        postcodeTextField.setHintTextColor(Color.GRAY);
        layout.addView(postcodeTextField);

        alertDialogBuilder.setView(layout);

        alertDialogBuilder.setCancelable(true)
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });

        alertDialogBuilder.setCancelable(true)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        DatabaseHelper databaseHelper = new DatabaseHelper();
                        databaseHelper.setCompletionHandler(new CompletionHandler() {
                            @Override
                            public void hande(Object returnData) {
                                Log.e("Setup Email Data ", returnData.toString());
                                // Display response.
                                try {
                                    // Only the "message" field is shown. A reply that isn't a JSON
                                    // object or lacks "message" is printed, and no dialog appears
                                    // at all.
                                    JSONObject jsonObject = new JSONObject(returnData.toString());
                                    String message = jsonObject.get("message").toString();
                                    displaySetupEmailResponse(message);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Saved before the request so the Forgot Password button in
                        // displaySetupEmailResponse can reuse this address.
                        lastEmail = emailTextField.getText().toString();
                        databaseHelper.setupEmailAccount(emailTextField.getText().toString(), postcodeTextField.getText().toString());
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows a setup reply under a fixed title, whatever its text. It has Call Us, Chat Now and a
     * third button chosen from the message.
     */
    private void displaySetupEmailResponse(String message){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Sorry. We cannot find you.");
        alertDialogBuilder
                .setMessage(message);

        alertDialogBuilder.setCancelable(true)
                .setPositiveButton("Call Us",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // ACTION_DIAL opens the dialer with the number filled in from the
                        // app_phone_number resource. The user still has to place the call.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", getString(R.string.app_phone_number), null));
                        startActivity(callIntent);
                    }
                });

        alertDialogBuilder.setCancelable(true)
                .setNegativeButton("Chat Now",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });

        // Need to handle forgot password
        if (message.contains("forgotPassword") || message.contains("Forgot Password")){
            // Display Forgot password button
            alertDialogBuilder.setCancelable(true)
                .setNeutralButton("Forgot Password",new DialogInterface.OnClickListener() {
                    // This button is shown only when the message contains "forgotPassword" or
                    // "Forgot Password", matched case-sensitively. For example, "Use Forgot
                    // Password" adds it but "forgot password" does not. It sends the reset to
                    // lastEmail, the address typed in the setup dialog.
                    public void onClick(DialogInterface dialog,int id) {
                        DatabaseHelper databaseHelper = new DatabaseHelper();
                        databaseHelper.setCompletionHandler(new CompletionHandler() {
                            @Override
                            public void hande(Object returnData) {
                                Log.e("Forgot Data", returnData.toString());
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignInViewController.this);

                                alertDialogBuilder.setTitle("Response");
                                alertDialogBuilder
                                        .setMessage(returnData.toString());

                                alertDialogBuilder.setCancelable(false)
                                        .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int id) {
                                            }
                                        });

                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        });
                        databaseHelper.sendForgotPasswordEmail(lastEmail);
                    }
                });
        } else {
            // Without that text, the neutral slot becomes a plain Ok that only closes the dialog.
            alertDialogBuilder.setCancelable(true)
                    .setNeutralButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                        }
                    });
        }
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
