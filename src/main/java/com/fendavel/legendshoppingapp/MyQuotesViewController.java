/*
 * Lists the customer's quote requests, reusing the Order class and OrderListViewCellAdapter for
 * each row. onCreate binds the list view to ordersArray, then loadQuotesData shows a blocking
 * progress dialog, sets a handler on a new DatabaseHelper and asks for the quote list. The handler
 * reads the "headers" array from the reply, maps each row's fields and numeric status into an
 * Order, appends it and refreshes the list. Tapping a row opens QuoteDetailsViewController with
 * that quote's number.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendavel.legendshoppingapp.classes.Order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuotesViewController extends AppCompatActivity implements View.OnClickListener {

    private ArrayList<Order> ordersArray = new ArrayList<>();
    private ArrayAdapter<Order> arrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_quotes);

        ArrayAdapter<Order> arrayAdapter = new OrderListViewCellAdapter(MyQuotesViewController.this,0,ordersArray);
        // The my_quotes layout uses the same list id as the orders screen, myOrdersListView, and
        // the reply handler finds the list by that id again.
        ListView quotesListView = (ListView) findViewById(R.id.myOrdersListView);
        quotesListView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        quotesListView.setAdapter(arrayAdapter);

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                Order tempOrder = ordersArray.get(position);

                Intent newIntent = new Intent(MyQuotesViewController.this, QuoteDetailsViewController.class);
                // The quote's rfqNumber, stored as the order number, is passed under the key
                // "QuoteNumber".
                newIntent.putExtra("QuoteNumber",tempOrder.getOrderNumber());
                startActivity(newIntent);

            }
        };

        quotesListView.setOnItemClickListener(adapterViewListener);

        loadQuotesData();

    }

    //Button Handlers
    public void backButtonPressed(View view)
    {
        this.finish();
    }

    @Override
    public void onClick(View view) {

    }

    private void loadQuotesData()
    {
        final ProgressDialog progress = new ProgressDialog(MyQuotesViewController.this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {




                String stringData =  (String) returnData;
                try {
                    JSONObject mainObject = new JSONObject(stringData);

                    // The value under "headers" is cast directly to JSONArray. get throws
                    // JSONException if the key is missing.
                    JSONArray ordersData = (JSONArray) mainObject.get("headers");

                    Log.e("JSON DATA",ordersData.toString());
                    for(int i = 0; i < ordersData.length(); i++)
                    {
                        Log.e("Row"+i,ordersData.getJSONObject(i).toString());

                        JSONObject tempOrderObject = ordersData.getJSONObject(i);
                        Order order = new Order();
                        // rfqNumber fills both the order number and, further down, the PO
                        // reference, so both show the same value. dateSubmitted supplies the date.
                        order.setOrderNumber(tempOrderObject.get("rfqNumber").toString());
                        order.setOrderDate(tempOrderObject.get("dateSubmitted").toString());
                        // The raw status is stored as text and then replaced below. For example,
                        // "8" becomes "Quote Prepared", while "2" or any non-numeric text becomes
                        // "Unknown".
                        order.setStatusName(tempOrderObject.get("status").toString());

                        // Map numeric quote status codes to display names
                        if (order.getStatusName().equals("1")) {
                            order.setStatusName("Submitted");
                        }

                        else if (order.getStatusName().equals("5")) {
                            order.setStatusName("Held");
                        }

                        else if (order.getStatusName().equals("8")) {
                            order.setStatusName("Quote Prepared");
                        }

                        else if (order.getStatusName().equals("9")) {
                            order.setStatusName("Cancelled");
                        }

                        else {
                            order.setStatusName("Unknown");
                        }
                        order.setCustomerPORef(tempOrderObject.get("rfqNumber").toString());

                        ordersArray.add(order);

                    }

                    ListView quotesListView = (ListView) findViewById(R.id.myOrdersListView);
                    ArrayAdapter<Order> arrayAdapter = (ArrayAdapter<Order>)quotesListView.getAdapter();
                    arrayAdapter.notifyDataSetChanged();

                    // The dialog is dismissed after the refresh. On a JSONException the catch
                    // dismisses it instead.
                    progress.dismiss();

                }
                catch (JSONException e)
                {
                    Log.e("JSON ERROR?","JSON ERROR");
                    e.printStackTrace();
                    progress.dismiss();
                    UtilityHelper.displayErrorAlert(MyQuotesViewController.this, "Something went wrong", "Please try again.");
                }

            }
        });

        // The request is sent after the handler is set, so the reply reaches it.
        databaseHelper.getQuoteList();
    }
}
