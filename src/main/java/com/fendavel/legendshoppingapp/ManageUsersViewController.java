/*
 * Lists the user accounts returned by the server. The adapter is built only once the reply
 * arrives, because its last argument depends on whether the stored username matches the reply's
 * "mainuser". The reply's "users" array is appended to userArray, which the adapter reads by
 * reference, and then the list is redrawn. Loading happens once, in onCreate, behind a progress
 * dialog that cannot be cancelled.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.os.Bundle;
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

public class ManageUsersViewController extends AppCompatActivity implements View.OnClickListener {


    public void onClick(View view) {

    }
    /**
     * Filled only by the load callback; the adapter built there reads this same list.
     */
    private ArrayList<JSONObject> userArray = new ArrayList<>();
    private ArrayAdapter<JSONObject> arrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_users);

        loadUserData();

    }

    public void backButtonPressed(View v) {
        finish();
    }

    private void loadUserData() {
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


                    // The adapter starts with false and is swapped for one with true only when the
                    // reply's main user matches the stored username.
                    ArrayAdapter<JSONObject> arrayAdapter =
                            new UserListViewCellAdapter(ManageUsersViewController.this, 0, userArray, false);

                    // get throws if "mainuser" is missing, and then no adapter is installed and no
                    // users are shown.
                    Object mainUser = jsonObject.get("mainuser");

                    // Object.equals is used, so mainuser must be a string equal to the stored
                    // username; a numeric mainuser is parsed as a number and never equals a
                    // String.
                    if (mainUser.equals(CustomPreferences.getInstance().preferences.getString("username", ""))) {
                        arrayAdapter = new UserListViewCellAdapter(ManageUsersViewController.this, 0, userArray, true);
                    }

                    // The adapter is installed before any rows are added, and the notify call
                    // after the loop draws them.
                    ListView listView = (ListView) findViewById(R.id.usersListView);
                    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    listView.setAdapter(arrayAdapter);

                    // The item listener is installed but does nothing when a row is tapped.
                    AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                        }
                    };
                    listView.setOnItemClickListener(adapterViewListener);

                    // "users" is turned back into text and parsed again, so its value must be a
                    // JSON array; if it is missing, get throws and the list stays empty.
                    JSONArray currentUsersArray = new JSONArray(jsonObject.get("users").toString());

                    Log.e("JSON DATA", currentUsersArray.toString());

                    for(int userRow = 0; userRow < currentUsersArray.length(); userRow++) {
                        Log.e("Row" + userRow, currentUsersArray.getJSONObject(userRow).toString());

                        //Read each row
                        JSONObject tempUserObject = currentUsersArray.getJSONObject(userRow);

                        // Users are appended in the order the server sent them.
                        userArray.add(tempUserObject);

                    }
                    arrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                }
            }
        });

        // The completion handler is set before this request is sent.
        dbHelper.getUserAccountList();

    }
}
