/*
 * Runs the first checkout step. Each time the screen starts it shows the cart total and billing
 * details from preferences, asks the server for a default order, then loads that order's details
 * into CartHelper and fills the purchase reference field. nextButtonPressed writes contact
 * details, the typed reference, notes and shipping flags into the shared order, sends an amend
 * request and opens CheckoutDeliveryDetailsViewController without waiting. Each request chain uses
 * two DatabaseHelper objects, and the second request is made from the first one's completion
 * handler because it needs the order number that reply carries.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Order;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutOrderDetailsViewController extends AppCompatActivity implements ShoppingCartView.OnFragmentInteractionListener {
    /**
     * Tracks whether OrderDetailsOverviewView sits in orderDetailsConstraintLayout, so
     * showOrderButtonPressed knows whether to add or remove it.
     */
    private boolean displayingOrder = false;
    /**
     * From the yes/no toggle; saveCurrentFields maps true to partShip "Y" and false to "N".
     */
    private boolean shipGoodsAsAvailable = true;

    /**
     * Each press flips between adding the overview fragment with a HIDE ORDER label and removing
     * it with a SHOW ORDER label.
     */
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

            Fragment fragment = new OrderDetailsOverviewView();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.orderDetailsConstraintLayout, fragment).commit();
        }
    }

    /**
     * Stores "no" and paints it as chosen: white text on colorBase, the other option black on
     * white.
     */
    public void noButtonPressed(View view) {
        shipGoodsAsAvailable = false;
        ((TextView) findViewById(R.id.noLabel)).setTextColor(Color.WHITE);
        ((TextView) findViewById(R.id.yesLabel)).setTextColor(Color.BLACK);
        ((ConstraintLayout) findViewById(R.id.noConstraintLayout)).setBackgroundColor(getResources().getColor(R.color.colorBase));
        ((ConstraintLayout) findViewById(R.id.yesConstraintLayout)).setBackgroundColor(Color.WHITE);
    }

    /**
     * Mirror of noButtonPressed.
     */
    public void yesButtonPressed(View view) {
        shipGoodsAsAvailable = true;
        ((TextView) findViewById(R.id.noLabel)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.yesLabel)).setTextColor(Color.WHITE);
        ((ConstraintLayout) findViewById(R.id.noConstraintLayout)).setBackgroundColor(Color.WHITE);
        ((ConstraintLayout) findViewById(R.id.yesConstraintLayout)).setBackgroundColor(getResources().getColor(R.color.colorBase));
    }

    /**
     * Left empty, so fragment callbacks through this listener do nothing here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; data loading happens in onStart.
        setContentView(R.layout.checkout_order_details);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both run on every start, including a return from the delivery screen, so a new
        // default-order request is sent and the shared order and reference field are replaced each
        // time.
        setupOrderInformation();
        loadOrderData();
    }

    /**
     * The two requests run in sequence, since the details call needs the order number from the
     * first reply.
     */
    private void loadOrderData() {
        final ProgressDialog progress;
        progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        // Not cancelable, so the screen stays blocked until the details reply, or an error, closes
        // it.
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        // A second helper holds the inner handler, so setting it does not replace the handler on
        // the first helper, whose request is already running.
        final DatabaseHelper orderDetailsHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                Log.e("Order Data", returnData.toString());
                orderDetailsHelper.setCompletionHandler(new CompletionHandler() {
                    @Override
                    public void hande(Object returnOrderData) {
                        // The dialog is closed when the second reply arrives, or when the first
                        // has no order number.
                        progress.dismiss();

                        try {
                            JSONObject returnOrderDataJson = new JSONObject(returnOrderData.toString());
                            Log.e("Got Order ", "Details = " + returnOrderData.toString());
                            // Replaces the shared order with the server's copy; the delivery
                            // screen later reads its order number.
                            CartHelper.getInstance().setOrderDetails(new Order(returnOrderDataJson));
                            Log.e("Order Number = ", CartHelper.getInstance().getOrderDetails().getOrderNumber());
                            ((EditText)findViewById(R.id.purchaseReferenceTextField)).setText(CartHelper.getOrderDetails().getCustomerPORef());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilityHelper.displayErrorAlert(CheckoutOrderDetailsViewController.this, "Something went wrong", "Please try again.");
                        }
                    }
                });
                try {
                    JSONObject jsonObject = new JSONObject(returnData.toString());
                    // A reply without "orderNumber" makes get throw JSONException, which leads to
                    // the catch below.
                    orderDetailsHelper.getOrderDetails(jsonObject.get("orderNumber").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // No order number, so no details request: the dialog is closed here.
                    progress.dismiss();
                    UtilityHelper.displayErrorAlert(CheckoutOrderDetailsViewController.this, "Something went wrong", "Please try again.");
                }

            }
        });
        // Starts the chain; both handlers above are wired before this call so the reply has
        // somewhere to go.
        databaseHelper.createDefaultOrder();
    }

    private void setupOrderInformation() {
        ((TextView) findViewById(R.id.cartTotalLabel)).setText("$" + CartHelper.getInstance().getTotalWithGst());
        // "N" in the "prices" preference replaces the total with a dash.
        if (CustomPreferences.getInstance().preferences.getString("prices", "").equals("N")) {
            ((TextView) findViewById(R.id.cartTotalLabel)).setText("-");
        }

        String accountNumber = CustomPreferences.getInstance().preferences.getString("cacc", "");
        String accountName = CustomPreferences.getInstance().preferences.getString("customername", "");
        String billingAddress1 = CustomPreferences.getInstance().preferences.getString("billingstreet", "");
        String billingAddress2 = CustomPreferences.getInstance().preferences.getString("billingstreet2", "");
        String billingRegion = CustomPreferences.getInstance().preferences.getString("billingregionname", "");
        String billingPostcode = CustomPreferences.getInstance().preferences.getString("billingpostcode", "");
        String billingCity = CustomPreferences.getInstance().preferences.getString("billingcity", "");
        String billingCountry = CustomPreferences.getInstance().preferences.getString("billingcountrycode", "");
        // With empty preferences this reads "Account Number: ", then "Account Name:" with no
        // space, then a line holding only a comma, then ", , , ".
        String billingString = "Account Number: " + accountNumber + "\n"+"Account Name:"+accountName+"\n" +  billingAddress1 + "," + billingAddress2 + "\n" + billingCity + ", " + billingPostcode + ", " + billingRegion + ", " + billingCountry;
        Log.e("Billing Info", billingString);
        ((TextView) findViewById(R.id.billingDetailsLabel)).setText(billingString);
    }

    /**
     * The fields are saved and sent, then the delivery screen opens at once without waiting for
     * the amend reply.
     */
    public void nextButtonPressed(View view) {
        saveCurrentFields();

        Intent intent = new Intent(this, CheckoutDeliveryDetailsViewController.class);
        startActivity(intent);
    }

    private void saveCurrentFields() {
        CartHelper.getInstance();
        String accountNumber = CustomPreferences.getInstance().preferences.getString("cacc", "");
        String accountName = CustomPreferences.getInstance().preferences.getString("customername", "");
        String billingAddress1 = CustomPreferences.getInstance().preferences.getString("billingstreet", "");
        String billingAddress2 = CustomPreferences.getInstance().preferences.getString("billingstreet2", "");
        String billingRegion = CustomPreferences.getInstance().preferences.getString("billingregionname", "");
        String billingPostcode = CustomPreferences.getInstance().preferences.getString("billingpostcode", "");
        String billingCity = CustomPreferences.getInstance().preferences.getString("billingcity", "");
        String billingCountry = CustomPreferences.getInstance().preferences.getString("billingcountrycode", "");

        // Contact details come from preferences, not from fields on this screen.
        CartHelper.getOrderDetails().setContactFirstName(CustomPreferences.preferences.getString("firstname", ""));
        CartHelper.getOrderDetails().setContactLastName(CustomPreferences.preferences.getString("lastname", ""));
        CartHelper.getOrderDetails().setContactPhone(CustomPreferences.preferences.getString("telephone", ""));
        CartHelper.getOrderDetails().setContactEmail(CustomPreferences.preferences.getString("email", ""));

        // The reference typed here replaces the one that loadOrderData filled in.
        CartHelper.getOrderDetails().setCustomerPORef(((EditText) findViewById(R.id.purchaseReferenceTextField)).getText().toString());

        CartHelper.getOrderDetails().setNotes(((EditText) findViewById(R.id.notesTextField)).getText().toString());
        // Fixed flags: delDocOnly "N", and order and delivery confirmation both "Y"; only partShip
        // follows the toggle.
        CartHelper.getOrderDetails().setDelDocOnly("N");
        if (shipGoodsAsAvailable) {
            CartHelper.getOrderDetails().setPartShip("Y");
        } else {
            CartHelper.getOrderDetails().setPartShip("N");
        }
        CartHelper.getOrderDetails().setOrdConf("Y");
        CartHelper.getOrderDetails().setDelConf("Y");

        final ProgressDialog progress;
        progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        // Same two-helper chain as loadOrderData.
        final DatabaseHelper orderDetailsHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                Log.e("Order Data", returnData.toString());
                orderDetailsHelper.setCompletionHandler(new CompletionHandler() {
                    @Override
                    public void hande(Object returnOrderData) {
                        // The details reply is only parsed and logged; unlike loadOrderData it
                        // does not replace the shared order, and a parse failure shows the user
                        // nothing.
                        progress.dismiss();

                        try {
                            JSONObject returnOrderDataJson = new JSONObject(returnOrderData.toString());
                            Log.e("Got Order ", "Details = " + returnOrderData.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                try {
                    JSONObject jsonObject = new JSONObject(returnData.toString());
                    orderDetailsHelper.getOrderDetails(jsonObject.get("orderNumber").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // No details request follows, so the dialog is closed here before the alert.
                    progress.dismiss();
                    UtilityHelper.displayErrorAlert(CheckoutOrderDetailsViewController.this, "Something went wrong", "Please try again.");
                }

            }
        });
        // Sends only the order number; the fields set above are already on the shared order.
        databaseHelper.ammendDefaultOrder(CartHelper.getOrderDetails().getOrderNumber());
    }

    /**
     * Closes this screen without saving any order fields.
     */
    public void backButtonPressed(View view) {
        finish();
    }
}
