/*
 * Wraps every server call in a named method that hands its fields to post. post url-encodes the
 * fields, adds the session values and starts one daemon thread per request; that thread calls
 * send, and deliver queues the body on the main looper. Object arguments become JSON text through
 * cartJson, orderJson, deliveryJson, addressJson and productJson, which read the argument or the
 * shared CartHelper state when the request method is called, turning nulls into empty strings. The
 * single completionHandler field is read only when a reply is delivered. So set it before calling
 * a request, and note that several requests on one helper all report to whichever handler is set
 * then.
 */
package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fendavel.legendshoppingapp.classes.Address;
import com.fendavel.legendshoppingapp.classes.CartItem;
import com.fendavel.legendshoppingapp.classes.MyApplication;
import com.fendavel.legendshoppingapp.classes.Order;
import com.fendavel.legendshoppingapp.classes.Product;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's link to the shop server. Each request is a POST to server_url + method name with form
 * fields named after the Java parameters, plus the saved session (sessionid, key). Object
 * arguments go as JSON text. The raw reply body reaches the completion handler exactly once, as a
 * String, on the main thread; when the server can't be reached it is {"message":"..."}.
 * isUserLoggedIn and isQuoterUser are synchronous and read the saved preferences.
 */
public class DatabaseHelper {

    /**
     * Used as both the connect and the read timeout. A server that never answers reaches the
     * handler as the "Could not reach the server" reply after about 15 s.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    // Cart shapes, one per request that sends the cart (see CartItem).
    private static final int CART_SAVED = 0;
    private static final int CART_ORDER = 1;
    /**
     * cartJson treats any shape other than CART_SAVED and CART_ORDER as this quote shape.
     */
    private static final int CART_QUOTE = 2;

    /**
     * Null until set; a reply delivered while it is null is dropped.
     */
    private CompletionHandler completionHandler;

    public DatabaseHelper() {
    }

    public void setCompletionHandler(CompletionHandler completionHandler) {
        this.completionHandler = completionHandler;
    }

    /*
    Session state (synchronous)
     */
    public boolean isUserLoggedIn(Context context) {
        // A missing "cacc" reads as "". Both "" and "0" mean signed out, and any other stored
        // value counts as signed in.
        String cacc = CustomPreferences.getInstance().preferences.getString("cacc", "");
        return !cacc.equals("") && !cacc.equals("0");
    }

    public boolean isQuoterUser() {
        // Requires a signed-in state and a custtype of exactly "Q"; "q" or a missing value gives
        // false.
        return isUserLoggedIn(null) && "Q".equals(CustomPreferences.getInstance().preferences.getString("custtype", ""));
    }

    /*
    Sign in, account and users
     */
    public void logUserIn(String username, String password, Context context) {
        // Like every request, this also carries sessionid and key. Before any session is saved
        // they go as empty values, i.e. "&sessionid=&key=".
        post("logUserIn", "username", username, "password", password);
    }

    public void getUserDetails() {
        post("getUserDetails");
    }

    public void sendForgotPasswordEmail(String accountOrEmail) {
        post("sendForgotPasswordEmail", "accountOrEmail", accountOrEmail);
    }

    public void setupEmailAccount(String email, String postcode) {
        post("setupEmailAccount", "email", email, "postcode", postcode);
    }

    public void setUserPassword(String currentPassword, String newPassword) {
        post("setUserPassword", "currentPassword", currentPassword, "newPassword", newPassword);
    }

    public void setUserDetails(String email, String firstName, String lastName, String telephone) {
        post("setUserDetails", "email", email, "firstName", firstName, "lastName", lastName, "telephone", telephone);
    }

    public void getUserAccountList() {
        post("getUserAccountList");
    }

    public void updateUserAccoun(String username, String prices, String orders) {
        // The method name string is appended to server_url as the endpoint path, so it must stay
        // identical to the server's name for the call.
        post("updateUserAccoun", "username", username, "prices", prices, "orders", orders);
    }

    public void deleteUserAccount(String username) {
        post("deleteUserAccount", "username", username);
    }

