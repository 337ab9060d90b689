/*
 * Wraps a Product with a quantity string and an item number, and renders them as one of three JSON
 * shapes for different requests. Each shape reads code, unit and price from the Product at call
 * time. Only the saved-cart shape carries itemNo, which starts empty, so setItemNo must run before
 * CartItemToJsonForSavedCart for a real number to be sent.
 */
package com.fendavel.legendshoppingapp.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class CartItem {
    private Product product;
    private String quantity;
    private String itemNo;



    public CartItem(Product product, String quantity) {
        this.product = product;
        this.quantity = quantity;
        // Starts empty rather than null, so the saved-cart JSON keeps an itemno key until
        // setItemNo replaces the value.
        this.itemNo="";
    }

    public JSONObject CartItemToJson() throws JSONException{
        JSONObject tempObject =  new JSONObject();
        tempObject.put("materialCode", product.getCode());
        tempObject.put("qtyOrdered", quantity);
        tempObject.put("qtyUnit", product.getUnit());
        tempObject.put("unitPrice", product.getPrice());
        tempObject.put("contract", product.getPromocode());
        tempObject.put("quote", "");

        return tempObject;
    }
    /**
     * Writes the quantity twice, under qtyOrdered and qty, because getQuantity returns the same
     * field. Uses the key unit where CartItemToJson uses qtyUnit, and adds empty itm and
     * materialDesc values.
     */
    public JSONObject CartItemToJsonForQuote() throws JSONException{
        JSONObject tempObject = new JSONObject();
        tempObject.put("itm", "");
        tempObject.put("materialDesc", "");
        tempObject.put("materialCode", product.getCode());
        tempObject.put("qtyOrdered", quantity);
        tempObject.put("unit", product.getUnit());
        tempObject.put("unitPrice", product.getPrice());
        tempObject.put("contract",product.getPromocode());
        tempObject.put("qty", getQuantity());
        tempObject.put("quote", "");


        return tempObject;
    }

    public JSONObject CartItemToJsonForSavedCart() throws JSONException{

        JSONObject tempObject = new JSONObject();
        tempObject.put("code", product.getCode());
        tempObject.put("qty", quantity);
        tempObject.put("unit", product.getUnit());
        tempObject.put("unitPrice", product.getPrice());
        // Unlike the other two shapes, contract is sent empty here instead of the Product's promo
        // code.
        tempObject.put("contract", "");
        tempObject.put("itemno", itemNo);
        tempObject.put("quote","");
        return tempObject;

    }

    public String getItemNo() {
        return itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public Product getProduct() {
        return product;
    }

    public String getQuantity() {
        return quantity;
    }
}
