package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendavel.legendshoppingapp.classes.Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows stock rows for the product passed in the "currentProduct" extra.
 */
public class StockViewController extends AppCompatActivity implements View.OnClickListener {

    /* DECLARATIONS */
    private ArrayList<JSONObject> stockArray = new ArrayList<>();
    private Product currentProduct;
    /* DECLARATIONS */

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SET THE LAYOUT
        this.setContentView(R.layout.stock);

        // Check if we have a product object
        if (getIntent().hasExtra("currentProduct")) {
            // Get the current product object
            currentProduct = (Product)getIntent().getSerializableExtra("currentProduct");
        }

        // now load the stock data (without a product there is none, and the list stays empty)
        if (currentProduct != null) {
            this.loadStockData();
        }
    }

    private void loadStockData() {
        // Clear the stock array
        this.stockArray = new ArrayList<>();

        // setup array adapter
        ArrayAdapter<JSONObject> arrayAdapter = new StockListViewCellAdapter(this,0,this.stockArray);

        // get the products listview and add the adapter to it
        ListView stockListView = (ListView)findViewById(R.id.productsListView);
        stockListView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        stockListView.setAdapter(arrayAdapter);

        // show progress bar
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        // set up db helper
        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // got the stock data back - dismiss the progress bar
                progress.dismiss();

                // The reply must be a String, or this cast throws. The dialog is already dismissed
                // at this point, so it closes even when parsing fails.
                String stringData = (String)returnData;

                try {
                    //json array
                    JSONArray jsonArray = new JSONArray(stringData.toString());

                    Log.e("JSON DATA",jsonArray.toString());

                    // loop over the data we got back and collect the stock rows
                    for (int i=0;i<jsonArray.length();i++) {

                        Log.e("Row" + i,jsonArray.getJSONObject(i).toString());
                        // Added to stockArray, the same list the adapter holds, so
                        // notifyDataSetChanged below shows the new rows.
                        JSONObject stockObject = jsonArray.getJSONObject(i);

                        // put the stock row in the stock array
                        stockArray.add(stockObject);
                    }

                    // notify the "view" to reload its data as the collection,
                    // backing its current data, has changed - refresh the data
                    ListView stockListView = (ListView)findViewById(R.id.productsListView);
                    // Read back from the list view; it is the StockListViewCellAdapter set in
                    // loadStockData.
                    ArrayAdapter<JSONObject> arrayAdapter = (ArrayAdapter<JSONObject>)stockListView.getAdapter();
                    arrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // On a parse error the list stays empty, and the user sees nothing beyond the
                    // closed dialog.
                    Log.e("JSON ERROR?","JSON ERROR");
                    e.printStackTrace();
                }
            }
        });

        // get the stock for the current product
        databaseHelper.productStock(currentProduct.getCode());
    }

    /* BUTTON CLICKS */
    public void backButtonPressed(View view) {
        this.finish();
    }
}
