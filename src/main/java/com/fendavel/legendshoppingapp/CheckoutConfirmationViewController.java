/*
 * Runs the checkout step, where the customer picks how to pay (account, saved credit card or
 * PayPal) and submits the order. onCreate hides payment options according to string resources,
 * binds the card list to creditCardArray, shows the cart total and the stored billing details, and
 * starts the PayPal service that onDestroy stops. The paymentMethod field, set by the account and
 * credit card buttons, decides what nextButtonPressed and onResume do. Card and PayPal payments
 * each go through a DatabaseHelper whose completion handler checks the reply with paymentRefused
 * before clearing the cart and sending the customer home.
 */
package com.fendavel.legendshoppingapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

import com.fendavel.legendshoppingapp.classes.CreditCard;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for ShoppingCartView fragments and as a click listener, but
 * onFragmentInteraction and onClick have empty bodies; the real button handling happens in the
 * public methods that take a View.
 */
public class CheckoutConfirmationViewController extends AppCompatActivity implements ShoppingCartView.OnFragmentInteractionListener, View.OnClickListener {

    /**
     * Built once in onCreate and passed both to PayPalService and to every PaymentActivity intent,
     * so both sides see the same environment and client id.
     */
    private PayPalConfiguration config;

    /**
     * Within this class it only ever holds "Account" or "CreditCard", compared with equals.
     * Starting at "Account" means Next opens order confirmation until the credit card tab is
     * tapped.
     */
    private String paymentMethod = "Account";

    /**
     * The same list object backs the adapter, so it is changed in place and never replaced;
     * notifyDataSetChanged then makes the ListView show the change.
     */
    private ArrayList<CreditCard> creditCardArray = new ArrayList<>();

    /**
     * Stays null until a card fetch returns at least one card, which is why
     * makePaymentWithCreditCard checks it first.
     */
    private CreditCard selectedCard;
    /**
     * Position of the selected card in creditCardArray, so a tap can clear the old card's flag
     * before setting the new one.
     */
    private int selectedCardIndex;

    @Override
    public void onClick(View v) {

    }

    /**
     * True while an OrderDetailsOverviewView is attached to orderDetailsConstraintLayout; each tap
     * of the show-order button flips it.
     */
    private boolean displayingOrder = false;

