/*
 * Robolectric tests drive the product details screen through its usual entry path. A category's
 * product list is started, the row whose code matches is tapped, and that row's Intent starts the
 * details screen; the test then waits until the screen shows the code. Helpers from CatalogueTest
 * and the ShopTest base start screens, wait, read labels and catch dialogs and next-screen Intents
 * against the test server. Tests that sign in first see the stock, cart and promo-code views,
 * while guest tests see them hidden. Each test checks labels, visibility, dialogs and the Intents
 * fired for the PDF, stock, quote, promo-list and share screens.
 */
package com.fendavel.legendshoppingapp;

import static com.fendavel.legendshoppingapp.CatalogueTest.JACK;
import static com.fendavel.legendshoppingapp.CatalogueTest.category;
import static com.fendavel.legendshoppingapp.CatalogueTest.lastReceived;
import static com.fendavel.legendshoppingapp.CatalogueTest.products;
import static com.fendavel.legendshoppingapp.CatalogueTest.rowText;
import static com.fendavel.legendshoppingapp.CatalogueTest.rows;
import static com.fendavel.legendshoppingapp.CatalogueTest.signInAndVisitHome;
import static com.fendavel.legendshoppingapp.CatalogueTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fendavel.legendshoppingapp.classes.Product;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

/**
 * Each test depends on the fixture catalogue for its categories, codes, prices and row counts, so
 * changing the data breaks these assertions.
 */
public class ProductDetailsTest extends ShopTest {

    /** Opens the product's details from its category's product list, and waits for them to load. */
    private static ProductDetailsViewController details(String leaf, String code) {
        // Starting from the list gives the details screen the same Intent that a tap on a row
        // sends, rather than a hand-built one.
        ProductsViewController products = start(ProductsViewController.class, products(category(leaf, "")));
        ListView list = products.findViewById(R.id.productsListView);
        // The adapter fills after start returns, so without this wait the scan below would index
        // an empty list.
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Populating the items creates the row views, so the row labels can be read before any
        // real layout pass.
        shadowOf(list).populateItems();
        // The scan reads each row's orderedOnLabel, which holds the product code in these rows,
        // and has no upper bound, so the code must exist in the category.
        int row = 0;
        while (!rowText(list, row, R.id.orderedOnLabel).equals(code)) {
            row++;
        }
        // tap returns the Intent the list fires for that row, and the details screen is started
        // with it.
        ProductDetailsViewController details = start(ProductDetailsViewController.class, tap(products, list, row));
        // Details arrive after start returns, and the code label showing the requested code is
        // taken as the sign that the load has finished.
        waitFor(() -> text(details, R.id.productCodeLabel).equals(code));
        return details;
    }

