// Stand-in for the shop server: carts, saved carts, checkout, payment and cards.
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.YearMonth;

/**
 * Saved carts: updateCart(cartRef, items), getCartList(), getCartDetails(reference),
 * deleteCart(reference). Checkout: createDefaultOrder(items), ammendDefaultOrder(orderNumber,
 * order), getShippingOptions(orderNumber), setOrderDelivery(orderNumber, delivery),
 * placeAccountOrder(orderNumber). Cards and payment: getCustomerCardList(), addCustomerCard(cardName,
 * cardNumber, expiry), deleteCusomterCard(refCode), cardTransactionSubscription(orderNumber,
 * cardRefCode), paypalOrderConfirmation(orderNumber, paymentId, ...). Data: carts.json, cards.json,
 * shipping.json; the open order is an element of the shared orders array (orders.json) and its
 * unit prices come from products.json (price, breaks and offer for the line's quantity, see
 * unitPrice) when it has the code. Everything is per signed-in account.
 */
public final class CartCalls {

    private static final BigDecimal GST_RATE = new BigDecimal("0.10");
    private static final String[] SAVED_LINE_KEYS = {"code", "qty", "unit", "unitPrice", "contract", "itemno", "quote", "desc"};
    private static final String[] OPTION_KEYS = {"inco1", "inco1Name", "inco2", "inco2Name", "carrierName", "longdesc", "descr"};
    private static final String[] HEADER_KEYS = {"customerPORef", "partShip", "delDocOnly", "note"};
    private static final String[] CONTACT_KEYS = {"firstName", "lastName", "email", "tel", "ordConf", "delConf"};

    private CartCalls() {
    }

    public static void register(ShopServer server) {
        server.register("updateCart", CartCalls::updateCart);
        server.register("getCartList", CartCalls::getCartList);
        server.register("getCartDetails", CartCalls::getCartDetails);
        server.register("deleteCart", CartCalls::deleteCart);
        server.register("createDefaultOrder", CartCalls::createDefaultOrder);
        server.register("ammendDefaultOrder", CartCalls::ammendDefaultOrder);
        server.register("getShippingOptions", CartCalls::getShippingOptions);
        server.register("setOrderDelivery", CartCalls::setOrderDelivery);
        server.register("placeAccountOrder", CartCalls::placeAccountOrder);
        server.register("getCustomerCardList", CartCalls::getCustomerCardList);
        server.register("addCustomerCard", CartCalls::addCustomerCard);
        server.register("deleteCusomterCard", CartCalls::deleteCusomterCard);
        server.register("cardTransactionSubscription", CartCalls::cardTransactionSubscription);
        server.register("paypalOrderConfirmation", CartCalls::paypalOrderConfirmation);
    }

    /*
    Saved carts (carts.json)
     */

    /**
     * Saves the lines sent under the reference: a new cart, or new lines for the account's cart of
     * that reference. A blank reference is refused.
     */
    static Object updateCart(Request request) throws Exception {
        JSONObject account = request.requireAccount();
        String reference = request.param("cartRef");
        if (reference.trim().isEmpty()) {
            throw new IllegalArgumentException("Please enter a name for your cart");
        }
        JSONObject cart = savedCart(request, reference);
        if (cart == null) {
            JSONObject user = request.user();
            cart = Json.object("cacc", Json.text(account, "cacc"), "reference", reference,
                    "datecreated", LocalDate.now().toString(),
                    "createdbyuser", (Json.text(user, "firstname") + " " + Json.text(user, "lastname")).trim());
            request.data().object("carts").getJSONArray("carts").put(cart);
        }
        JSONArray lines = new JSONArray();
        JSONArray items = request.jsonArray("items");
        for (int i = 0; i < items.length(); i++) {
            lines.put(Json.pick(items.getJSONObject(i), SAVED_LINE_KEYS));
        }
        cart.put("items", lines);
        JSONObject reply = Json.message("");
        reply.put("reference", Json.text(cart, "reference"));
        return reply;
    }

    /**
     * {"carts": [{reference, datecreated, createdbyuser}]}: the account's saved carts.
     */
    static Object getCartList(Request request) throws Exception {
        return ofAccount(request, "carts", "reference", "datecreated", "createdbyuser");
    }

