/*
 * Holds one contact location: name, two street lines, suburb, postcode, region, opening hours,
 * country, and a list of ContactDetails entries. The JSON constructor reads each text field
 * leniently but parses the contacts entry strictly, turning every array element into a
 * ContactDetails. The no-argument constructor gives blank strings and an empty list, so
 * getContactDetails returns a list there.
 */
package com.fendavel.legendshoppingapp.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsDetails {
private String name;
private String street;
private String street2;
private String suburb;
private String postcode;
private String region;
private String openHours;
private String country;

/**
 * Raw list. The JSON constructor fills it only with ContactDetails objects, but the full
 * constructor and setContactDetails store whatever list they are given without copying it.
 */
private ArrayList contactDetails;

    public ContactUsDetails() {
        this.name = "";
        this.street = "";
        this.street2 = "";
        this.suburb = "";
        this.postcode = "";
        this.region = "";
        this.openHours = "";
        this.country = "";
        contactDetails = new ArrayList();
    }

    public ContactUsDetails(String name, String street, String street2, String suburb, String postcode, String region, String openHours, String country, ArrayList contactDetails) {
        this.name = name;
        this.street = street;
        this.street2 = street2;
        this.suburb = suburb;
        this.postcode = postcode;
        this.region = region;
        this.openHours = openHours;
        this.country = country;
        this.contactDetails = contactDetails;
    }

    /**
     * optString yields an empty string for any missing text key, so an absent name or street
     * becomes "" instead of failing.
     */
    public ContactUsDetails(JSONObject jsonObject) throws JSONException {
        name = jsonObject.optString("name").toString();
        street = jsonObject.optString("street").toString();
        street2 = jsonObject.optString("street2").toString();
        suburb = jsonObject.optString("suburb").toString();
        postcode = jsonObject.optString("postcode").toString();
        region = jsonObject.optString("region").toString();
        country = jsonObject.optString("country").toString();
        openHours = jsonObject.optString("openHours").toString();
        contactDetails = new ArrayList();

        // optString returns the array's JSON text, which is then parsed again into a JSONArray. A
        // missing contacts key gives an empty string, which JSONArray rejects with JSONException,
        // so contacts is in effect required.
        JSONArray contactDetailsData = new JSONArray( jsonObject.optString("contacts").toString());

        for( int i =0; i< contactDetailsData.length(); i++){
            // Each element must be a JSON object; anything else fails the cast with
            // ClassCastException.
            ContactDetails tempDetails = new ContactDetails((JSONObject) contactDetailsData.get(i));
            contactDetails.add(tempDetails);

        }

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getSuburb() {
        return suburb;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getOpenHours() {
        return openHours;
    }

    public void setOpenHours(String openHours) {
        this.openHours = openHours;
    }

    /**
     * Returns the live list, so callers that add or remove entries change this object.
     */
    public ArrayList getContactDetails() {
        return contactDetails;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setContactDetails(ArrayList contactDetails) {
        this.contactDetails = contactDetails;
    }

}
