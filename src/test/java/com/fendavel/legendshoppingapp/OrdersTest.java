/*
 * Robolectric tests of the order, quote and invoice screens. They cover the list contents and
 * status names, the detail screens' charges and lines, and where row and button taps lead. The
 * static helpers wait for a list's adapter to fill, read a label from a freshly built row, and tap
 * a row to get the intent it fired. The first test shifts the seeded order dates before signing
 * in, because My Orders filters them by age. The last test stops the server and checks each
 * screen's error alert and that its progress dialog closes.
 */
package com.fendavel.legendshoppingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Delivery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrdersTest extends ShopTest {

    /**
     * This constant holds the sign-in email, unlike the JACK imported by CheckoutTest.
     */
    private static final String JACK = "jack.morrison@southerncrossplumbing.example";

    /** Waits for the screen's list to hold rows, and returns it. */
    static ListView loadedList(Activity screen, int id) {
        ListView list = screen.findViewById(id);
        // The adapter is set only once the server replies, so it is checked for null before its
        // count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static String cell(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Intent tapRow(Activity screen, ListView list, int row) {
        // The row's own view is passed to the click, for screens whose item handler reads data
        // from the clicked view.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return nextScreen(screen);
    }

    private static OrderDetailsViewController openOrder(String orderNumber) {
        OrderDetailsViewController details = start(OrderDetailsViewController.class,
                new Intent().putExtra("OrderNumber", orderNumber));
        // An empty status label means the order's reply hasn't been shown yet.
        waitFor(() -> !text(details, R.id.orderStatusLabel).isEmpty());
        return details;
    }

    /** The screen's list couldn't be loaded: it says so and its "Please Wait" dialog is gone. */
    private static void failed() {
        AlertDialog alert = waitForDialog("Something went wrong");
        assertEquals("Please try again.", dialogMessage(alert));
        // The alert is checked first, then every progress dialog must have closed, and only then
        // is the alert dismissed for the next screen.
        CheckoutTest.noProgress();
        alert.dismiss();
    }

    /** The rows' references (customerPORef). */
    private static List<String> references(ListView list) {
        List<String> references = new ArrayList<>();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            // The descriptionLabel of an order row holds the customer's purchase order reference.
            references.add(cell(list, row, R.id.descriptionLabel));
        }
        return references;
    }

    @Test
    public void myOrdersListTheAccountsOrdersOfTheLastTwelveMonthsOrTheUsersOwnAndOpenOne() throws Exception {
        // The orders keep the age they had on 2026-12-17, the day of the seed data, whatever today is.
        long days = ChronoUnit.DAYS.between(LocalDate.of(2026, 12, 17), LocalDate.now());
        // The dates are changed in the server's data before sign-in, so the first list request
        // already sees them. For example, if today is 10 days after the seed day, an order dated
        // 2026-12-09 becomes 2026-12-19.
        JSONArray orders = server.data().object("orders").getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            order.put("orderDate", LocalDate.parse(order.getString("orderDate")).plusDays(days).toString());
        }
        signIn(JACK, "Plumber1");
        MyOrdersViewController all = start(MyOrdersViewController.class, new Intent().putExtra("filtered", "N"));
        ListView allList = loadedList(all, R.id.myOrdersListView);

        assertEquals(Arrays.asList("GILBERT-RD-0912", "DOCKLANDS-STAGE2", "PRESTON-STOCK-JUN"), references(allList));
        assertEquals("Ordered", cell(allList, 0, R.id.statusLabel));
        // The first order is 8 days old after the shift, so it reads as ordered 8 days before
        // today.
        assertEquals("ORDERED ON " + LocalDate.now().minusDays(8), cell(allList, 0, R.id.orderedOnLabel));
        Intent details = tapRow(all, allList, 1);
        assertEquals(OrderDetailsViewController.class.getName(), details.getComponent().getClassName());
        // Row 1's tap carries its order number as the OrderNumber extra for the details screen.
        assertEquals("4100274", details.getStringExtra("OrderNumber"));

        // Home's My Orders: Jack's own, not Sarah's DOCKLANDS-STAGE2.
        MyOrdersViewController own = start(MyOrdersViewController.class, new Intent().putExtra("filtered", "Y"));
        // With filtered "Y" only the signed-in user's orders remain, so the middle row drops out.
        assertEquals(Arrays.asList("GILBERT-RD-0912", "PRESTON-STOCK-JUN"), references(loadedList(own, R.id.myOrdersListView)));
    }

    @Test
    public void orderDetailsShowLinesAddressCarrierStatusAndChargesAndTrackTheDeliveries() {
        signIn(JACK, "Plumber1");
        OrderDetailsViewController details = openOrder("4100274");

        assertEquals("Part Delivered", text(details, R.id.orderStatusLabel));
        assertEquals("Docklands Site Office\nSite 14, Waterfront Way,Gate 3\nDocklands, 3008, VIC, AU", text(details, R.id.deliveryTextField));
        assertEquals("Delivery", text(details, R.id.nameLabel));
        assertEquals("StarTrack Express", text(details, R.id.orderedOnLabel));
        assertEquals("$45.00", text(details, R.id.shippingCostLabel));
        // The total here is the subtotal plus 10% GST: 3564.00 + 356.40 = 3920.40.
        assertEquals("$3564.00", text(details, R.id.subTotalLabel));
        assertEquals("$356.40", text(details, R.id.gstLabel));
        assertEquals("$3920.40", text(details, R.id.totalLabel));
        ListView lines = details.findViewById(R.id.listView);
        assertEquals(3, lines.getAdapter().getCount());
        assertEquals("HWS-GAS-26L", cell(lines, 2, R.id.orderedOnLabel));
        assertEquals("2 EACH", cell(lines, 2, R.id.quantityLabel));
        assertEquals("$1185.00 EACH", cell(lines, 2, R.id.priceLabel));
        // The third line is a backordered hot water unit priced per each, which is why the order
        // reads Part Delivered.
        assertEquals("Backordered", cell(lines, 2, R.id.statusLabel));

        assertEquals(View.VISIBLE, details.findViewById(R.id.trackButton).getVisibility());
        click(details, R.id.trackButton);
        Intent deliveries = nextScreen(details);
        assertEquals(DeliveriesViewController.class.getName(), deliveries.getComponent().getClassName());
        // The delivery list travels as a serialized extra, so the deliveries screen needs no
        // second request.
        assertEquals("8300412", ((ArrayList<Delivery>) deliveries.getSerializableExtra("deliveries")).get(0).getDeldoc());
    }

    @Test
    public void deliveriesListEachDeliveryAndItsTraceButtonOpensTheTracking() {
        signIn(JACK, "Plumber1");
        OrderDetailsViewController details = openOrder("4100196");
        click(details, R.id.trackButton);
        DeliveriesViewController deliveries = start(DeliveriesViewController.class, nextScreen(details));

        ListView list = deliveries.findViewById(R.id.deliveriesListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Date Sent: 2026-06-12", cell(list, 1, R.id.dateSentLabel));
        assertEquals("Delivery #: 8300307", cell(list, 1, R.id.deliveryNumberLabel));
        assertEquals("Sent From: Sydney DC", cell(list, 1, R.id.sentFromLabel));
        // Each row's trace button is clicked on a freshly built row view, since the list is not
        // laid out.
        list.getAdapter().getView(1, null, list).findViewById(R.id.traceButton).performClick();
        Intent trace = nextScreen(deliveries);
        assertEquals(Intent.ACTION_VIEW, trace.getAction());
        // Tracing opens the carrier's page with the delivery's consignment number as a query
        // parameter.
        assertEquals("https://tracking.example/track?consignment=SCX0036977", trace.getDataString());
    }

    @Test
    public void withPricesHiddenChargesShowADashAndAnOrderWithoutDeliveriesHasNoTrack() {
        signIn("liam.oconnor@southerncrossplumbing.example", "Apprentice3");
        OrderDetailsViewController details = openOrder("4100318");

        for (int id : new int[]{R.id.priceLabel, R.id.subTotalLabel, R.id.shippingCostLabel, R.id.gstLabel, R.id.totalLabel}) {
            // This account sees prices hidden: every charge and the first line's price read "-".
            assertEquals("-", text(details, id));
        }
        // A hidden line price leaves only the space and unit, " PACK".
        assertEquals(" PACK", cell(details.findViewById(R.id.listView), 1, R.id.priceLabel));
        // An order with no deliveries hides the track button rather than opening an empty list.
        assertEquals(View.GONE, details.findViewById(R.id.trackButton).getVisibility());
    }

    @Test
    public void myQuotesShowTheStatusNamesAndOpenTheQuoteDetails() {
        signIn("chloe.bennett@pinnaclefibre.example", "Fibre2025");
        MyQuotesViewController quotes = start(MyQuotesViewController.class);
        ListView list = loadedList(quotes, R.id.myOrdersListView);

        assertEquals(4, list.getAdapter().getCount());
        // Each quote status code shows as one of these names, in the order the rows arrive.
        String[] names = {"Submitted", "Held", "Quote Prepared", "Cancelled"};
        for (int row = 0; row < names.length; row++) {
            assertEquals(names[row], cell(list, row, R.id.statusLabel));
        }
        assertEquals("QUOTE STATUS", cell(list, 2, R.id.orderStatusDescriptionLabel));
        assertEquals("REQUESTED ON 2026-09-30", cell(list, 2, R.id.orderedOnLabel));

        // The quote details screen is started with the intent that tapping row 2 fired.
        QuoteDetailsViewController details = start(QuoteDetailsViewController.class, tapRow(quotes, list, 2));
        waitFor(() -> !text(details, R.id.orderStatusLabel).isEmpty());
        assertEquals("Quote Prepared", text(details, R.id.orderStatusLabel));
        assertTrue(text(details, R.id.deliveryTextField).startsWith("West End Office\n"));
        ListView lines = details.findViewById(R.id.listView);
        assertEquals("$11.20 EACH", cell(lines, 1, R.id.priceLabel));

        QuoteDetailsViewController unpriced = start(QuoteDetailsViewController.class, tapRow(quotes, list, 0));
        waitFor(() -> !text(unpriced, R.id.orderStatusLabel).isEmpty());
        // A quote that has not been priced yet shows an empty price before the unit, " EACH".
        assertEquals(" EACH", cell(unpriced.findViewById(R.id.listView), 1, R.id.priceLabel));
    }

    @Test
    public void myInvoicesOpenTheInvoiceAndShowTraceOnlyWithATraceLink() {
        signIn(JACK, "Plumber1");
        MyInvoicesViewController invoices = start(MyInvoicesViewController.class);
        ListView list = loadedList(invoices, R.id.myInvoicesListView);

        assertEquals(4, list.getAdapter().getCount());
        assertEquals("9100301", cell(list, 1, R.id.nameLabel));
        assertEquals("2026-06-20", cell(list, 1, R.id.orderedOnLabel));
        assertEquals("Credit Note", cell(list, 1, R.id.invoiceTypeLabel));
        // A row without a trace link hides its trace button. Row 0 has a link and shows it.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.traceButton).getVisibility());

        View traced = list.getAdapter().getView(0, null, list).findViewById(R.id.traceButton);
        assertEquals(View.VISIBLE, traced.getVisibility());
        traced.performClick();
        assertEquals("https://tracking.example/track?consignment=SCX0041873", nextScreen(invoices).getDataString());
        // Tapping an invoice row, not its trace button, opens the invoice's PDF by its number.
        assertEquals("https://shop.example/documents/invoices/9100301.pdf", tapRow(invoices, list, 1).getDataString());
    }

    @Test
    public void ordersAndQuotesThatCantBeLoadedSaySoAndCloseTheirDialog() {
        signIn(JACK, "Plumber1");
        stopServer();
        // Both list modes of My Orders must fail the same way when the server is unreachable.
        for (String filtered : new String[]{"N", "Y"}) {
            start(MyOrdersViewController.class, new Intent().putExtra("filtered", filtered));
            failed();
        }
        start(MyQuotesViewController.class);
        failed();
    }
}