    public void createUserLogin(String username, String firstName, String lastName, String email, String telephone, String password) {
        // email is its own field, even where the caller passes the same value as username.
        post("createUserLogin", "username", username, "firstName", firstName, "lastName", lastName, "email", email, "telephone", telephone, "password", password);
    }

    public void verifyAbn(String abn) {
        post("verifyAbn", "abn", abn);
    }

    public void applyForAccount(String abn, String accountName, String tradingName, Address address, String firstName, String lastName, String email, String telephone, String password, String jobTitle) {
        // The address travels as one JSON-text field; a null address sends address= with an empty
        // value rather than JSON.
        post("applyForAccount", "abn", abn, "accountName", accountName, "tradingName", tradingName, "address", addressJson(address), "firstName", firstName, "lastName", lastName, "email", email, "telephone", telephone, "password", password, "jobTitle", jobTitle);
    }

    /*
    Addresses, countries and regions
     */
    public void getClientAddresses(String addressType) {
        post("getClientAddresses", "addressType", addressType);
    }

    public void saveClientAddress(Address address) {
        post("saveClientAddress", "address", addressJson(address));
    }

    public void deleteClientAddressWithItemNumber(String itemNo) {
        // The item number picks the saved address to delete.
        post("deleteClientAddressWithItemNumber", "itemNo", itemNo);
    }

    public void getCountryDetails() {
        post("getCountryDetails");
    }

    public void getRegionDetailsFromCountry(String countryCode) {
        post("getRegionDetailsFromCountry", "countryCode", countryCode);
    }

    public void getCitiesFromPostcodeRegionCountry(String postcode, String region, String country) {
        post("getCitiesFromPostcodeRegionCountry", "postcode", postcode, "region", region, "country", country);
    }

    /*
    Home, More menu, contacts, price lists and statements
     */
    public void getContextLinks(String contextType) {
        post("getContextLinks", "contextType", contextType);
    }

    public void getTopicLinks() {
        post("getTopicLinks");
    }

    public void requestStatement() {
        post("requestStatement");
    }

    public void getOfficesForContactInfo() {
        post("getOfficesForContactInfo");
    }

    public void getCustomerMailRecipents() {
        post("getCustomerMailRecipents");
    }

    public void priceListRequest(String contactId, String format, String allProducts, String categoryCode) {
        // allProducts is sent as the caller's string, unlike createQuoteRequest, which converts a
        // boolean to "true" or "false".
        post("priceListRequest", "contactId", contactId, "format", format, "allProducts", allProducts, "categoryCode", categoryCode);
    }

    public void getMaterialMasterclassHierarchy() {
        post("getMaterialMasterclassHierarchy");
    }

    public void getMaterialClassHierarchyWithHier(String hierCode) {
        post("getMaterialClassHierarchyWithHier", "hierCode", hierCode);
    }

    /*
    Distributors
     */
    public void getDistributorByGeolocation(String latitude, String longitude, String limit) {
        post("getDistributorByGeolocation", "latitude", latitude, "longitude", longitude, "limit", limit);
    }

    public void getDistributorsByRegion(String region, String country) {
        // This form omits searchPhrase and limit entirely, rather than sending them empty as the
        // four-argument overload would for null values.
        post("getDistributorsByRegion", "region", region, "country", country);
    }

    public void getDistributorsByRegion(String region, String country, String searchPhrase, String limit) {
        post("getDistributorsByRegion", "region", region, "country", country, "searchPhrase", searchPhrase, "limit", limit);
    }

    /*
    Catalogue: sectors, categories, brands, products, details, assets and stock
     */
    public void getSectors() {
        post("getSectors");
    }

    public void categorySearchWithPhrase(String phrase, String hierCode, String brandCode, String clearanceFlag, String sector) {
        post("categorySearchWithPhrase", "phrase", phrase, "hierCode", hierCode, "brandCode", brandCode, "clearanceFlag", clearanceFlag, "sector", sector);
    }

    public void brandSearchWithPhrase(String phrase) {
        post("brandSearchWithPhrase", "phrase", phrase);
    }

    public void newProductSearchWithPhrase(String phrase, String categoryCode) {
        post("newProductSearchWithPhrase", "phrase", phrase, "categoryCode", categoryCode);
    }

