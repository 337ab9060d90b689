/*
 * Shows the customer's saved cards and offers a button that opens the add-card screen. The
 * server's "cards" array is wrapped, one entry at a time, in CreditCard objects. Each resume
 * builds a fresh empty list, a fresh adapter over it, and then reloads, so a card added on the
 * other screen shows up on return without duplicates. A progress dialog that cannot be cancelled
 * stays up until the reply arrives; an unreadable reply shows an error alert.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendavel.legendshoppingapp.classes.CreditCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageCreditCardsViewController extends AppCompatActivity implements View.OnClickListener {


    public void onClick(View view) {

    }
    private ArrayList<CreditCard> creditCardArray = new ArrayList<>();
    private ArrayAdapter<CreditCard> arrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_credit_cards);



    }


    @Override
    protected void onResume() {
        super.onResume();

        // A new list is made on each resume. The callback later adds to this field, which by then
        // points at the same list the new adapter reads.
        creditCardArray = new ArrayList<>();

        ArrayAdapter<CreditCard> arrayAdapter =
                new CreditCardListViewCellAdapter(this, 0, creditCardArray);

        // Installing the adapter here, before the load, means the callback can find it through the
        // list view.
        ListView listView = (ListView) findViewById(R.id.creditCardsListView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(arrayAdapter);

        loadCreditCardData();

    }

    public void addNewCardButtonPressed(View v) {

        // The add screen opens on top of this one; when it closes, onResume runs again and reloads
        // the cards.
        Intent intent = new Intent(this, AddNewCreditCardViewController.class);
        startActivity(intent);


    }

    public void backButtonPressed(View v) {
        finish();
    }

    private void loadCreditCardData() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper dbHelper = new DatabaseHelper();
        dbHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                // The reply is cast to String; any other type throws ClassCastException, which the
                // JSONException catch does not handle.
                String data = (String) returnData;
                progress.dismiss();

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    // A missing "cards" key throws JSONException, which leads to the error alert
                    // below and leaves the list empty.
                    JSONArray cardData = (JSONArray) jsonObject.get("cards");

                    // Only the count is logged: the cards' details stay out of the device log.
                    Log.e("JSON DATA", cardData.length() + " cards");

                    for(int x = 0; x < cardData.length(); x++) {
                        //Read each row
                        JSONObject tempCardObject = cardData.getJSONObject(x);
                        // Each raw object is wrapped in a CreditCard, and the server's order is
                        // kept.
                        CreditCard creditCard = new CreditCard(tempCardObject);
                        creditCardArray.add(creditCard);

                    }
                    // This finds the adapter that onResume installed, the one reading
                    // creditCardArray.
                    ListView listView = (ListView) findViewById(R.id.creditCardsListView);
                    ArrayAdapter<CreditCard> arrayAdapter = (ArrayAdapter<CreditCard>) listView.getAdapter();

                    arrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();

                    UtilityHelper.displayErrorAlert(ManageCreditCardsViewController.this, "Something went wrong", "Please try again.");
                }
            }
        });
        // The completion handler is set before this request is sent.
        dbHelper.getCustomerCardList();


    }
}
