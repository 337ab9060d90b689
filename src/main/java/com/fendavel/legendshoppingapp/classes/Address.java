/*
 * A plain holder for eleven address strings, filled either field by field through its setters or
 * in one step from a JSON object. The JSON constructor reads seven keys and leaves addressType,
 * itemNo, typeName and preferred null, so code that needs those must set them afterwards. Every
 * other member is a bare getter or setter, with no checks and no shared state.
 */
package com.fendavel.legendshoppingapp.classes;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A delivery or business address. It travels between screens as an Intent extra, so it is
 * Serializable. The JSON form is an order's "delivery" object; every key there is optional.
 */
public class Address implements Serializable {
    private String country;
    private String region;
    private String addressType;
    private String addressName;
    private String street;
    private String street2;
    private String city;
    private String postcode;
    private String itemNo;
    private String typeName;
    private String preferred;

    /**
     * Leaves every field null; callers fill the fields they need through the setters.
     */
    public Address() {
    }

    /**
     * A null jsonObject throws NullPointerException. optString gives an empty string for a missing
     * key, so a field read here is never null: an object without "street2" yields street2 "".
     */
    public Address(JSONObject jsonObject) {
        // The name comes from the key "delToName", not from a key called "addressName".
        addressName = jsonObject.optString("delToName");
        street = jsonObject.optString("street");
        street2 = jsonObject.optString("street2");
        city = jsonObject.optString("city");
        postcode = jsonObject.optString("postcode");
        region = jsonObject.optString("region");
        country = jsonObject.optString("country");
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getItemNo() {
        return itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getPreferred() {
        return preferred;
    }

    public void setPreferred(String preferred) {
        this.preferred = preferred;
    }
}
