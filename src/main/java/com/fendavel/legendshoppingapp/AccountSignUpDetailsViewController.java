/*
 * Screen that collects a username, names, phone number and a password entered twice, then asks the
 * server to create a login. onCreate only inflates the layout and applies typefaces.
 * createButtonPressed compares the two passwords, blocks the screen with a non-cancelable progress
 * dialog and sends the fields through one DatabaseHelper. The completion handler runs on the main
 * thread, closes the progress dialog and shows either the server's error or a success dialog whose
 * Ok button finishes the activity.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the user's own login (username is the e-mail address) for the account whose session
 * SignInViewController or AccountSignInViewController has just saved. Opened without extras.
 */
public class AccountSignUpDetailsViewController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.account_sign_up_details);

        // Hides keyboard on startup
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The heading and Create button get the bold face, labels the semibold face and input
        // fields the standard face.
        BasicFontHelper fontHelper = new BasicFontHelper(this);

        ((TextView) findViewById(R.id.signUpHeaderLabel)).setTypeface(fontHelper.getBoldFontForObject());
        ((TextView) findViewById(R.id.usernameLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((EditText) findViewById(R.id.usernameTextField)).setTypeface(fontHelper.getStandardFontForObject());
        ((TextView) findViewById(R.id.firstNameLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((EditText) findViewById(R.id.firstNameTextField)).setTypeface(fontHelper.getStandardFontForObject());
        ((TextView) findViewById(R.id.lastNameLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((EditText) findViewById(R.id.lastNameTextField)).setTypeface(fontHelper.getStandardFontForObject());
        ((TextView) findViewById(R.id.phoneNumberLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((EditText) findViewById(R.id.phoneNumberTextField)).setTypeface(fontHelper.getStandardFontForObject());
        ((TextView) findViewById(R.id.passwordLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((EditText) findViewById(R.id.passwordTextField)).setTypeface(fontHelper.getStandardFontForObject());
        ((TextView) findViewById(R.id.confirmPasswordLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((EditText) findViewById(R.id.confirmPasswordTextField)).setTypeface(fontHelper.getStandardFontForObject());
        ((Button) findViewById(R.id.createButton)).setTypeface(fontHelper.getBoldFontForObject());
    }

    /**
     * Closes the screen without sending anything, so typed values are dropped.
     */
    public void backButtonPressed(View view) {
        finish();
    }

    public void createButtonPressed(View view) {
        // Values are read exactly as typed, with no trimming or empty check, so a blank field goes
        // to the server as an empty string.
        String username = ((EditText) findViewById(R.id.usernameTextField)).getText().toString();
        String firstName = ((EditText) findViewById(R.id.firstNameTextField)).getText().toString();
        String lastName = ((EditText) findViewById(R.id.lastNameTextField)).getText().toString();
        String phone = ((EditText) findViewById(R.id.phoneNumberTextField)).getText().toString();
        String password = ((EditText) findViewById(R.id.passwordTextField)).getText().toString();
        String confirmPassword = ((EditText) findViewById(R.id.confirmPasswordTextField)).getText().toString();

        // Same check and wording as ApplyForAccountViewController. Nothing is sent on a mismatch.
        if (!password.equals(confirmPassword)) {
            // The comparison is exact and case sensitive: "Abc" and "abc" are a mismatch, while
            // two empty passwords pass and are sent.
            UtilityHelper.displayErrorAlert(AccountSignUpDetailsViewController.this, "Passwords don't match", "The passwords you've entered don't match. Please re-enter both to make sure your password is correct");
            return;
        }

        // The dialog can't be cancelled, so the user can't press Create again before the reply
        // arrives; the completion handler is its only dismissal.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        // A new helper per press gives this request its own completion handler, which
        // DatabaseHelper calls once per request.
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // Dismissed before parsing, so the dialog closes even when the reply isn't valid
                // JSON.
                progress.dismiss();
                Log.e("Create Login Data", returnData.toString());

                try {
                    // DatabaseHelper passes the reply as a String. A body that isn't a JSON object
                    // throws, reaches the catch below and shows nothing. For example,
                    // {"message":"Could not reach the server"} shows an error, while {} or
                    // {"message":""} counts as success.
                    JSONObject jsonObject = new JSONObject((String) returnData);

                    // A non-empty "message" is the server's error text; absent or empty is success.
                    if (jsonObject.has("message") && !jsonObject.get("message").toString().equals("")) {
                        UtilityHelper.displayErrorAlert(AccountSignUpDetailsViewController.this, "Error", jsonObject.get("message").toString());
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AccountSignUpDetailsViewController.this);
                        alertDialogBuilder.setTitle("Success");
                        alertDialogBuilder.setMessage("Your login has been created. You can now sign in with it.");
                        // Not cancelable, so the success dialog closes only through Ok, which then
                        // finishes this activity.
                        alertDialogBuilder
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    // On a parse failure the screen stays open with the form filled and the
                    // progress dialog already gone.
                    e.printStackTrace();
                }
            }
        });
        // The username is the e-mail address, so it is sent as both.
        databaseHelper.createUserLogin(username, firstName, lastName, username, phone, password);
    }
}
