/*
 * Holds one invoice's number, date, type, document URL and trace URL as strings. The JSON
 * constructor and CreditCardToJSON use the same five keys, so an Invoice can be turned into JSON
 * and read back without loss. The setters let any field change in between.
 */
package com.fendavel.legendshoppingapp.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class Invoice {
    private String invoiceNumber;
    private String invoiceDate;
    private String invoiceType;
    private String invoiceUrl;
    private String traceUrl;

    /**
     * All five keys are required, as get throws JSONException on a missing one. The field names
     * differ from the keys for type, url and traceurl.
     */
    public Invoice(JSONObject jsonObject) throws JSONException {

        invoiceNumber = jsonObject.get("invoiceNumber").toString();
        invoiceDate = jsonObject.get("invoiceDate").toString();
        invoiceType = jsonObject.get("type").toString();
        invoiceUrl = jsonObject.get("url").toString();
        traceUrl = jsonObject.get("traceurl").toString();
    }

    /**
     * Builds a new JSONObject on every call, so later setter calls do not change an object already
     * returned.
     */
    public JSONObject CreditCardToJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("invoiceNumber", invoiceNumber);
        jsonObject.put("invoiceDate" , invoiceDate);
        jsonObject.put("type" , invoiceType);
        jsonObject.put("url" , invoiceUrl);
        jsonObject.put("traceurl" , traceUrl);
        return jsonObject;

    }

    public Invoice(String invoiceNumber, String invoiceDate, String invoiceType, String invoiceUrl, String traceUrl) {
        this.invoiceNumber = invoiceNumber;
        this.invoiceDate = invoiceDate;
        this.invoiceType = invoiceType;
        this.invoiceUrl = invoiceUrl;
        this.traceUrl = traceUrl;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceUrl() {
        return invoiceUrl;
    }

    public void setInvoiceUrl(String invoiceUrl) {
        this.invoiceUrl = invoiceUrl;
    }

    public String getTraceUrl() {
        return traceUrl;
    }

    public void setTraceUrl(String traceUrl) {
        this.traceUrl = traceUrl;
    }
}