    public void getRecentPurchases() {
        post("getRecentPurchases");
    }

    public void productSearch(String phrase, String customerCode, String categoryCode, String brandCode, String sector, String itemCode, String clearance, String searchType, String scanner, String promocode, String contract, String weOnly) {
        // All twelve fields are always sent; a null value becomes an empty one, e.g. phrase=null
        // sends "phrase=".
        post("productSearch", "phrase", phrase, "customerCode", customerCode, "categoryCode", categoryCode, "brandCode", brandCode, "sector", sector, "itemCode", itemCode, "clearance", clearance, "searchType", searchType, "scanner", scanner, "promocode", promocode, "contract", contract, "weOnly", weOnly);
    }

    public void getProductDetails(String code, String promocode, String unit, String price) {
        post("getProductDetails", "code", code, "promocode", promocode, "unit", unit, "price", price);
    }

    public void getProductAssetGroups(String code) {
        post("getProductAssetGroups", "code", code);
    }

    public void getProductAssetLocations(String code, String schema, String groupRef) {
        post("getProductAssetLocations", "code", code, "schema", schema, "groupRef", groupRef);
    }

    public void productStock(String code) {
        post("productStock", "code", code);
    }

    /*
    Saved carts (updateCart sends the current cart)
     */
    public void updateCart(String cartRef) {
        // The cart is serialised here, on the caller's thread, so changes made after this call
        // don't affect the request.
        post("updateCart", "cartRef", cartRef, "items", cartJson(CART_SAVED));
    }

    public void getCartList() {
        post("getCartList");
    }

    public void getCartDetails(String reference) {
        post("getCartDetails", "reference", reference);
    }

    public void deleteCart(String reference) {
        post("deleteCart", "reference", reference);
    }

    /*
    Checkout: open order, delivery, cards, payment
     */
    public void createDefaultOrder() {
        // Uses the order shape of each cart line, CartItemToJson.
        post("createDefaultOrder", "items", cartJson(CART_ORDER));
    }

    public void getOrderDetails(String orderNumber) {
        post("getOrderDetails", "orderNumber", orderNumber);
    }

    public void ammendDefaultOrder(String orderNumber) {
        // A missing shared order sends order= with an empty value.
        post("ammendDefaultOrder", "orderNumber", orderNumber, "order", orderJson());
    }

    public void getShippingOptions(Context context, String orderNumber) {
        post("getShippingOptions", "orderNumber", orderNumber);
    }

    public void setOrderDelivery(String orderNumber) {
        // Sends an empty delivery value when no order or no delivery option is set.
        post("setOrderDelivery", "orderNumber", orderNumber, "delivery", deliveryJson());
    }

    public void placeAccountOrder(String orderNumber) {
        post("placeAccountOrder", "orderNumber", orderNumber);
    }

    public void getCustomerCardList() {
        post("getCustomerCardList");
    }

    public void addCustomerCard(String cardName, String cardNumber, String expiry) {
        post("addCustomerCard", "cardName", cardName, "cardNumber", cardNumber, "expiry", expiry);
    }

    public void deleteCusomterCard(String refCode) {
        post("deleteCusomterCard", "refCode", refCode);
    }

    public void cardTransactionSubscription(String orderNumber, String cardRefCode) {
        // Both references are passed through unchanged; the server pairs the stored card with the
        // order.
        post("cardTransactionSubscription", "orderNumber", orderNumber, "cardRefCode", cardRefCode);
    }

    public void paypalOrderConfirmation(String orderNumber, String paymentId, String createTime, String payerId, String authorizationId, String intent, String state, String totalWithGst) {
        post("paypalOrderConfirmation", "orderNumber", orderNumber, "paymentId", paymentId, "createTime", createTime, "payerId", payerId, "authorizationId", authorizationId, "intent", intent, "state", state, "totalWithGst", totalWithGst);
    }

    /*
    Orders, quotes and invoices
     */
    public void getAllClientOrders() {
        post("getAllClientOrders");
    }

    public void getFilteredClientOrders() {
        post("getFilteredClientOrders");
    }

    public void getQuoteList() {
        post("getQuoteList");
    }

