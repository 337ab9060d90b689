// Stand-in for the shop server: orders, quotes, invoices, quote requests, price lists and statements.
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * getAllClientOrders() (the account's orders of the last 12 months), getFilteredClientOrders() (those of them whose
 * contact is the signed-in user), getOrderDetails(orderNumber),
 * getQuoteList(), getInvoices(), createQuoteRequest(quoteRef, dueDate, distributorCacc, allProducts, notes, items),
 * createQuoteRequestForProduct(product, quantity, quoteRef, dueDate, notes), getCustomerMailRecipents(),
 * priceListRequest(contactId, format, allProducts, categoryCode), getMaterialMasterclassHierarchy(),
 * getMaterialClassHierarchyWithHier(hierCode), requestStatement(). Data: orders.json (orders and quotes, each
 * a getOrderDetails reply plus the keys of BOOKKEEPING), invoices.json, mailrecipients.json (contacts and
 * statement address per account), pricelistqueue.json, categories.json of the catalogue (the price-list categories).
 */
public final class OrderCalls {

    private static final String[] BOOKKEEPING = {"cacc", "orderDate", "kind", "status", "dateSubmitted", "rfqNumber"};
    private static final String[] INVOICE_KEYS = {"invoiceNumber", "invoiceDate", "type", "url", "traceurl"};

    private OrderCalls() {
    }

    public static void register(ShopServer server) {
        server.register("getAllClientOrders", OrderCalls::getAllClientOrders);
        server.register("getFilteredClientOrders", OrderCalls::getFilteredClientOrders);
        server.register("getOrderDetails", OrderCalls::getOrderDetails);
        server.register("getQuoteList", OrderCalls::getQuoteList);
        server.register("getInvoices", OrderCalls::getInvoices);
        server.register("createQuoteRequest", OrderCalls::createQuoteRequest);
        server.register("createQuoteRequestForProduct", OrderCalls::createQuoteRequestForProduct);
        server.register("getCustomerMailRecipents", OrderCalls::getCustomerMailRecipents);
        server.register("priceListRequest", OrderCalls::priceListRequest);
        server.register("getMaterialMasterclassHierarchy", OrderCalls::getMaterialMasterclassHierarchy);
        server.register("getMaterialClassHierarchyWithHier", OrderCalls::getMaterialClassHierarchyWithHier);
        server.register("requestStatement", OrderCalls::requestStatement);
    }

    /*
    Orders and quotes (orders.json)
     */

