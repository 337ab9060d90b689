/*
 * Represents one stored card as four strings plus a selected flag. Both constructors start the
 * flag as false, and neither the JSON constructor nor CreditCardToJSON touches it. A card read
 * from JSON and written back therefore keeps cardNumber, expiry, cardName and refCode, but not its
 * selection.
 */
package com.fendavel.legendshoppingapp.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCard {
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Changed only through setSelected, and not part of the JSON form.
     */
    private boolean selected;
    private String cardNumber;
    private String expiry;
    private String cardName;
    private String refCode;

    /**
     * All four keys are required, because get throws JSONException on a missing one.
     */
    public CreditCard(JSONObject jsonObject) throws JSONException {

        cardNumber = jsonObject.get("cardNumber").toString();
        expiry = jsonObject.get("expiry").toString();
        cardName = jsonObject.get("cardName").toString();
        refCode = jsonObject.get("refCode").toString();
        selected = false;
    }

    /**
     * Writes the same keys the JSON constructor reads, so its output can rebuild an equivalent
     * card.
     */
    public JSONObject CreditCardToJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cardNumber", cardNumber);
        jsonObject.put("expiry" , expiry);
        jsonObject.put("cardName" , cardName);
        jsonObject.put("refCode" , refCode);
        return jsonObject;

    }

    public CreditCard(String cardNumber, String expiry, String cardName, String refCode) {
        this.cardNumber = cardNumber;
        this.expiry = expiry;
        this.cardName = cardName;
        this.refCode = refCode;
        selected = false;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }
}