    public void getInvoices() {
        post("getInvoices");
    }

    /*
    Quote requests (createQuoteRequest sends the current cart)
     */
    public void createQuoteRequest(String quoteRef, String dueDate, String distributorCacc, boolean allProducts, String notes) {
        // The boolean becomes the text "true" or "false". The cart goes in the quote shape, read
        // at call time.
        post("createQuoteRequest", "quoteRef", quoteRef, "dueDate", dueDate, "distributorCacc", distributorCacc, "allProducts", String.valueOf(allProducts), "notes", notes, "items", cartJson(CART_QUOTE));
    }

    public void createQuoteRequestForProduct(Product product, String quantity, String quoteRef, String dueDate, String notes) {
        // Only code, desc, unit and price of the product are sent; a null product gives an empty
        // field.
        post("createQuoteRequestForProduct", "product", productJson(product), "quantity", quantity, "quoteRef", quoteRef, "dueDate", dueDate, "notes", notes);
    }

    public void createApplianceRfqGasTypeCode(String gasTypeCode, String gasTypeDescription, String maxInletPressureAmount, String maxInletPressureUnit, String normalInletPressureAmount, String normalInletPressureUnit, String outletPressureAmount, String outletPressureUnit, String capacityAmount, String capacityFlowRate, String pipeSize, String numberRequired, String quoteRef, String dueDate, String notes) {
        // Every argument is a String, so the compiler can't catch a swapped name and value pair;
        // each name literal must sit directly before its own value.
        post("createApplianceRfqGasTypeCode", "gasTypeCode", gasTypeCode, "gasTypeDescription", gasTypeDescription,
                "maxInletPressureAmount", maxInletPressureAmount, "maxInletPressureUnit", maxInletPressureUnit,
                "normalInletPressureAmount", normalInletPressureAmount, "normalInletPressureUnit", normalInletPressureUnit,
                "outletPressureAmount", outletPressureAmount, "outletPressureUnit", outletPressureUnit,
                "capacityAmount", capacityAmount, "capacityFlowRate", capacityFlowRate, "pipeSize", pipeSize,
                "numberRequired", numberRequired, "quoteRef", quoteRef, "dueDate", dueDate, "notes", notes);
    }

    public void createGasGuardRfq(String application, String gasTypeCode, String gasTypeDescription, String maxGasPressureAmount, String maxGasPressureUnit, String normalGasPressureAmount, String normalGasPressureUnit, String gasFlowAmount, String gasFlowUnit, String pipeDiameter, String powerSupply, String fireServiceVoltage, String voltageFreeValvePosition, String gasGuardGasCheckSupplyStage, String remoteEmergencyStop, String gasLeakDetector, String gasLeakDetectorsRequired, String emergencyStopButtonsRequired, String gasGuardGasChecksRequired, String quoteRef, String dueDate, String notes) {
        post("createGasGuardRfq", "application", application, "gasTypeCode", gasTypeCode, "gasTypeDescription", gasTypeDescription,
                "maxGasPressureAmount", maxGasPressureAmount, "maxGasPressureUnit", maxGasPressureUnit,
                "normalGasPressureAmount", normalGasPressureAmount, "normalGasPressureUnit", normalGasPressureUnit,
                "gasFlowAmount", gasFlowAmount, "gasFlowUnit", gasFlowUnit, "pipeDiameter", pipeDiameter,
                "powerSupply", powerSupply, "fireServiceVoltage", fireServiceVoltage,
                "voltageFreeValvePosition", voltageFreeValvePosition, "gasGuardGasCheckSupplyStage", gasGuardGasCheckSupplyStage,
                "remoteEmergencyStop", remoteEmergencyStop, "gasLeakDetector", gasLeakDetector,
                "gasLeakDetectorsRequired", gasLeakDetectorsRequired, "emergencyStopButtonsRequired", emergencyStopButtonsRequired,
                "gasGuardGasChecksRequired", gasGuardGasChecksRequired, "quoteRef", quoteRef, "dueDate", dueDate, "notes", notes);
    }

