/*
 * Holds one line of an order, with every value kept as a String, whether it arrives through the
 * positional constructor or is copied out of a JSON object. Nothing in the class changes a field
 * after construction. Callers read the values back through the plain getters. The JSON constructor
 * is stricter than the one in Product: a single missing key stops the whole item from being built.
 */
package com.fendavel.legendshoppingapp.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem {

    /**
     * All fields are Strings, even quantities and prices, so callers must parse them before doing
     * arithmetic. A JSON quantity of 3 is stored as "3".
     */
    private String itemNumber, productCode, productName, qtyOrdered , qtyUnit , qtyUnitName, baseUnit , qtyPer , unitPrice , contract , quote , expectedShip, statusName, itemImageUrl;

    /**
     * The parameters are positional and are all Strings, so swapping two arguments compiles
     * without complaint and quietly stores values in the wrong fields.
     */
    public OrderItem(String itemNumber, String productCode, String productName, String qtyOrdered, String qtyUnit, String qtyUnitName, String baseUnit, String qtyPer, String unitPrice, String contract, String quote, String expectedShip, String statusName, String itemImageUrl) {
        this.itemNumber = itemNumber;
        this.productCode = productCode;
        this.productName = productName;
        this.qtyOrdered = qtyOrdered;
        this.qtyUnit = qtyUnit;
        this.qtyUnitName = qtyUnitName;
        this.baseUnit = baseUnit;
        this.qtyPer = qtyPer;
        this.unitPrice = unitPrice;
        this.contract = contract;
        this.quote = quote;
        this.expectedShip = expectedShip;
        this.statusName = statusName;
        this.itemImageUrl = itemImageUrl;
    }

    /**
     * Uses get(), which throws JSONException when a key is absent. Some stored fields take
     * different JSON keys: productCode reads "materialCode", productName reads "materialName" and
     * itemImageUrl reads "imgurl". toString() turns numbers into text, so 12.5 becomes "12.5". A
     * JSON null becomes the text "null" rather than a Java null.
     */
    public OrderItem(JSONObject jsonObject) throws JSONException {
        this.itemNumber = jsonObject.get("itemNumber").toString();
        this.productCode = jsonObject.get("materialCode").toString();
        this.productName = jsonObject.get("materialName").toString();
        this.qtyOrdered = jsonObject.get("qtyOrdered").toString();
        this.qtyUnit = jsonObject.get("qtyUnit").toString();
        this.qtyUnitName = jsonObject.get("qtyUnitName").toString();
        this.baseUnit = jsonObject.get("baseUnit").toString();
        this.qtyPer = jsonObject.get("qtyPer").toString();
        this.unitPrice = jsonObject.get("unitPrice").toString();
        this.contract = jsonObject.get("contract").toString();
        this.quote = jsonObject.get("quote").toString();
        this.expectedShip = jsonObject.get("expectedShip").toString();
        this.statusName = jsonObject.get("statusName").toString();
        this.itemImageUrl = jsonObject.get("imgurl").toString();
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public String getQtyOrdered() {
        return qtyOrdered;
    }

    public String getQtyUnit() {
        return qtyUnit;
    }

    public String getQtyUnitName() {
        return qtyUnitName;
    }

    public String getBaseUnit() {
        return baseUnit;
    }

    public String getQtyPer() {
        return qtyPer;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getContract() {
        return contract;
    }

    public String getQuote() {
        return quote;
    }

    public String getExpectedShip() {
        return expectedShip;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getItemImageUrl() {
        return itemImageUrl;
    }
}
