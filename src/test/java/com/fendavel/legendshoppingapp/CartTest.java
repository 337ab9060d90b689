/*
 * Drives the cart screen end to end under Robolectric. Lines go straight into the CartHelper
 * singleton, the cart is opened over a screen, and rows, totals and dialogs are read back from the
 * views. Requests the screens send are checked through the test server's record, taking the latest
 * request for a given call name. The tests cover quantity changes against price breaks and offers,
 * the checkout path each kind of account gets, and saving, reopening, checking out and deleting
 * named carts from the manage-carts screen.
 */
package com.fendavel.legendshoppingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.CartItem;
import com.fendavel.legendshoppingapp.classes.Product;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CartTest extends ShopTest {

    static final String JACK = "jack.morrison@southerncrossplumbing.example";

    /** Adds a line as ProductDetails does; breaks and an offer as the details reply would give them. */
    static Product addToCart(String code, String price, String quantity, String breaks, String offerPrice, String offerQty) throws Exception {
        Product product = new Product(new JSONObject().put("code", code).put("desc", "Item " + code).put("price", price).put("unit", "EA").put("unitname", "EA"));
        product.getProductDetails().setPriceBreaks(new JSONArray(breaks));
        product.getProductDetails().setOfferPrice(offerPrice);
        product.getProductDetails().setOfferQty(offerQty);
        // The line enters the shared singleton before any screen starts, so the cart screen finds
        // it as soon as it opens.
        CartHelper.getInstance().addProductToCart(new CartItem(product, quantity));
        return product;
    }

    /** Opens the cart over Home, as the cart button does, and returns its view. */
    static View openCart(HomeViewController home) {
        click(home, R.id.cartButton);
        // Idling the main looper lets the fragment transaction run, so the fragment in the main
        // container is the cart when the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.mainConstraintLayout).getView();
    }

    static JSONObject last(String call) {
        // Takes the latest request recorded under that call name, since one test may send the same
        // call several times.
        return server.received(call).get(server.received(call).size() - 1);
    }

    static View row(View screen, int index) {
        ListView list = screen.findViewById(R.id.cartItemsListView);
        // A Robolectric ListView has no child views until it is populated. Tests call row again
        // after each click, so the child that is read reflects the adapter's current data.
        shadowOf(list).populateItems();
        return list.getChildAt(index);
    }

    static String label(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A layout pass that moves the list without measuring it, as when a view beside it resizes. */
    static void relayout(ListView list) {
        // Shifting the list down by one pixel triggers a layout pass without a measure pass.
        list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
    }

    /** Types into the text field of the latest dialog and presses its positive button. */
    static void answer(AlertDialog dialog, String text) {
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theCartChangesQuantitiesAndDeletesLinesWithPriceBreaksAndOffers() throws Exception {
        signIn(JACK, "Plumber1");
        addToCart("P1", "5.00", "9", "[{\"qty\":\"10\",\"price\":\"4.00\"}]", "", "");
        addToCart("P2", "4.00", "20", "[]", "3.00", "20");
        HomeViewController home = start(HomeViewController.class);
        View cart = openCart(home);
        // 9 × 5.00 = 45.00, one short of the break at 10, plus the offer line at 20 × 3.00 =
        // 60.00, gives 105.00.
        assertEquals("$105.00", label(cart, R.id.cartTotal));

        assertEquals("$3.00 EA", label(row(cart, 1), R.id.priceLabel));

        row(cart, 0).findViewById(R.id.increaseQuantityButton).performClick();
        // Quantity 10 reaches the break at 10, so the total becomes 10 × 4.00 + 60.00 = 100.00.
        assertEquals("$4.0 EA", label(row(cart, 0), R.id.priceLabel));
        assertEquals("$100.00", label(cart, R.id.cartTotal));
        row(cart, 1).findViewById(R.id.decreaseQuantityButton).performClick();
        // At 19 the second line falls below the offer quantity of 20 and returns to list price:
        // 40.00 + 19 × 4.00 = 116.00.
        assertEquals("$4.00 EA", label(row(cart, 1), R.id.priceLabel));
        assertEquals("$116.00", label(cart, R.id.cartTotal));

        row(cart, 1).findViewById(R.id.deleteImage).performClick();
        // Twelve decreases from 10 would go past zero; the quantity stops at 1 and the line stays
        // in the cart.
        for (int i = 0; i < 12; i++) {
            row(cart, 0).findViewById(R.id.decreaseQuantityButton).performClick();
        }
        assertEquals("1", label(row(cart, 0), R.id.currentQuantityLabel));
        // One line of 1 × 5.00 remains, and the line count of 1 shows both on the cart and on
        // Home's cart badge.
        assertEquals("$5.00", label(cart, R.id.cartTotal));
        assertEquals("1", label(cart, R.id.quantityLabel));
        assertEquals("1", text(home, R.id.cartQuantityLabel));
    }

    @Test
    public void checkoutOpensOrderDetailsButAQuoterRequestsAQuoteAndOrdersNIsRefused() throws Exception {
        signIn(JACK, "Plumber1");
        addToCart("P1", "5.00", "1", "[]", "", "");
        HomeViewController home = start(HomeViewController.class);
        openCart(home).findViewById(R.id.checkoutButton).performClick();
        // An account allowed to order goes straight to order details.
        assertEquals(CheckoutOrderDetailsViewController.class.getName(), nextScreen(home).getComponent().getClassName());

        signIn("chloe.bennett@pinnaclefibre.example", "Fibre2025");
        home = start(HomeViewController.class);
        View cart = openCart(home);
        // This quoting account sees the checkout button relabelled and is sent to the quote
        // request screen instead.
        assertEquals("REQUEST QUOTE", label(cart, R.id.checkoutButton));
        cart.findViewById(R.id.checkoutButton).performClick();
        assertEquals(RequestQuoteViewController.class.getName(), nextScreen(home).getComponent().getClassName());

        signIn("liam.oconnor@southerncrossplumbing.example", "Apprentice3");
        home = start(HomeViewController.class);
        openCart(home).findViewById(R.id.checkoutButton).performClick();
        // An account not verified to create orders gets a refusal dialog, and no screen is
        // started.
        AlertDialog refused = waitForDialog("Cannot Checkout");
        assertEquals("Your account has not been verified to create orders. Please contact your account owner.", dialogMessage(refused));
        assertNull(nextScreen(home));
    }

    @Test
    public void aCartIsSavedUnderANameAndReopensAtItsTotalAndABlankNameIsAskedAgain() throws Exception {
        signIn("tom.kelly@harboursidegas.example", "Gasfit88");
        // Quantity 5 exactly meets the break at 5, so the reopened cart totals 5 × 22.00 = 110.00
        // rather than 5 × 24.50.
        addToCart("VLV-BALL-20", "24.50", "5", "[{\"qty\":\"5\",\"price\":\"22.00\"}]", "", "");
        HomeViewController home = start(HomeViewController.class);
        openCart(home).findViewById(R.id.saveCartButton).performClick();

        // A name of only spaces counts as blank: the app asks for a name, then offers the save
        // dialog again once that is dismissed.
        answer(waitForDialog("Save Cart"), "   ");
        AlertDialog required = waitForDialog("Cart Nane Required");
        assertEquals("Please enter a name for your cart", dialogMessage(required));
        required.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer(waitForDialog("Save Cart"), "Lidcombe job");
        assertEquals("Your cart has successfully been saved", dialogMessage(waitForDialog("Cart Saved")));

        // The save request carries the name as cartRef and the lines as a JSON string under items,
        // which is why items is parsed a second time to read the quantity.
        JSONObject saved = last("updateCart");
        assertEquals("Lidcombe job", saved.getString("cartRef"));
        assertEquals("5", new JSONArray(saved.getString("items")).getJSONObject(0).getString("qty"));

        ManageCartsViewController carts = start(ManageCartsViewController.class);
        ListView list = carts.findViewById(R.id.usersListView);
        // The list is filled from a server reply, so the test waits for both saved carts before
        // populating the rows.
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        // Waiting until the latest dialog is no longer showing lets the load finish before the
        // cart fragment is read.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        View reopened = carts.getSupportFragmentManager().findFragmentById(R.id.mainConstraintLayout).getView();
        assertEquals("$110.00", label(reopened, R.id.cartTotal));
    }

    @Test
    public void aSavedCartOpensInPlaceOfTheCartIsSavedAgainChecksOutAndIsDeleted() throws Exception {
        signIn(JACK, "Plumber1");
        addToCart("P9", "1.00", "1", "[]", "", "");
        // The activity is built here so the test holds its controller and can pause and resume the
        // screen.
        ActivityController<ManageCartsViewController> screen = Robolectric.buildActivity(ManageCartsViewController.class).setup();
        ManageCartsViewController carts = screen.get();
        ListView list = carts.findViewById(R.id.usersListView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        // Back on the screen the list reloads, and may be laid out before the reply.
        screen.pause().resume();
        // The list is laid out again while the reload may still be pending; the count wait that
        // follows checks it still shows the one cart once the reply arrives.
        relayout(list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertEquals("Preston bathroom refit", label(list.getChildAt(0), R.id.nameLabel));
        assertEquals("Created By: Jack Morrison", label(list.getChildAt(0), R.id.deliveryNumberLabel));

        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment details = carts.getSupportFragmentManager().findFragmentById(R.id.mainConstraintLayout);
        View view = details.getView();
        // The saved cart's lines take the place of the one added at the start, so the cart holds
        // two lines totalling 599.00.
        waitFor(() -> label(view, R.id.cartTotal).equals("$599.00"));
        assertEquals("2", CartHelper.getInstance().getQuantity());
        row(view, 0).findViewById(R.id.increaseQuantityButton).performClick();
        // Raising the first line from 2 to 3 adds 89.50, which is that line's unit price.
        assertEquals("$688.50", label(view, R.id.cartTotal));

        view.findViewById(R.id.saveCartButton).performClick();
        answer(waitForDialog("Save Cart"), "Preston bathroom refit");
        waitForDialog("Cart Saved");
        // Saving again under the same name sends the raised quantity of 3.
        assertEquals("3", new JSONArray(last("updateCart").getString("items")).getJSONObject(0).getString("qty"));

        view.findViewById(R.id.checkoutButton).performClick();
        assertEquals(CheckoutOrderDetailsViewController.class.getName(), nextScreen(carts).getComponent().getClassName());

        shadowOf(list).populateItems();
        // Deleting sends deleteCart with the cart's name as reference; a freshly started screen
        // then confirms the server no longer lists it.
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("Preston bathroom refit", last("deleteCart").getString("reference"));
        ManageCartsViewController again = start(ManageCartsViewController.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ListView) again.findViewById(R.id.usersListView)).getAdapter().getCount());
    }
}