    public void createLpgFirstStageRfq(String tankCylinder, String regulatorType, String outletPressure, String flowRate, String capacityAmount, String quoteRef, String dueDate, String notes) {
        post("createLpgFirstStageRfq", "tankCylinder", tankCylinder, "regulatorType", regulatorType, "outletPressure", outletPressure,
                "flowRate", flowRate, "capacityAmount", capacityAmount, "quoteRef", quoteRef, "dueDate", dueDate, "notes", notes);
    }

    public void createLpgSecondStageRfq(String gasRegType, String gasTypeCode, String gasTypeDescription, String maxInPressureAmount, String maxInPressureUnit, String normalInPressureAmount, String normalInPressureUnit, String outPressureAmount, String outPressureUnit, String capacityAmount, String capacityFlowRate, String pipeSize, String numberRequired, String quoteRef, String dueDate, String notes) {
        post("createLpgSecondStageRfq", "gasRegType", gasRegType, "gasTypeCode", gasTypeCode, "gasTypeDescription", gasTypeDescription,
                "maxInPressureAmount", maxInPressureAmount, "maxInPressureUnit", maxInPressureUnit,
                "normalInPressureAmount", normalInPressureAmount, "normalInPressureUnit", normalInPressureUnit,
                "outPressureAmount", outPressureAmount, "outPressureUnit", outPressureUnit,
                "capacityAmount", capacityAmount, "capacityFlowRate", capacityFlowRate, "pipeSize", pipeSize,
                "numberRequired", numberRequired, "quoteRef", quoteRef, "dueDate", dueDate, "notes", notes);
    }

    /*
    Fibre quoter
     */
    public void getFibreCableTypes() {
        post("getFibreCableTypes");
    }

    public void getFibreConnectorTypes() {
        post("getFibreConnectorTypes");
    }

    public void getFibreModes() {
        post("getFibreModes");
    }

    public void getFibreCoreCounts() {
        post("getFibreCoreCounts");
    }

    public void getFibrePriceEstimate(String estimateType, String cableCode, String connACode, String connBCode, String modeCode, String coresCode, String oversleeve, String pulling, String length) {
        // length and the other values are sent as text; no number parsing happens here.
        post("getFibrePriceEstimate", "estimateType", estimateType, "cableCode", cableCode, "connACode", connACode, "connBCode", connBCode,
                "modeCode", modeCode, "coresCode", coresCode, "oversleeve", oversleeve, "pulling", pulling, "length", length);
    }

    /*
    Gas regulator selectors: lookups for one selector (code and name)
     */
    public void getGasRegulatorGasTypes(String selectorCode, String selectorName) {
        // All seven selector lookups send the same two fields and differ only in the endpoint
        // name.
        post("getGasRegulatorGasTypes", "selectorCode", selectorCode, "selectorName", selectorName);
    }

    public void getGasRegulatorInletGasPressure(String selectorCode, String selectorName) {
        post("getGasRegulatorInletGasPressure", "selectorCode", selectorCode, "selectorName", selectorName);
    }

    public void getGasRegulatorOutletGasPressure(String selectorCode, String selectorName) {
        post("getGasRegulatorOutletGasPressure", "selectorCode", selectorCode, "selectorName", selectorName);
    }

    public void getGasRegulatorGasFlowUnits(String selectorCode, String selectorName) {
        post("getGasRegulatorGasFlowUnits", "selectorCode", selectorCode, "selectorName", selectorName);
    }

    public void getGasRegulatorPipeSizes(String selectorCode, String selectorName) {
        post("getGasRegulatorPipeSizes", "selectorCode", selectorCode, "selectorName", selectorName);
    }

    public void getGasRegulatorTypes(String selectorCode, String selectorName) {
        post("getGasRegulatorTypes", "selectorCode", selectorCode, "selectorName", selectorName);
    }

    public void getGasRegulatorGasPressureReadings(String selectorCode, String selectorName) {
        post("getGasRegulatorGasPressureReadings", "selectorCode", selectorCode, "selectorName", selectorName);
    }

    /*
    Gas regulator selectors: fixed lists
     */
    public void getGasTankCylinders() {
        // Sends nothing but the session values.
        post("getGasTankCylinders");
    }

