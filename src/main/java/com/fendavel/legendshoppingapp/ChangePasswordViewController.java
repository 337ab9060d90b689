/*
 * Lets the user change their account password. onCreate only loads the layout and sets fonts. The
 * three public methods take a View, the signature Android uses for layout click handlers.
 * saveButtonPressed reads the three fields and checks them locally, then shows a blocking progress
 * dialog. It then registers a completion handler on a new DatabaseHelper before calling
 * setUserPassword. That handler reads the reply and either shows an error and keeps the screen
 * open, or shows a success dialog whose Ok button closes the activity.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Screen where the user enters the current password, a new password and its confirmation, then,
 * when the two new ones match and keep the password requirements, submits them through
 * DatabaseHelper.
 */
public class ChangePasswordViewController extends AppCompatActivity {

    /**
     * Does nothing but style views. All behaviour is in the click handlers below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set correct layout
        setContentView(R.layout.change_password);

        // Set up fonts
        BasicFontHelper fontHelper = new BasicFontHelper(this);
        ((TextView) findViewById(R.id.changePasswordHeaderLabel)).setTypeface(fontHelper.getBoldFontForObject());
        ((TextView) findViewById(R.id.currentPasswordLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((EditText) findViewById(R.id.currentPasswordTextField)).setTypeface(fontHelper.getStandardFontForObject());
        ((EditText) findViewById(R.id.newPasswordTextField)).setTypeface(fontHelper.getStandardFontForObject());
        ((TextView) findViewById(R.id.newPasswordLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((EditText) findViewById(R.id.confirmNewPasswordTextField)).setTypeface(fontHelper.getStandardFontForObject());
        ((TextView) findViewById(R.id.confirmNewPasswordLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((TextView) findViewById(R.id.saveButton)).setTypeface(fontHelper.getBoldFontForObject());
        ((Button) findViewById(R.id.questionMarkButton)).setTypeface(fontHelper.getBoldFontForObject());
    }

    /**
     * Shows the stated password requirements. saveButtonPressed also calls this as its error
     * message when the new password fails the requirements check.
     */
    public void questionButtonPressed(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Password requirements");
        alertDialogBuilder.setMessage("All passwords must be a minimum of 6 characters with 1 numeric digit and 1 uppercase character");
        // Because the dialog is not cancelable, back or an outside tap won't close it. The empty
        // Ok listener means pressing Ok only dismisses it.
        alertDialogBuilder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void saveButtonPressed(View view) {
        // The fields are read through the TextView type, which works because EditText extends
        // TextView. Empty fields give "".
        String currentPassword = ((TextView) findViewById(R.id.currentPasswordTextField)).getText().toString();
        String newPassword = ((TextView) findViewById(R.id.newPasswordTextField)).getText().toString();
        String confirmNewPassword = ((TextView) findViewById(R.id.confirmNewPasswordTextField)).getText().toString();

        // Nothing is sent unless the confirmation matches and the new password keeps the stated
        // requirements.
        if (!newPassword.equals(confirmNewPassword)) {
            UtilityHelper.displayErrorAlert(this, "Passwords don't match", "The passwords you've entered don't match. Please re-enter both to make sure your password is correct");
            return;
        }
        // This check runs only after the match check, so a pair like "Abc123" and "Abc124" gets
        // the mismatch alert rather than the requirements dialog.
        if (!UtilityHelper.meetsPasswordRequirements(newPassword)) {
            questionButtonPressed(view);
            return;
        }

        // The dialog is non-cancelable, so the user can't press Save again while the request runs.
        // It is final so the anonymous handler can dismiss it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        // The completion handler is set on this instance before setUserPassword is called, so it
        // is in place when the reply is handled.
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // Logs the raw reply at error level under the "Login Data" tag before it is
                // interpreted.
                Log.e("Login Data", returnData.toString());
                String message = returnData.toString();

                // An empty "message" is the success signal. Otherwise the message, or a request to
                // try again when the reply can't be read, is shown and the screen stays open.
                message = UtilityHelper.replyMessage(message);
                if (!message.equals("")) {
                    // On failure the progress dialog is closed before the error alert opens. On
                    // success it is closed only after the success dialog is shown.
                    progress.dismiss();
                    UtilityHelper.displayErrorAlert(ChangePasswordViewController.this, "Something went wrong", message);
                    return;
                }

                // Show success
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChangePasswordViewController.this);
                alertDialogBuilder.setTitle("Success");
                alertDialogBuilder.setMessage("Your password has successfully been changed");
                alertDialogBuilder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The activity closes only once the user acknowledges success.
                        finish();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                progress.dismiss();
            }
        });
        databaseHelper.setUserPassword(currentPassword, newPassword);
    }

    /**
     * Leaves the screen without sending anything, so the typed values are discarded.
     */
    public void backButtonPressed(View view) {
        finish();
    }
}
