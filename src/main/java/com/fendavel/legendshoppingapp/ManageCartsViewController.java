/*
 * Lists carts fetched from the server and, when one is tapped, adds a fragment showing that cart's
 * details over the screen. One list, cartsArray, is filled by the loader, read by the adapter and
 * the click handler, and shrunk by the adapter's delete action. Because all of them use the same
 * list, a row position always names the same cart. Each resume clears the list and reloads it
 * behind a progress dialog that cannot be cancelled.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageCartsViewController extends AppCompatActivity implements View.OnClickListener, CartDetailsView.OnFragmentInteractionListener {


    public void onClick(View view) {

    }
    /**
     * This screen and its adapter share this list by reference: the loader clears and refills it,
     * and the adapter's delete removes from it.
     */
    private ArrayList<JSONObject> cartsArray = new ArrayList<>();
    private ArrayAdapter<JSONObject> arrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_carts);

        // The adapter is built once, over the still-empty list. Later loads fill that same list,
        // so the adapter never has to be replaced, only told that the data changed.
        ArrayAdapter<JSONObject> arrayAdapter =
                new ManageCartListViewCellAdapter(this, 0, cartsArray);

        ListView listView = (ListView) findViewById(R.id.usersListView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(arrayAdapter);

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                Log.e("Selected CART", "SELECTED THE CART!!");

                // Each tap adds another fragment on top of the main layout, and none is added to
                // the back stack.
                Fragment fragment = new CartDetailsView();
                Bundle args = new Bundle();
                // position indexes cartsArray directly, which matches the rows because the adapter
                // reads the same list. The cart is handed over as JSON text under "cartDetails".
                args.putString("cartDetails", cartsArray.get(position).toString());
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.mainConstraintLayout, fragment).commit();


            }
        };
        listView.setOnItemClickListener(adapterViewListener);
    }

    public void updateCartDetails() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the carts each time the activity comes
        // back to the foreground.
        loadCartsData();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    public void backButtonPressed(View v) {
        finish();
    }

    /**
     * Replaces the list's contents with the server's "carts" array. A reply that is not JSON or
     * lacks "carts" is logged, and the list is left empty.
     */
    private void loadCartsData() {
        // Cleared first so that repeated resumes do not add the same carts twice. The list is told
        // at once, so a layout pass before the reply does not meet rows that are gone.
        cartsArray.clear();
        ((ArrayAdapter<JSONObject>) ((ListView) findViewById(R.id.usersListView)).getAdapter()).notifyDataSetChanged();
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

                String data = (String) returnData;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // "carts" is turned back into text and parsed again, so its value must be a
                    // JSON array. If the key is missing, get throws and no rows are added.
                    JSONArray cartsJsonArray = new JSONArray(jsonObject.get("carts").toString());

                    Log.e("JSON DATA", cartsJsonArray.toString());

                    // Rows are appended in the order the server sent them.
                    for(int cartRow = 0; cartRow < cartsJsonArray.length(); cartRow++) {
                        Log.e("Row" + cartRow, cartsJsonArray.getJSONObject(cartRow).toString());

                        //Read each row
                        JSONObject cartObject = cartsJsonArray.getJSONObject(cartRow);


                        cartsArray.add(cartObject);

                    }

                    // The adapter is taken from the list view, where onCreate installed it.
                    ListView listView = (ListView) findViewById(R.id.usersListView);
                    ArrayAdapter<JSONObject> arrayAdapter = (ArrayAdapter<JSONObject>) listView.getAdapter();

                    arrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                }
            }
        });

        // The completion handler is set before this request is sent.
        dbHelper.getCartList();

    }
}
