/*
 * Drives the quote, price-list and statement request screens under Robolectric after signing in
 * through the Sign In screen. Each test then checks the dialog the screen shows and the parameters
 * the shop server recorded for the call. State comes from the ShopTest helpers and the static
 * CartHelper cart, which the base class empties before each test. Popups are tapped with pick,
 * dialog buttons with press, and lastReceived reads the server's log of calls. Server replies only
 * arrive on the main looper, so every check waits for them first.
 */
package com.fendavel.legendshoppingapp;

import static com.fendavel.legendshoppingapp.OrdersTest.cell;
import static com.fendavel.legendshoppingapp.OrdersTest.loadedList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.fendavel.legendshoppingapp.classes.CartItem;
import com.fendavel.legendshoppingapp.classes.Product;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class RequestsTest extends ShopTest {

    private static final String JACK = "jack.morrison@southerncrossplumbing.example";
    private static final String CHLOE = "chloe.bennett@pinnaclefibre.example";

    /**
     * Builds a product from only code, unit and price and adds it to the shared cart singleton, so
     * a screen started afterwards finds it; the quantity stays text, as CartItem takes it.
     */
    private static void addToCart(String code, String unit, String price, String quantity) throws Exception {
        Product product = new Product(new JSONObject().put("code", code).put("unit", unit).put("price", price));
        CartHelper.getInstance().addProductToCart(new CartItem(product, quantity));
    }

    /** Waits for the screen's popup list to show with rows, and taps this one. */
    private static void pick(Activity screen, int row) {
        ListView popup = screen.findViewById(R.id.listView);
        // The list fills from a server reply, so tapping before it is visible and has rows would
        // ask the adapter for a row it does not have.
        waitFor(() -> popup.getVisibility() == View.VISIBLE && popup.getAdapter().getCount() > 0);
        // Position and id are both the row index; getView builds a fresh row because no
        // convertView is passed.
        popup.performItemClick(popup.getAdapter().getView(row, null, popup), row, row);
    }

    /** Presses the dialog's button; its click reaches the screen through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Without idling, the assertions after a press would run before the screen handled the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The parameters of the last call of this name that the stand-in received. */
    private static JSONObject lastReceived(String call) {
        List<JSONObject> received = server.received(call);
        // If the call never arrived the list is empty and get(-1) fails the test with an index
        // error.
        return received.get(received.size() - 1);
    }

    private static RequestAPricelistViewController pricelistForm() {
        RequestAPricelistViewController form = start(RequestAPricelistViewController.class);
        // The form shows a dialog as it starts, and waiting for it to close keeps later clicks
        // from landing early; getLatestDialog would be null if none had shown.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return form;
    }

    @Test
    public void aQuoteForOneProductIsSubmittedAndLeadsHome() throws Exception {
        signIn(JACK, "Plumber1");
        Product product = new Product(new JSONObject().put("code", "REG-LPG-2S-16").put("desc", "Two-stage LPG regulator 16 kg/h")
                .put("unit", "EA").put("pricevisibility", "POA"));
        // The product travels as a parcelled extra, so it must survive being written and read
        // back, as between screens on a device.
        RequestQuoteViewController quote = start(RequestQuoteViewController.class, new Intent()
                .putExtra("gasQuoteType", "General").putExtra("quoteProduct", product).putExtra("quoteQuantity", "3"));
        type(quote, R.id.dueDateTextField, "2027-01-20");
        click(quote, R.id.submitRequestButton);

        AlertDialog done = waitForDialog("Quote successful");
        assertEquals("Your quote has successfully been submitted. We'll be in touch.", dialogMessage(done));
        // The negative button closes the dialog; the screen then starts Home, which nextScreen
        // reads.
        press(done, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(HomeViewController.class.getName(), nextScreen(quote).getComponent().getClassName());
        JSONObject sent = lastReceived("createQuoteRequestForProduct");
        // The product reaches the server as a JSON string nested inside the parameters, so it is
        // parsed a second time.
        assertEquals("REG-LPG-2S-16", new JSONObject(sent.getString("product")).getString("code"));
        assertEquals("3", sent.getString("quantity"));
    }

    @Test
    public void aQuoteForTheCartGetsANumberClearsTheCartAndIsListedInMyQuotes() throws Exception {
        signIn(CHLOE, "Fibre2025");
        addToCart("FIB-SM-12C-OS2", "M", "3.85", "300");
        addToCart("CON-LC-DPX-SM", "EA", "11.20", "24");
        RequestQuoteViewController quote = start(RequestQuoteViewController.class);
        type(quote, R.id.quoteReferenceTextField, "CANNON-HILL-POP");
        click(quote, R.id.noButton);
        click(quote, R.id.distributorButton);
        pick(quote, 0); // region ACT
        pick(quote, 0); // its one distributor, Capital Gas Fitters Supply (900301)
        click(quote, R.id.submitRequestButton);

        AlertDialog done = waitForDialog("Quote successful");
        // The quote number is whatever follows the fixed prefix, for example "Your quote number is
        // 7000123" gives 7000123, which must be 7 followed by six digits.
        String number = dialogMessage(done).replace("Your quote number is ", "");
        assertTrue(number.matches("7[0-9]{6}"));
        press(done, DialogInterface.BUTTON_NEGATIVE);
        // Success empties the static cart list itself, not just the screen's view of it.
        assertEquals(0, CartHelper.cartItemsArray.size());
        assertTrue(quote.isFinishing());
        JSONObject sent = lastReceived("createQuoteRequest");
        // Parameters are sent as strings, so the flag is the text "false".
        assertEquals("false", sent.getString("allProducts"));
        assertEquals("900301", sent.getString("distributorCacc"));
        // Each addToCart call above adds one entry, giving two items.
        assertEquals(2, new JSONArray(sent.getString("items")).length());

        // The quotes screen reuses the orders list view, and its first row must show the number
        // from the dialog.
        ListView quotes = loadedList(start(MyQuotesViewController.class), R.id.myOrdersListView);
        assertEquals(number, cell(quotes, 0, R.id.descriptionLabel));
        assertEquals("Submitted", cell(quotes, 0, R.id.statusLabel));
    }

    @Test
    public void aPriceListOfACategoryIsQueuedForTheSignedInContact() throws Exception {
        signIn(JACK, "Plumber1");
        RequestAPricelistViewController form = pricelistForm();
        click(form, R.id.noButton);
        click(form, R.id.filterButton);
        // Row 1 of the category popup is the one whose label then reads "GAS - Gas".
        pick(form, 1);
        assertEquals("GAS - Gas", text(form, R.id.filterLabel));
        click(form, R.id.optionalFilterButton);
        ListView popup = form.findViewById(R.id.listView);
        // Only the two subcategories of the chosen category should be offered.
        waitFor(() -> popup.getVisibility() == View.VISIBLE && popup.getAdapter().getCount() == 2);
        assertEquals("GASREG - Gas Regulators", cell(popup, 0, R.id.nameLabel));
        // Closing without a choice leaves the category as the only filter sent.
        click(form, R.id.closeListViewButton);
        click(form, R.id.formatButton);
        // Row 1 of the format list goes to the server as XLS.
        pick(form, 1);
        click(form, R.id.submitRequestButton);

        AlertDialog done = waitForDialog("Request successful");
        assertEquals("Request ID:880101\nYour request is at position 2 in queue", dialogMessage(done));
        JSONObject sent = lastReceived("priceListRequest");
        assertEquals("0000412001", sent.getString("contactId"));
        assertEquals("XLS", sent.getString("format"));
        assertEquals("GAS", sent.getString("categoryCode"));
    }

    @Test
    public void aStatementIsRequestedFromTheMoreMenu() throws Exception {
        signIn(JACK, "Plumber1");
        MoreMenuViewController more = start(MoreMenuViewController.class);
        ListView menu = more.findViewById(R.id.moreMenuListView);
        int row = 0;
        // The row is found by name so the test does not depend on menu order; a missing name would
        // run past the end of the adapter.
        while (!((JSONObject) menu.getAdapter().getItem(row)).getString("name").equals("Request A Statement")) {
            row++;
        }
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);

        AlertDialog ask = waitForDialog("Request a statement?");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = waitForDialog("Request Complete");
        assertEquals("A statement will now be sent to the billing account statement email address.", dialogMessage(done));
        // Confirming once must send exactly one statement request.
        assertEquals(1, server.received("requestStatement").size());
    }

    @Test
    public void aRefusedRequestShowsTheServersReason() {
        signIn(CHLOE, "Fibre2025");
        RequestQuoteViewController quote = start(RequestQuoteViewController.class);
        click(quote, R.id.submitRequestButton);
        // An empty cart is refused before any quote is sent.
        assertEquals("Your cart is empty", dialogMessage(waitForDialog("Something went wrong")));

        RequestAPricelistViewController form = pricelistForm();
        click(form, R.id.submitRequestButton);
        AlertDialog refused = waitForDialog("Something went wrong");
        assertEquals("Please choose a file format", dialogMessage(refused));
        // Each refusal has the same title, so without dismissing it waitForDialog would match this
        // old dialog at once.
        refused.dismiss();
        click(form, R.id.noButton);
        click(form, R.id.formatButton);
        // With a format chosen, the next missing field is the category, so format is checked
        // first.
        pick(form, 0);
        click(form, R.id.submitRequestButton);
        assertEquals("Please choose a category", dialogMessage(waitForDialog("Something went wrong")));
    }
}
