/*
 * Holds one delivery option as strings: an address plus carrier, terms, cost and descriptions,
 * together with a selected flag. It is built either from explicit values or from a JSON object.
 * ShippingOptionsToJSON writes back the same eighteen keys the JSON constructor reads. The
 * selected flag is never read from or written to JSON and starts false in both constructors.
 */
package com.fendavel.legendshoppingapp.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingOptions {

    private String deliveryToName;
    private String street;
    private String street2;
    private String postcode;
    private String city;
    private String region;
    private String regionName;
    private String country;
    private String countryName;
    private String inco1;
    private String inco1Name;
    private String inco2;
    private String inco2Name;
    private String carrierName;
    private String longDescription;
    private String cost;
    private String shortDescription;
    private String delUnattended;
    /**
     * Not taken from either constructor's input and not included in the JSON output, so it
     * reflects only setSelected calls made after construction.
     */
    private boolean selected;

    /**
     * Stores the arguments as given, so a null stays null. ShippingOptionsToJSON then omits that
     * key, because org.json's put removes a key whose value is null.
     */
    public ShippingOptions(String deliveryToName, String street, String street2, String postcode, String city, String region, String regionName, String country, String countryName, String inco1, String inco1Name, String inco2, String inco2Name, String carrierName, String longDescription, String cost, String shortDescription, String delUnattended) {
        this.deliveryToName = deliveryToName;
        this.street = street;
        this.street2 = street2;
        this.postcode = postcode;
        this.city = city;
        this.region = region;
        this.regionName = regionName;
        this.country = country;
        this.countryName = countryName;
        this.inco1 = inco1;
        this.inco1Name = inco1Name;
        this.inco2 = inco2;
        this.inco2Name = inco2Name;
        this.carrierName = carrierName;
        this.longDescription = longDescription;
        this.cost = cost;
        this.shortDescription = shortDescription;
        this.delUnattended = delUnattended;
        this.selected = false;
    }

    /**
     * optString returns an empty string for a missing key, so no key is required and no field ends
     * up null. For example, {"city":"Leeds"} gives city "Leeds" and "" for every other field.
     * Several keys differ from the field names: delToName, longdesc, frt_val for cost, and descr.
     */
    public ShippingOptions(JSONObject currentShipping) throws JSONException {
        this.deliveryToName = currentShipping.optString("delToName").toString();
        this.street = currentShipping.optString("street").toString();
        this.street2 = currentShipping.optString("street2").toString();
        this.postcode = currentShipping.optString("postcode").toString();
        this.city = currentShipping.optString("city").toString();
        this.region = currentShipping.optString("region").toString();
        this.regionName = currentShipping.optString("regionName").toString();
        this.country = currentShipping.optString("country").toString();
        this.countryName = currentShipping.optString("countryName").toString();
        this.inco1 = currentShipping.optString("inco1").toString();
        this.inco1Name = currentShipping.optString("inco1Name").toString();
        this.inco2 = currentShipping.optString("inco2").toString();
        this.inco2Name = currentShipping.optString("inco2Name").toString();
        this.carrierName = currentShipping.optString("carrierName").toString();
        this.longDescription = currentShipping.optString("longdesc").toString();
        // cost keeps the frt_val text exactly as sent, so "12.50" stays "12.50" with no rounding
        // or number check.
        this.cost = currentShipping.optString("frt_val").toString();
        this.shortDescription = currentShipping.optString("descr").toString();
        this.delUnattended = currentShipping.optString("delUnattended").toString();
        this.selected = false;
    }

    /**
     * Builds a fresh object on each call, using the keys the JSON constructor reads. Passing the
     * result back to that constructor rebuilds the same strings, but selected returns as false.
     */
    public JSONObject ShippingOptionsToJSON() throws JSONException {
        JSONObject createdJSON = new JSONObject();
        createdJSON.put("delToName",this.deliveryToName);
        createdJSON.put("street",this.street);
        createdJSON.put("street2",this.street2);
        createdJSON.put("postcode",this.postcode);
        createdJSON.put("city",this.city);
        createdJSON.put("region",this.region);
        createdJSON.put("regionName",this.regionName);
        createdJSON.put("country",this.country);
        createdJSON.put("countryName",this.countryName);
        createdJSON.put("inco1",this.inco1);
        createdJSON.put("inco1Name",this.inco1Name);
        createdJSON.put("inco2",this.inco2);
        createdJSON.put("inco2Name",this.inco2Name);
        createdJSON.put("carrierName",this.carrierName);
        createdJSON.put("longdesc",this.longDescription);
        createdJSON.put("frt_val",this.cost);
        createdJSON.put("descr",this.shortDescription);
        createdJSON.put("delUnattended",this.delUnattended);

        return createdJSON;

    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Setting this does not clear other options, so keeping a single selected option across a list
     * is left to the caller.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDeliveryToName() {
        return deliveryToName;
    }

    public String getStreet() {
        return street;
    }

    public String getStreet2() {
        return street2;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getInco1() {
        return inco1;
    }

    public String getInco1Name() {
        return inco1Name;
    }

    public String getInco2() {
        return inco2;
    }

    public String getInco2Name() {
        return inco2Name;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getCost() {
        return cost;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getDelUnattended() {
        return delUnattended;
    }

    public void setDeliveryToName(String deliveryToName) {
        this.deliveryToName = deliveryToName;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setInco1(String inco1) {
        this.inco1 = inco1;
    }

    public void setInco1Name(String inco1Name) {
        this.inco1Name = inco1Name;
    }

    public void setInco2(String inco2) {
        this.inco2 = inco2;
    }

    public void setInco2Name(String inco2Name) {
        this.inco2Name = inco2Name;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setDelUnattended(String delUnattended) {
        this.delUnattended = delUnattended;
    }
}
