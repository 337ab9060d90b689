/*
 * Runs the delivery step of checkout. It shows the cart total, the shipping address read from
 * preferences and a list of shipping options fetched for the current order, then records the
 * chosen option on the shared order kept by CartHelper. onCreate builds the list and starts the
 * first fetch, which shows only the first option until the user asks for all of them. onResume
 * copies the stored address into the order each time the screen returns. deliveryArray,
 * selectedShippingOptionIndex and currentDelivery are shared by the adapter, the click listener
 * and the fetch callback, and nextButtonPressed needs currentDelivery set by a fetch or a tap.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.ShippingOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckoutDeliveryDetailsViewController extends AppCompatActivity implements View.OnClickListener, ShoppingCartView.OnFragmentInteractionListener {
    /**
     * True while an OrderDetailsOverviewView sits in orderDetailsConstraintLayout;
     * showOrderButtonPressed uses it to choose between adding and removing that fragment, so the
     * flag must change only together with the fragment.
     */
    private boolean displayingOrder = false;
    /**
     * Backing list of the option adapter, cleared and refilled in place by loadDeliveryOptionsData
     * so the adapter built once in setupDeliveryOptionsListView keeps seeing the same list object.
     */
    private ArrayList<ShippingOptions> deliveryArray = new ArrayList<>();
    /**
     * Position of the row whose selected flag is set; the click listener clears that row before
     * marking the new one, so it must stay a valid index into deliveryArray.
     */
    private int selectedShippingOptionIndex = 0;
    private ArrayAdapter<ShippingOptions> arrayAdapter;
    /**
     * Set by the yes/no toggle; saveDeliveryOption turns true into delUnattended "Y" and false
     * into an empty string.
     */
    private boolean shipGoodsAsAvailable = true;
    /**
     * False keeps only the first returned option; viewDeliveryOptionsButtonPressed sets it true so
     * the next fetch keeps every option.
     */
    private boolean allShippingOptions = false;

    /**
     * Option that saveDeliveryOption copies into the order; null until a fetch returns at least
     * one row or a row is tapped, and nextButtonPressed will not go on while it is null.
     */
    private ShippingOptions currentDelivery;

    public void showOrderButtonPressed(View view) {
        if (displayingOrder) {
            displayingOrder = false;
            ((TextView) findViewById(R.id.showOrderLabel)).setText("SHOW ORDER");
            ((ImageView) findViewById(R.id.showOrderImageView)).setImageResource(R.drawable.white_down_arrow_big);

            getSupportFragmentManager().beginTransaction()
                    .remove(getSupportFragmentManager().findFragmentById(R.id.orderDetailsConstraintLayout)).commit();
        } else {
            displayingOrder = true;
            ((TextView) findViewById(R.id.showOrderLabel)).setText("HIDE ORDER");
            ((ImageView) findViewById(R.id.showOrderImageView)).setImageResource(R.drawable.white_up_arrow);

            // A new overview fragment is made on each show, since the hide branch removes the
            // previous one.
            Fragment fragment = new OrderDetailsOverviewView();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.orderDetailsConstraintLayout, fragment).commit();
        }
    }

    /**
     * Left empty, so calls from the hosted fragments through this listener have no effect on this
     * screen.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Marks "no" as chosen: white text on the colorBase background for this side, black text on
     * white for the other; yesButtonPressed is the mirror image.
     */
    public void noButtonPressed(View view) {
        shipGoodsAsAvailable = false;
        ((TextView) findViewById(R.id.noLabel)).setTextColor(Color.WHITE);
        ((TextView) findViewById(R.id.yesLabel)).setTextColor(Color.BLACK);
        ((ConstraintLayout) findViewById(R.id.noConstraintLayout)).setBackgroundColor(getResources().getColor(R.color.colorBase));
        ((ConstraintLayout) findViewById(R.id.yesConstraintLayout)).setBackgroundColor(Color.WHITE);
    }

    public void yesButtonPressed(View view) {
        shipGoodsAsAvailable = true;
        ((TextView) findViewById(R.id.noLabel)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.yesLabel)).setTextColor(Color.WHITE);
        ((ConstraintLayout) findViewById(R.id.noConstraintLayout)).setBackgroundColor(Color.WHITE);
        ((ConstraintLayout) findViewById(R.id.yesConstraintLayout)).setBackgroundColor(getResources().getColor(R.color.colorBase));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout_delivery_details);

        //Set Cart Total
        ((TextView) findViewById(R.id.cartTotalLabel)).setText("$" + CartHelper.getInstance().getTotalWithGst());
        // A "prices" preference of "N" hides the amount by replacing the total just set with a
        // dash.
        if (CustomPreferences.getInstance().preferences.getString("prices", "").equals("N")) {
            ((TextView) findViewById(R.id.cartTotalLabel)).setText("-");
        }

        // Must run after setContentView; it attaches the adapter and then starts the first fetch,
        // which reads that adapter back from the list view.
        setupDeliveryOptionsListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after ManageDeliveryAddressViewController
        // closes, so an edited address is shown and copied into the order again.
        loadAddressInformation();
    }

    public void loadAddressInformation() {
        String shippingName = CustomPreferences.getInstance().preferences.getString("shippingAddressName", "");
        String shippingStreet = CustomPreferences.getInstance().preferences.getString("shippingAddressStreet", "");
        String shippingStreet2 = CustomPreferences.getInstance().preferences.getString("shippingAddressStreet2", "");
        String shippingCity = CustomPreferences.getInstance().preferences.getString("shippingAddressCity", "");
        String shippingPostcode = CustomPreferences.getInstance().preferences.getString("shippingAddressPostcode", "");
        String shippingRegion = CustomPreferences.getInstance().preferences.getString("shippingAddressRegion", "");
        String shippingCountry = CustomPreferences.getInstance().preferences.getString("shippingAddressCountry", "");

        // With every preference empty the text is a blank line, a line holding only a comma, and
        // ", , , "; an empty second street still leaves the comma after the first.
        String shippingAddressString = shippingName + "\n" + shippingStreet + "," + shippingStreet2 + "\n" + shippingCity + ", " + shippingPostcode + ", " + shippingRegion + ", " + shippingCountry;
        ((TextView) findViewById(R.id.deliveryDetailsTextView)).setText(shippingAddressString);

        //SET CART ADDRESSES
        CartHelper.getInstance().getOrderDetails().getDeliveryOption().setStreet2(shippingStreet2);
        CartHelper.getOrderDetails().getDeliveryOption().setStreet(shippingStreet);
        CartHelper.getOrderDetails().getDeliveryOption().setRegion(shippingRegion);
        CartHelper.getOrderDetails().getDeliveryOption().setDeliveryToName(shippingName);
        CartHelper.getOrderDetails().getDeliveryOption().setPostcode(shippingPostcode);
        // Clears the unattended flag on each reload of the address; saveDeliveryOption sets it
        // again from the toggle when the user moves on.
        CartHelper.getOrderDetails().getDeliveryOption().setDelUnattended("");
        CartHelper.getOrderDetails().getDeliveryOption().setCountry(shippingCountry);
        CartHelper.getOrderDetails().getDeliveryOption().setCity(shippingCity);

    }

    public void setupDeliveryOptionsListView() {
        // The adapter wraps deliveryArray itself, so changes to that list appear once
        // notifyDataSetChanged is called.
        final ArrayAdapter<ShippingOptions> arrayAdapter = new DeliveryOptionListViewCellAdapter(this, 0, deliveryArray);
        ListView listView = (ListView) findViewById(R.id.deliveryOptionsListView);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        listView.setAdapter(arrayAdapter);

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("Selected Cell", " " + position);

                // Clears the old row first; tapping the row that is already selected clears it and
                // then sets it again, so it stays selected.
                deliveryArray.get(selectedShippingOptionIndex).setSelected(false);
                selectedShippingOptionIndex = position;

                ShippingOptions delivery = deliveryArray.get(position);
                delivery.setSelected(true);
                // The tapped option becomes the one nextButtonPressed saves.
                currentDelivery = delivery;
                Log.e("Current Deliver = ", currentDelivery.getInco1());
                Log.e("Current Name = ", currentDelivery.getDeliveryToName());

                // Redraws the rows so the changed selected flags show.
                arrayAdapter.notifyDataSetChanged();

            }
        };

        listView.setOnItemClickListener(adapterViewListener);
        // Called after setAdapter because the loader casts the list view's adapter, which would be
        // null before it.
        loadDeliveryOptionsData();

    }

    public void viewDeliveryOptionsButtonPressed(View view) {
        // The button is hidden after one press, so this switch to the full list happens once per
        // screen instance.
        allShippingOptions = true;
        ((Button)findViewById(R.id.viewDeliveryOptionsButton)).setVisibility(View.GONE);
        loadDeliveryOptionsData();
    }


    public void backButtonPressed(View view) {
        finish();
    }

    private void loadDeliveryOptionsData() {
        // Cleared first so a reload replaces the rows instead of adding to them. The list is told
        // at once, so it never lays out rows that are gone.
        deliveryArray.clear();
        ((ArrayAdapter<ShippingOptions>) ((ListView) findViewById(R.id.deliveryOptionsListView)).getAdapter()).notifyDataSetChanged();
        // Not cancelable, so the user waits here until the reply closes it.
        final ProgressDialog progress;
        progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                String stringData = (String)returnData;
                // Closed before parsing, so it also goes away when the reply is not valid JSON.
                progress.dismiss();
                try {
                    JSONArray deliveryOptionsData = new JSONArray(stringData);
                    Log.e("JSON DATA", deliveryOptionsData.toString());

                    // In the full list the row at the stored index keeps its selected mark; with
                    // index 0 and three options, only the first of the three rows is marked.
                    if (allShippingOptions) {
                        for (int i = 0; i < deliveryOptionsData.length(); i++) {
                            Log.e("Row" + i, deliveryOptionsData.getJSONObject(i).toString());
                            ShippingOptions tempDelivery = new ShippingOptions(deliveryOptionsData.getJSONObject(i));
                            if (i == selectedShippingOptionIndex) {
                                tempDelivery.setSelected(true);
                            }
                            deliveryArray.add(tempDelivery);
                        }
                    } else {
                        // An empty array makes getJSONObject(0) throw, which leads to the catch
                        // with no rows shown and the user told.
                        Log.e("Row" + 0, deliveryOptionsData.getJSONObject(0).toString());
                        ShippingOptions tempDelivery = new ShippingOptions(deliveryOptionsData.getJSONObject(0));
                        // Only one row exists on this path, so the selection is reset to it.
                        selectedShippingOptionIndex = 0;
                        tempDelivery.setSelected(true);
                        deliveryArray.add(tempDelivery);
                    }

                    // The first row becomes currentDelivery after each successful fetch; before
                    // the full list loads only row 0 exists, so the stored index is also 0 then.
                    if (!deliveryArray.isEmpty()) {
                        currentDelivery = deliveryArray.get(0);
                    }

                    ListView listView = (ListView) findViewById(R.id.deliveryOptionsListView);
                    ArrayAdapter<ShippingOptions> adapter = (ArrayAdapter<ShippingOptions>) listView.getAdapter();
                    adapter.notifyDataSetChanged();
                    // Recomputes the list height from its new rows, since the count can go from
                    // one row to many.
                    UtilityHelper.setListViewHeightBasedOnChildren(listView);

                } catch (JSONException e) {
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                    // The list stays empty after the clear above, and currentDelivery is not reset
                    // here, so it keeps any option from an earlier fetch.
                    UtilityHelper.displayErrorAlert(CheckoutDeliveryDetailsViewController.this, "Something went wrong", "Please try again.");
                }
            }
        });
        Log.e("Order Number = ", CartHelper.getInstance().getOrderDetails().getOrderNumber());
        // The order number is read from the shared order that CheckoutOrderDetailsViewController
        // loaded before opening this screen.
        databaseHelper.getShippingOptions(getApplicationContext(), CartHelper.getOrderDetails().getOrderNumber());
    }

    /**
     * Uses add rather than replace, so the cart fragment is laid over the main layout and this
     * screen stays underneath.
     */
    public void cartButtonPressed(View view) {
        Fragment fragment = new ShoppingCartView();
        getSupportFragmentManager().beginTransaction().add(R.id.mainConstraintLayout, fragment).commit();
    }

    private void showDevelopmentAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Under Development");
        alertDialogBuilder.setMessage("This section is currently under development");
        alertDialogBuilder.setCancelable(true).setNegativeButton("Thanks",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void deliveryButtonPressed(View view) {

        // The address text is refreshed by onResume when the address screen closes.
        startActivity(new Intent(this, ManageDeliveryAddressViewController.class));
    }

    /**
     * saveDeliveryOption writes to the shared order synchronously and then sends its request. The
     * next screen opens without waiting for the reply. With no option loaded, the user is told
     * and stays here.
     */
    public void nextButtonPressed(View view) {
        if (currentDelivery == null) {
            UtilityHelper.displayErrorAlert(this, "Delivery option required", "Please choose a delivery option before you continue.");
            return;
        }
        // Runs before startActivity, so the shared order already holds the chosen option when the
        // next screen starts.
        saveDeliveryOption();
        startActivity(new Intent(this, CheckoutConfirmationViewController.class));

    }

    private void saveDeliveryOption() {
        CartHelper.getInstance().getOrderDetails().getDeliveryOption().setInco1(currentDelivery.getInco1());
        CartHelper.getOrderDetails().getDeliveryOption().setInco2(currentDelivery.getInco2());
        CartHelper.getOrderDetails().getDeliveryOption().setShortDescription(currentDelivery.getShortDescription());
        CartHelper.getOrderDetails().getDeliveryOption().setLongDescription(currentDelivery.getLongDescription());
        CartHelper.getOrderDetails().getDeliveryOption().setCost(currentDelivery.getCost());
        // The same yes/no toggle becomes the unattended-delivery flag: "Y" when true, an empty
        // string when false.
        if (shipGoodsAsAvailable) {
            CartHelper.getOrderDetails().getDeliveryOption().setDelUnattended("Y");
        } else {
            CartHelper.getOrderDetails().getDeliveryOption().setDelUnattended("");
        }
        Log.e("Delivery To Name = ", currentDelivery.getDeliveryToName());
        final ProgressDialog progress;
        progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                // The reply is only logged; a parse failure is logged as well and the user is not
                // told.
                progress.dismiss();
                String stringData = (String)returnData;
                try {
                    JSONArray deliveryOptionsData = new JSONArray(stringData);
                    Log.e("JSON DATA", deliveryOptionsData.toString());

                } catch (JSONException e) {
                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();
                }
            }
        });
        // Sends only the order number; the option fields were written to the shared order above.
        databaseHelper.setOrderDelivery(CartHelper.getInstance().getOrderDetails().getOrderNumber());
    }

}