    /**
     * The caller's elements of this kind ("order" or "quote"), newest first by dateKey; none for a guest.
     * Orders still "Open" (a checkout not placed yet) are no orders of the list.
     */
    private static List<JSONObject> ofAccount(Request request, String kind, String dateKey) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        String cacc = request.session().cacc();
        JSONArray orders = request.data().object("orders").getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            boolean open = "Open".equals(Json.text(order.optJSONObject("header"), "statusName"));
            if (Json.same(cacc, Json.text(order, "cacc")) && kind.equals(Json.text(order, "kind")) && !open) {
                result.add(order);
            }
        }
        // Newest first; on the same day the higher number first.
        result.sort((a, b) -> (Json.text(b, dateKey) + Json.text(b.optJSONObject("header"), "orderNumber"))
                .compareTo(Json.text(a, dateKey) + Json.text(a.optJSONObject("header"), "orderNumber")));
        return result;
    }

    /**
     * [{orderNumber, orderDate, statusName, customerPORef}] of the caller's orders of the last 12 months
     * (ordered on or after today's date a year ago); with ownOnly just those whose contact is the signed-in user.
     */
    private static JSONArray orderRows(Request request, boolean ownOnly) throws Exception {
        JSONArray rows = new JSONArray();
        String since = LocalDate.now().minusMonths(12).toString();
        String email = Json.text(request.user(), "email");
        for (JSONObject order : ofAccount(request, "order", "orderDate")) {
            if (Json.text(order, "orderDate").compareTo(since) >= 0
                    && (!ownOnly || Json.same(email, Json.text(order.optJSONObject("contact"), "email")))) {
                JSONObject header = order.getJSONObject("header");
                rows.put(Json.object("orderNumber", Json.text(header, "orderNumber"), "orderDate", Json.text(order, "orderDate"),
                        "statusName", Json.text(header, "statusName"), "customerPORef", Json.text(header, "customerPORef")));
            }
        }
        return rows;
    }

    /**
     * The account's orders of the last 12 months (More's "My Orders (Last 12 Months)").
     */
    static Object getAllClientOrders(Request request) throws Exception {
        return orderRows(request, false);
    }

    /**
     * The signed-in user's own orders of the last 12 months (Home's My Orders).
     */
    static Object getFilteredClientOrders(Request request) throws Exception {
        return orderRows(request, true);
    }

    /**
     * The caller's order or quote with this number: its element of orders.json without the bookkeeping keys.
     */
    static Object getOrderDetails(Request request) throws Exception {
        String cacc = request.session().cacc();
        JSONArray orders = request.data().object("orders").getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (Json.same(cacc, Json.text(order, "cacc"))
                    && Json.same(request.param("orderNumber"), Json.text(order.optJSONObject("header"), "orderNumber"))) {
                JSONObject reply = Json.copy(order);
                for (String key : BOOKKEEPING) {
                    reply.remove(key);
                }
                return reply;
            }
        }
        throw new IllegalArgumentException("Order " + request.param("orderNumber") + " not found");
    }

    /**
     * {"headers": [{rfqNumber, dateSubmitted, status}]}, the caller's quotes, newest first.
     */
    static Object getQuoteList(Request request) throws Exception {
        JSONArray headers = new JSONArray();
        for (JSONObject quote : ofAccount(request, "quote", "dateSubmitted")) {
            headers.put(Json.pick(quote, "rfqNumber", "dateSubmitted", "status"));
        }
        return Json.object("headers", headers);
    }

    /*
    Invoices (invoices.json)
     */

    /**
     * {"invoices": [{invoiceNumber, invoiceDate, type, url, traceurl}]}, the caller's, newest first.
     */
    static Object getInvoices(Request request) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        JSONArray invoices = request.data().object("invoices").getJSONArray("invoices");
        for (int i = 0; i < invoices.length(); i++) {
            JSONObject invoice = invoices.getJSONObject(i);
            if (Json.same(request.session().cacc(), Json.text(invoice, "cacc"))) {
                mine.add(invoice);
            }
        }
        mine.sort((a, b) -> Json.text(b, "invoiceDate").compareTo(Json.text(a, "invoiceDate")));
        JSONArray rows = new JSONArray();
        for (JSONObject invoice : mine) {
            rows.put(Json.pick(invoice, INVOICE_KEYS));
        }
        return Json.object("invoices", rows);
    }

    /*
    Quote requests: a new element of orders.json, kind "quote", status "1" (Submitted)
     */

    /**
     * A quote of the cart's lines (items: materialCode, qtyOrdered, unit, unitPrice, contract), named from
     * the catalogue where it knows the code. {"messages": [], "rfqNumber": ...} or {"messages": [why not]}.
     */
    static Object createQuoteRequest(Request request) throws Exception {
        JSONObject account = request.account();
        JSONArray items = request.jsonArray("items");
        if (account == null) {
            return Json.object("messages", new JSONArray().put("Please sign in to request a quote"));
        }
        if (items.length() == 0) {
            return Json.object("messages", new JSONArray().put("Your cart is empty"));
        }
        JSONArray lines = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String quantity = Json.text(item, "qtyOrdered");
            if (!quantity.matches("[1-9][0-9]*")) {
                return Json.object("messages", new JSONArray().put("Invalid quantity for " + Json.text(item, "materialCode")));
            }
            JSONObject product = CatalogueCalls.product(request, Json.text(item, "materialCode"));
            lines.put(line(i, Json.text(item, "materialCode"), Json.text(product, "desc"), quantity, Json.text(item, "unit"),
                    Json.text(product, "unitname"), Json.text(item, "unitPrice"), Json.text(item, "contract"), Json.text(product, "imgurl")));
        }
        JSONObject quote = newQuote(request, account, lines);
        quote.getJSONObject("header").put("distributorCacc", request.param("distributorCacc"));
        quote.getJSONObject("header").put("allProducts", request.param("allProducts"));
        JSONObject reply = Json.object("messages", new JSONArray());
        reply.put("rfqNumber", Json.text(quote, "rfqNumber"));
        return reply;
    }

    /**
     * A quote of one product (product: {code, desc, unit, price}) in the quantity given.
     */
    static Object createQuoteRequestForProduct(Request request) throws Exception {
        JSONObject account = request.account();
        JSONObject product = request.json("product");
        String quantity = request.param("quantity").trim();
        if (account == null) {
            return Json.object("messages", new JSONArray().put("Please sign in to request a quote"));
        }
        if (Json.text(product, "code").isEmpty()) {
            return Json.object("messages", new JSONArray().put("No product to quote"));
        }
        if (!quantity.matches("[1-9][0-9]*")) {
            return Json.object("messages", new JSONArray().put("Please enter a quantity of at least 1"));
        }
        JSONObject known = CatalogueCalls.product(request, Json.text(product, "code"));
        JSONArray lines = new JSONArray().put(line(0, Json.text(product, "code"), Json.text(product, "desc"), quantity,
                Json.text(product, "unit"), Json.text(known, "unitname"), Json.text(product, "price"), "", Json.text(known, "imgurl")));
        newQuote(request, account, lines);
        return Json.object("messages", new JSONArray());
    }

    static JSONObject line(int index, String code, String name, String quantity, String unit, String unitName,
                           String unitPrice, String contract, String imgurl) throws Exception {
        return Json.object("itemNumber", String.valueOf((index + 1) * 10), "materialCode", code, "materialName", name,
                "qtyOrdered", quantity, "qtyUnit", unit, "qtyUnitName", unitName.isEmpty() ? unit : unitName, "baseUnit", unit,
                "qtyPer", "1", "unitPrice", unitPrice, "contract", contract, "quote", "", "expectedShip", "",
                "statusName", "Submitted", "imgurl", imgurl);
    }

    /**
     * Appends a submitted quote of these lines for the caller's account, delivered to its preferred address.
     */
    static JSONObject newQuote(Request request, JSONObject account, JSONArray lines) throws Exception {
        String rfqNumber = String.valueOf(request.data().next("rfq", 7000001));
        String today = LocalDate.now().toString();
        JSONObject header = Json.object("cacc", Json.text(account, "cacc"), "caccName", Json.text(account, "customername"),
                "orderNumber", rfqNumber, "statusName", "Submitted", "customerPORef", request.param("quoteRef"),
                "partShip", "", "delDocOnly", "", "docCurr", "AUD", "docCurrName", "Australian Dollar", "taxRate", "10",
                "cardFee", "0.00", "payterms", "", "payMethod", "", "note", request.param("notes"),
                "dueDate", request.param("dueDate"));
        JSONObject user = request.user();
        JSONObject contact = Json.object("firstName", Json.text(user, "firstname"), "lastName", Json.text(user, "lastname"),
                "email", Json.text(user, "email"), "tel", Json.text(user, "telephone"), "ordConf", "Y", "delConf", "N");

        JSONObject quote = Json.object("cacc", Json.text(account, "cacc"), "orderDate", today, "kind", "quote", "status", "1",
                "dateSubmitted", today, "rfqNumber", rfqNumber, "header", header, "contact", contact, "itms", lines,
                "delivery", CartCalls.delivery(request, AccountCalls.deliveryAddress(account), null, "0.00"));
        CartCalls.totals(quote);
        request.data().object("orders").getJSONArray("orders").put(quote);
        return quote;
    }

    /*
    Price lists and statements (mailrecipients.json, pricelistqueue.json, categories.json)
     */

    /**
     * The caller's account entry of mailrecipients.json, or null.
     */
    private static JSONObject recipients(Request request) throws Exception {
        return Json.find(request.data().object("mailrecipients").getJSONArray("accounts"), "cacc", request.session().cacc());
    }

    /**
     * {"contacts": [{contactid, email}]}: who may receive the caller's account mail.
     */
    static Object getCustomerMailRecipents(Request request) throws Exception {
        JSONObject recipients = recipients(request);
        JSONArray contacts = new JSONArray();
        JSONArray all = recipients == null ? new JSONArray() : recipients.getJSONArray("contacts");
        for (int i = 0; i < all.length(); i++) {
            contacts.put(Json.pick(all.getJSONObject(i), "contactid", "email"));
        }
        return Json.object("contacts", contacts);
    }

    /**
     * Queues a price list (all products, or one category) for a contact of the caller's account:
     * {"message": "", "jobnumber", "queueposition"} (the position among the account's queued jobs).
     */
    static Object priceListRequest(Request request) throws Exception {
        JSONObject recipients = recipients(request);
        String format = request.param("format");
        String category = request.param("categoryCode");
        boolean allProducts = "true".equals(request.param("allProducts"));
        if (recipients == null) {
            throw new IllegalArgumentException("Please sign in to request a price list");
        }
        if (Json.find(recipients.getJSONArray("contacts"), "contactid", request.param("contactId")) == null) {
            throw new IllegalArgumentException("Unknown mail recipient " + request.param("contactId"));
        }
        if (!format.equals("CSV") && !format.equals("XLS")) {
            throw new IllegalArgumentException("Please choose a file format");
        }
        if (!allProducts && CatalogueCalls.category(request, category) == null) {
            throw new IllegalArgumentException("Please choose a category");
        }

        String jobnumber = String.valueOf(request.data().next("pricelist", 880101));
        JSONArray jobs = request.data().object("pricelistqueue").getJSONArray("jobs");
        jobs.put(Json.object("jobnumber", jobnumber, "cacc", request.session().cacc(), "contactid", request.param("contactId"),
                "format", format, "allProducts", allProducts ? "true" : "", "categoryCode", allProducts ? "" : category,
                "requested", LocalDate.now().toString()));
        int position = 0;
        for (int i = 0; i < jobs.length(); i++) {
            if (Json.same(request.session().cacc(), Json.text(jobs.getJSONObject(i), "cacc"))) {
                position++;
            }
        }
        JSONObject reply = Json.message("");
        reply.put("jobnumber", jobnumber);
        reply.put("queueposition", String.valueOf(position));
        return reply;
    }

    /**
     * {"catlist": [{code, desc}]}: the catalogue's categories (categories.json) under parent ("" = the top level).
     */
    private static JSONObject catlist(Request request, String parent) throws Exception {
        JSONArray catlist = new JSONArray();
        JSONArray categories = request.data().object("categories").getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (Json.same(parent, Json.text(categories.getJSONObject(i), "parent"))) {
                catlist.put(Json.pick(categories.getJSONObject(i), "code", "desc"));
            }
        }
        return Json.object("catlist", catlist);
    }

    /**
     * The top-level categories.
     */
    static Object getMaterialMasterclassHierarchy(Request request) throws Exception {
        return catlist(request, "");
    }

    /**
     * The child categories of the category hierCode (none for an unknown code).
     */
    static Object getMaterialClassHierarchyWithHier(Request request) throws Exception {
        return catlist(request, request.param("hierCode"));
    }

    /**
     * Sends (records) a statement to the caller's billing statement address; {"message": ""}.
     */
    static Object requestStatement(Request request) throws Exception {
        JSONObject recipients = recipients(request);
        if (recipients == null) {
            throw new IllegalArgumentException("Please sign in to request a statement");
        }
        recipients.getJSONArray("statementsSent").put(Json.object("date", LocalDate.now().toString(),
                "email", Json.text(recipients, "statementEmail")));
        return Json.message("");
    }
}