    public void getGasGuardPowerSupply() {
        post("getGasGuardPowerSupply");
    }

    public void getGasGuardFireServiceVoltages() {
        post("getGasGuardFireServiceVoltages");
    }

    public void getGasGuardGasCheckSupplyStages() {
        post("getGasGuardGasCheckSupplyStages");
    }

    public void getGasGuardApplications() {
        post("getGasGuardApplications");
    }

    /*
    JSON text for object arguments
     */

    /**
     * The shared cart as a JSON array, one shape per request (see CartItem).
     */
    private static String cartJson(int shape) {
        JSONArray items = new JSONArray();
        // A null cart list yields "[]".
        if (CartHelper.getInstance().cartItemsArray != null) {
            // The loop reads the same static list that was just null-checked through
            // getInstance().
            for (CartItem cartItem : CartHelper.cartItemsArray) {
                try {
                    // For example, three lines where the middle one fails give a two-element
                    // array; the request still goes ahead.
                    if (shape == CART_SAVED) {
                        items.put(cartItem.CartItemToJsonForSavedCart());
                    } else if (shape == CART_ORDER) {
                        items.put(cartItem.CartItemToJson());
                    } else {
                        items.put(cartItem.CartItemToJsonForQuote());
                    }
                } catch (JSONException | RuntimeException e) {
                    // A line that can't be written is left out.
                }
            }
        }
        return items.toString();
    }

