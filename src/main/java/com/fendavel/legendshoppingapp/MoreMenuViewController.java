/*
 * Shows the app's extra menu: a list of JSONObject items whose "name" decides what a tap opens,
 * plus handlers for chat, terms, adding a card and going back. onCreate builds the chat
 * configuration from stored preferences and attaches MoreMenuListViewCellAdapter to the shared
 * moreMenuArray. It then fills that array with fixed entries chosen by account and app domain, and
 * asks the server for link entries that are appended when its reply arrives. Taps index
 * moreMenuArray by list position, so the array's order is the order on screen. Both loaders find
 * the adapter through the ListView, so setAdapter must run before them.
 */
package com.fendavel.legendshoppingapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Category;
import com.livechatinc.inappchat.ChatWindowConfiguration;
import com.livechatinc.inappchat.ChatWindowView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreMenuViewController extends AppCompatActivity implements View.OnClickListener{

    /**
     * Built once in onCreate and read only when the chat window is first created.
     */
    private ChatWindowConfiguration configuration;
    /**
     * Created on the first startFullScreenChat call and reused for every later open.
     */
    private ChatWindowView fullScreenChatWindow;

    /**
     * Backs the list adapter: the fixed entries come first, and the server links follow them.
     */
    private ArrayList<JSONObject> moreMenuArray = new ArrayList<JSONObject>();

    private ArrayAdapter<JSONObject> arrayAdapter;

    @Override
    public void onClick(View view) {

    }

    private void showDevelopmentAlert () {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Under Development");
        alertDialogBuilder.setMessage("This section is currently under development");
        alertDialogBuilder.setCancelable(true).setNegativeButton("Thanks",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                //Do Nothing
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // setContentView must come before the findViewById calls below, which return null without
        // it.
        setContentView(R.layout.more_menu);

        String chatGroup = getString(R.string.lc_chat_group);

        // The visitor name joins the stored name and account. For example, name "X" with cacc "42"
        // gives "X (42)". With nothing stored, the name is " ()" and the email is empty.
        String nameString = CustomPreferences.getInstance().preferences.getString("name","");
        String accountString = " (" + CustomPreferences.getInstance().preferences.getString("cacc","") + ")";

        String emailString = CustomPreferences.getInstance().preferences.getString("email","");

        configuration = new ChatWindowConfiguration("YOUR_LIVECHAT_LICENCE_NUMBER", chatGroup, nameString + accountString, emailString, null);

        try {
            // If the package lookup fails, the label keeps whatever text the layout gives it.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;

            TextView versionLabel = (TextView) this.findViewById(R.id.versionLabel);
            versionLabel.setText("App v" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // This local adapter is the one the ListView holds; later code fetches it back through
        // getAdapter.
        ArrayAdapter<JSONObject> arrayAdapter = new MoreMenuListViewCellAdapter(this, 0, moreMenuArray);
        ListView moreList = (ListView) this.findViewById(R.id.moreMenuListView);
        moreList.setOverScrollMode(ListView.OVER_SCROLL_ALWAYS);
        moreList.setAdapter(arrayAdapter);

        // A single listener serves every row; it maps the tapped item's "name" to a screen or an
        // action.
        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position maps straight into moreMenuArray, which includes the server links
                // appended after the fixed items.
                JSONObject tempMenuItem = moreMenuArray.get(position);
                String tempMenuItemName = "";

                try {
                    // An item without "name" throws here and keeps the empty name, so it reaches
                    // the final URL branch.
                    tempMenuItemName = tempMenuItem.get("name").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // These labels must exactly match the strings that loadMoreMenuData writes. An
                // item whose name matches none of them falls to the URL branch, and if it has no
                // "url" that branch only logs the error.
                if (tempMenuItemName.equals("Contact Us")) {
                    Intent contactUsIntent = new Intent(MoreMenuViewController.this, ContactUsViewController.class);
                    startActivity(contactUsIntent);
                } else if (tempMenuItemName.equals("My Orders (Last 12 Months)")) {
                    Intent myOrdersIntent = new Intent(MoreMenuViewController.this, MyOrdersViewController.class);
                    myOrdersIntent.putExtra("filtered", "N");
                    startActivity(myOrdersIntent);
                } else if (tempMenuItemName.equals("My Quotes")) {
                    Intent myQuotesIntent = new Intent(MoreMenuViewController.this, MyQuotesViewController.class);
                    startActivity(myQuotesIntent);
                }else if (tempMenuItemName.equals("My Invoices")) {
                    Intent myInvoicesIntent = new Intent(MoreMenuViewController.this, MyInvoicesViewController.class);
                    startActivity(myInvoicesIntent);
                } else if (tempMenuItemName.equals("Clearance Specials")) {
                    Intent clearanceSpecialsIntent = new Intent(MoreMenuViewController.this, ProductsViewController.class);
                    clearanceSpecialsIntent.putExtra("currentFilterType","Categories");
                    clearanceSpecialsIntent.putExtra("currentClearanceSpecials","Y");

                    // A Category with only its description set is passed as both the category and
                    // the brand extra, alongside the clearance flag.
                    Category tempCategory = new Category();
                    tempCategory.setDesc("CLEARANCE SPECIALS");

                    clearanceSpecialsIntent.putExtra("categoryObject", tempCategory);
                    clearanceSpecialsIntent.putExtra("brandObject", tempCategory);

                    startActivity(clearanceSpecialsIntent);


                } else if (tempMenuItemName.equals("Request A Pricelist")) {
                    Intent requestAPricelistIntent = new Intent(MoreMenuViewController.this, RequestAPricelistViewController.class);
                    startActivity(requestAPricelistIntent);
                }else if (tempMenuItemName.equals("Fibre Quoter")) {
                    Intent fibreQuoterIntent = new Intent(MoreMenuViewController.this, FibreQuoterViewController.class);
                    startActivity(fibreQuoterIntent);
                }
                else if (tempMenuItemName.equals("Manage Delivery Addresses")) {
                    Intent manageDeliveryAddressesIntent = new Intent(MoreMenuViewController.this, ManageDeliveryAddressViewController.class);
                    startActivity(manageDeliveryAddressesIntent);
                } else if (tempMenuItemName.equals("Manage Credit Cards")) {
                    Intent manageCreditCardsIntent = new Intent(MoreMenuViewController.this, ManageCreditCardsViewController.class);
                    startActivity(manageCreditCardsIntent);
                } else if (tempMenuItemName.equals("Manage Carts")) {
                    Intent manageCartsIntent = new Intent(MoreMenuViewController.this, ManageCartsViewController.class);
                    startActivity(manageCartsIntent);
                } else if (tempMenuItemName.equals("Manage Users")) {
                    Intent manageUsersIntent = new Intent(MoreMenuViewController.this, ManageUsersViewController.class);
                    startActivity(manageUsersIntent);
                } else if (tempMenuItemName.equals("Request A Statement")) {

                    // A confirmation dialog comes first; the statement request is sent only if the
                    // user picks Yes.
                    requestAStatementButtonPressed();

                }else if (tempMenuItemName.equals("Product Selector")) {
                    Intent intent = new Intent(MoreMenuViewController.this, ProductSelectorViewController.class);
                    startActivity(intent);
                }else if (tempMenuItemName.equals("Feedback")) {
                    // Opens a chooser for a plain-text message addressed to the feedback address
                    // from resources, with an empty subject, body and chooser title.
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.app_feedback) });
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(intent, ""));
                }else if (tempMenuItemName.equals("Nearby Distributor")) {
                    Intent intent = new Intent(MoreMenuViewController.this, NearbyDistributorViewController.class);
                    startActivity(intent);
                }
                else {
                    // Extra links loaded from the server open in the browser
                    try {
                        Uri uri = Uri.parse(tempMenuItem.get("url").toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }




            }
        };
        moreList.setOnItemClickListener(adapterViewListener);



        // loadMenuExtras sits in the same try block, so a JSONException while building the fixed
        // items also skips the server links.
        try {
            loadMoreMenuData();
            loadMenuExtras();
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    /**
     * Asks DatabaseHelper for topic links. The completion handler expects a JSON object whose
     * "links" value is an array of objects. Each object is appended to moreMenuArray after the
     * fixed items, and then the adapter is told to redraw.
     */
    private void loadMenuExtras() {

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                String tempString = (String) returnData;



                try {
                    JSONObject returnedJSONObject = new JSONObject(tempString);




                    // Parsing the value's text again accepts "links" whether it arrives as an
                    // array or as a string holding one.
                    JSONArray responseJSONArray = new JSONArray(returnedJSONObject.get("links").toString());
                    Log.e("JSON DATA", responseJSONArray.toString());


                    for(int i=0; i<responseJSONArray.length(); ++i) {

                        Log.e("Row" + i,responseJSONArray.getJSONObject(i).toString());
                        JSONObject tempLinkData = responseJSONArray.getJSONObject(i);
                        moreMenuArray.add(tempLinkData);
                    }

                    ListView moreList = (ListView) findViewById(R.id.moreMenuListView);

                    // The adapter is read back from the ListView because onCreate kept it only in
                    // a local variable.
                    ArrayAdapter<JSONObject> arrayAdapter = (ArrayAdapter<JSONObject>) moreList.getAdapter();
                    arrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // A reply that does not have this shape is logged, and the menu keeps the
                    // items it already has.
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                }
            }
        });
        databaseHelper.getTopicLinks();


    }

    /**
     * Runs in two steps: a cancellable Yes/No dialog, then, on Yes, a requestStatement call. Its
     * completion handler shows a confirmation dialog whatever the reply contains.
     */
    private void requestAStatementButtonPressed() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Request a statement?");
        alertDialogBuilder.setMessage("Would you like to send a statement to the billing account statement email address?");
        alertDialogBuilder.setCancelable(true).setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                //Do Nothing
            }
        });
        alertDialogBuilder.setCancelable(true).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // Each Yes tap gets a new helper, so each request has its own completion handler.
                DatabaseHelper myDatabaseHelper = new DatabaseHelper();
                myDatabaseHelper.setCompletionHandler(new CompletionHandler() {
                    @Override
                    public void hande(Object returnData) {
                        String tempString = (String) returnData;
                        Log.e("JSON DATA", returnData.toString());

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MoreMenuViewController.this);

                        alertDialogBuilder.setTitle("Request Complete");
                        alertDialogBuilder.setMessage("A statement will now be sent to the billing account statement email address.");
                        alertDialogBuilder.setCancelable(true).setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                //Do Nothing
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    }
                });
                myDatabaseHelper.requestStatement();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Takes a View so it fits the signature of a layout onClick handler.
     */
    public void addNewCardButtonPressed(View view) {

        Intent i = new Intent(MoreMenuViewController.this,AddNewCreditCardViewController.class);
        startActivity(i);

    }

    public void termsConditionsButtonPressed(View view) {
        // Opens the terms URL from string resources in whatever app handles ACTION_VIEW for it.
        Uri uri = Uri.parse(getString(R.string.app_terms_and_conditions));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Log.e("T&C String",getString(R.string.app_terms_and_conditions));
        startActivity(intent);
    }

    public void backButtonPressed(View view) {

        this.finish();

    }

    /**
     * Builds the fixed menu items in display order. An account of "0" gets only Contact Us and
     * Feedback. Any other stored value, including the empty default, gets the full list, shaped by
     * isQuoterUser and the app_domain string. Example: a non-quoter with domain "1400" gets 13
     * items: Contact Us, My Orders, My Invoices, Clearance Specials, Request A Pricelist, Fibre
     * Quoter, the four Manage items, Product Selector, Request A Statement and Feedback.
     */
    private void loadMoreMenuData() throws JSONException {


        JSONObject contactUsJsonObject = new JSONObject();

        String accountNumber = CustomPreferences.getInstance().preferences.getString("cacc","");
        if (accountNumber.equals("0")) {

            contactUsJsonObject.put("name","Contact Us");
            moreMenuArray.add(contactUsJsonObject);

            JSONObject feedbackJsonObject = new JSONObject();
            feedbackJsonObject.put("name","Feedback");
            moreMenuArray.add(feedbackJsonObject);

        } else {


            contactUsJsonObject.put("name","Contact Us");
            moreMenuArray.add(contactUsJsonObject);

            DatabaseHelper myDatabaseHelper = new DatabaseHelper();


            // Quoter users see My Quotes in place of orders and invoices.
            if (myDatabaseHelper.isQuoterUser()) {
                JSONObject myQuotesJsonObject = new JSONObject();
                myQuotesJsonObject.put("name","My Quotes");
                moreMenuArray.add(myQuotesJsonObject);
            } else {
                JSONObject myOrdersJsonObject = new JSONObject();
                myOrdersJsonObject.put("name","My Orders (Last 12 Months)");
                moreMenuArray.add(myOrdersJsonObject);

                JSONObject myInvoicesJsonObject = new JSONObject();
                myInvoicesJsonObject.put("name","My Invoices");
                moreMenuArray.add(myInvoicesJsonObject);
            }

            JSONObject clearanceSpecialsJsonObject = new JSONObject();
            clearanceSpecialsJsonObject.put("name","Clearance Specials");
            moreMenuArray.add(clearanceSpecialsJsonObject);

            JSONObject requestAPriceJsonObject = new JSONObject();
            requestAPriceJsonObject.put("name","Request A Pricelist");
            moreMenuArray.add(requestAPriceJsonObject);

            if (!getString(R.string.app_domain).toString().equals("PCWI")) {
                JSONObject fibreQuoterJsonObject = new JSONObject();
                fibreQuoterJsonObject.put("name","Fibre Quoter");
                moreMenuArray.add(fibreQuoterJsonObject);
            }

            JSONObject manageDeliveryAddressesJsonObject = new JSONObject();
            manageDeliveryAddressesJsonObject.put("name","Manage Delivery Addresses");
            moreMenuArray.add(manageDeliveryAddressesJsonObject);

            JSONObject manageCreditCardsJsonObject = new JSONObject();
            manageCreditCardsJsonObject.put("name","Manage Credit Cards");
            moreMenuArray.add(manageCreditCardsJsonObject);

            JSONObject manageCartsJsonObject = new JSONObject();
            manageCartsJsonObject.put("name","Manage Carts");
            moreMenuArray.add(manageCartsJsonObject);

            JSONObject manageUsersJsonObject = new JSONObject();
            manageUsersJsonObject.put("name","Manage Users");
            moreMenuArray.add(manageUsersJsonObject);

            if (getString(R.string.app_domain).toString().equals("1400") || getString(R.string.app_domain).toString().equals("1500")) {
                JSONObject productSelectorJsonObject = new JSONObject();
                productSelectorJsonObject.put("name","Product Selector");
                moreMenuArray.add(productSelectorJsonObject);
            }

            JSONObject requestAStatementJsonObject = new JSONObject();
            requestAStatementJsonObject.put("name","Request A Statement");
            moreMenuArray.add(requestAStatementJsonObject);

            JSONObject feedbackJsonObject = new JSONObject();
            feedbackJsonObject.put("name","Feedback");
            moreMenuArray.add(feedbackJsonObject);



            // Nearby Distributor needs both the quoter flag and domain "0010", and it is added
            // last, after Feedback.
            if (new DatabaseHelper().isQuoterUser() && getString(R.string.app_domain).toString().equals("0010")) {
                JSONObject nearbyDistributorJsonObject = new JSONObject();
                nearbyDistributorJsonObject.put("name","Nearby Distributor");
                moreMenuArray.add(nearbyDistributorJsonObject);
            }

        }

        // getAdapter returns null unless onCreate has already set the adapter, so this method must
        // run after setAdapter.
        ListView moreList = (ListView) this.findViewById(R.id.moreMenuListView);
        ArrayAdapter<JSONObject> arrayAdapter = (ArrayAdapter<JSONObject>) moreList.getAdapter();
        arrayAdapter.notifyDataSetChanged();
    }

    public void chatButtonPressed(View view) {

        startFullScreenChat();

    }

    public void startFullScreenChat(){
        // The first call creates and attaches the chat view and applies the configuration from
        // onCreate; later calls only show the existing window.
        if(fullScreenChatWindow==null) {
            fullScreenChatWindow = ChatWindowView.createAndAttachChatWindowInstance(this);
            fullScreenChatWindow.setUpWindow(configuration);
            fullScreenChatWindow.initialize();
        }
        fullScreenChatWindow.showChatWindow();
    }
}
