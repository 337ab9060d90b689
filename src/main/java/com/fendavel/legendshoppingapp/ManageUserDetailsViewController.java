/*
 * Loads the account's name, phone and email from the server into four editable fields and stores
 * the same four values in preferences. The save button sends the edited fields back and closes the
 * screen. Fonts are set first, and then the load starts behind a progress dialog that cannot be
 * cancelled. If the load fails, or the save reply carries a message, an alert is shown and the
 * screen closes once it is dismissed. The change-password button opens a separate screen.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageUserDetailsViewController extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_user_details);

        // Keeps the soft keyboard hidden when the screen opens, even though an entry field may
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        // Section and field labels are semibold, entry fields use the standard face, and the
        // header, change-password label and save button are bold.
        BasicFontHelper fontHelper = new BasicFontHelper(this);
        TextView myAccountHeaderLabel = (TextView) findViewById(R.id.myAccountHeaderLabel);
        myAccountHeaderLabel.setTypeface(fontHelper.getBoldFontForObject());

        TextView masterAccountLabel = (TextView) findViewById(R.id.masterAccountLabel);
        masterAccountLabel.setTypeface(fontHelper.getSemiboldFontForObject());

        TextView userInformationLabel = (TextView) findViewById(R.id.userInformationLabel);
        userInformationLabel.setTypeface(fontHelper.getSemiboldFontForObject());

        TextView firstNameLabel = (TextView) findViewById(R.id.firstNameLabel);
        firstNameLabel.setTypeface(fontHelper.getSemiboldFontForObject());

        EditText firstName = (EditText) findViewById(R.id.firstNameTextField);
        firstName.setTypeface(fontHelper.getStandardFontForObject());

        EditText lastName = (EditText) findViewById(R.id.lastNameTextView);
        lastName.setTypeface(fontHelper.getStandardFontForObject());

        TextView lastNameLabel = (TextView) findViewById(R.id.lastNameLabel);
        lastNameLabel.setTypeface(fontHelper.getSemiboldFontForObject());

        EditText phoneNumber = (EditText) findViewById(R.id.phoneNumberTextField);
        phoneNumber.setTypeface(fontHelper.getStandardFontForObject());

        TextView phoneNumberLabel = (TextView) findViewById(R.id.phoneNumberLabel);
        phoneNumberLabel.setTypeface(fontHelper.getSemiboldFontForObject());

        EditText email = (EditText) findViewById(R.id.emailTextField);
        email.setTypeface(fontHelper.getStandardFontForObject());

        TextView emailAddressLabel = (TextView) findViewById(R.id.emailAddressLabel);
        emailAddressLabel.setTypeface(fontHelper.getSemiboldFontForObject());

        TextView changePasswordLabel = (TextView) findViewById(R.id.changePasswordLabel);
        changePasswordLabel.setTypeface(fontHelper.getBoldFontForObject());

        // The save button is looked up as a TextView, which a Button is, because only its typeface
        // is set here.
        TextView saveButton = (TextView) findViewById(R.id.saveButton);
        saveButton.setTypeface(fontHelper.getBoldFontForObject());

        // The dialog cannot be cancelled, so the fields cannot be edited until the reply arrives
        // and dismisses it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper dbHelper = new DatabaseHelper();
        dbHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                progress.dismiss();

                // returnData must not be null, because toString is called on it here and again
                // when it is parsed.
                Log.e("Login Data", returnData.toString());

                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(returnData.toString());

                    // The values are read from the nested "details" object. All four are read
                    // before any field is set. A missing key makes get throw, which leaves every
                    // field and every stored preference unchanged and asks the user to try again;
                    // the screen then closes, so its blank fields can't be saved over the account.
                    jsonObject = jsonObject.getJSONObject("details");

                    String firstName = jsonObject.get("firstname").toString();
                    String lastName = jsonObject.get("lastname").toString();
                    String phone = jsonObject.get("telephone").toString();
                    String email = jsonObject.get("email").toString();

                    TextView firstNameTextField = (TextView) findViewById(R.id.firstNameTextField);
                    firstNameTextField.setText(firstName);

                    TextView lastNameTextField = (TextView) findViewById(R.id.lastNameTextView);
                    lastNameTextField.setText(lastName);

                    TextView phoneNumberTextField = (TextView) findViewById(R.id.phoneNumberTextField);
                    phoneNumberTextField.setText(phone);

                    TextView emailTextField = (TextView) findViewById(R.id.emailTextField);
                    emailTextField.setText(email);

                    // The four values are put and then committed in one call, so they are stored
                    // together or, if parsing failed earlier, not at all.
                    CustomPreferences.getInstance().editor.putString("firstname", firstName);
                    CustomPreferences.getInstance().editor.putString("lastname", lastName);
                    CustomPreferences.getInstance().editor.putString("telephone", phone);
                    CustomPreferences.getInstance().editor.putString("email", email);

                    CustomPreferences.getInstance().editor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();

                    // Because the alert cannot be cancelled, the back key does not dismiss it; the
                    // user has to press Ok.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ManageUserDetailsViewController.this);
                    alertDialogBuilder.setTitle("Something went wrong");
                    alertDialogBuilder
                            .setMessage("Please try again.")
                            .setCancelable(false)
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    finish();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

            }
        });
        dbHelper.getUserDetails();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the four fields as they are on screen. A reply with a "message" key is shown as an
     * error, and one that can't be read asks the user to try again. Any other reply closes the
     * screen.
     */
    public void saveButtonPressed(View v) {

        // The progress dialog cannot be cancelled, which blocks further taps until the reply
        // dismisses it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper dbHelper = new DatabaseHelper();
        // The reply is handled in this callback; the fields are read and the request is sent after
        // it is set, further down.
        dbHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                progress.dismiss();

                Log.e("Login Data", returnData.toString());

                try {
                    JSONObject jsonObject = new JSONObject(returnData.toString());

                    // has counts any "message" key as an error, even an empty one. For example,
                    // {"message":""} opens an Error alert with no text, and pressing Ok closes the
                    // screen.
                    if (jsonObject.has("message")) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ManageUserDetailsViewController.this);
                        // set title
                        alertDialogBuilder.setTitle("Error");

                        // set dialog message
                        alertDialogBuilder
                                .setMessage("" + jsonObject.get("message").toString())
                                .setCancelable(false)
                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // if this button is clicked, close
                                        // current activity
                                        finish();
                                    }
                                });


                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();

                        Log.e("ERROR", "Didn't save details");
                    }
                    else {
                        // Closing here leaves the stored preferences as the load wrote them; they
                        // are not updated from the saved fields.
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    // No finish is called on this path, so the fields stay on screen for another
                    // try.
                    UtilityHelper.displayErrorAlert(ManageUserDetailsViewController.this, "Something went wrong", "Please try again.");
                }

            }
        });

        // Fields are read when the button is tapped; an empty field is sent as an empty string.
        EditText firstNameEditBox = (EditText) findViewById(R.id.firstNameTextField);
        String firstName = firstNameEditBox.getText().toString();

        EditText lastNameEditBox = (EditText) findViewById(R.id.lastNameTextView);
        String lastName = lastNameEditBox.getText().toString();

        EditText phoneNumberEditBox = (EditText) findViewById(R.id.phoneNumberTextField);
        String phoneNumber = phoneNumberEditBox.getText().toString();

        EditText emailEditBox = (EditText) findViewById(R.id.emailTextField);
        String email = emailEditBox.getText().toString();


        // The argument order is email, first name, last name, phone, which differs from the order
        // of the fields on screen.
        dbHelper.setUserDetails(email, firstName, lastName, phoneNumber);
    }

    public void backButtonPressed(View v) {
        finish();
    }

    public void changePasswordButtonPressed(View v) {

        // Opens the change-password screen on top of this one; this screen stays open underneath.
        Intent intent = new Intent(this, ChangePasswordViewController.class);
        startActivity(intent);

    }
}