    /** Presses a dialog button; the dialog runs its listener on the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the posted listener before press returns, so the next assertion already sees
        // its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The class name of the Intent's target is compared with each expected controller's getName.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void detailsShowPriceOfferFeaturesBadgesAndPriceBreaks() {
        // This test runs signed in, and aGuestSeesNoStockCartOrPromoCode covers the guest view.
        signInAndVisitHome(JACK, "Plumber1");
        ProductDetailsViewController valve = details("PLUVLVBAL", "VLV-BALL-20");
        assertEquals("$24.50", text(valve, R.id.priceLabel));
        assertEquals("each", text(valve, R.id.unitLabel));
        assertEquals("5 year warranty", text(valve, R.id.warrantyLabel));
        // The features text is a heading line followed by each feature after a bullet character.
        assertTrue(text(valve, R.id.featuresLabel).startsWith("Features\n\u2022Full bore"));
        // This valve has no special offer, so its offer block is gone; the elbow below shows the
        // opposite case.
        assertEquals(View.GONE, valve.findViewById(R.id.offerConstraintLayout).getVisibility());
        // Opening the price breaks fills the volume pricing table, which has three tiers for this
        // valve.
        click(valve, R.id.priceBreakButton);
        assertEquals(3, ((RecyclerView) valve.findViewById(R.id.volumePricingTableView)).getAdapter().getItemCount());
        // Tapping the first badge puts that badge's description into the shared description label.
        click(valve, R.id.badge1ImageView);
        assertEquals("WaterMark certified for potable water", text(valve, R.id.badgeDescriptionTextView));

        ProductDetailsViewController elbow = details("PLUFITCOP", "FIT-CU-ELB-15");
        // The elbow's quantity offer shows the offer block with its special price and threshold,
        // and this product has no price-breaks button.
        assertEquals(View.VISIBLE, elbow.findViewById(R.id.offerConstraintLayout).getVisibility());
        assertEquals("$16.90", text(elbow, R.id.specialPriceLabel));
        assertEquals("When you purchase 5 or more.", text(elbow, R.id.specialPriceOffer));
        assertEquals(View.GONE, elbow.findViewById(R.id.priceBreaksButtonConstraintLayout).getVisibility());
        // Another size in the same valve category has no price breaks, so its button block is
        // hidden too.
        assertEquals(View.GONE, details("PLUVLVBAL", "VLV-BALL-25").findViewById(R.id.priceBreaksButtonConstraintLayout).getVisibility());
    }

    @Test
    public void aProductFromItsListLoadsWhicheverOfItsRepliesComesFirst() {
        // Opened from a parcelled Intent (see start); the asset groups' reply may come first.
        for (int open = 0; open < 10; open++) {
            // Ten openings give the two replies repeated chances to arrive in either order, and
            // each run must still end with five rows and the specification sheet first.
            ListView list = rows(details("PLUVLVBAL", "VLV-BALL-20"), R.id.moreInformationListView, 5);
            assertEquals("Specification sheet", rowText(list, 0, R.id.nameLabel));
        }
    }

    @Test
    public void moreInformationListsLinksGroupsAndLocationsAndOpensTheCataloguePage() {
        // This runs as a guest, and the more-information list still fills.
        ProductDetailsViewController valve = details("PLUVLVBAL", "VLV-BALL-20");
        ListView list = rows(valve, R.id.moreInformationListView, 5);
        assertEquals("Specification sheet", rowText(list, 0, R.id.nameLabel));
        // The fifth row is the catalogue page, the only row whose extra button is pressed below.
        assertEquals("Catalogue Page", rowText(list, 4, R.id.nameLabel));
        click(valve, R.id.moreInfoButton);
        assertEquals("Installation", text(valve, R.id.heading1Label));

        // The extra button on the catalogue row fires the PDF screen's Intent, which carries the
        // product code.
        list.getChildAt(4).findViewById(R.id.extraButton).performClick();
        Intent pdf = nextScreen(valve);
        assertEquals("VLV-BALL-20", pdf.getStringExtra("Product code"));
        PdfActivity page = start(PdfActivity.class, pdf);
        assertEquals("Displaying results for VLV-BALL-20", text(page, R.id.resultTv));
        WebView viewer = page.findViewById(R.id.webview);
        // The viewer is a bundled pdf.js page whose file parameter holds the catalogue PDF's URL,
        // percent-encoded, with a page fragment at the end.
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=https%3A%2F%2Fwww.example.com%2Fcatalogue%2Fplumbing-2024.pdf#page=1",
                shadowOf(viewer).getLastLoadedUrl());
        // Universal access from file URLs stays off even though the viewer page is itself loaded
        // from a file URL.
        assertFalse(viewer.getSettings().getAllowUniversalAccessFromFileURLs());

        // A list without an image row passes no product code.
        pdf.removeExtra("Product code");
        // The screen still starts without the extra, and its label keeps the prefix with nothing
        // after it.
        assertEquals("Displaying results for ", text(start(PdfActivity.class, pdf), R.id.resultTv));
    }

    @Test
    public void aPromoCodeUpdatesThePriceIsInvalidOrListsItsOtherProducts() throws Exception {
        // The promo-code block only appears for a signed-in account.
        signInAndVisitHome(JACK, "Plumber1");
        ProductDetailsViewController heater = details("HWSHTRSPC", "HTR-GAS-SP25");
        // The field comes prefilled with the heater's own promo code, so the first press tries
        // that code unchanged.
        assertEquals("WINTER10", text(heater, R.id.promocodeTextField));
        click(heater, R.id.promocodeButton);
        assertEquals("We've found and updated this product with your price.", dialogMessage(waitForDialog("Product Updated")));
        // lastReceived returns the most recent productSearch request, and the promo code travels
        // in its contract field.
        assertEquals("WINTER10", lastReceived("productSearch").optString("contract"));
        // The reload arrives later, so the test waits for the price to show the promo price before
        // reading the list.
        waitFor(() -> text(heater, R.id.priceLabel).equals("$1124.10"));
        // The reload puts the product's link in front of the more-information list and tells the
        // list, which a layout pass without a new measure (the screen's next frame) relies on.
        ListView information = heater.findViewById(R.id.moreInformationListView);
        information.layout(0, 0, 480, 800);
        shadowOf(information).populateItems();
        assertEquals("Installation guide", rowText(information, 0, R.id.nameLabel));
        // After the reload the list holds that single link and nothing else.
        assertEquals(1, information.getAdapter().getCount());
        // Once a promo code has applied, the same button changes to listing the promo's products.
        assertEquals("View All\nProducts", text(heater, R.id.promocodeButton));

        // An unknown code gets the not-valid message instead.
        type(heater, R.id.promocodeTextField, "SUMMER99");
        click(heater, R.id.promocodeButton);
        assertTrue(dialogMessage(waitForDialog("Product not found")).startsWith("Sorry your promo code is not valid."));

        // WINTER10 is valid for the heater but not linked to this valve, which is the third
        // outcome.
        ProductDetailsViewController valve = details("PLUVLVBAL", "VLV-BALL-20");
        type(valve, R.id.promocodeTextField, "WINTER10");
        click(valve, R.id.promocodeButton);
        AlertDialog linked = waitForDialog("Product not found");
        assertTrue(dialogMessage(linked).startsWith("The current product isn't linked with the promocode you entered."));
        // The negative button of the not-linked dialog leads to the promo's product list instead
        // of closing the dialog quietly.
        press(linked, DialogInterface.BUTTON_NEGATIVE);
        Intent all = nextScreen(valve);
        // The list screen is told to filter by the promo code that was just entered.
        assertEquals("NewPromocode", all.getStringExtra("currentFilterType"));
        ListView promo = rows(start(ProductsViewController.class, all), R.id.productsListView, 2);
        // The promo list holds two products, and the second shows its promo price with its unit.
        assertEquals("$890.10 each", rowText(promo, 1, R.id.priceLabel));
    }

    @Test
    public void addToCartTakesAQuantityThatNeverGoesBelowOne() {
        signInAndVisitHome(JACK, "Plumber1");
        ProductDetailsViewController valve = details("PLUVLVBAL", "VLV-BALL-20");
        click(valve, R.id.addToCartButton);
        assertEquals(View.VISIBLE, valve.findViewById(R.id.cartQuantityConstraintLayout).getVisibility());
        // The quantity starts at 1, so decreasing leaves it at 1.
        click(valve, R.id.decreaseQuantityButton);
        assertEquals("1", text(valve, R.id.currentQuantityLabel));
        // The sequence 1 → 2 → 3 → 2 → 3 ends at 3.
        click(valve, R.id.increaseQuantityButton);
        click(valve, R.id.increaseQuantityButton);
        click(valve, R.id.decreaseQuantityButton);
        click(valve, R.id.increaseQuantityButton);
        assertEquals("3", text(valve, R.id.currentQuantityLabel));
        click(valve, R.id.addProductToCartButton);
        AlertDialog added = waitForDialog("Success");
        assertEquals("Your item has successfully been added to the cart", dialogMessage(added));
        press(added, DialogInterface.BUTTON_NEGATIVE);
        // The cart label shows one item, while the stored cart line keeps the chosen quantity 3 as
        // a String.
        assertEquals("1", text(valve, R.id.cartQuantityLabel));
        assertEquals("3", CartHelper.getInstance().cartItemsArray.get(0).getQuantity());
    }

    @Test
    public void aGuestSeesNoStockCartOrPromoCode() {
        // There is no sign-in here, so the screen shows the guest view.
        ProductDetailsViewController valve = details("PLUVLVBAL", "VLV-BALL-20");
        assertEquals(View.GONE, valve.findViewById(R.id.stockConstraintLayout).getVisibility());
        assertEquals(View.GONE, valve.findViewById(R.id.addToCartConstraintLayouy).getVisibility());
        assertEquals(View.GONE, valve.findViewById(R.id.promocodeConstraintLayout).getVisibility());
    }

    @Test
    public void poaProductsRouteToTheirQuoteScreen() {
        signInAndVisitHome(JACK, "Plumber1");
        // Each row holds a category, a POA product code and the controller that add-to-cart must
        // open, and the code doubles as the failure message.
        String[][] routes = {
                {"GASREGNAT", "REG-NG-APP-20", GasRegulatorApplianceViewController.class.getName()},
                {"GASSAFGRD", "GG-PANEL-3Z", GasRegulatorsGasGuardViewController.class.getName()},
                {"GASREGLPG", "REG-LPG-1S-HP", GasRegulatorsLpgFirstStageViewController.class.getName()},
                {"GASREGNAT", "REG-NG-2S-25", GasRegulatorsLpgSecondStageViewController.class.getName()},
                {"FIBCABSGM", "FIB-SM-12C", FibreQuoterViewController.class.getName()},
                {"GASREGSPC", "REG-SPC-MTO", ProductSelectorViewController.class.getName()}};
        for (String[] route : routes) {
            ProductDetailsViewController details = details(route[0], route[1]);
            click(details, R.id.addToCartButton);
            // The route is checked through the target class of the next screen Intent, without
            // starting that screen.
            assertEquals(route[1], route[2], screen(nextScreen(details)));
        }

        // A POA product with no dedicated quoter shows POA as its price, turns add-to-cart into a
        // quote request and hides the promo code.
        ProductDetailsViewController general = details("HWSCONCOM", "HWS-CF-32C");
        assertEquals("POA", text(general, R.id.priceLabel));
        assertEquals("REQUEST PRICE QUOTE", text(general, R.id.textView22));
        assertEquals(View.GONE, general.findViewById(R.id.promocodeConstraintLayout).getVisibility());
        click(general, R.id.addToCartButton);
        // The quantity starts at 1, so one increase sends 2 as quoteQuantity.
        click(general, R.id.increaseQuantityButton);
        click(general, R.id.addProductToCartButton);
        // The Intent goes through parcelled before its extras are read, so the Product extra is
        // read back as a Serializable.
        Intent quote = parcelled(nextScreen(general));
        assertEquals(RequestQuoteViewController.class.getName(), screen(quote));
        assertEquals("General", quote.getStringExtra("gasQuoteType"));
        assertEquals("2", quote.getStringExtra("quoteQuantity"));
        assertEquals("HWS-CF-32C", ((Product) quote.getSerializableExtra("quoteProduct")).getCode());
    }

    @Test
    public void stockShowsEachLocationsQuantities() {
        signInAndVisitHome(JACK, "Plumber1");
        ProductDetailsViewController valve = details("PLUVLVBAL", "VLV-BALL-20");
        // Stock needs a signed-in account, and the button fires the stock screen's Intent.
        click(valve, R.id.stockButton);
        StockViewController stock = start(StockViewController.class, nextScreen(valve));
        ListView list = rows(stock, R.id.productsListView, 2);
        assertEquals("Melbourne DC", rowText(list, 0, R.id.locationLabel));
        assertEquals("148", rowText(list, 0, R.id.stockAvailableLabel));
        // The on-order line carries the due date from the stock data.
        assertEquals("Stock on order (Due at plant on 2025-07-14)", rowText(list, 0, R.id.stockOnOrderLabel));
        // The could-make block is hidden on the first row, and the second row hides its header.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.couldMakeConstraintLayout).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.headerConstraintLayout).getVisibility());
        // Opened without a product, the screen shows an empty list.
        assertEquals(0, ((ListView) start(StockViewController.class).findViewById(R.id.productsListView)).getCount());
    }

    @Test
    public void detailsThatCannotBeReadCloseTheProgressAndSaySo() {
        // The list loads while the server is still up, and the tapped row's Intent is kept so that
        // only the details request fails.
        ProductsViewController products = start(ProductsViewController.class, products(category("PLUVLVBAL", "")));
        Intent valve = tap(products, rows(products, R.id.productsListView, 2), 0);
        stopServer();
        start(ProductDetailsViewController.class, valve);
        assertEquals("Please try again.", dialogMessage(waitForDialog("Something went wrong")));
        // The error path must also dismiss the loading dialog, so no ProgressDialog is left
        // showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    @Test
    public void shareMailsTheProductWithItsLink() {
        ProductDetailsViewController valve = details("PLUVLVBAL", "VLV-BALL-20");
        ImageView image = valve.findViewById(R.id.productImageView);
        // Share saves the shown image, so the test waits until a drawable is set.
        waitFor(() -> image.getDrawable() != null);
        // The device's media store, which keeps the image that the mail attaches.
        shadowOf(valve.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new ByteArrayOutputStream());
        click(valve, R.id.shareButton);
        // Share fires a chooser, and the mail Intent is inside it as EXTRA_INTENT.
        Intent mail = nextScreen(valve).getParcelableExtra(Intent.EXTRA_INTENT);
        String app = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        // The subject is the product name and code, a dash and the app's name.
        assertEquals("Brass ball valve 20 mm, lever handle, VLV-BALL-20 - " + app, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // The body ends with a spec link built from the category and the product code.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.example.com/product-specs/PLUVLVBAL/VLV-BALL-20"));

        // Where the media store can't keep the image (no stream for its next entry), the mail goes without it.
        click(valve, R.id.shareButton);
        assertNull(((Intent) nextScreen(valve).getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // Shared before its image has loaded, the mail goes without it too.
        image.setImageDrawable(null);
        // Clearing the drawable stands for an image that has not loaded yet.
        click(valve, R.id.shareButton);
        assertNull(((Intent) nextScreen(valve).getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
