/*
 * Places the order held by CartHelper on account as soon as the screen is created, behind a
 * progress dialog that stays up until DatabaseHelper's completion handler runs. The handler reads
 * the reply as JSON: a non-empty "message" is a refusal, shown in an alert whose Ok closes this
 * screen. Any other reply empties the cart, fills in the order number and status labels, and shows
 * a success alert whose Ok goes Home.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places the current order on account. CheckoutConfirmationViewController opens it without extras
 * when the payment method is Account; the order is the one CartHelper holds.
 */
public class OrderConfirmationViewController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_confirmation);

        // Runs after setContentView, because the handler later looks up orderNumberLabel and
        // orderStatusLabel in this layout.
        placeOrder();
    }

    private void placeOrder() {
        // Read before the cart is cleared, since clearCart replaces the order details.
        final String orderNumber = CartHelper.getInstance().getOrderDetails().getOrderNumber();

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        // Back cannot dismiss it, so the screen stays blocked until the reply arrives; the handler
        // dismisses it first, before either outcome.
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                progress.dismiss();
                Log.e("Place Order Data", returnData.toString());

                try {
                    // The reply is cast to String. Text that is not a JSON object throws
                    // JSONException into the catch below, so no alert shows and the labels keep
                    // their layout text.
                    JSONObject jsonObject = new JSONObject((String) returnData);

                    // For example, {"message":""} or a reply without "message" counts as success,
                    // while {"message":"Out of stock"} shows this alert with that text.
                    if (jsonObject.has("message") && !jsonObject.get("message").toString().equals("")) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OrderConfirmationViewController.this);
                        alertDialogBuilder.setTitle("Something went wrong");
                        alertDialogBuilder.setMessage(jsonObject.get("message").toString());
                        alertDialogBuilder
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Back to checkout, where the cart is still intact.
                                        finish();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        // The labels below use the local orderNumber, since CartHelper's order
                        // details no longer hold it after this call.
                        CartHelper.getInstance().clearCart();

                        ((TextView) findViewById(R.id.orderNumberLabel)).setText("Order Number: " + orderNumber);
                        ((TextView) findViewById(R.id.orderStatusLabel)).setText("Your order has been placed");

                        // Same ending as the card and PayPal payments in
                        // CheckoutConfirmationViewController.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OrderConfirmationViewController.this);
                        // set title
                        alertDialogBuilder.setTitle("Order Successful");
                        // set dialog message
                        alertDialogBuilder.setMessage("Your order has been placed");
                        alertDialogBuilder
                                .setCancelable(true)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        goHome();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Sent only after the handler is set, so the reply has somewhere to go.
        databaseHelper.placeAccountOrder(orderNumber);
    }

    /**
     * Lets the user leave if the success dialog was dismissed by a tap outside it.
     */
    public void homeButtonPressed(View view) {
        goHome();
    }

    private void goHome() {
        Intent intent = new Intent(OrderConfirmationViewController.this, HomeViewController.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from Home cannot return to
        // checkout or to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