    /**
     * Switches the order details panel. Hiding removes whatever fragment findFragmentById returns
     * for the container, and showing adds a new one. The flag must stay in step with the
     * container's contents, because the label and arrow are chosen from the flag alone.
     */
    public void showOrderButtonPressed(View view) {
        if (displayingOrder) {
            displayingOrder = false;
            TextView label = (TextView)findViewById(R.id.showOrderLabel);
            label.setText("SHOW ORDER");
            ImageView downButton = (ImageView)findViewById(R.id.showOrderImageView);
            downButton.setImageResource(R.drawable.white_down_arrow_big);
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.orderDetailsConstraintLayout);

            fragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit();
        } else {
            displayingOrder = true;
            TextView label = (TextView)findViewById(R.id.showOrderLabel);
            label.setText("HIDE ORDER");
            ImageView downButton = (ImageView)findViewById(R.id.showOrderImageView);
            downButton.setImageResource(R.drawable.white_up_arrow);

            Fragment fragment = new OrderDetailsOverviewView();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.orderDetailsConstraintLayout, fragment).commit();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout_confirmation);

        // String resources act as per-build switches. The matches are exact and spelled
        // differently: "false" here, "NO" for Amex, "PCWI" for the domain. So a value like "False"
        // leaves the credit card option visible.
        if (getString(R.string.credit_cart_enabled).equals("false")) {
            ((ConstraintLayout)findViewById(R.id.creditCardConstraintLayout)).setVisibility(View.GONE);
        } else {
            ((ConstraintLayout)findViewById(R.id.creditCardConstraintLayout)).setVisibility(View.VISIBLE);
        }

        if (getString(R.string.amex_enabled).equals("NO")) {
            findViewById(R.id.amexImageView).setVisibility(View.GONE);
        }

        if (getString(R.string.app_domain).equals("PCWI")) {
            findViewById(R.id.paypalConstraintLayout).setVisibility(View.GONE);
        }

        // The adapter gets creditCardArray itself, so later clears and adds by setupCreditCardList
        // reach the list view without a new adapter.
        final ArrayAdapter<CreditCard> adapter = new SelectCreditCardListViewCellAdapter(this, 0, creditCardArray);
        final ListView listView = (ListView)findViewById(R.id.creditCardsListView);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        listView.setAdapter(adapter);
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("Selected Cell", " " + position);
                // Clears the previously selected card before moving the selection. For example,
                // with row 0 selected, tapping row 2 clears row 0, flags row 2 and stores index 2,
                // and the notify call redraws both rows.
                creditCardArray.get(selectedCardIndex).setSelected(false);
                selectedCardIndex = position;
                CreditCard selectedCard = creditCardArray.get(position);
                selectedCard.setSelected(true);
                // The local selectedCard shadows the field, so the field is written through the
                // outer-class reference; makePaymentWithCreditCard reads this field.
                CheckoutConfirmationViewController.this.selectedCard = selectedCard;
                adapter.notifyDataSetChanged();
            }
        };
        listView.setOnItemClickListener(listener);

        // Uses the "live" PayPal environment with the client id from resources; this same object
        // is later attached to the payment intent.
        config = new PayPalConfiguration()
                .environment("live")
                .clientId(getString(R.string.paypal_client_id));

        ((TextView)findViewById(R.id.cartTotalLabel)).setText("$" + CartHelper.getInstance().getTotalWithGst());
        // The total is always written first and then replaced by "-" when the stored "prices"
        // preference is exactly "N".
        if (CustomPreferences.getInstance().preferences.getString("prices", "").equals("N")) {
            ((TextView) findViewById(R.id.cartTotalLabel)).setText("-");
        }

        // A missing preference becomes an empty string, so the billing text still shows its
        // separators; with no second street line the address line reads "street1,".
        String accountNumber = CustomPreferences.getInstance().preferences.getString("cacc", "");
        String accountName = CustomPreferences.getInstance().preferences.getString("customername", "");
        String street1 = CustomPreferences.getInstance().preferences.getString("billingstreet", "");
        String street2 = CustomPreferences.getInstance().preferences.getString("billingstreet2", "");
        String state = CustomPreferences.getInstance().preferences.getString("billingregionname", "");
        String postalCode = CustomPreferences.getInstance().preferences.getString("billingpostcode", "");
        String city = CustomPreferences.getInstance().preferences.getString("billingcity", "");
        String country = CustomPreferences.getInstance().preferences.getString("billingcountrycode", "");

        String billingInfo = "Account Number: " + accountNumber + "\nAccount Name:" + accountName + "\n" + street1 + "," + street2 + "\n" + city + ", " + postalCode + ", " + state + ", " + country;
        Log.e("Billing Info", billingInfo);
        ((TextView) findViewById(R.id.billingDetailsLabel)).setText(billingInfo);

        // The service gets the configuration before any payment starts; onDestroy stops it again.
        Intent intent = new Intent(this, PayPalService.class);

        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);

        startService(intent);
    }

    @Override
    public void onDestroy() {
        // Stop service when done
        stopService(new Intent(this, PayPalService.class));
        // The PayPal service is stopped before the superclass tears the activity down.
        super.onDestroy();
    }

    /**
     * Only "CreditCard" makes a payment call here. Any other value, including the default
     * "Account", just opens OrderConfirmationViewController. PayPal is paid from its own button,
     * not from Next.
     */
    public void nextButtonPressed(View view) {
        if (paymentMethod.equals("CreditCard")) {
            makePaymentWithCreditCard();
        } else {
            Intent intent = new Intent(this, OrderConfirmationViewController.class);
            startActivity(intent);
        }

    }

    public void backButtonPressed(View view) {
        // Leaves checkout without touching the cart, so the customer returns to the previous
        // screen with the order intact.
        finish();
    }

    public void paypalButtonPressed(View view) {
        // Builds an "authorize" payment in AUD for the cart total including GST. The description
        // joins the app name and "App Order" with no space, so an app named "Shop" gives "ShopApp
        // Order".
        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(CartHelper.getInstance().getTotalWithGst()), "AUD", getString(R.string.app_name) + "App Order",
                "authorize");

        Intent intent = new Intent(this, PaymentActivity.class);

        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);

        intent.putExtra("com.paypal.android.sdk.payment", thingToBuy);

        // Request code 0 is not checked in onActivityResult, which branches on the result code
        // alone.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK, cancelled and invalid-extras results are handled; any other result code falls
        // through and does nothing.
        if (resultCode == Activity.RESULT_OK) {

            PaymentConfirmation confirm =
                    data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
            // A missing confirmation extra is skipped silently, so nothing is sent to the server
            // and the cart is kept.
            if (confirm != null) {
                try {
                    ProgressDialog progress;

                    Log.i("paymentExample", confirm.toJSONObject().toString(4));

                    JSONObject jsonResponse = confirm.toJSONObject();

                    // The dialog can't be cancelled, so it blocks the screen until the completion
                    // handler dismisses it.
                    progress = new ProgressDialog(this);
                    progress.setTitle("Please Wait");
                    progress.setMessage("Loading Data...");
                    progress.setCancelable(false);
                    progress.show();

                    DatabaseHelper databaseHelper = new DatabaseHelper();
                    // The handler is registered before paypalOrderConfirmation is called, so the
                    // reply always has somewhere to go.
                    databaseHelper.setCompletionHandler(new CompletionHandler() {
                        @Override
                        public void hande(Object returnData) {
                            String responseString = (String)returnData;

                            // The cart is cleared only once the server reports the payment, not
                            // when PayPal returns. A reply with a message, or one that can't be
                            // read, leaves the cart and says what went wrong.
                            progress.dismiss();
                            if (paymentRefused(responseString)) {
                                return;
                            }
                            CartHelper.getInstance().clearCart();
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CheckoutConfirmationViewController.this);
                            // set title
                            alertDialogBuilder.setTitle("Order Successful");
                            // set dialog message
                            alertDialogBuilder.setMessage("Your order has been placed");
                            // The OK button starts HomeViewController with NEW_TASK and
                            // CLEAR_TASK, which removes this checkout screen from the back stack
                            // after the order is placed.
                            alertDialogBuilder
                                    .setCancelable(true)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent(CheckoutConfirmationViewController.this, HomeViewController.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    });

                    // Each field below is read with get, so a missing "response" object or key
                    // throws JSONException. It is caught and logged below, and the confirmation is
                    // then not sent.
                    JSONObject responseObject = (JSONObject)jsonResponse.get("response");

                    // Sends the order number, then PayPal's payment id, creation time, an empty
                    // string, authorization id, intent and state, and finally the cart total
                    // including GST.
                    databaseHelper.paypalOrderConfirmation(CartHelper.getInstance().getOrderDetails().getOrderNumber(), responseObject.get("id").toString(), responseObject.get("create_time").toString(), "", responseObject.get("authorization_id").toString(), responseObject.get("intent").toString(), responseObject.get("state").toString(), CartHelper.getInstance().getTotalWithGst());

                } catch (JSONException e) {
                    Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling only logs; the cart and screen stay as they were, so the customer can
            // choose again.
            Log.i("paymentExample", "The user canceled.");
        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            // invalid payment or configuration extras
            Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
        }
    }

    /**
     * Refetches the card list on each resume while in credit card mode, so a card added in
     * AddNewCreditCardViewController shows up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (paymentMethod.equals("CreditCard")) {
            setupCreditCardList();
        }

    }

    public void addNewCardButtonPressed(View view) {
        Intent intent = new Intent(this, AddNewCreditCardViewController.class);
        startActivity(intent);
    }

    /**
     * Highlights the credit card tab, shows the card list and the add-card button, and fetches the
     * cards again on each tap.
     */
    public void creditCardButtonPressed(View view) {
        paymentMethod = "CreditCard";
        ((TextView)findViewById(R.id.paypalLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.creditCardLabel)).setTextColor(Color.WHITE);
        ((TextView)findViewById(R.id.accountLabel)).setTextColor(Color.BLACK);
        ((ConstraintLayout)findViewById(R.id.paypalConstraintLayout)).setBackgroundColor(Color.WHITE);
        ((ConstraintLayout)findViewById(R.id.creditCardConstraintLayout)).setBackgroundColor(getResources().getColor(R.color.colorBase));
        ((ConstraintLayout)findViewById(R.id.accountConstraintLayout)).setBackgroundColor(Color.WHITE);
        ((ListView)findViewById(R.id.creditCardsListView)).setVisibility(View.VISIBLE);
        ((Button)findViewById(R.id.addCardButton)).setVisibility(View.VISIBLE);
        setupCreditCardList();

    }

    /**
     * Says why the payment was not taken and returns true when the reply has a message or can't be
     * read. A reply with no or an empty "message" is the server's confirmation.
     */
    private boolean paymentRefused(String responseString) {
        // This default survives only when the reply isn't valid JSON; a parsed reply replaces it
        // with its "message" value or with an empty string.
        String message = "Please try again.";
        try {
            JSONObject replyObject = new JSONObject(responseString);
            message = replyObject.has("message") ? replyObject.get("message").toString() : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Examples: {"message":"Declined"} returns true and shows "Declined"; {} or {"message":""}
        // returns false; a reply of plain text returns true and shows "Please try again.".
        if (message.equals("")) {
            return false;
        }
        UtilityHelper.displayErrorAlert(this, "Something went wrong", message);
        return true;
    }

    /**
     * Charges the selected saved card for the current order through the server, then clears the
     * cart and shows the success alert once the reply passes paymentRefused.
     */
    private void makePaymentWithCreditCard() {
        // A customer with no saved cards has none to pay with until one is added.
        if (selectedCard == null) {
            UtilityHelper.displayErrorAlert(this, "Card required", "Please add or select a credit card to pay with.");
            return;
        }
        ProgressDialog progress;


        progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {
                String responseString = (String)returnData;

                // The dialog is dismissed before the reply is checked, so it closes on both the
                // refused and the successful path.
                progress.dismiss();
                // As with PayPal: the cart is cleared only when the server reports the payment.
                if (paymentRefused(responseString)) {
                    return;
                }
                CartHelper.getInstance().clearCart();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CheckoutConfirmationViewController.this);
                // set title
                alertDialogBuilder.setTitle("Order Successful");
                // set dialog message
                alertDialogBuilder.setMessage("Your order has been placed");
                alertDialogBuilder
                        .setCancelable(true)
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(CheckoutConfirmationViewController.this, HomeViewController.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
        // Only the order number and the card's reference code are sent; the request goes out after
        // the handler is set.
        databaseHelper.cardTransactionSubscription(CartHelper.getInstance().getOrderDetails().getOrderNumber(), selectedCard.getRefCode());
    }

    private void setupCreditCardList() {
        // The list is emptied before each fetch because it runs on every onResume and every credit
        // card tap. Without this, cards would be appended again on each reload. The list is told
        // at once, so a layout pass before the reply finds it as long as the adapter.
        creditCardArray.clear();
        ((ArrayAdapter<CreditCard>) ((ListView) findViewById(R.id.creditCardsListView)).getAdapter()).notifyDataSetChanged();
        // A blocking dialog stays up until the card list reply arrives, so the customer can't tap
        // a row while the list is being refilled.
        ProgressDialog progress;


        progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();
        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object returnData) {

                String stringData = (String)returnData;

                progress.dismiss();
                try {
                    JSONObject masterObject = new JSONObject(stringData);

                    // A reply without a "cards" key throws JSONException, which is caught below,
                    // logs an error and leaves the list empty.
                    JSONArray cardData = (JSONArray)masterObject.get("cards");

                    // Only the count is logged: the cards' details stay out of the device log.
                    Log.e("JSON DATA", cardData.length() + " cards");

                    for (int i = 0; i < cardData.length(); i++) {

                        JSONObject tempCardObject = cardData.getJSONObject(i);

                        // Each array element is turned into a CreditCard from its JSON object and
                        // added in server order, so list position matches array index.
                        CreditCard creditCard = new CreditCard(tempCardObject);

                        creditCardArray.add(creditCard);

                    }
                    // Every reload selects the first card and resets the index to 0, so a
                    // selection made by tapping does not survive a reload.
                    if (creditCardArray.size() > 0) {
                        creditCardArray.get(0).setSelected(true);
                        selectedCard = creditCardArray.get(0);
                        selectedCardIndex = 0;
                    }
                    final ListView listView = (ListView)findViewById(R.id.creditCardsListView);
                    ArrayAdapter<CreditCard> adapter = (ArrayAdapter<CreditCard>)listView.getAdapter();
                    // The adapter is fetched from the ListView rather than captured from onCreate;
                    // it is the same adapter that wraps creditCardArray.
                    adapter.notifyDataSetChanged();
                    UtilityHelper.setListViewHeightBasedOnChildren(listView);

                } catch (JSONException je) {
                    Log.e("JSON ERROR?", "JSON ERROR");
                    je.printStackTrace();
                }
            }
        });
        databaseHelper.getCustomerCardList();
    }

    /**
     * Switches back to account payment by hiding the card list and the add-card button and moving
     * the highlight. The fetched cards and selectedCard are left as they are; tapping the credit
     * card tab fetches them again anyway.
     */
    public void accountButtonPressed(View view) {
        paymentMethod = "Account";

        ((ListView)findViewById(R.id.creditCardsListView)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.paypalLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.creditCardLabel)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.accountLabel)).setTextColor(Color.WHITE);
        ((ConstraintLayout)findViewById(R.id.paypalConstraintLayout)).setBackgroundColor(Color.WHITE);
        ((ConstraintLayout)findViewById(R.id.creditCardConstraintLayout)).setBackgroundColor(Color.WHITE);
        ((ConstraintLayout)findViewById(R.id.accountConstraintLayout)).setBackgroundColor(getResources().getColor(R.color.colorBase));
        ((Button)findViewById(R.id.addCardButton)).setVisibility(View.GONE);
    }
}
