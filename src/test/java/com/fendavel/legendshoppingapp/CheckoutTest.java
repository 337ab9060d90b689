/*
 * Robolectric tests of the checkout path: order details, then delivery options, then confirmation
 * and payment, and the screens' messages when something is missing or the server is down. The
 * static helpers are shared with OrdersTest and take the flow one screen at a time. Each helper
 * starts an activity from the Intent that the previous screen fired and waits for its "Please
 * Wait" dialog to close before tapping Next. The assertions then read the request bodies the
 * server last received and the labels each screen shows.
 */
package com.fendavel.legendshoppingapp;

import static com.fendavel.legendshoppingapp.CartTest.JACK;
import static com.fendavel.legendshoppingapp.CartTest.addToCart;
import static com.fendavel.legendshoppingapp.CartTest.label;
import static com.fendavel.legendshoppingapp.CartTest.last;
import static com.fendavel.legendshoppingapp.CartTest.relayout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.fendavel.legendshoppingapp.classes.Order;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CheckoutTest extends ShopTest {

    /** Starts the screen and waits until its "Please Wait" dialog has closed. */
    static <T extends Activity> T startAndLoad(Class<T> screen, Intent intent) {
        // A null intent starts the screen bare; otherwise the intent that an earlier screen fired
        // is passed on, so its extras reach the new screen.
        T activity = intent == null ? start(screen) : start(screen, intent);
        // Without this wait, callers would read labels or tap buttons before the server's reply
        // had filled the screen.
        loaded();
        return activity;
    }

    /** Waits until the latest "Please Wait" dialog has closed (the screen has its reply). */
    static void loaded() {
        // Only the most recent dialog is checked, so this must run right after the screen that
        // opened it.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Jack's cart of 2 x 89.50 taken through order details and the first delivery option. */
    static CheckoutConfirmationViewController toConfirmation() throws Exception {
        // Two of item SC-TAP-1042 at 89.50 give the 179.00 subtotal that every caller's totals
        // build on.
        addToCart("SC-TAP-1042", "89.50", "2", "[]", "", "");
        // The shipping address name is stored in preferences after adding to the cart, and the
        // order details and delivery screens need it, so the flow waits for it first.
        waitFor(() -> !CustomPreferences.preferences.getString("shippingAddressName", "").isEmpty());
        CheckoutOrderDetailsViewController details = startAndLoad(CheckoutOrderDetailsViewController.class, null);
        click(details, R.id.nextButton);
        loaded();
        // The delivery screen is opened with the intent the details screen fired on Next, not a
        // fresh one.
        CheckoutDeliveryDetailsViewController delivery = startAndLoad(CheckoutDeliveryDetailsViewController.class, nextScreen(details));
        click(delivery, R.id.nextButton);
        loaded();
        // The confirmation screen is only started, not loaded, so callers wait for whatever it
        // fetches themselves.
        return start(CheckoutConfirmationViewController.class, nextScreen(delivery));
    }

    /** Waits until no "Please Wait" dialog shows any more. */
    static void noProgress() {
        // Unlike loaded(), this scans every shown dialog, because an error alert may now be the
        // latest one while a progress dialog is still open underneath.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    static View overview(Activity screen) {
        // The button toggles the order overview panel, so calling this twice would hide it again.
        click(screen, R.id.showOrderButton);
        // Idling the main looper lets the panel's layout change run before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.orderDetailsConstraintLayout);
    }

    @Test
    public void theOpenOrderTakesTheReferencePartShipmentAndTheUsersContact() throws Exception {
        signIn(JACK, "Plumber1");
        addToCart("SC-TAP-1042", "89.50", "2", "[]", "", "");
        // A line without a price adds nothing to the totals.
        addToCart("HWS-CF-32C", "", "1", "[]", "", "");
        CheckoutOrderDetailsViewController details = startAndLoad(CheckoutOrderDetailsViewController.class, null);
        // The cart total is the 179.00 subtotal plus 10% GST: 179.00 + 17.90 = 196.90. The
        // unpriced line adds nothing.
        assertEquals("$196.90", text(details, R.id.cartTotalLabel));
        assertTrue(text(details, R.id.billingDetailsLabel).startsWith("Account Number: 100234\nAccount Name:Southern Cross Plumbing Pty Ltd\n27 Gilbert Road,"));
        assertEquals("$179.00", label(overview(details), R.id.subTotalLabel));
        // Once the overview is open, the toggle's label changes to offer hiding it.
        assertEquals("HIDE ORDER", text(details, R.id.showOrderLabel));

        type(details, R.id.purchaseReferenceTextField, "PO-7781");
        // Answering No to part shipment is what later appears in the order header as partShip "N".
        click(details, R.id.noButton);
        click(details, R.id.nextButton);
        assertEquals(CheckoutDeliveryDetailsViewController.class.getName(), nextScreen(details).getComponent().getClassName());
        loaded();
        // The order is sent as a JSON string inside the call's parameters, so it is parsed a
        // second time here.
        JSONObject order = new JSONObject(last("ammendDefaultOrder").getString("order"));
        assertEquals("N", order.getJSONObject("header").getString("partShip"));
        assertEquals("Jack", order.getJSONObject("contact").getString("firstName"));
        assertEquals("0491 570 110", order.getJSONObject("contact").getString("tel"));

        // Reopening order details must reuse the open order: the same order number comes back and
        // the typed reference is still filled in.
        String number = CartHelper.getOrderDetails().getOrderNumber();
        CheckoutOrderDetailsViewController again = startAndLoad(CheckoutOrderDetailsViewController.class, null);
        assertEquals(number, CartHelper.getOrderDetails().getOrderNumber());
        assertEquals("PO-7781", text(again, R.id.purchaseReferenceTextField));
    }

    @Test
    public void theDeliveryOptionsForTheAddressAreShownAndTheChosenOneIsSet() throws Exception {
        signIn(JACK, "Plumber1");
        addToCart("SC-TAP-1042", "89.50", "2", "[]", "", "");
        waitFor(() -> !CustomPreferences.preferences.getString("shippingAddressName", "").isEmpty());
        startAndLoad(CheckoutOrderDetailsViewController.class, null);
        CheckoutDeliveryDetailsViewController delivery = startAndLoad(CheckoutDeliveryDetailsViewController.class, null);
        assertEquals("Preston Warehouse\n27 Gilbert Road,\nPreston, 3072, VIC, AU", text(delivery, R.id.deliveryDetailsTextView));
        ListView options = delivery.findViewById(R.id.deliveryOptionsListView);
        // ListView rows are only created after populateItems, so getChildAt would return null
        // before this call.
        shadowOf(options).populateItems();
        // At first only the default option is listed. The full list comes from the server after
        // the button tap below.
        assertEquals(1, options.getAdapter().getCount());
        assertEquals("$12.50", label(options.getChildAt(0), R.id.priceLabel));

        click(delivery, R.id.viewDeliveryOptionsButton);
        // Three options arrive asynchronously, so the test waits for the count instead of reading
        // at once.
        waitFor(() -> options.getAdapter().getCount() == 3);
        shadowOf(options).populateItems();
        assertEquals("Express Delivery", label(options.getChildAt(1), R.id.nameLabel));
        // Row 1, Express Delivery, is chosen. The body checked below must carry its inco2 code
        // EXP.
        shadowOf(options).performItemClick(1);
        click(delivery, R.id.noButton);
        click(delivery, R.id.nextButton);

        assertEquals(CheckoutConfirmationViewController.class.getName(), nextScreen(delivery).getComponent().getClassName());
        loaded();
        JSONObject chosen = new JSONObject(last("setOrderDelivery").getString("delivery"));
        assertEquals("EXP", chosen.getString("inco2"));
        // Answering No to the unattended question leaves delUnattended as an empty string.
        assertEquals("", chosen.getString("delUnattended"));
        assertEquals("Preston Warehouse", chosen.getString("delToName"));
        // The express option's 25.00 replaces the default 12.50 shipping cost in the overview.
        assertEquals("$25.00", label(overview(delivery), R.id.shippingCostLabel));
    }

    @Test
    public void anOrderPaidOnAccountIsPlacedWithDeliveryAndGstAndTheCartIsCleared() throws Exception {
        signIn(JACK, "Plumber1");
        // 5 valves at the catalogue's price break of 5 (22.00, not 24.50), priced so by the server too.
        addToCart("VLV-BALL-20", "24.50", "5", "[{\"qty\":\"5\",\"price\":\"22.00\"}]", "", "");
        CheckoutConfirmationViewController confirmation = toConfirmation();
        // Subtotal 179.00 plus 5 x 22.00 = 289.00. Adding 12.50 shipping gives 301.50, and 10% GST
        // on that is 30.15, so the total is 331.65.
        assertEquals("$331.65", text(confirmation, R.id.cartTotalLabel));
        View amounts = overview(confirmation);
        assertEquals("$289.00", label(amounts, R.id.subTotalLabel));
        assertEquals("$12.50", label(amounts, R.id.shippingCostLabel));
        assertEquals("$30.15", label(amounts, R.id.gstLabel));
        assertEquals("$331.65", label(amounts, R.id.totalLabel));
        // The number is read before the order is placed, because placing it clears the cart.
        String number = CartHelper.getOrderDetails().getOrderNumber();

        click(confirmation, R.id.nextButton);
        OrderConfirmationViewController placed = start(OrderConfirmationViewController.class, nextScreen(confirmation));
        waitForDialog("Order Successful");
        assertEquals("Order Number: " + number, text(placed, R.id.orderNumberLabel));
        // A successful order empties the cart, so the quantity reads "0".
        assertEquals("0", CartHelper.getInstance().getQuantity());

        OrderDetailsViewController order = startAndLoad(OrderDetailsViewController.class,
                new Intent(placed, OrderDetailsViewController.class).putExtra("OrderNumber", number));
        assertEquals("Ordered", text(order, R.id.orderStatusLabel));
        assertEquals("$331.65", text(order, R.id.totalLabel));

        // With filtered "N" the list covers the whole account. The order just placed must be its
        // first row.
        MyOrdersViewController myOrders = start(MyOrdersViewController.class, new Intent().putExtra("filtered", "N"));
        ListView list = myOrders.findViewById(R.id.myOrdersListView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(number, ((Order) list.getAdapter().getItem(0)).getOrderNumber());
    }

    @Test
    public void aNewCardIsKeptAndChosenToPayAndAnUnpaidReplyKeepsTheCart() throws Exception {
        signIn(JACK, "Plumber1");
        AddNewCreditCardViewController add = start(AddNewCreditCardViewController.class);
        type(add, R.id.cardNameTextField, "J MORRISON");
        type(add, R.id.cardNumberTextField, "4111 1111 1111 1112");
        type(add, R.id.expiryTextField, "12/30");
        click(add, R.id.saveButton);
        // The first card number is rejected by the app before anything is saved. Only the error
        // dialog appears, and the screen stays open.
        AlertDialog error = waitForDialog("Error");
        assertEquals("Please enter a valid card number", dialogMessage(error));
        error.dismiss();
        type(add, R.id.cardNumberTextField, "4111 1111 1111 1111");
        click(add, R.id.saveButton);
        // A valid save closes the add-card screen, which is how the test knows the card was kept.
        waitFor(add::isFinishing);

        CheckoutConfirmationViewController confirmation = toConfirmation();
        click(confirmation, R.id.creditCardButton);
        ListView cards = confirmation.findViewById(R.id.creditCardsListView);
        // Two cards are listed, the existing one and the new one. Row 1, ending 1111, is the card
        // just added.
        waitFor(() -> cards.getAdapter().getCount() == 2);
        shadowOf(cards).populateItems();
        assertEquals("**** **** **** 1111", label(cards.getChildAt(1), R.id.orderedOnLabel));
        // Tapping Credit Card again reloads the list, which may be laid out before the reply.
        click(confirmation, R.id.creditCardButton);
        // The relayout forces the list to rebuild its rows from the reloaded adapter before they
        // are populated and clicked.
        relayout(cards);
        waitFor(() -> cards.getAdapter().getCount() == 2);
        shadowOf(cards).populateItems();
        shadowOf(cards).performItemClick(1);
        click(confirmation, R.id.nextButton);

        // The stand-in takes no payment: the app says so and keeps the cart.
        assertTrue(dialogMessage(waitForDialog("Something went wrong")).startsWith("No card payment was taken"));
        // The payment request carries the reference code of the card chosen in row 1.
        assertEquals("CRD-100002", last("cardTransactionSubscription").getString("cardRefCode"));
        // The cart still holds its line, because the order is not placed when no payment was
        // taken.
        assertEquals("1", CartHelper.getInstance().getQuantity());
    }

    @Test
    public void withoutACardAnOrderOrADeliveryOptionTheCheckoutSaysSoAndStays() throws Exception {
        // Tom's account has no saved cards.
        signIn("tom.kelly@harboursidegas.example", "Gasfit88");
        // This account has no cards, so tapping Credit Card loads an empty list and no card can be
        // selected.
        CheckoutConfirmationViewController confirmation = toConfirmation();
        click(confirmation, R.id.creditCardButton);
        loaded();
        click(confirmation, R.id.nextButton);
        assertEquals("Please add or select a credit card to pay with.", dialogMessage(waitForDialog("Card required")));
        // A null next intent shows the screen stayed put instead of moving on.
        assertNull(nextScreen(confirmation));

        // With the server stopped, every later request fails. Order details then shows the retry
        // alert and closes its progress dialog.
        stopServer();
        start(CheckoutOrderDetailsViewController.class);
        assertEquals("Please try again.", dialogMessage(waitForDialog("Something went wrong")));
        noProgress();
        CheckoutDeliveryDetailsViewController delivery = start(CheckoutDeliveryDetailsViewController.class);
        noProgress();
        // The delivery screen loaded no options, so Next finds nothing chosen and asks for one.
        click(delivery, R.id.nextButton);
        assertEquals("Please choose a delivery option before you continue.", dialogMessage(waitForDialog("Delivery option required")));
        assertNull(nextScreen(delivery));
    }
}
