/*
 * Shows the details of one quote. onCreate sets the layout and calls loadQuoteData, which shows a
 * blocking progress dialog and asks DatabaseHelper for the order whose number came in the
 * launching intent. The completion handler parses the reply string into an Order and calls
 * setupOrderDetails. That method binds the order's items to the list view, sizes the list to its
 * rows, and fills the delivery address and status labels. currentOrder and cartItemsArray are only
 * filled once the reply arrives, so the setup methods must not run before the handler has built
 * the order.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Order;
import com.fendavel.legendshoppingapp.classes.OrderItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuoteDetailsViewController extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built from the server reply inside the loadQuoteData handler; null until then, and stays
     * null if the reply fails to parse.
     */
    private Order currentOrder;

    /**
     * Starts as an empty list from the constructor and is replaced by the order's own item list
     * when details load.
     */
    private ArrayList<OrderItem> cartItemsArray;
    private ArrayAdapter<OrderItem> cartItemsArrayAdapter;

    public QuoteDetailsViewController() {
        this.cartItemsArray = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quote_details);

        loadQuoteData();
    }

    /**
     * Must run after setupOrderDetails has attached an adapter, because it casts the list's
     * current adapter and refreshes it; the list view's height is then set from its rows by
     * UtilityHelper.
     */
    private void loadCartItemsData() {
        this.cartItemsArray = this.currentOrder.getItems();

        Log.e("Cart Items", "= " + cartItemsArray.toString());

        ListView listView = findViewById(R.id.listView);
        ArrayAdapter<OrderItem> arrayAdapter = (ArrayAdapter<OrderItem>) listView.getAdapter();
        arrayAdapter.notifyDataSetChanged();

        UtilityHelper.setListViewHeightBasedOnChildren(listView);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The progress dialog is dismissed after parsing whether or not it succeeded; on a
     * JSONException an error alert is shown and no order or list is set up.
     */
    private void loadQuoteData() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // The cast expects DatabaseHelper to hand back the raw reply as a String.
                String stringData = (String) returnData;

                try {
                    JSONObject jsonData = new JSONObject(stringData);

                    Log.e("JSON DATA", jsonData.toString());

                    currentOrder = new Order(jsonData);

                    setupOrderDetails();


                } catch (JSONException e) {
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                    UtilityHelper.displayErrorAlert(QuoteDetailsViewController.this, "Something went wrong", "Please try again.");
                }

                // Close the progress dialog
                progress.dismiss();
            }
        });

        // The request goes out only after the handler is registered, so the reply always has a
        // receiver.
        String orderNumber = getIntent().getStringExtra("QuoteNumber");
        databaseHelper.getOrderDetails(orderNumber);
    }

    /**
     * The adapter is built over the same list object held in cartItemsArray, so
     * loadCartItemsData's refresh acts on the rows shown.
     */
    private void setupOrderDetails() {
        this.cartItemsArray = this.currentOrder.getItems();

        ArrayAdapter<OrderItem> arrayAdapter = new OrderDetailsCartItemsListViewCellAdapter(this, 0, this.cartItemsArray);

        ListView listView = findViewById(R.id.listView);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setAdapter(arrayAdapter);

        this.loadCartItemsData();

        // Shipping address Details Set Up
        String shippingAddressName = this.currentOrder.getDeliveryOption().getDeliveryToName();
        String shippingAddressStreet = this.currentOrder.getDeliveryOption().getStreet();
        String shippingAddressStreet2 = this.currentOrder.getDeliveryOption().getStreet2();
        String shippingAddressCity = this.currentOrder.getDeliveryOption().getCity();
        String shippingAddressPostcode = this.currentOrder.getDeliveryOption().getPostcode();
        String shippingAddressRegion = this.currentOrder.getDeliveryOption().getRegion();
        String shippingAddressCountry = this.currentOrder.getDeliveryOption().getCountry();
        // Joins the address parts, for example name "A", streets "1 Main St" and "Unit 2", city
        // "Town", postcode "1234", region "North" and country "UK" give "A\n1 Main St,Unit
        // 2\nTown, 1234, North, UK".
        String shippingAddressString = shippingAddressName + "\n" + shippingAddressStreet + "," + shippingAddressStreet2 + "\n" + shippingAddressCity + ", " + shippingAddressPostcode + ", " + shippingAddressRegion + ", " + shippingAddressCountry;
        ((TextView) findViewById(R.id.deliveryTextField)).setText(shippingAddressString);

        ((TextView) findViewById(R.id.orderStatusLabel)).setText(this.currentOrder.getStatusName());
    }

    // Button Actions
    public void backButtonPressed(View view) {
        // Closes this screen and returns to the previous activity.
        finish();
    }
}
