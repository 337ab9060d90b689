/*
 * Lists the customer's invoices. onCreate binds a list view to invocieArray through an
 * InvoicesListViewCellAdapter, then loadInvoiceData fetches the invoices and appends them to that
 * same list. Tapping a row opens that invoice's URL with an ACTION_VIEW intent. Both the adapter
 * and the click handler index invocieArray, so a list position always maps to the invoice drawn in
 * that row.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendavel.legendshoppingapp.classes.Invoice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInvoicesViewController extends AppCompatActivity implements View.OnClickListener {

    private ArrayList<Invoice> invocieArray = new ArrayList<>();
    private ArrayAdapter<Invoice> arrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_invoices);

        // The adapter wraps invocieArray itself, so rows added later appear once
        // notifyDataSetChanged is called.
        ArrayAdapter<Invoice> arrayAdapter = new InvoicesListViewCellAdapter(MyInvoicesViewController.this,0,invocieArray);
        ListView invoicesListView = (ListView) findViewById(R.id.myInvoicesListView);
        invoicesListView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        invoicesListView.setAdapter(arrayAdapter);

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes straight into invocieArray, which matches the order the adapter
                // draws the rows in.
                Invoice tempInvoice = invocieArray.get(position);
                Uri myUri = Uri.parse(tempInvoice.getInvoiceUrl());
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, myUri);
                startActivity(browserIntent);
                Log.e("Selected Cell","URL = "+ tempInvoice.getInvoiceUrl());
            }
        };

        invoicesListView.setOnItemClickListener(adapterViewListener);

        loadInvoiceData();
    }

    //Button Handlers
    public void backButtonPressed(View view)
    {
        this.finish();
    }

    @Override
    public void onClick(View view) {

    }

    private void loadInvoiceData()
    {
        final ProgressDialog progress = new ProgressDialog(MyInvoicesViewController.this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                // The dialog closes before parsing starts, so it is already gone if parsing fails
                // and the error alert appears.
                progress.dismiss();

                String stringData =  (String) returnData;
                try {
                    JSONObject jsonData = new JSONObject(stringData);


                    // "invoices" is read as a value and re-parsed from its text. A missing key, or
                    // text that is not a JSON array, throws JSONException and leads to the catch.
                    JSONArray invoiceData = new JSONArray(jsonData.get("invoices").toString());
                    Log.e("JSON DATA",invoiceData.toString());
                    for(int i = 0; i < invoiceData.length(); i++)
                    {
                        Log.e("Row"+i,invoiceData.getJSONObject(i).toString());

                        JSONObject tempInvoiceObject = invoiceData.getJSONObject(i);
                        // Invoice builds itself from the raw row object, and each row is appended
                        // in reply order.
                        Invoice invoice = new Invoice(tempInvoiceObject);
                        invocieArray.add(invoice);

                    }

                    ListView invoicesListView = (ListView) findViewById(R.id.myInvoicesListView);
                    // The adapter is taken back from the list view because the one created in
                    // onCreate was a local variable there.
                    ArrayAdapter<Invoice> arrayAdapter = (ArrayAdapter<Invoice>)invoicesListView.getAdapter();
                    arrayAdapter.notifyDataSetChanged();

                }
                catch (JSONException e)
                {
                    Log.e("JSON ERROR?","JSON ERROR");
                    e.printStackTrace();
                    UtilityHelper.displayErrorAlert(MyInvoicesViewController.this, "Something went wrong", "Please try again.");
                }
            }
        });

        // The request goes out after the handler is set, so the reply is routed to it.
        databaseHelper.getInvoices();
    }
}
