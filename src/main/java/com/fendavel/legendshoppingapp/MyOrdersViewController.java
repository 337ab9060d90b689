/*
 * Lists the customer's orders, either all of them or a filtered set, chosen by the "filtered"
 * extra on the starting intent. onCreate binds the list view to ordersArray and runs one of the
 * two loaders. Each loader shows a blocking progress dialog, registers a handler on a new
 * DatabaseHelper, and then sends its request. The handler parses a top-level JSON array into Order
 * objects, appends them to ordersArray and refreshes the adapter. Tapping a row opens
 * OrderDetailsViewController with that order's number.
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

public class MyOrdersViewController extends AppCompatActivity implements View.OnClickListener {

    private ArrayList<Order> ordersArray = new ArrayList<>();
    private ArrayAdapter<Order> arrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_orders);

        // The default "N" selects all orders. Any other extra value, such as "Y", takes the
        // filtered path, and toString turns whatever serializable value was passed into text for
        // the comparison below.
        String filteredString = "N";
        if(getIntent().hasExtra("filtered"))
        {
            filteredString = getIntent().getSerializableExtra("filtered").toString();
        }

        // The adapter holds ordersArray itself, so rows added by either loader appear after
        // notifyDataSetChanged.
        ArrayAdapter<Order> arrayAdapter = new OrderListViewCellAdapter(MyOrdersViewController.this,0,ordersArray);
        ListView ordersListView = (ListView) findViewById(R.id.myOrdersListView);
            ordersListView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            ordersListView.setAdapter(arrayAdapter);

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                Order tempOrder = ordersArray.get(position);

                Intent newIntent = new Intent(MyOrdersViewController.this, OrderDetailsViewController.class);
                // Only the order number is passed, under the key "OrderNumber", and the details
                // screen works from that key alone.
                newIntent.putExtra("OrderNumber",tempOrder.getOrderNumber());
                startActivity(newIntent);

            }
        };

        ordersListView.setOnItemClickListener(adapterViewListener);

        // Exactly one loader runs each time the activity is created, and both append to the same
        // ordersArray.
        if(filteredString.equals("N"))
        {
            loadOrdersData();
        }
        else
        {
            loadFilteredOrdersData();
        }
    }

    //Button Handlers
    public void backButtonPressed(View view)
    {
        this.finish();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * This loader and loadFilteredOrdersData are identical apart from the DatabaseHelper request,
     * so any change to row parsing must be made in both.
     */
    private void loadOrdersData()
    {
        final ProgressDialog progress = new ProgressDialog(MyOrdersViewController.this);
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
                    // On a JSONException, rows parsed so far remain in ordersArray, and the catch
                    // closes the dialog and tells the user.
                    JSONArray ordersData = new JSONArray(stringData);

                    Log.e("JSON DATA",ordersData.toString());
                    for(int i = 0; i < ordersData.length(); i++)
                    {
                        Log.e("Row"+i,ordersData.getJSONObject(i).toString());

                        JSONObject tempOrderObject = ordersData.getJSONObject(i);
                        Order order = new Order();
                        // All four keys must be present in every row. get throws on a missing key,
                        // which stops the loop at that row.
                        order.setOrderNumber(tempOrderObject.get("orderNumber").toString());
                        order.setOrderDate(tempOrderObject.get("orderDate").toString());
                        order.setStatusName(tempOrderObject.get("statusName").toString());
                        order.setCustomerPORef(tempOrderObject.get("customerPORef").toString());

                        ordersArray.add(order);

                    }

                    ListView ordersListView = (ListView) findViewById(R.id.myOrdersListView);
                    ArrayAdapter<Order> arrayAdapter = (ArrayAdapter<Order>)ordersListView.getAdapter();
                    arrayAdapter.notifyDataSetChanged();

                    // The dialog is dismissed only after the list has been refreshed, and the
                    // catch dismisses it on failure.
                    progress.dismiss();

                }
                catch (JSONException e)
                {
                    Log.e("JSON ERROR?","JSON ERROR");
                    e.printStackTrace();
                    progress.dismiss();
                    UtilityHelper.displayErrorAlert(MyOrdersViewController.this, "Something went wrong", "Please try again.");
                }

            }
        });

        databaseHelper.getAllClientOrders();
    }

    /**
     * Follows the same flow and parsing as loadOrdersData, with the request sent through
     * getFilteredClientOrders instead.
     */
    private void loadFilteredOrdersData()
    {
        final ProgressDialog progress = new ProgressDialog(MyOrdersViewController.this);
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
                    // A parse failure partway through keeps the rows already added and then shows
                    // the error alert.
                    JSONArray ordersData = new JSONArray(stringData);

                    Log.e("JSON DATA",ordersData.toString());
                    for(int i = 0; i < ordersData.length(); i++)
                    {
                        Log.e("Row"+i,ordersData.getJSONObject(i).toString());

                        JSONObject tempOrderObject = ordersData.getJSONObject(i);
                        Order order = new Order();
                        order.setOrderNumber(tempOrderObject.get("orderNumber").toString());
                        order.setOrderDate(tempOrderObject.get("orderDate").toString());
                        order.setStatusName(tempOrderObject.get("statusName").toString());
                        order.setCustomerPORef(tempOrderObject.get("customerPORef").toString());

                        ordersArray.add(order);

                    }

                    ListView ordersListView = (ListView) findViewById(R.id.myOrdersListView);
                    ArrayAdapter<Order> arrayAdapter = (ArrayAdapter<Order>)ordersListView.getAdapter();
                    arrayAdapter.notifyDataSetChanged();

                    progress.dismiss();

                }
                catch (JSONException e)
                {
                    Log.e("JSON ERROR?","JSON ERROR");
                    e.printStackTrace();
                    progress.dismiss();
                    UtilityHelper.displayErrorAlert(MyOrdersViewController.this, "Something went wrong", "Please try again.");
                }

            }
        });

        // The request goes out only after the handler has been set.
        databaseHelper.getFilteredClientOrders();
    }
}
