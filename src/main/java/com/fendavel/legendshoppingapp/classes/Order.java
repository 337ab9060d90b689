/*
 * Holds a full order parsed from a JSON response: header values such as account, totals, tax and
 * payment, the contact person, the line items, a delivery option, a delivery address and any
 * shipments. The JSON constructor walks the header, contact, itms, delivery and deliveries
 * sections in that order. It builds OrderItem, ShippingOptions, Address and Delivery objects from
 * the nested data. The no-argument constructor instead leaves every text field blank and all four
 * object fields null, so callers must check for null or use the setters before reading items,
 * deliveryOption, orderAddress or deliveries.
 */
package com.fendavel.legendshoppingapp.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {

    private String cacc;
    private String caccName;
    private String orderNumber;
    private String statusName;
    private String customerPORef;
    private String partShip;
    private String  delDocOnly;
    private String docCurr;
    private String docCurrName;
    /**
     * Tax, totals, shipping and card fee are kept as the strings received; nothing here parses or
     * sums them.
     */
    private String taxRate;
    private String totalTax;
    private String totalExTax;
    private String shippingCharge;
    private String cardFee;
    private String payTerms;
    private String payMethod;
    private String notes;
    private String contactFirstName;
    private String contactLastName;
    private String contactEmail;
    private String contactPhone;
    private String orderDate;
    private String ordConf;
    private String delConf;
    /**
     * Null after the no-argument constructor, and a list, possibly empty, after the JSON
     * constructor.
     */
    private ArrayList<OrderItem> items;
    /**
     * Built, together with orderAddress, from the delivery section by the JSON constructor; null
     * after the no-argument constructor.
     */
    private ShippingOptions deliveryOption;
    private Address orderAddress;
    private ArrayList<Delivery> deliveries;

    /**
     * Text fields start empty rather than null, so their getters return "" until a setter runs.
     */
    public Order(){

        cacc = "";
        caccName = "";
        orderNumber = "";
        statusName = "";
        customerPORef = "";
        partShip = "";
        delDocOnly = "";
        docCurr = "";
        docCurrName = "";
        taxRate = "";
        totalTax = "";
        totalExTax = "";
        shippingCharge = "";
        cardFee = "";
        payTerms = "";
        payMethod = "";
        notes = "";
        contactFirstName = "";
        contactLastName = "";
        contactEmail = "";
        contactPhone = "";
        orderDate = "";
        ordConf = "";
        delConf = "";
        items = null;
        deliveryOption = null;
        orderAddress = null;
        deliveries = null;


    }

    /**
     * Stores each argument as given, including the list and object references, without copying
     * them or checking for null.
     */
    public Order(String cacc, String caccName, String orderNumber, String statusName, String customerPORef, String partShip, String delDocOnly, String docCurr, String docCurrName, String taxRate, String totalTax, String totalExTax, String shippingCharge, String cardFee, String payTerms, String payMethod, String notes, String contactFirstName, String contactLastName, String contactEmail, String contactPhone, String orderDate, String ordConf, String delConf, ArrayList<OrderItem> items, ShippingOptions deliveryOption, Address orderAddress, ArrayList<Delivery> deliveries) {
        this.cacc = cacc;
        this.caccName = caccName;
        this.orderNumber = orderNumber;
        this.statusName = statusName;
        this.customerPORef = customerPORef;
        this.partShip = partShip;
        this.delDocOnly = delDocOnly;
        this.docCurr = docCurr;
        this.docCurrName = docCurrName;
        this.taxRate = taxRate;
        this.totalTax = totalTax;
        this.totalExTax = totalExTax;
        this.shippingCharge = shippingCharge;
        this.cardFee = cardFee;
        this.payTerms = payTerms;
        this.payMethod = payMethod;
        this.notes = notes;
        this.contactFirstName = contactFirstName;
        this.contactLastName = contactLastName;
        this.contactEmail = contactEmail;
        this.contactPhone = contactPhone;
        this.orderDate = orderDate;
        this.ordConf = ordConf;
        this.delConf = delConf;
        this.items = items;
        this.deliveryOption = deliveryOption;
        this.orderAddress = orderAddress;
        this.deliveries = deliveries;
    }


    /**
     * Reads header and contact fields with optString, so a missing key there gives an empty
     * string. The header, contact, itms and delivery sections themselves are fetched with get and
     * throw JSONException when absent.
     */
    public Order(JSONObject jsonObject) throws JSONException{

        // The cast fails with ClassCastException if header is present but not a JSON object. The
        // same holds for contact, itms and delivery below.
        JSONObject headerData = (JSONObject) jsonObject.get("header");
        cacc = headerData.optString("cacc").toString();
        caccName = headerData.optString("caccName").toString();
        orderNumber = headerData.optString("orderNumber").toString();
        statusName = headerData.optString("statusName").toString();
        customerPORef = headerData.optString("customerPORef").toString();
        partShip = headerData.optString("partShip").toString();
        delDocOnly = headerData.optString("delDocOnly").toString();
        docCurr = headerData.optString("docCurr").toString();
        docCurrName = headerData.optString("docCurrName").toString();
        taxRate = headerData.optString("taxRate").toString();
        totalTax = headerData.optString("totalTax").toString();
        totalExTax = headerData.optString("totalExTax").toString();
        shippingCharge = headerData.optString("shippingCharge").toString();
        cardFee = headerData.optString("cardFee").toString();
        // The JSON key is lower-case payterms, unlike the camel-case field name.
        payTerms = headerData.optString("payterms").toString();
        payMethod = headerData.optString("payMethod").toString();
        // Read from the key note, not notes.
        notes = headerData.optString("note").toString();

        JSONObject contactData = (JSONObject) jsonObject.get("contact");
        contactFirstName = contactData.optString("firstName").toString();
        contactLastName = contactData.optString("lastName").toString();
        contactEmail = contactData.optString("email").toString();
        contactPhone = contactData.optString("tel").toString();
        // No order date is read from the JSON, so it stays empty until setOrderDate is called.
        orderDate = "";
        // Both confirmation values come from the contact section, not the header.
        ordConf = contactData.optString("ordConf").toString();
        delConf = contactData.optString("delConf").toString();

        items = new ArrayList<OrderItem>();
        // itms must be an array; an empty array leaves items as an empty list rather than null.
        JSONArray itemData = (JSONArray) jsonObject.get("itms");
        for(int i = 0; i< itemData.length();i++){
            // getJSONObject throws JSONException for an element that is not an object, which
            // aborts the whole constructor.
            JSONObject tempItemData = itemData.getJSONObject(i);
            OrderItem tempItem = new OrderItem(tempItemData);
            items.add(tempItem);

        }

        // get makes delivery mandatory and throws JSONException when it is missing.
        deliveryOption = new ShippingOptions((JSONObject) jsonObject.get("delivery"));


        // opt returns the same delivery object that get already required in the previous step, so
        // ShippingOptions and Address are both built from one source object.
        orderAddress = new Address((JSONObject) jsonObject.opt("delivery"));
        deliveries = new ArrayList<Delivery>();

        // deliveries are optional; an order without any keeps an empty list
        JSONArray deliveriesData = (JSONArray) jsonObject.opt("deliveries");
        if (deliveriesData != null) {
            for(int i = 0; i< deliveriesData.length();i++){
                // Each shipment entry must be an object, and Delivery then requires all six of its
                // keys. One incomplete entry makes the whole order fail to parse.
                JSONObject tempDeliveryData = deliveriesData.getJSONObject(i);
                Delivery tempDelivery = new Delivery(tempDeliveryData);
                deliveries.add(tempDelivery);

            }
        }


    }

    public void setCacc(String cacc) {
        this.cacc = cacc;
    }

    public void setCaccName(String caccName) {
        this.caccName = caccName;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setCustomerPORef(String customerPORef) {
        this.customerPORef = customerPORef;
    }

    public void setPartShip(String partShip) {
        this.partShip = partShip;
    }

    public void setDelDocOnly(String delDocOnly) {
        this.delDocOnly = delDocOnly;
    }

    public void setDocCurr(String docCurr) {
        this.docCurr = docCurr;
    }

    public void setDocCurrName(String docCurrName) {
        this.docCurrName = docCurrName;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public void setTotalTax(String totalTax) {
        this.totalTax = totalTax;
    }

    public void setTotalExTax(String totalExTax) {
        this.totalExTax = totalExTax;
    }

    public void setShippingCharge(String shippingCharge) {
        this.shippingCharge = shippingCharge;
    }

    public void setCardFee(String cardFee) {
        this.cardFee = cardFee;
    }

    public void setPayTerms(String payTerms) {
        this.payTerms = payTerms;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setContactFirstName(String contactFirstName) {
        this.contactFirstName = contactFirstName;
    }

    public void setContactLastName(String contactLastName) {
        this.contactLastName = contactLastName;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setOrdConf(String ordConf) {
        this.ordConf = ordConf;
    }

    public void setDelConf(String delConf) {
        this.delConf = delConf;
    }

    /**
     * Stores the given list reference, so later changes to that list show up in this order.
     */
    public void setItems(ArrayList<OrderItem> items) {
        this.items = items;
    }

    public void setDeliveryOption(ShippingOptions deliveryOption) {
        this.deliveryOption = deliveryOption;
    }

    public void setOrderAddress(Address orderAddress) {
        this.orderAddress = orderAddress;
    }

    /**
     * Like setItems, keeps the caller's list rather than a copy.
     */
    public void setDeliveries(ArrayList<Delivery> deliveries) {
        this.deliveries = deliveries;
    }

    public String getCacc() {
        return cacc;
    }

    public String getCaccName() {
        return caccName;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getCustomerPORef() {
        return customerPORef;
    }

    public String getPartShip() {
        return partShip;
    }

    public String getDelDocOnly() {
        return delDocOnly;
    }

    public String getDocCurr() {
        return docCurr;
    }

    public String getDocCurrName() {
        return docCurrName;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public String getTotalTax() {
        return totalTax;
    }

    public String getTotalExTax() {
        return totalExTax;
    }

    public String getShippingCharge() {
        return shippingCharge;
    }

    public String getCardFee() {
        return cardFee;
    }

    public String getPayTerms() {
        return payTerms;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public String getNotes() {
        return notes;
    }

    public String getContactFirstName() {
        return contactFirstName;
    }

    public String getContactLastName() {
        return contactLastName;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getOrdConf() {
        return ordConf;
    }

    public String getDelConf() {
        return delConf;
    }

    /**
     * Returns the internal list itself. It is null for an order from the no-argument constructor
     * that has not had setItems called.
     */
    public ArrayList<OrderItem> getItems() {
        return items;
    }

    public ShippingOptions getDeliveryOption() {
        return deliveryOption;
    }

    public Address getOrderAddress() {
        return orderAddress;
    }

    /**
     * An order built from JSON returns a list here even when the response had no deliveries
     * section, unless setDeliveries has replaced it. After the no-argument constructor it is null
     * until set.
     */
    public ArrayList<Delivery> getDeliveries() {
        return deliveries;
    }

}