    /**
     * {"items": [...]}: each line as the catalogue's product with its unitPrice for the saved qty
     * as price (or, for a code it lacks, the saved code, unit and price) plus description and qty.
     */
    static Object getCartDetails(Request request) throws Exception {
        request.requireAccount();
        JSONObject cart = savedCart(request, request.param("reference"));
        if (cart == null) {
            throw new IllegalArgumentException("Cart not found");
        }
        JSONArray items = new JSONArray();
        JSONArray lines = cart.getJSONArray("items");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject product = CatalogueCalls.product(request, Json.text(line, "code"));
            JSONObject item = product != null ? Json.copy(product).put("price", unitPrice(product, Json.text(line, "qty")))
                    : Json.object("code", Json.text(line, "code"), "desc", Json.text(line, "desc"),
                    "unit", Json.text(line, "unit"), "price", Json.text(line, "unitPrice"));
            item.put("description", Json.text(item, "desc").isEmpty() ? Json.text(item, "code") : Json.text(item, "desc"));
            item.put("qty", Json.text(line, "qty"));
            items.put(item);
        }
        return Json.object("items", items);
    }

    static Object deleteCart(Request request) throws Exception {
        request.requireAccount();
        JSONObject cart = savedCart(request, request.param("reference"));
        if (cart == null) {
            throw new IllegalArgumentException("Cart not found");
        }
        Json.remove(request.data().object("carts").getJSONArray("carts"), cart);
        return Json.message("");
    }

    private static JSONObject savedCart(Request request, String reference) throws Exception {
        String cacc = Json.text(request.requireAccount(), "cacc");
        JSONArray carts = request.data().object("carts").getJSONArray("carts");
        for (int i = 0; i < carts.length(); i++) {
            JSONObject cart = carts.getJSONObject(i);
            if (Json.same(cacc, Json.text(cart, "cacc")) && Json.same(reference, Json.text(cart, "reference"))) {
                return cart;
            }
        }
        return null;
    }

    /*
    Checkout: the account's open order in the shared orders array
     */

    /**
     * {"orderNumber"}: the account's open order (a new one if it has none) with the cart's lines;
     * a changed cart drops the chosen delivery option, the address stays.
     */
    static Object createDefaultOrder(Request request) throws Exception {
        JSONObject account = request.requireAccount();
        JSONObject user = request.user();
        if (!"Y".equals(Json.text(account, "orders")) || !"Y".equals(Json.text(user, "orders"))) {
            throw new IllegalArgumentException("Your account has not been verified to create orders. Please contact your account owner.");
        }
        JSONObject order = openOrder(request, null);
        if (order == null) {
            order = newOrder(request, account, user);
            orders(request).put(order);
        }
        JSONArray lines = new JSONArray();
        JSONArray items = request.jsonArray("items");
        for (int i = 0; i < items.length(); i++) {
            lines.put(orderLine(request, items.getJSONObject(i), i + 1));
        }
        if (!lines.toString().equals(order.getJSONArray("itms").toString())) {
            order.put("itms", lines);
            order.put("delivery", delivery(request, order.getJSONObject("delivery"), null, ""));
        }
        totals(order);
        return Json.object("orderNumber", orderNumber(order));
    }

    /**
     * {"orderNumber"}: the PO reference, part shipment, notes and contact sent replace the open
     * order's.
     */
    static Object ammendDefaultOrder(Request request) throws Exception {
        JSONObject order = openOrder(request, request.param("orderNumber"));
        JSONObject sent = request.json("order");
        copy(sent.optJSONObject("header"), order.getJSONObject("header"), HEADER_KEYS);
        copy(sent.optJSONObject("contact"), order.getJSONObject("contact"), CONTACT_KEYS);
        return Json.object("orderNumber", orderNumber(order));
    }

    /**
     * The delivery options (an array) for the open order's delivery address and subtotal.
     */
    static Object getShippingOptions(Request request) throws Exception {
        JSONObject order = openOrder(request, request.param("orderNumber"));
        return options(request, order.getJSONObject("delivery"), subtotal(order));
    }

    /**
     * Sets the open order's delivery to the address sent and the option it names (inco1, inco2),
     * at the stand-in's charge for that address; answers [the delivery].
     */
    static Object setOrderDelivery(Request request) throws Exception {
        JSONObject order = openOrder(request, request.param("orderNumber"));
        JSONObject sent = request.json("delivery");
        JSONArray options = options(request, sent, subtotal(order));
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            if (Json.same(Json.text(sent, "inco1"), Json.text(option, "inco1")) && Json.same(Json.text(sent, "inco2"), Json.text(option, "inco2"))) {
                order.put("delivery", option);
                totals(order);
                return new JSONArray().put(Json.copy(option));
            }
        }
        throw new IllegalArgumentException("This delivery option is not available for the delivery address");
    }

    /**
     * Places the open order on account: status "Ordered", dated today. It needs lines and a
     * delivery option.
     */
    static Object placeAccountOrder(Request request) throws Exception {
        JSONObject order = openOrder(request, request.param("orderNumber"));
        if (order.getJSONArray("itms").length() == 0) {
            throw new IllegalArgumentException("The order has no items");
        }
        if (Json.text(order.getJSONObject("delivery"), "inco1").isEmpty()) {
            throw new IllegalArgumentException("Please choose a delivery option");
        }
        order.getJSONObject("header").put("statusName", "Ordered");
        order.getJSONObject("header").put("payMethod", "Account");
        order.put("orderDate", LocalDate.now().toString());
        return Json.object("orderNumber", orderNumber(order));
    }

    /**
     * The shared orders array (orders.json "orders").
     */
    static JSONArray orders(Request request) throws Exception {
        return request.data().object("orders").getJSONArray("orders");
    }

    /**
     * The account's open order with this number (its open one, or null, for number null); refuses
     * an unknown or placed order.
     */
    private static JSONObject openOrder(Request request, String number) throws Exception {
        String cacc = Json.text(request.requireAccount(), "cacc");
        JSONArray orders = orders(request);
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            boolean open = "Open".equals(Json.text(order.getJSONObject("header"), "statusName"));
            if (Json.same(cacc, Json.text(order, "cacc")) && "order".equals(Json.text(order, "kind"))
                    && (number == null ? open : Json.same(number, orderNumber(order)))) {
                if (!open) {
                    throw new IllegalArgumentException("Order " + number + " has already been placed");
                }
                return order;
            }
        }
        if (number != null) {
            throw new IllegalArgumentException("Order not found");
        }
        return null;
    }

    private static JSONObject newOrder(Request request, JSONObject account, JSONObject user) throws Exception {
        String number = String.valueOf(request.data().next("order", 5000001));
        JSONObject header = Json.object("cacc", Json.text(account, "cacc"), "caccName", Json.text(account, "customername"),
                "orderNumber", number, "statusName", "Open", "customerPORef", "", "partShip", "Y", "delDocOnly", "N",
                "docCurr", "AUD", "docCurrName", "Australian Dollar", "taxRate", "10", "totalTax", "0.00",
                "totalExTax", "0.00", "shippingCharge", "0.00", "cardFee", "0.00", "payterms", "", "payMethod", "", "note", "");
        JSONObject contact = Json.object("firstName", Json.text(user, "firstname"), "lastName", Json.text(user, "lastname"),
                "email", Json.text(user, "email"), "tel", Json.text(user, "telephone"), "ordConf", "Y", "delConf", "Y");
        // The account's preferred delivery address, no option chosen yet.
        return Json.object("header", header, "contact", contact, "itms", new JSONArray(), "delivery", delivery(request, AccountCalls.deliveryAddress(account), null, ""),
                "cacc", Json.text(account, "cacc"), "orderDate", LocalDate.now().toString(), "kind", "order");
    }

    /**
     * An order line from a cart line (materialCode, qtyOrdered, qtyUnit, unitPrice, contract,
     * quote): the catalogue's unitPrice for the quantity and names when it has the code.
     */
    private static JSONObject orderLine(Request request, JSONObject item, int number) throws Exception {
        String code = Json.text(item, "materialCode");
        JSONObject product = CatalogueCalls.product(request, code);
        String price = product != null ? unitPrice(product, Json.text(item, "qtyOrdered")).replace(" ", "") : Json.text(item, "unitPrice");
        return Json.object("itemNumber", String.valueOf(number * 10), "materialCode", code,
                "materialName", product != null ? Json.text(product, "desc") : code,
                "qtyOrdered", Json.text(item, "qtyOrdered"), "qtyUnit", Json.text(item, "qtyUnit"),
                "qtyUnitName", product != null ? Json.text(product, "unitname") : Json.text(item, "qtyUnit"),
                "baseUnit", Json.text(product, "baseunit"), "qtyPer", Json.text(product, "qtyper"),
                "unitPrice", money(amount(price)), "contract", Json.text(item, "contract"), "quote", Json.text(item, "quote"),
                "expectedShip", "", "statusName", "Open", "imgurl", Json.text(product, "imgurl"));
    }

    /**
     * The product's unit price text for this quantity, by the app's cart rule (CartHelper): the
     * offer's price when it is set, not "0", and the quantity reaches the offer's qty; otherwise
     * the price of the break with the largest qty above 1 that the quantity reaches; otherwise
     * the product's price.
     */
    private static String unitPrice(JSONObject product, String quantity) {
        BigDecimal qty = amount(quantity);
        JSONObject offer = product.optJSONObject("offer");
        String offerPrice = Json.text(offer, "price");
        if (!offerPrice.isEmpty() && !offerPrice.equals("0") && qty.compareTo(amount(Json.text(offer, "qty"))) >= 0) {
            return offerPrice;
        }
        BigDecimal found = BigDecimal.ONE;
        String price = Json.text(product, "price");
        JSONArray breaks = product.optJSONArray("breaks");
        for (int i = 0; breaks != null && i < breaks.length(); i++) {
            BigDecimal breakQty = amount(Json.text(breaks.optJSONObject(i), "qty"));
            if (qty.compareTo(breakQty) >= 0 && breakQty.compareTo(found) > 0) {
                found = breakQty;
                price = Json.text(breaks.optJSONObject(i), "price");
            }
        }
        return price;
    }

    /**
     * The options of shipping.json offered for the address's region, each as a delivery object
     * (the address, the option and its charge frt_val).
     */
    private static JSONArray options(Request request, JSONObject address, BigDecimal subtotal) throws Exception {
        JSONArray result = new JSONArray();
        JSONArray options = request.data().object("shipping").getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            JSONObject rates = option.getJSONObject("rates");
            String region = Json.text(address, "region").trim().toUpperCase();
            String rate = rates.has(region) ? rates.getString(region) : Json.text(rates, "*");
            if (rate.isEmpty()) {
                continue;
            }
            String freeOver = Json.text(option, "freeOver");
            BigDecimal charge = !freeOver.isEmpty() && subtotal.compareTo(new BigDecimal(freeOver)) >= 0 ? BigDecimal.ZERO : new BigDecimal(rate);
            result.put(delivery(request, address, option, money(charge)));
        }
        return result;
    }

    /**
     * A delivery object: the address's fields and names, the option's fields and the charge.
     */
    static JSONObject delivery(Request request, JSONObject address, JSONObject option, String charge) throws Exception {
        JSONObject shipping = request.data().object("shipping");
        JSONObject delivery = Json.pick(address, "delToName", "street", "street2", "postcode", "city", "region", "country");
        delivery.put("regionName", Json.text(shipping.optJSONObject("regionNames"), Json.text(address, "region").trim().toUpperCase()));
        delivery.put("countryName", Json.text(shipping.optJSONObject("countryNames"), Json.text(address, "country").trim().toUpperCase()));
        for (String key : OPTION_KEYS) {
            delivery.put(key, Json.text(option, key));
        }
        delivery.put("frt_val", charge);
        delivery.put("delUnattended", Json.text(address, "delUnattended"));
        return delivery;
    }

    private static BigDecimal subtotal(JSONObject order) throws Exception {
        BigDecimal subtotal = BigDecimal.ZERO;
        JSONArray lines = order.getJSONArray("itms");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            subtotal = subtotal.add(amount(Json.text(line, "qtyOrdered")).multiply(amount(Json.text(line, "unitPrice"))));
        }
        return subtotal;
    }

    /**
     * Header totals: shippingCharge = the delivery's charge, totalExTax = the lines plus that
     * charge, totalTax = GST on totalExTax (so the order's total is totalExTax + totalTax).
     */
    static void totals(JSONObject order) throws Exception {
        JSONObject header = order.getJSONObject("header");
        BigDecimal shipping = amount(Json.text(order.getJSONObject("delivery"), "frt_val"));
        BigDecimal exTax = subtotal(order).add(shipping);
        header.put("shippingCharge", money(shipping));
        header.put("totalExTax", money(exTax));
        header.put("totalTax", money(exTax.multiply(GST_RATE)));
    }

    private static String orderNumber(JSONObject order) throws Exception {
        return Json.text(order.getJSONObject("header"), "orderNumber");
    }

    /*
    Cards and payments (cards.json)
     */

    /**
     * {"cards": [{cardNumber, expiry, cardName, refCode}]}: the account's stored cards, masked.
     */
    static Object getCustomerCardList(Request request) throws Exception {
        return ofAccount(request, "cards", "cardNumber", "expiry", "cardName", "refCode");
    }

    /**
     * Keeps a card (name, a valid number, an expiry MM/YY not past) under a new refCode; only the
     * masked number is kept and returned.
     */
    static Object addCustomerCard(Request request) throws Exception {
        String cacc = Json.text(request.requireAccount(), "cacc");
        String name = request.param("cardName").trim();
        String number = request.param("cardNumber").replaceAll("[\\s-]", "");
        String expiry = request.param("expiry").trim();
        if (name.isEmpty()) {
            throw new IllegalArgumentException("Please enter the name on the card");
        }
        if (!number.matches("\\d{13,19}") || !luhn(number)) {
            throw new IllegalArgumentException("Please enter a valid card number");
        }
        if (!expiry.matches("(0[1-9]|1[0-2])/\\d\\d")
                || YearMonth.of(2000 + Integer.parseInt(expiry.substring(3)), Integer.parseInt(expiry.substring(0, 2))).isBefore(YearMonth.now())) {
            throw new IllegalArgumentException("Please enter a valid expiry date (MM/YY)");
        }
        JSONObject card = Json.object("cacc", cacc, "cardName", name, "cardNumber", "**** **** **** " + number.substring(number.length() - 4),
                "expiry", expiry, "refCode", "CRD-" + request.data().next("card", 100002));
        request.data().object("cards").getJSONArray("cards").put(card);
        JSONObject reply = Json.message("");
        reply.put("refCode", Json.text(card, "refCode"));
        reply.put("cardNumber", Json.text(card, "cardNumber"));
        return reply;
    }

    static Object deleteCusomterCard(Request request) throws Exception {
        Json.remove(request.data().object("cards").getJSONArray("cards"), card(request, request.param("refCode")));
        return Json.message("");
    }

    /**
     * Card payment is a billing service the stand-in doesn't have: no payment is taken and the
     * order stays open.
     */
    static Object cardTransactionSubscription(Request request) throws Exception {
        JSONObject order = openOrder(request, request.param("orderNumber"));
        card(request, request.param("cardRefCode"));
        return unpaid(order, "No card payment was taken");
    }

    /**
     * PayPal payments are not confirmed here either: no payment is taken and the order stays open.
     */
    static Object paypalOrderConfirmation(Request request) throws Exception {
        return unpaid(openOrder(request, request.param("orderNumber")), "No PayPal payment was confirmed");
    }

    private static JSONObject unpaid(JSONObject order, String what) throws Exception {
        JSONObject reply = Json.message(what + ": payments are not taken by this server, order " + orderNumber(order) + " is still open");
        reply.put("orderNumber", orderNumber(order));
        reply.put("paid", "N");
        return reply;
    }

    private static JSONObject card(Request request, String refCode) throws Exception {
        String cacc = Json.text(request.requireAccount(), "cacc");
        JSONObject card = Json.find(request.data().object("cards").getJSONArray("cards"), "refCode", refCode);
        if (card == null || !Json.same(cacc, Json.text(card, "cacc"))) {
            throw new IllegalArgumentException("Card not found");
        }
        return card;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /*
    Helpers
     */

    /**
     * {name: [...]}: the signed-in account's elements of name.json's array name, with just these keys.
     */
    private static JSONObject ofAccount(Request request, String name, String... keys) throws Exception {
        String cacc = Json.text(request.requireAccount(), "cacc");
        JSONArray list = new JSONArray();
        JSONArray all = request.data().object(name).getJSONArray(name);
        for (int i = 0; i < all.length(); i++) {
            if (Json.same(cacc, Json.text(all.getJSONObject(i), "cacc"))) {
                list.put(Json.pick(all.getJSONObject(i), keys));
            }
        }
        return Json.object(name, list);
    }

    private static void copy(JSONObject from, JSONObject to, String[] keys) throws Exception {
        for (String key : keys) {
            if (from != null && from.has(key)) {
                to.put(key, Json.text(from, key));
            }
        }
    }

    /**
     * The text's amount; 0 for text that is no number (a POA price).
     */
    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
