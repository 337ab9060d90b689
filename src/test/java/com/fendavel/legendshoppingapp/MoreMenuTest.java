/*
 * Robolectric tests of the More menu, checking which items each kind of account sees and where
 * each item leads. The menu lists local items first, then appends topic links from a server reply,
 * so every test first waits for those links. Taps are located by an item's displayed name and
 * return the intent the tap fired, which the tests check for target class, action, data or extras.
 * The Contact Us tests also cover switching regions and opening the office address as a map query.
 */
package com.fendavel.legendshoppingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.livechatinc.inappchat.ChatWindowView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreMenuTest extends ShopTest {

    /**
     * These three links come from the server and always end the menu, after the items set by
     * account type.
     */
    private static final List<String> TOPIC_LINKS = Arrays.asList("Product Catalogues", "Safety Data Sheets", "Trade Training Events");

    /** Opens the More menu and waits for the server's topic links to be appended. */
    private static MoreMenuViewController moreMenu() {
        MoreMenuViewController more = start(MoreMenuViewController.class);
        // The menu is usable before the reply arrives, so the wait is on the full set of links,
        // not on any rows.
        waitFor(() -> names(more).containsAll(TOPIC_LINKS));
        return more;
    }

    private static List<String> names(MoreMenuViewController more) {
        ListView list = more.findViewById(R.id.moreMenuListView);
        List<String> names = new ArrayList<>();
        // Each row is built afresh from the adapter, so the names reflect the adapter's data even
        // for rows that were never laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.nameLabel)).getText().toString());
        }
        return names;
    }

    /** Taps the item of this name and returns what it started. */
    private static Intent tap(MoreMenuViewController more, String name) {
        // The name is looked up each time, because the positions differ between guest, account and
        // quoter menus.
        int position = names(more).indexOf(name);
        ((ListView) more.findViewById(R.id.moreMenuListView)).performItemClick(null, position, position);
        return nextScreen(more);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void aGuestGetsContactUsFeedbackAndTheTopicLinks() {
        start(SplashViewController.class);
        // The splash screen stores "0" under cacc, and the test waits for it before opening the
        // menu. The guest menu depends on that value.
        waitFor(() -> "0".equals(CustomPreferences.preferences.getString("cacc", "")));
        MoreMenuViewController more = moreMenu();

        List<String> expected = new ArrayList<>(Arrays.asList("Contact Us", "Feedback"));
        expected.addAll(TOPIC_LINKS);
        // A guest sees only Contact Us and Feedback before the topic links.
        assertEquals(expected, names(more));
        assertEquals("App v2.0.8", text(more, R.id.versionLabel));

        Intent link = tap(more, "Safety Data Sheets");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/safety-data-sheets", link.getDataString());
        // Feedback starts a chooser. The send-email intent is wrapped inside it as EXTRA_INTENT.
        Intent feedback = tap(more, "Feedback").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals("feedback@example.com", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The terms button opens its page as a plain view of that web address.
        click(more, R.id.termsConditionsButton);
        assertEquals("https://www.example.com/terms", nextScreen(more).getDataString());
    }

    @Test
    public void eachItemOfAnAccountOpensItsScreen() {
        signIn("jack.morrison@southerncrossplumbing.example", "Plumber1");
        MoreMenuViewController more = moreMenu();

        // A full account's twelve items come in this exact order before the topic links.
        List<String> expected = new ArrayList<>(Arrays.asList("Contact Us", "My Orders (Last 12 Months)", "My Invoices",
                "Clearance Specials", "Request A Pricelist", "Fibre Quoter", "Manage Delivery Addresses",
                "Manage Credit Cards", "Manage Carts", "Manage Users", "Request A Statement", "Feedback"));
        expected.addAll(TOPIC_LINKS);
        assertEquals(expected, names(more));

        assertOpens(ContactUsViewController.class, tap(more, "Contact Us"));
        Intent orders = tap(more, "My Orders (Last 12 Months)");
        assertOpens(MyOrdersViewController.class, orders);
        assertEquals("N", orders.getStringExtra("filtered"));
        assertOpens(MyInvoicesViewController.class, tap(more, "My Invoices"));
        Intent clearance = tap(more, "Clearance Specials");
        assertOpens(ProductsViewController.class, clearance);
        // Clearance Specials reuses the products screen, with a flag set to "Y" and the categories
        // filter type.
        assertEquals("Y", clearance.getStringExtra("currentClearanceSpecials"));
        assertEquals("Categories", clearance.getStringExtra("currentFilterType"));
        assertOpens(RequestAPricelistViewController.class, tap(more, "Request A Pricelist"));
        assertOpens(FibreQuoterViewController.class, tap(more, "Fibre Quoter"));
        assertOpens(ManageDeliveryAddressViewController.class, tap(more, "Manage Delivery Addresses"));
        assertOpens(ManageCreditCardsViewController.class, tap(more, "Manage Credit Cards"));
        assertOpens(ManageCartsViewController.class, tap(more, "Manage Carts"));
        assertOpens(ManageUsersViewController.class, tap(more, "Manage Users"));
        tap(more, "Request A Statement");
        // Request A Statement opens no screen. It asks for confirmation in a dialog instead.
        AlertDialog statement = waitForDialog("Request a statement?");
        assertEquals("Would you like to send a statement to the billing account statement email address?", dialogMessage(statement));
        click(more, R.id.addNewCardButton);
        assertOpens(AddNewCreditCardViewController.class, nextScreen(more));
    }

    @Test
    public void aQuoterGetsMyQuotesAndNearbyDistributor() {
        signIn("chloe.bennett@pinnaclefibre.example", "Fibre2025");
        MoreMenuViewController more = moreMenu();

        // This account gets My Quotes instead of My Orders and My Invoices, and Nearby Distributor
        // after Feedback.
        List<String> expected = new ArrayList<>(Arrays.asList("Contact Us", "My Quotes", "Clearance Specials",
                "Request A Pricelist", "Fibre Quoter", "Manage Delivery Addresses", "Manage Credit Cards", "Manage Carts",
                "Manage Users", "Request A Statement", "Feedback", "Nearby Distributor"));
        expected.addAll(TOPIC_LINKS);
        assertEquals(expected, names(more));
        assertOpens(MyQuotesViewController.class, tap(more, "My Quotes"));
        assertOpens(NearbyDistributorViewController.class, tap(more, "Nearby Distributor"));
    }

    @Test
    public void liveChatShowsTheUsersChatWindow() {
        signIn("jack.morrison@southerncrossplumbing.example", "Plumber1");
        MoreMenuViewController more = moreMenu();
        click(more, R.id.chatButton);

        ViewGroup content = more.findViewById(android.R.id.content);
        // The chat window is added as the last child of the activity's content view, on top of the
        // menu.
        View chat = content.getChildAt(content.getChildCount() - 1);
        assertTrue(chat instanceof ChatWindowView);
        assertEquals(View.VISIBLE, chat.getVisibility());
        // The first child of the chat view shows the group, the user's name with account number,
        // and the email it was opened with.
        assertEquals("Chat (group 0) as Jack Morrison (100234), jack.morrison@southerncrossplumbing.example",
                ((TextView) ((ViewGroup) chat).getChildAt(0)).getText().toString());
    }

    @Test
    public void contactUsShowsAnOfficeAndTheRegionButtonSwitchesIt() {
        ContactUsViewController contact = start(ContactUsViewController.class);
        // The office details arrive asynchronously, and an empty region label means they haven't
        // been shown yet.
        waitFor(() -> !text(contact, R.id.regionLabel).isEmpty());
        assertEquals("Queensland", text(contact, R.id.regionLabel));
        assertEquals("Opening Hours: Mon-Fri 6:30am - 4:00pm", text(contact, R.id.openingHoursLabel));
        // The first office shown has one contact row. Its columns are joined as name|phone|email.
        assertEquals(Arrays.asList("Brisbane Sales|Phone: 07 5550 0170|Email: qld.sales@shop.example"), contacts(contact));

        click(contact, R.id.regionButton);
        ListView offices = contact.findViewById(R.id.overlayListView);
        // The region button shows an overlay list of three offices.
        assertEquals(3, offices.getAdapter().getCount());
        offices.performItemClick(null, 0, 0);
        // Picking an office hides the overlay and replaces the labels and contact rows with that
        // office's.
        assertEquals(View.GONE, offices.getVisibility());
        assertEquals("Victoria (Head Office)", text(contact, R.id.regionLabel));
        assertEquals("Opening Hours: Mon-Fri 7:00am - 5:00pm", text(contact, R.id.openingHoursLabel));
        assertEquals(Arrays.asList("Customer Service|Phone: 03 5550 0123|Email: sales@shop.example",
                "Accounts|Phone: 03 5550 0130|Email: accounts@shop.example",
                "Technical Support|Email: tech@shop.example"), contacts(contact));

        click(contact, R.id.addressButton);
        Intent map = nextScreen(contact);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The address opens as a geo:0,0 query with the address text, leaving the location lookup
        // to the map app.
        assertEquals("geo:0,0?q=120 Plenty Road Building B Preston VIC 3072 Australia", map.getData().toString());
    }

    /** The office's contact rows as "name|phone|email", leaving out hidden lines. */
    private static List<String> contacts(ContactUsViewController contact) {
        ListView list = contact.findViewById(R.id.locationsListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                // Hidden children are skipped, so a contact without a phone yields just
                // name|email.
                if (row.getChildAt(j).getVisibility() == View.VISIBLE) {
                    // The separator is left out only before child 0, which holds the contact's
                    // name.
                    text.append(j == 0 ? "" : "|").append(((TextView) row.getChildAt(j)).getText());
                }
            }
            rows.add(text.toString());
        }
        return rows;
    }
}
