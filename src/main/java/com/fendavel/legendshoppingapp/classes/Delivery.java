/*
 * Holds one shipment record for an order as strings: consignment, date sent, delivery document and
 * its URL, origin, and a trace URL. It has no setters, so values are fixed once built, and it is
 * Serializable.
 */
package com.fendavel.legendshoppingapp.classes;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Delivery implements Serializable {
    private String consignment;
    private String datesent;
    private String deldoc;
    private String delurl;
    private String sentfrom;
    private String traceurl;

    public Delivery(String consignment, String datesent, String deldoc, String delurl, String sentfrom, String traceurl) {
        this.consignment = consignment;
        this.datesent = datesent;
        this.deldoc = deldoc;
        this.delurl = delurl;
        this.sentfrom = sentfrom;
        this.traceurl = traceurl;
    }

    /**
     * Each of the six keys must be present, since get throws JSONException otherwise. Non-string
     * values are kept in their text form through toString.
     */
    public Delivery(JSONObject jsonObject) throws JSONException {
        consignment = jsonObject.get("consignment").toString();
        datesent = jsonObject.get("datesent").toString();
        deldoc = jsonObject.get("deldoc").toString();
        delurl = jsonObject.get("delurl").toString();
        sentfrom = jsonObject.get("sentfrom").toString();
        traceurl = jsonObject.get("traceurl").toString();


    }

    public String getConsignment() {
        return consignment;
    }

    public String getDatesent() {
        return datesent;
    }

    public String getDeldoc() {
        return deldoc;
    }

    public String getDelurl() {
        return delurl;
    }

    public String getSentfrom() {
        return sentfrom;
    }

    public String getTraceurl() {
        return traceurl;
    }
}