    /**
     * The order fields the checkout screen edits, in the keys of the server's order JSON.
     */
    private static String orderJson() {
        Order order = CartHelper.getInstance().getOrderDetails();
        if (order == null) {
            // Returns "", not "{}", so the server receives an empty order field.
            return "";
        }
        try {
            // The result nests two objects, {"header":{...},"contact":{...}}; note that getNotes
            // goes under "note" and getContactPhone under "tel".
            JSONObject header = new JSONObject();
            header.put("orderNumber", text(order.getOrderNumber()));
            header.put("customerPORef", text(order.getCustomerPORef()));
            header.put("partShip", text(order.getPartShip()));
            header.put("delDocOnly", text(order.getDelDocOnly()));
            header.put("note", text(order.getNotes()));

            JSONObject contact = new JSONObject();
            contact.put("firstName", text(order.getContactFirstName()));
            contact.put("lastName", text(order.getContactLastName()));
            contact.put("email", text(order.getContactEmail()));
            contact.put("tel", text(order.getContactPhone()));
            contact.put("ordConf", text(order.getOrdConf()));
            contact.put("delConf", text(order.getDelConf()));

            JSONObject orderObject = new JSONObject();
            orderObject.put("header", header);
            orderObject.put("contact", contact);
            return orderObject.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The delivery option chosen for the shared order.
     */
    private static String deliveryJson() {
        Order order = CartHelper.getInstance().getOrderDetails();
        if (order == null || order.getDeliveryOption() == null) {
            return "";
        }
        try {
            // The option's own JSON conversion decides the keys; a JSONException sends an empty
            // field.
            return order.getDeliveryOption().ShippingOptionsToJSON().toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Eleven string keys; every null getter becomes "" so each key is always present.
     */
    private static String addressJson(Address address) {
        if (address == null) {
            return "";
        }
        try {
            JSONObject addressObject = new JSONObject();
            addressObject.put("country", text(address.getCountry()));
            addressObject.put("region", text(address.getRegion()));
            addressObject.put("addressType", text(address.getAddressType()));
            addressObject.put("addressName", text(address.getAddressName()));
            addressObject.put("street", text(address.getStreet()));
            addressObject.put("street2", text(address.getStreet2()));
            addressObject.put("city", text(address.getCity()));
            addressObject.put("postcode", text(address.getPostcode()));
            addressObject.put("itemNo", text(address.getItemNo()));
            addressObject.put("typeName", text(address.getTypeName()));
            addressObject.put("preferred", text(address.getPreferred()));
            return addressObject.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private static String productJson(Product product) {
        if (product == null) {
            return "";
        }
        try {
            JSONObject productObject = new JSONObject();
            productObject.put("code", text(product.getCode()));
            productObject.put("desc", text(product.getDesc()));
            productObject.put("unit", text(product.getUnit()));
            productObject.put("price", text(product.getPrice()));
            return productObject.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Null becomes "" and anything else its toString, so a number is sent as its decimal text.
     */
    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    /*
    Transport
     */

    /**
     * POSTs the form (name, value, name, value...) plus the session to server_url + methodName on
     * a background thread, then hands the reply body to the completion handler on the main thread.
     */
    private void post(final String methodName, String... namesAndValues) {
        // The form is built here on the caller's thread, so preferences and arguments are read at
        // call time, not when the thread runs.
        final String form;
        try {
            // Keep this call ahead of the static preferences reads below; the other preference
            // readers in this class also go through getInstance() first.
            CustomPreferences.getInstance();
            StringBuilder fields = new StringBuilder();
            appendFields(fields, namesAndValues);
            // Session values are appended after the caller's fields, so they are always the last
            // two pairs of the body.
            appendFields(fields, new String[]{"sessionid", CustomPreferences.preferences.getString("sessionid", ""),
                    "key", CustomPreferences.preferences.getString("key", "")});
            form = fields.toString();
        } catch (IOException | RuntimeException e) {
            // Even this early failure goes through deliver, so the handler never runs inside the
            // request method itself.
            deliver(errorReply("Could not prepare the request"));
            return;
        }

        // One new thread per request, named after the endpoint for thread dumps; as a daemon
        // thread it does not keep the process alive.
        Thread thread = new Thread(() -> {
            String body;
            try {
                body = send(methodName, form);
            } catch (IOException | RuntimeException e) {
                // Any I/O failure, timeout or runtime error turns into a JSON message, so the
                // handler always gets a String it can parse.
                body = errorReply("Could not reach the server");
            }
            deliver(body);
        }, "DatabaseHelper-" + methodName);
        thread.setDaemon(true);
        thread.start();
    }

    private static void appendFields(StringBuilder form, String[] namesAndValues) throws IOException {
        // Pairs are taken two at a time; a trailing name without a value is dropped, e.g.
        // ["a","1","b"] gives "a=1".
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            // URLEncoder encodes space as '+' and '&' as %26, so "a b&c" is sent as "a+b%26c". The
            // "UTF-8" name form is why the method declares IOException.
            form.append(URLEncoder.encode(namesAndValues[i], "UTF-8"));
            form.append('=');
            form.append(URLEncoder.encode(text(namesAndValues[i + 1]), "UTF-8"));
        }
    }

    private static String send(String methodName, String form) throws IOException {
        // The endpoint name is appended with no separator, so server_url must already end with
        // whatever comes before it.
        String serverUrl = MyApplication.getContext().getString(R.string.server_url);
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + methodName).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] formBytes = form.getBytes(StandardCharsets.UTF_8);
            // The length is counted in UTF-8 bytes, not characters; "é" counts as 2.
            connection.setFixedLengthStreamingMode(formBytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(formBytes);
            } finally {
                out.close();
            }

            // A status of 400 or above is read from the error stream, which can be null and then
            // counts as an empty body.
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : readAll(in);
            // A non-empty error body passes through unchanged so callers can read the server's own
            // message; an empty 503 becomes {"message":"Server error 503"}.
            if (status >= 400 && body.trim().isEmpty()) {
                return errorReply("Server error " + status);
            }
            return body;
        } finally {
            // Disconnect runs on every path, including exceptions thrown while writing or reading.
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Bytes are collected in 8 KB chunks and decoded once at the end, so a multi-byte
            // character split across two reads still decodes correctly.
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static String errorReply(String reason) {
        JSONObject message = new JSONObject();
        try {
            // JSONObject escapes the reason text, so quotes inside it keep the reply valid JSON.
            message.put("message", reason);
        } catch (JSONException e) {
            // Fallback literal used only if put fails; it still has the "message" key, with an
            // empty value.
            return "{\"message\":\"\"}";
        }
        return message.toString();
    }

    private void deliver(final String body) {
        // The handler field is read when the queued task runs on the main thread, not when deliver
        // is called.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (completionHandler != null) {
                completionHandler.hande(body);
            }
        });
    }
}
