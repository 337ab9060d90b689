/*
 * Walks the catalogue screens under Robolectric against the test server. It covers Home's banner
 * slider and advert, the category, brand, new and recent-purchase tabs, the sector filter, and
 * product lists for promo codes, clearance and grouped categories. It also covers product search
 * and weekly specials. Small helpers wait for a list's adapter to reach an expected row count
 * before drawing rows, tap a row and return the intent it started, and read labels. Each test
 * moves between screens by starting the next activity from a captured intent. Prices depend on the
 * signed-in account and on the stored "prices" preference, which signInAndVisitHome refreshes.
 */
package com.fendavel.legendshoppingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Category;
import com.fendavel.legendshoppingapp.classes.Product;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class CatalogueTest extends ShopTest {

    static final String JACK = "jack.morrison@southerncrossplumbing.example";

    /** Signs in, then lets Home store the user's details (prices, orders) as the app does. */
    static void signInAndVisitHome(String username, String password) {
        signIn(username, password);
        // The old value is removed so that the wait below ends only once Home has stored this
        // user's setting, not the previous user's.
        CustomPreferences.editor.remove("prices").commit();
        start(HomeViewController.class);
        waitFor(() -> !CustomPreferences.preferences.getString("prices", "").isEmpty());
    }

    /** Waits until the list shows this many rows and draws them. */
    static ListView rows(Activity activity, int listId, int count) {
        ListView list = activity.findViewById(listId);
        // Rows come from server replies, so the adapter may be missing or still hold old data.
        // Waiting for the exact count before populating keeps getChildAt from reading stale rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
        return list;
    }

    static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    static Intent tap(Activity activity, ListView list, int row) {
        // The row index is passed as both position and id; nextScreen then gives the intent the
        // click started.
        list.performItemClick(list.getChildAt(row), row, row);
        return nextScreen(activity);
    }

    static Intent products(Category category) {
        // The category travels as a serializable extra under categoryObject, the key the products
        // screen is opened with throughout these tests.
        return new Intent(RuntimeEnvironment.getApplication(), ProductsViewController.class).putExtra("categoryObject", category);
    }

    static Category category(String code, String desc) {
        // Only the code and description matter here; the other three fields are left empty.
        return new Category(code, desc, "", "", "");
    }

    static JSONObject lastReceived(String call) {
        List<JSONObject> calls = server.received(call);
        return calls.get(calls.size() - 1);
    }

    /** Opens the screen and closes it again: the timer thread of its slider must end with it. */
    private static void sliderTimerEndsWithTheScreen(Class<? extends Activity> screen) {
        // Threads alive before the screen starts are excluded, so only threads this screen created
        // are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("Timer") && !before.contains(thread)).collect(Collectors.toList());
        // Exactly one new thread whose name starts like a java.util.Timer thread must appear.
        assertEquals(1, timers.size());
        controller.pause().stop().destroy();
        // After the screen is destroyed, the test waits until none of those timer threads is
        // alive.
        waitFor(() -> timers.stream().noneMatch(Thread::isAlive));
    }

    private static Intent slide(HomeViewController home, int position) {
        ViewPager pager = home.findViewById(R.id.viewPager);
        // Instantiating the page directly gives its view without swiping, and its extra button
        // starts the banner's target screen.
        View page = (View) pager.getAdapter().instantiateItem(pager, position);
        page.findViewById(R.id.extraButton).performClick();
        return nextScreen(home);
    }

    @Test
    public void homeBannersOpenTheirScreensAndAGuestCallsContactUs() {
        HomeViewController home = start(HomeViewController.class);
        ViewPager pager = home.findViewById(R.id.viewPager);
        // The slider fills with four pages, and the first page's image must load before its button
        // is used.
        waitFor(() -> pager.getAdapter().getCount() == 4);
        View banner = (View) pager.getAdapter().instantiateItem(pager, 0);
        waitFor(() -> ((ImageView) banner.findViewById(R.id.sliderImageView)).getDrawable() != null);

        Intent product = slide(home, 0);
        ProductDetailsViewController details = start(ProductDetailsViewController.class, product);
        waitFor(() -> text(details, R.id.productCodeLabel).equals("REG-LPG-2S-16"));
        assertEquals("$89.00", text(details, R.id.priceLabel));

        // Banners 1 to 3 lead to a category, a web link held in the intent's data, and a brand
        // filter, each read from the started intent.
        assertEquals("HWS", ((Category) slide(home, 1).getSerializableExtra("categoryObject")).getCode());
        assertEquals("https://www.example.com/trade-nights", slide(home, 2).getDataString());
        Intent brand = slide(home, 3);
        assertEquals("Brand", brand.getStringExtra("currentFilterType"));
        assertEquals("HEATWISE", ((Category) brand.getSerializableExtra("brandObject")).getCode());

        // As a guest, the call button opens Contact Us; a signed-in user gets a dialog instead, as
        // checked further down.
        click(home, R.id.callButton);
        assertEquals(ContactUsViewController.class.getName(), nextScreen(home).getComponent().getClassName());
    }

    @Test
    public void signedInHomeShowsTheAdvertOnceTheFooterTextAndTheManager() {
        signIn(JACK, "Plumber1");
        HomeViewController home = start(HomeViewController.class);
        View popup = home.findViewById(R.id.popupConstraintLayout);
        // The advert popup appears for a signed-in user, and the sticky footer text is saved in
        // preferences under STICKYHEAD.
        waitFor(() -> popup.getVisibility() == View.VISIBLE);
        waitFor(() -> CustomPreferences.preferences.getString("STICKYHEAD", "").contains("Free metro delivery"));
        assertEquals("My Account", text(home, R.id.signInButtonLabel));
        assertEquals("0", text(home, R.id.cartQuantityLabel));

        click(home, R.id.popupLinkButton);
        Intent promo = nextScreen(home);
        // The advert's link opens products for its promo code and hides the popup.
        assertEquals("WINTER10", promo.getStringExtra("currentPromocode"));
        assertEquals(View.GONE, popup.getVisibility());

        HomeViewController again = start(HomeViewController.class);
        // Waiting for the second "Comparing " log entry lets the second Home finish its check,
        // after which the advert stays hidden, so it shows only once.
        waitFor(() -> ShadowLog.getLogsForTag("Comparing ").size() == 2);
        assertEquals(View.GONE, again.findViewById(R.id.popupConstraintLayout).getVisibility());

        CategoriesViewController categories = start(CategoriesViewController.class);
        // The footer text stored earlier appears on Categories; closing it there keeps it hidden
        // on a Products screen opened afterwards.
        assertEquals("Free metro delivery on online orders over $250", text(categories, R.id.stickyFooterLabel));
        click(categories, R.id.closeStickyFooterButton);
        assertEquals(View.GONE, start(ProductsViewController.class).findViewById(R.id.stickyFooterPopupConstraintLayout).getVisibility());

        click(again, R.id.callButton);
        AlertDialog manager = waitForDialog("Client Relationship Manager");
        // Once signed in, the call button names the client relationship manager in a dialog
        // instead of opening Contact Us.
        assertEquals("Your client relationship manager is Megan Fraser", dialogMessage(manager));
        click(again, R.id.myOrdersButton);
        assertEquals(MyOrdersViewController.class.getName(), nextScreen(again).getComponent().getClassName());
    }

    @Test
    public void categoriesTabsListTheirRowsAndDrillDownToProducts() {
        signIn(JACK, "Plumber1");
        CategoriesViewController categories = start(CategoriesViewController.class);
        // Four categories load. Row 1 drills down two levels of subcategories before reaching a
        // list of two products, whose code shows in orderedOnLabel.
        ListView list = rows(categories, R.id.productsListView, 4);
        assertEquals("Gas", rowText(list, 1, R.id.nameLabel));

        ProductsViewController gas = start(ProductsViewController.class, tap(categories, list, 1));
        ProductsViewController regulators = start(ProductsViewController.class, tap(gas, rows(gas, R.id.productsListView, 2), 0));
        ListView kinds = rows(regulators, R.id.productsListView, 3);
        assertEquals("LPG Regulators", rowText(kinds, 0, R.id.nameLabel));
        ProductsViewController lpg = start(ProductsViewController.class, tap(regulators, kinds, 0));
        assertEquals("REG-LPG-2S-16", rowText(rows(lpg, R.id.productsListView, 2), 0, R.id.orderedOnLabel));

        click(categories, R.id.brandsButton);
        list = rows(categories, R.id.productsListView, 6);
        // On the Brands tab the brand travels as brandObject, and the products screen takes its
        // title from the brand's name.
        Intent brand = tap(categories, list, 4);
        assertEquals("HEATWISE", ((Category) brand.getSerializableExtra("brandObject")).getCode());
        ProductsViewController heatwise = start(ProductsViewController.class, brand);
        assertEquals("Heatwise", text(heatwise, R.id.categoryNameLabel));
        assertEquals("Hot Water & Heating", rowText(rows(heatwise, R.id.productsListView, 1), 0, R.id.nameLabel));

        click(categories, R.id.newButton);
        assertEquals("Plumbing", rowText(rows(categories, R.id.productsListView, 3), 0, R.id.nameLabel));

        click(categories, R.id.recentPurchasesButton);
        // Waiting for exactly one request and a closed dialog ensures the list is the reply's.
        // Every recent row must then have a code longer than six characters, the length that lists
        // products, as the test below shows.
        waitFor(() -> server.received("getRecentPurchases").size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        ListView recent = categories.findViewById(R.id.productsListView);
        for (int i = 0; i < recent.getAdapter().getCount(); i++) {
            assertTrue(((Category) recent.getAdapter().getItem(i)).getCode().length() > 6);
        }
    }

    @Test
    public void theSectorFilterNarrowsTheListAndCanBeRemovedOrClosed() {
        CategoriesViewController categories = start(CategoriesViewController.class);
        // A guest sees four categories before any filter is applied.
        rows(categories, R.id.productsListView, 4);

        click(categories, R.id.filterButton);
        rows(categories, R.id.listView, 3);
        // The close button hides the sector list without choosing a sector.
        click(categories, R.id.closeListViewButton);
        assertEquals(View.GONE, categories.findViewById(R.id.listView).getVisibility());

        click(categories, R.id.filterButton);
        ListView sectors = rows(categories, R.id.listView, 3);
        assertEquals("Industrial", rowText(sectors, 2, R.id.nameLabel));
        tap(categories, sectors, 2);
        // Choosing Industrial turns the button into REMOVE FILTER and repeats the category search
        // with sector IND, which leaves three categories.
        assertEquals("REMOVE FILTER", text(categories, R.id.filterButton));
        ListView list = rows(categories, R.id.productsListView, 3);
        assertEquals("IND", lastReceived("categorySearchWithPhrase").optString("sector"));

        Intent gas = tap(categories, list, 1);
        // The chosen sector passes on to the products screen, which has its own Remove Filter
        // button. Pressing that clears the sector there, but Categories stays filtered until its
        // own button is pressed below.
        assertEquals("IND", gas.getStringExtra("currentSector"));
        ProductsViewController products = start(ProductsViewController.class, gas);
        assertEquals("Remove Filter", text(products, R.id.filterButton));
        rows(products, R.id.productsListView, 2);
        click(products, R.id.filterButton);
        assertEquals("FILTER", text(products, R.id.filterButton));
        rows(products, R.id.productsListView, 2);
        click(products, R.id.filterButton);
        rows(products, R.id.listView, 3);
        click(products, R.id.closeListViewButton);
        assertEquals(View.GONE, products.findViewById(R.id.listView).getVisibility());

        click(categories, R.id.filterButton);
        assertEquals("FILTER", text(categories, R.id.filterButton));
        rows(categories, R.id.productsListView, 4);
    }

    @Test
    public void productsOfAPromoCodeBrandClearanceAndAGroupedCategory() {
        signInAndVisitHome(JACK, "Plumber1");
        ProductsViewController promo = start(ProductsViewController.class,
                products(category("", "Winter specials")).putExtra("currentPromocode", "WINTER10"));
        ListView heaters = rows(promo, R.id.productsListView, 2);
        // The price shown comes from the preference stored by signInAndVisitHome; the promo code's
        // list holds two heaters.
        assertEquals("$1124.10 each", rowText(heaters, 0, R.id.priceLabel));
        // The sector filter and its removal search the promo code's products again.
        click(promo, R.id.filterButton);
        tap(promo, rows(promo, R.id.listView, 3), 0);
        rows(promo, R.id.productsListView, 2);
        // Row 0 of the sector list searches with sector RES; pressing the filter button again
        // repeats the search with an empty sector.
        assertEquals("RES", lastReceived("productSearch").optString("sector"));
        click(promo, R.id.filterButton);
        heaters = rows(promo, R.id.productsListView, 2);
        assertEquals("", lastReceived("productSearch").optString("sector"));
        Intent details = tap(promo, heaters, 0);
        // Tapping a product passes the product itself to its details as productObject.
        assertEquals("HTR-GAS-SP25", ((Product) details.getSerializableExtra("productObject")).getCode());

        ProductsViewController clearance = start(ProductsViewController.class,
                products(category("", "CLEARANCE SPECIALS")).putExtra("currentClearanceSpecials", "Y"));
        ListView clearanceRows = rows(clearance, R.id.productsListView, 2);
        // The clearance flag Y is passed on from the list to the next screen.
        assertEquals("Y", tap(clearance, clearanceRows, 0).getStringExtra("currentClearanceSpecials"));

        ProductsViewController grouped = start(ProductsViewController.class, products(category("PLUFITCOP", "Copper Fittings")));
        ListView fittings = rows(grouped, R.id.productsListView, 3);
        // In a grouped category the first row shows the grouped layout with its features text,
        // while the next row hides it.
        assertEquals(View.VISIBLE, fittings.getChildAt(0).findViewById(R.id.mainGroupedConstraintLayout).getVisibility());
        assertTrue(rowText(fittings, 0, R.id.featuresLabel).contains("Solder ring fitting"));
        assertEquals(View.GONE, fittings.getChildAt(1).findViewById(R.id.mainGroupedConstraintLayout).getVisibility());
    }

    @Test
    public void onlyCodesLongerThanSixCharactersListProducts() {
        ProductsViewController valves = start(ProductsViewController.class, products(category("PLUVLV", "Valves")));
        assertEquals("Ball Valves", rowText(rows(valves, R.id.productsListView, 1), 0, R.id.nameLabel));
        // A six-character code runs a category search with that code as hierCode and lists a
        // subcategory rather than products.
        assertEquals("PLUVLV", lastReceived("categorySearchWithPhrase").optString("hierCode"));

        ProductsViewController ball = start(ProductsViewController.class, products(category("PLUVLVBAL", "Ball Valves")));
        ListView list = rows(ball, R.id.productsListView, 2);
        assertEquals("VLV-BALL-20", rowText(list, 0, R.id.orderedOnLabel));
        waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.categoryImage)).getDrawable() != null);
        // A nine-character code runs a product search with that code as categoryCode, and product
        // images load into the rows.
        assertEquals("PLUVLVBAL", lastReceived("productSearch").optString("categoryCode"));
    }

    @Test
    public void productPricesShowAsTheUserMaySeeThem() {
        Intent lpg = products(category("GASREGLPG", "LPG Regulators"));
        ListView guest = rows(start(ProductsViewController.class, lpg), R.id.productsListView, 2);
        // A guest's rows hide the price block entirely.
        assertEquals(View.GONE, guest.getChildAt(0).findViewById(R.id.priceConstraintLayout).getVisibility());

        signInAndVisitHome(JACK, "Plumber1");
        ListView trade = rows(start(ProductsViewController.class, lpg), R.id.productsListView, 2);
        assertEquals("$89.00 each", rowText(trade, 0, R.id.priceLabel));
        // A trade user sees the price with its unit; a product without a price shows POA.
        assertEquals("POA each", rowText(trade, 1, R.id.priceLabel));

        signInAndVisitHome("liam.oconnor@southerncrossplumbing.example", "Apprentice3");
        // This account's prices preference is N, so its rows show only the unit, with no price.
        assertEquals("N", CustomPreferences.preferences.getString("prices", ""));
        ListView noPrices = rows(start(ProductsViewController.class, lpg), R.id.productsListView, 2);
        assertEquals("each", rowText(noPrices, 0, R.id.priceLabel));

        signInAndVisitHome("chloe.bennett@pinnaclefibre.example", "Fibre2025");
        ListView quoter = rows(start(ProductsViewController.class, lpg), R.id.productsListView, 2);
        // The quoting account also sees no prices, on both rows.
        assertEquals("each", rowText(quoter, 0, R.id.priceLabel));
        assertEquals("each", rowText(quoter, 1, R.id.priceLabel));
    }

    @Test
    public void searchByPhraseInEachTabByCustomerCodeAndByBarcode() {
        signIn(JACK, "Plumber1");
        SearchViewController search = start(SearchViewController.class);
        type(search, R.id.editText, "ball valve");
        click(search, R.id.productsButton);
        // The same phrase is searched in whichever tab is chosen: two products, one category and
        // one brand.
        assertEquals("VLV-BALL-25", rowText(rows(search, R.id.productsListView, 2), 1, R.id.orderedOnLabel));
        click(search, R.id.categoriesButton);
        Intent plumbing = tap(search, rows(search, R.id.productsListView, 1), 0);
        // The phrase travels on with the category that is tapped.
        assertEquals("ball valve", plumbing.getStringExtra("currentSearchPhrase"));
        click(search, R.id.brandsButton);
        assertEquals("Brassco", rowText(rows(search, R.id.productsListView, 1), 0, R.id.nameLabel));

        click(search, R.id.productsButton);
        rows(search, R.id.productsListView, 2);
        type(search, R.id.customerCodeTextField, "SCP-BV20");
        ((EditText) search.findViewById(R.id.customerCodeTextField)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching by customer code clears the phrase field and finds the one product matched to
        // that code.
        assertEquals("", text(search, R.id.editText));
        ListView coded = rows(search, R.id.productsListView, 1);
        assertEquals("VLV-BALL-20", rowText(coded, 0, R.id.orderedOnLabel));
        // Back from a product's details, the Products tab still searches products.
        tap(search, coded, 0);
        type(search, R.id.editText, "ball valve");
        ((EditText) search.findViewById(R.id.editText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("VLV-BALL-25", rowText(rows(search, R.id.productsListView, 2), 1, R.id.orderedOnLabel));

        click(search, R.id.barcodeButton);
        // The barcode button starts a scanner for a result. The test returns a SCAN_RESULT extra,
        // and that code fills the phrase field.
        Intent scan = shadowOf(search).getNextStartedActivityForResult().intent;
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "REG-LPG-2S-16"));
        assertEquals("REG-LPG-2S-16", text(search, R.id.editText));
        Intent scanned = tap(search, rows(search, R.id.productsListView, 1), 0);
        // The scanned code is searched as itemCode, and the single result opens its details.
        assertEquals("REG-LPG-2S-16", lastReceived("productSearch").optString("itemCode"));
        ProductDetailsViewController details = start(ProductDetailsViewController.class, scanned);
        waitFor(() -> text(details, R.id.productNameLabel).equals("Two-stage LPG regulator, 16 kg/h"));
    }

    @Test
    public void searchShowsTheCartOnceTheUserHasSignedInElsewhere() {
        ActivityController<SearchViewController> search = Robolectric.buildActivity(SearchViewController.class).setup();
        // Built before sign-in, the screen hides the cart button; after signing in elsewhere, a
        // stop and restart must show it.
        assertEquals(View.GONE, search.get().findViewById(R.id.cartButton).getVisibility());
        signIn(JACK, "Plumber1");
        search.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, search.get().findViewById(R.id.cartButton).getVisibility());
    }

    @Test
    public void homeAndWeeklySpecialsStopTheirSliderTimersWhenClosed() {
        sliderTimerEndsWithTheScreen(HomeViewController.class);
        sliderTimerEndsWithTheScreen(WeeklySpecialsViewController.class);
    }

    @Test
    public void weeklySpecialsListTheLinksAndShowTheSlider() {
        WeeklySpecialsViewController specials = start(WeeklySpecialsViewController.class);
        // Three links and three slider pages load, and tapping a link shows the under-development
        // dialog.
        ListView list = rows(specials, R.id.weeklySpecialListView, 3);
        ViewPager pager = specials.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        tap(specials, list, 0);
        assertEquals("This section is currently under development", dialogMessage(waitForDialog("Under Development")));

        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        page.findViewById(R.id.extraButton).performClick();
        Intent product = nextScreen(specials);
        // The slider's button passes a product code as the search phrase, and the details screen
        // opens for that code.
        assertEquals("FIT-CU-ELB-15", product.getStringExtra("currentSearchPhrase"));
        ProductDetailsViewController details = start(ProductDetailsViewController.class, product);
        waitFor(() -> text(details, R.id.productCodeLabel).equals("FIT-CU-ELB-15"));
    }

    @Test
    public void theProductSelectorOpensTheFourGasRegulatorScreens() {
        ProductSelectorViewController selector = start(ProductSelectorViewController.class);
        ListView list = rows(selector, R.id.moreMenuListView, 4);
        // Rows 0 to 3 of the selector lead, in order, to these four screens.
        Class<?>[] screens = {GasRegulatorApplianceViewController.class, GasRegulatorsGasGuardViewController.class,
                GasRegulatorsLpgSecondStageViewController.class, GasRegulatorsLpgFirstStageViewController.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), tap(selector, list, i).getComponent().getClassName());
        }
    }
}
