/*
 * Holds one product's catalogue data as strings. It can be filled field by field, set to empty
 * defaults, or parsed from one product JSON object, and is then read back through plain getters
 * and setters. The JSON constructor maps lower-case keys onto fields and flattens the nested
 * "offer" object into the five offer fields. It also copies the "links" entries into
 * linksArrayString and takes the heading and paragraph texts from the DETAIL entry of "texts". The
 * class is Serializable, but its two org.json-backed fields are transient, so readObject rebuilds
 * them as empty after deserialisation.
 */
package com.fendavel.legendshoppingapp.classes;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails implements Serializable {

    /**
     * Prices and quantities are kept as text like everything else, so nothing here parses numbers.
     * productSelector is set by the no-arg and JSON constructors, and the badge descriptions only
     * by the JSON constructor, so the field-by-field constructor leaves all six of them null.
     */
    private String        code, feature1, feature2, feature3, feature4, feature5,
            hier, mclsName, clsName, sclsName, brand, matgrp, matgrpname, badge1ImageUrl,
            badge2ImageUrl, badge3ImageUrl, badge4ImageUrl, badge5ImageUrl, warrantyName,
            brandimg, faburl, offerBaseUnit, offerPrice, offerQty, offerUnit, offerUnitName,
            largeImageUrl, heading1Text, heading2Text, heading3Text, para1Text, para2Text, para3Text,productSelector
            ,badge1Description, badge2Description, badge3Description, badge4Description,
            badge5Description;
    /**
     * Only the field-by-field constructor, the no-arg constructor and setLinksArray assign this
     * list. The JSON constructor never does, so it is null on products parsed from JSON. It is not
     * transient, so it is written out with the object.
     */
    private ArrayList     linksArray;
    /**
     * Holds the raw entries of the JSON "links" array. Being transient, it is dropped on
     * serialisation.
     */
    private transient ArrayList     linksArrayString;
    /**
     * This is empty rather than null after the no-arg constructor, the JSON constructor or
     * deserialisation. Only the field-by-field constructor leaves it null.
     */
    private transient JSONArray priceBreaks;


    /**
     * Copies each argument into its field with no checks, so null arguments stay null.
     * largeImageUrl and linksArray come last in the parameter list, so argument order must follow
     * this signature rather than the field declarations. productSelector, the badge descriptions,
     * linksArrayString and priceBreaks are not parameters and remain null.
     */
    public ProductDetails(String code, String feature1, String feature2, String feature3,
                          String feature4, String feature5, String hier, String mclsName,
                          String clsName, String sclsName, String brand, String matgrp,
                          String matgrpname, String badge1ImageUrl, String badge2ImageUrl,
                          String badge3ImageUrl, String badge4ImageUrl, String badge5ImageUrl,
                          String warrantyName, String brandimg, String faburl, String offerBaseUnit,
                          String offerPrice, String offerQty, String offerUnit,
                          String offerUnitName, String heading1Text, String heading2Text,
                          String heading3Text, String para1Text, String para2Text, String para3Text
            ,String largeImageUrl, ArrayList linksArray) {
        this.code = code;
        this.feature1 = feature1;
        this.feature2 = feature2;
        this.feature3 = feature3;
        this.feature4 = feature4;
        this.feature5 = feature5;
        this.hier = hier;
        this.mclsName = mclsName;
        this.clsName = clsName;
        this.sclsName = sclsName;
        this.brand = brand;
        this.matgrp = matgrp;
        this.matgrpname = matgrpname;
        this.badge1ImageUrl = badge1ImageUrl;
        this.badge2ImageUrl = badge2ImageUrl;
        this.badge3ImageUrl = badge3ImageUrl;
        this.badge4ImageUrl = badge4ImageUrl;
        this.badge5ImageUrl = badge5ImageUrl;
        this.warrantyName = warrantyName;
        this.brandimg = brandimg;
        this.faburl = faburl;
        this.offerBaseUnit = offerBaseUnit;
        this.offerPrice = offerPrice;
        this.offerQty = offerQty;
        this.offerUnit = offerUnit;
        this.offerUnitName = offerUnitName;
        this.largeImageUrl= largeImageUrl;
        this.linksArray= linksArray;
        this.heading1Text = heading1Text;
        this.heading2Text = heading2Text;
        this.heading3Text = heading3Text;
        this.para1Text = para1Text;
        this.para2Text = para2Text;
        this.para3Text = para3Text;
    }

    /**
     * Every field assigned here starts as an empty string or empty list, so a blank product can be
     * shown without null checks. The badge descriptions are not among them and stay null.
     */
    public ProductDetails() {
        this.code = "";
        this.feature1 = "";
        this.feature2 = "";
        this.feature3 = "";
        this.feature4 = "";
        this.feature5 = "";
        this.hier = "";
        this.mclsName = "";
        this.clsName = "";
        this.sclsName = "";
        this.brand = "";
        this.matgrp = "";
        this.matgrpname = "";
        this.badge1ImageUrl = "";
        this.badge2ImageUrl = "";
        this.badge3ImageUrl = "";
        this.badge4ImageUrl = "";
        this.badge5ImageUrl = "";
        this.warrantyName = "";
        this.brandimg = "";
        this.faburl = "";
        this.offerBaseUnit = "";
        this.offerPrice = "";
        this.offerQty = "";
        this.offerUnit = "";
        this.offerUnitName = "";
        this.largeImageUrl= "";
        this.linksArray= new ArrayList();
        this.heading1Text = "";
        this.heading2Text = "";
        this.heading3Text = "";
        this.para1Text = "";
        this.para2Text = "";
        this.para3Text = "";
        this.productSelector="";
        this.linksArrayString=new ArrayList();
        this.priceBreaks=new JSONArray();
    }

    /**
     * Each getString and get call here throws JSONException when its key is missing. The input
     * must therefore carry every key read below plus "links", "offer" and "texts"; only "breaks"
     * and the keys inside "offer" may be left out.
     */
    public ProductDetails(JSONObject currentJSON) throws JSONException {

        this.code = currentJSON.getString("code");
        this.feature1 = currentJSON.getString("feature1");
        this.feature2 = currentJSON.getString("feature2");
        this.feature3 = currentJSON.getString("feature3");
        this.feature4 = currentJSON.getString("feature4");
        this.feature5 = currentJSON.getString("feature5");
        this.hier = currentJSON.getString("hier");
        // JSON keys do not match field names: "mclsname" feeds mclsName and "badge1img" feeds
        // badge1ImageUrl. Renaming a field does not change the key it reads.
        this.mclsName = currentJSON.getString("mclsname");
        this.clsName = currentJSON.getString("clsname");
        this.sclsName = currentJSON.getString("sclsname");
        this.brand = currentJSON.getString("brand");
        this.matgrp = currentJSON.getString("matgrp");
        this.matgrpname = currentJSON.getString("matgrpname");
        this.badge1ImageUrl = currentJSON.getString("badge1img");
        this.badge2ImageUrl = currentJSON.getString("badge2img");
        this.badge3ImageUrl = currentJSON.getString("badge3img");
        this.badge4ImageUrl = currentJSON.getString("badge4img");
        this.badge5ImageUrl = currentJSON.getString("badge5img");
        this.badge1Description = currentJSON.getString("badge1desc");
        this.badge2Description= currentJSON.getString("badge2desc");
        this.badge3Description= currentJSON.getString("badge3desc");
        this.badge4Description= currentJSON.getString("badge4desc");
        this.badge5Description= currentJSON.getString("badge5desc");
        this.warrantyName = currentJSON.getString("warrantyname");
        this.brandimg = currentJSON.getString("brandimg");
        this.faburl = currentJSON.getString("faburl");
        this.largeImageUrl= currentJSON.getString("largeimgurl");
        this.productSelector=currentJSON.getString("productselector");
        // has() is what makes "breaks" optional. When it is present, the stored array is the same
        // object held inside currentJSON, not a copy.
        if (currentJSON.has("breaks"))
        {
            this.priceBreaks = currentJSON.getJSONArray("breaks");
        }
        else
        {
            this.priceBreaks = new JSONArray();

        }

        // Converting with toString() and reparsing accepts "links" either as a nested array or as
        // a string holding array text. For example, "[\"a\",\"b\"]" gives two entries. A value
        // that is not array text throws JSONException.
        JSONArray tempJsonArray= new JSONArray(currentJSON.get("links").toString());
        linksArrayString=new ArrayList();
        for (int j=0;j<tempJsonArray.length();j++)
        {
            // Entries go in as parsed, so they may be Strings, numbers or JSONObjects; nothing
            // here converts them to one type.
            linksArrayString.add(tempJsonArray.get(j));
        }

        Log.e("HIHIHI", "");
        // The cast requires "offer" to be a JSON object. A missing key throws JSONException, and a
        // string or array value throws ClassCastException. Inside it every key defaults to an
        // empty string.
        JSONObject tempOfferObject=(JSONObject) currentJSON.get("offer");
        this.offerBaseUnit = tempOfferObject.optString("baseunit","");
        this.offerPrice = tempOfferObject.optString("price","");
        this.offerQty = tempOfferObject.optString("qty","");
        this.offerUnit = tempOfferObject.optString("unit","");
        this.offerUnitName = tempOfferObject.optString("unitname","");

        // handle the texts array:
        JSONArray tempTextsArray= new JSONArray(currentJSON.get("texts").toString());

        // "texts" goes through the same toString-and-reparse step as "links". If several entries
        // are DETAIL, the last one overwrites the others. If none is, the heading and paragraph
        // fields stay null.
        for (int n=0;n<tempTextsArray.length();n++)
        {
            Log.e("GOT TEXTS", "WHAT ONES?");
            JSONObject tempTextsObject= tempTextsArray.getJSONObject(n);

            // get() throws when an entry lacks texttype. equals matches only the exact String
            // DETAIL, so "detail" in lower case is skipped.
            if (tempTextsObject.get("texttype").equals("DETAIL"))
            {
                Log.e("DETAILS ONES!", "OK!");
                // All six keys must exist in a DETAIL entry or get() throws. toString() turns a
                // JSON null into the text "null", not a Java null.
                this.heading1Text = tempTextsObject.get("heading1").toString();
                this.heading2Text = tempTextsObject.get("heading2").toString();
                this.heading3Text = tempTextsObject.get("heading3").toString();
                this.para1Text = tempTextsObject.get("para1").toString();
                this.para2Text = tempTextsObject.get("para2").toString();
                this.para3Text = tempTextsObject.get("para3").toString();
            }

        }

        Log.e("GOT STUFF!!", this.offerBaseUnit+" "+this.offerPrice+" "+this.offerQty+" "+this.offerUnit+" "+this.offerUnitName);
    }


    public void setCode(String code) {
        this.code = code;
    }

    public void setFeature1(String feature1) {
        this.feature1 = feature1;
    }

    public void setFeature2(String feature2) {
        this.feature2 = feature2;
    }

    public void setFeature3(String feature3) {
        this.feature3 = feature3;
    }

    public void setFeature4(String feature4) {
        this.feature4 = feature4;
    }

    public void setFeature5(String feature5) {
        this.feature5 = feature5;
    }

    public void setHier(String hier) {
        this.hier = hier;
    }

    public void setMclsName(String mclsName) {
        this.mclsName = mclsName;
    }

    public void setClsName(String clsName) {
        this.clsName = clsName;
    }

    public void setSclsName(String sclsName) {
        this.sclsName = sclsName;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setMatgrp(String matgrp) {
        this.matgrp = matgrp;
    }

    public void setMatgrpname(String matgrpname) {
        this.matgrpname = matgrpname;
    }

    public void setBadge1ImageUrl(String badge1ImageUrl) {
        this.badge1ImageUrl = badge1ImageUrl;
    }

    public void setBadge2ImageUrl(String badge2ImageUrl) {
        this.badge2ImageUrl = badge2ImageUrl;
    }

    public void setBadge3ImageUrl(String badge3ImageUrl) {
        this.badge3ImageUrl = badge3ImageUrl;
    }

    public void setBadge4ImageUrl(String badge4ImageUrl) {
        this.badge4ImageUrl = badge4ImageUrl;
    }

    public void setBadge5ImageUrl(String badge5ImageUrl) {
        this.badge5ImageUrl = badge5ImageUrl;
    }

    public void setWarrantyName(String warrantyName) {
        this.warrantyName = warrantyName;
    }

    public void setBrandimg(String brandimg) {
        this.brandimg = brandimg;
    }

    public void setFaburl(String faburl) {
        this.faburl = faburl;
    }

    public void setOfferBaseUnit(String offerBaseUnit) {
        this.offerBaseUnit = offerBaseUnit;
    }

    public void setOfferPrice(String offerPrice) {
        this.offerPrice = offerPrice;
    }

    public void setOfferQty(String offerQty) {
        this.offerQty = offerQty;
    }

    public void setOfferUnit(String offerUnit) {
        this.offerUnit = offerUnit;
    }

    public void setOfferUnitName(String offerUnitName) {
        this.offerUnitName = offerUnitName;
    }

    public String getCode() {

        return code;
    }

    public String getFeature1() {
        return feature1;
    }

    public String getFeature2() {
        return feature2;
    }

    public String getFeature3() {
        return feature3;
    }

    public String getFeature4() {
        return feature4;
    }

    public String getFeature5() {
        return feature5;
    }

    public String getHier() {
        return hier;
    }

    public String getMclsName() {
        return mclsName;
    }

    public String getClsName() {
        return clsName;
    }

    public String getSclsName() {
        return sclsName;
    }

    public String getBrand() {
        return brand;
    }

    public String getMatgrp() {
        return matgrp;
    }

    public String getMatgrpname() {
        return matgrpname;
    }

    public String getBadge1ImageUrl() {
        return badge1ImageUrl;
    }

    public String getBadge2ImageUrl() {
        return badge2ImageUrl;
    }

    public String getBadge3ImageUrl() {
        return badge3ImageUrl;
    }

    public String getBadge4ImageUrl() {
        return badge4ImageUrl;
    }

    public String getBadge5ImageUrl() {
        return badge5ImageUrl;
    }

    public String getWarrantyName() {
        return warrantyName;
    }

    public String getBrandimg() {
        return brandimg;
    }

    public String getFaburl() {
        return faburl;
    }

    public String getOfferBaseUnit() {
        return offerBaseUnit;
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    public String getOfferQty() {
        return offerQty;
    }

    public String getOfferUnit() {
        return offerUnit;
    }

    public String getOfferUnitName() {
        return offerUnitName;
    }

    /**
     * Returns the live list, so a caller that adds or removes entries changes this product.
     */
    public ArrayList getLinksArrayString() {
        return linksArrayString;
    }

    public void setLinksArrayString(ArrayList linksArrayString) {
        this.linksArrayString = linksArrayString;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    /**
     * Null for a product parsed from JSON unless setLinksArray has been called since.
     */
    public ArrayList getLinksArray() {
        return linksArray;
    }

    public void setLinksArray(ArrayList linksArray) {
        this.linksArray = linksArray;
    }

    /**
     * Null when the product came from JSON with no DETAIL entry in "texts".
     */
    public String getHeading1Text() {
        return heading1Text;
    }

    public void setHeading1Text(String heading1Text) {
        this.heading1Text = heading1Text;
    }

    public String getHeading2Text() {
        return heading2Text;
    }

    public void setHeading2Text(String heading2Text) {
        this.heading2Text = heading2Text;
    }

    public String getHeading3Text() {
        return heading3Text;
    }

    public void setHeading3Text(String heading3Text) {
        this.heading3Text = heading3Text;
    }

    public String getPara1Text() {
        return para1Text;
    }

    public void setPara1Text(String para1Text) {
        this.para1Text = para1Text;
    }

    public String getPara2Text() {
        return para2Text;
    }

    public void setPara2Text(String para2Text) {
        this.para2Text = para2Text;
    }

    public String getPara3Text() {
        return para3Text;
    }

    public void setPara3Text(String para3Text) {
        this.para3Text = para3Text;
    }

    public String getProductSelector() {
        return productSelector;
    }

    public void setProductSelector(String productSelector) {
        this.productSelector = productSelector;
    }

    /**
     * Null unless the product was parsed from JSON or this setter was called. Both other
     * constructors leave it unset.
     */
    public String getBadge1Description() {
        return badge1Description;
    }

    public void setBadge1Description(String badge1Description) {
        this.badge1Description = badge1Description;
    }

    public String getBadge2Description() {
        return badge2Description;
    }

    public void setBadge2Description(String badge2Description) {
        this.badge2Description = badge2Description;
    }

    public String getBadge3Description() {
        return badge3Description;
    }

    public void setBadge3Description(String badge3Description) {
        this.badge3Description = badge3Description;
    }

    public String getBadge4Description() {
        return badge4Description;
    }

    public void setBadge4Description(String badge4Description) {
        this.badge4Description = badge4Description;
    }

    public String getBadge5Description() {
        return badge5Description;
    }

    public void setBadge5Description(String badge5Description) {
        this.badge5Description = badge5Description;
    }

    /**
     * Returns the held array itself. After JSON parsing, this is the same object as the source's
     * "breaks" value.
     */
    public JSONArray getPriceBreaks() {
        return priceBreaks;
    }

    public void setPriceBreaks(JSONArray priceBreaks) {
        this.priceBreaks = priceBreaks;
    }

    /**
     * The org.json fields are not serialisable, so a product read back (an Intent extra) gets
     * the empty link list and price-break array of a new one.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // defaultReadObject must run first to restore the non-transient fields, including the
        // strings and linksArray. The two assignments after it replace what would otherwise be
        // null.
        in.defaultReadObject();
        linksArrayString = new ArrayList();
        priceBreaks = new JSONArray();
    }

}
