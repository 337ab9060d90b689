/*
 * Shows one order's details. On creation it asks DatabaseHelper for the order named by the
 * "OrderNumber" intent extra. The completion handler then builds an Order from the returned JSON
 * string and fills in the item list, delivery address, carrier and money labels. A progress dialog
 * stays up until that handler finishes, whether parsing succeeds or fails. currentOrder stays null
 * until the handler runs, so setupOrderDetails and trackButtonPressed can only work after a
 * successful load.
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
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Order;
import com.fendavel.legendshoppingapp.classes.OrderItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsViewController extends AppCompatActivity implements View.OnClickListener{
    /**
     * Assigned only inside the completion handler in loadOrdersData; it is null before the order
     * has been fetched and parsed.
     */
    private Order currentOrder;
    private ArrayList<OrderItem> cartItemsArray = new ArrayList<>();
    private ArrayAdapter<OrderItem> cartItemsArrayAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details);
        loadOrdersData();
    }

    /**
     * Called from setupOrderDetails once the adapter is attached. It casts and uses listView's
     * current adapter directly, so calling it before setAdapter would fail. The height helper runs
     * after notifyDataSetChanged so it works from the current rows.
     */
    private void loadCartItemsData() {

        cartItemsArray = currentOrder.getItems();
        Log.e("Cart Items", "= " + cartItemsArray.toString());
        ListView listView = (ListView) findViewById(R.id.listView);
        ArrayAdapter<OrderItem> arrayAdapter = (ArrayAdapter<OrderItem>) listView.getAdapter();
        arrayAdapter.notifyDataSetChanged();
        UtilityHelper.setListViewHeightBasedOnChildren(listView);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Public with a View parameter, the signature a layout onClick attribute needs. It passes the
     * order's deliveries under the "deliveries" extra, so currentOrder must already be loaded.
     */
    public void trackButtonPressed(View view) {
        Intent orderIntent = new Intent(this, DeliveriesViewController.class);
        orderIntent.putExtra("deliveries", currentOrder.getDeliveries());
        startActivity(orderIntent);
    }

    private void loadOrdersData() {
        // Declared final so the anonymous handler can dismiss it. Being non-cancelable, a back
        // press won't close it while the request is running.
        final ProgressDialog progress   = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();
        DatabaseHelper databaseHelper = new DatabaseHelper();
        // The handler has to be set before getOrderDetails is called below, so the result has
        // somewhere to go.
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // returnData is expected to be the response body as a String holding one JSON
                // object.
                String stringData = (String)returnData;
                try {
                    JSONObject jsonData = new JSONObject(stringData);
                    Log.e("JSON DATA", jsonData.toString());
                    currentOrder = new Order(jsonData);
                    // With zero deliveries nothing is changed here, and the track button keeps the
                    // visibility the layout gives it.
                    if (currentOrder.getDeliveries().size() > 0) {
                        findViewById(R.id.trackButton).setVisibility(View.VISIBLE);
                    }
                    setupOrderDetails();
                } catch (JSONException e) {
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                    UtilityHelper.displayErrorAlert(OrderDetailsViewController.this, "Something went wrong", "Please try again.");
                }
                // Placed after the try/catch so the dialog closes on both the success path and the
                // JSON error path.
                progress.dismiss();
            }
        });
        databaseHelper.getOrderDetails(getIntent().getStringExtra("OrderNumber"));
    }

    /**
     * Builds the item list first, then the address and label texts. The "prices" check comes last
     * so it can overwrite the amounts already formatted.
     */
    private void setupOrderDetails() {
        cartItemsArray = currentOrder.getItems();
        ArrayAdapter cartItemsArrayAdapter = new OrderDetailsCartItemsListViewCellAdapter(this,0, cartItemsArray);
        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(cartItemsArrayAdapter);
        loadCartItemsData();

        String shippingAddressName = currentOrder.getDeliveryOption().getDeliveryToName();
        String shippingAddressStreet = currentOrder.getDeliveryOption().getStreet();
        String shippingAddressStreet2 = currentOrder.getDeliveryOption().getStreet2();
        String shippingAddressCity = currentOrder.getDeliveryOption().getCity();
        String shippingAddressPostcode = currentOrder.getDeliveryOption().getPostcode();
        String shippingAddressRegion = currentOrder.getDeliveryOption().getRegion();
        String shippingAddressCountry= currentOrder.getDeliveryOption().getCountry();
        // Example: name "A", street "1 Main St", empty street2, city "Town", postcode "2000",
        // region "R", country "C" gives "A\n1 Main St,\nTown, 2000, R, C". There is no space after
        // the comma between the two street parts.
        String shippingAddressString = shippingAddressName
                + "\n" + shippingAddressStreet + "," + shippingAddressStreet2
                + "\n" + shippingAddressCity + ", " + shippingAddressPostcode + ", " + shippingAddressRegion + ", " + shippingAddressCountry;

        TextView deliveryInfoField = (TextView)findViewById(R.id.deliveryTextField);
        deliveryInfoField.setText(shippingAddressString);

        TextView nameLabel = (TextView)findViewById(R.id.nameLabel); //inco1name
        nameLabel.setText(currentOrder.getDeliveryOption().getInco1Name());
        TextView descriptionLabel = (TextView)findViewById(R.id.orderedOnLabel); //carriername
        descriptionLabel.setText(currentOrder.getDeliveryOption().getCarrierName());
        TextView priceLabel = (TextView)findViewById(R.id.priceLabel);
        // Amounts arrive as strings; Float.valueOf parses them and %.2f rounds to two places, so
        // "12.5" shows as "$12.50". A non-numeric string throws NumberFormatException.
        priceLabel.setText("$" + String.format("%.2f", Float.valueOf(currentOrder.getShippingCharge())));
        TextView orderStatusLabel = (TextView)findViewById(R.id.orderStatusLabel);
        orderStatusLabel.setText(currentOrder.getStatusName());

        TextView subTotalLabel = (TextView)findViewById(R.id.subTotalLabel);
        subTotalLabel.setText("$" + String.format("%.2f", Float.valueOf(currentOrder.getTotalExTax())));
        TextView shippingCostLabel = (TextView)findViewById(R.id.shippingCostLabel);
        shippingCostLabel.setText("$" + String.format("%.2f", Float.valueOf(currentOrder.getShippingCharge())));
        TextView gstLabel = (TextView)findViewById(R.id.gstLabel);
        gstLabel.setText("$" + String.format("%.2f", Float.valueOf(currentOrder.getTotalTax())));
        TextView totalLabel = (TextView)findViewById(R.id.totalLabel);
        // The total is computed here as tax plus ex-tax amount, not read from the order. For
        // example "10.00" and "1.00" show "$11.00"; the shipping charge is not part of this sum.
        float tempTotal = Float.parseFloat(currentOrder.getTotalTax()) + Float.parseFloat(currentOrder.getTotalExTax());
        totalLabel.setText("$" + String.format("%.2f", tempTotal));

        // Only an exact "N" hides the amounts; a missing key yields "" and keeps them. All five
        // money labels, including the shipping price label, become "-".
        if (CustomPreferences.getInstance().preferences.getString("prices","").equals("N")) {
            priceLabel.setText("-");
            subTotalLabel.setText("-");
            shippingCostLabel.setText("-");
            gstLabel.setText("-");
            totalLabel.setText("-");
        }
    }

    /**
     * Ends this activity and returns to whichever screen started it.
     */
    public void backButtonPressed(View view) {
        finish();
    }
}
