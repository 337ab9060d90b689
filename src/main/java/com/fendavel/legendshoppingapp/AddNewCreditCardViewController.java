/*
 * Form that sends a card name, number and expiry to the server and closes when the save succeeds.
 * saveButtonPressed reads the three fields as typed, blocks the screen with a non-cancelable
 * progress dialog and calls addCustomerCard on a new DatabaseHelper. Its completion handler runs
 * on the main thread, dismisses the dialog and then either shows the server's message or finishes.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new card with the server. Opened without extras; the callers reload their card lists
 * in onResume, so this screen only has to finish once the card is saved.
 */
public class AddNewCreditCardViewController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_credit_card);
    }

    /**
     * Leaves without saving; nothing is sent.
     */
    public void backButtonPressed(View view) {
        finish();
    }

    public void saveButtonPressed(View view) {
        String cardName = ((EditText) findViewById(R.id.cardNameTextField)).getText().toString();
        String cardNumber = ((EditText) findViewById(R.id.cardNumberTextField)).getText().toString();
        String expiry = ((EditText) findViewById(R.id.expiryTextField)).getText().toString();

        // The dialog is dismissed only in the completion handler, so Save can't be pressed twice
        // while a request is pending.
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
                Log.e("Add Card Data", returnData.toString());

                try {
                    // A reply that isn't a JSON object lands in the catch, and the form stays open
                    // without an alert.
                    JSONObject jsonObject = new JSONObject((String) returnData);

                    // A non-empty "message" is the server's error text; the form stays open.
                    if (jsonObject.has("message") && !jsonObject.get("message").toString().equals("")) {
                        UtilityHelper.displayErrorAlert(AddNewCreditCardViewController.this, "Error", jsonObject.get("message").toString());
                    } else {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The three values go as typed; no format or length check is made before sending.
        databaseHelper.addCustomerCard(cardName, cardNumber, expiry);
    }
}
