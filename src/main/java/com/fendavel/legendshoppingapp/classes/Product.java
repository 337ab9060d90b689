/*
 * Models a catalogue product as a set of String fields. An instance can be built from explicit
 * values or from a JSON object, and ProductForCart can then overwrite a subset of fields from a
 * cart-shaped JSON object. The JSON constructor is lenient: absent keys become empty strings, and
 * feature1 to feature5 are gathered into a ProductDetails. ProductForCart is strict: it throws on
 * any absent key. The class is Serializable, so serializing a Product also writes its
 * ProductDetails, and that type must be serializable for this to succeed.
 */
package com.fendavel.legendshoppingapp.classes;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable {

    /**
     * Every value is text, prices included. Numeric checks or sums must parse these Strings first.
     */
    private String code, desc, imageUrl, hier, brandCode, brandName, matGroup, tradePrice, discountPrice, price, unit, qtyper, ean, mclsName, clsName, sclsName, unitName, baseUnit, currency, brandimg, promocode, regularPrice, cartItemStatus;

    /**
     * Both constructors set this to "" and nothing else in the class changes it, so it holds a
     * non-empty value only after a caller uses setGroupedProduct.
     */
    public String getGroupedProduct() {
        return groupedProduct;
    }

    public void setGroupedProduct(String groupedProduct) {
        this.groupedProduct = groupedProduct;
    }

    private String groupedProduct ;

    /**
     * Holds the optional feature texts. The JSON constructor always creates one, even when no
     * feature keys are present.
     */
    private ProductDetails productDetails;

    /**
     * Stores the arguments as given, with no space stripping of price or regularPrice, unlike the
     * JSON paths. groupedProduct has no parameter and starts as "".
     */
    public Product(String code, String desc, String imageUrl, String hier, String brandCode, String brandName, String matGroup, String tradePrice, String discountPrice, String price, String unit, String qtyper, String ean, String mclsName, String clsName, String sclsName, String unitName, String baseUnit, String currency, String brandimg, String promocode, String regularPrice, String cartItemStatus, ProductDetails productDetails,String priceVisibility) {
        this.code = code;
        this.desc = desc;
        this.imageUrl = imageUrl;
        this.hier = hier;
        this.brandCode = brandCode;
        this.brandName = brandName;
        this.matGroup = matGroup;
        this.tradePrice = tradePrice;
        this.discountPrice = discountPrice;
        this.price = price;
        this.unit = unit;
        this.qtyper = qtyper;
        this.ean = ean;
        this.mclsName = mclsName;
        this.clsName = clsName;
        this.sclsName = sclsName;
        this.unitName = unitName;
        this.baseUnit = baseUnit;
        this.currency = currency;
        this.brandimg = brandimg;
        this.promocode = promocode;
        this.regularPrice = regularPrice;
        this.cartItemStatus = cartItemStatus;
        this.productDetails = productDetails;
        groupedProduct = "";
        this.priceVisibility = priceVisibility;

    }

    /**
     * Uses optString, so a missing key yields "" instead of an exception, and the object is always
     * fully populated. Note the JSON key spellings: hier reads "heir", brandCode reads "brand",
     * discountPrice reads "disc" and currency reads "curr".
     */
    public Product(JSONObject jsonObject) throws JSONException {
        this.code = jsonObject.optString("code");
        this.desc = jsonObject.optString("desc").toString();
        this.imageUrl = jsonObject.optString("imgurl").toString();
        this.hier = jsonObject.optString("heir").toString();
        this.brandCode = jsonObject.optString("brand").toString();
        this.brandName = jsonObject.optString("brandname").toString();
        this.matGroup = jsonObject.optString("matgrp").toString();
        this.tradePrice = jsonObject.optString("trade").toString();
        this.discountPrice = jsonObject.optString("disc").toString();
        this.price = jsonObject.optString("price").toString();
        // Strips every space so that formatted values parse as numbers, for example "1 250.00"
        // becomes "1250.00". tradePrice and discountPrice are not stripped.
        this.price = this.price.replace(" ", "");
        this.unit = jsonObject.optString("unit").toString();
        this.qtyper = jsonObject.optString("qtyper").toString();
        this.ean = jsonObject.optString("ean").toString();
        this.mclsName = jsonObject.optString("mclsname").toString();
        this.clsName = jsonObject.optString("clsname").toString();
        this.sclsName = jsonObject.optString("sclsname").toString();
        this.unitName = jsonObject.optString("unitname").toString();
        this.baseUnit = jsonObject.optString("baseunit").toString();
        this.currency = jsonObject.optString("curr").toString();
        this.brandimg = jsonObject.optString("brandimg").toString();
        this.promocode = jsonObject.optString("promocode").toString();
        this.regularPrice = jsonObject.optString("regularPrice").toString();
        this.priceVisibility = jsonObject.optString("pricevisibility").toString();
        // Runs after the raw value has been read two lines above, with the same space removal as
        // price.
        this.regularPrice = this.regularPrice.replace(" ", "");

        this.groupedProduct = "";

        // A freshly loaded catalogue product has no cart state. ProductForCart is what fills this
        // field.
        this.cartItemStatus = "";
        ProductDetails tempProductDetais = new ProductDetails();
        // Each setter runs only when its key exists, so an absent feature leaves whatever default
        // ProductDetails gives it. A key that is present but null becomes "" through optString.
        if (jsonObject.has("feature1")) {
            tempProductDetais.setFeature1(jsonObject.optString("feature1").toString());
        }
        if (jsonObject.has("feature2")) {
            tempProductDetais.setFeature2(jsonObject.optString("feature2").toString());
        }
        if (jsonObject.has("feature3")) {
            tempProductDetais.setFeature3(jsonObject.optString("feature3").toString());
        }
        if (jsonObject.has("feature4")) {
            tempProductDetais.setFeature4(jsonObject.optString("feature4").toString());
        }
        if (jsonObject.has("feature5")) {
            tempProductDetais.setFeature5(jsonObject.optString("feature5").toString());
        }

        this.productDetails = tempProductDetais;

    }

    /**
     * An ordinary method, not a constructor: it overwrites fields on an existing instance. It uses
     * get(), so any missing key throws JSONException partway through, leaving earlier fields
     * already changed. brandCode, brandName, matGroup, qtyper, ean, the class names, unitName,
     * baseUnit, currency, brandimg, priceVisibility, groupedProduct and productDetails are left
     * untouched. imageUrl is cleared to "".
     */
    public void ProductForCart(JSONObject jsonObject) throws JSONException {
        this.code = jsonObject.get("code").toString();
        this.desc = jsonObject.get("desc").toString();
        this.imageUrl = "";
        this.hier = jsonObject.get("heir").toString();
        // tradePrice, discountPrice and price all come from the single "price" key, but only price
        // is stripped of spaces. "2 000" leaves tradePrice as "2 000" and price as "2000".
        this.tradePrice = jsonObject.get("price").toString();
        this.discountPrice = jsonObject.get("price").toString();
        this.price = jsonObject.get("price").toString();
        this.price = this.price.replace(" ", "");
        this.unit = jsonObject.get("unit").toString();
        // promocode is filled from the cart's "contract" key, not from "promocode".
        this.promocode = jsonObject.get("contract").toString();
        this.regularPrice = jsonObject.get("regularPrice").toString();
        this.regularPrice = this.regularPrice.replace(" ", "");
        // The status is copied as text, and it is the only path in the class that gives
        // cartItemStatus a value other than "" apart from the constructor argument and the setter.
        this.cartItemStatus = (jsonObject.get("status").toString());
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setHier(String hier) {
        this.hier = hier;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setMatGroup(String matGroup) {
        this.matGroup = matGroup;
    }

    public void setTradePrice(String tradePrice) {
        this.tradePrice = tradePrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    /**
     * Stores the value as given. Unlike the JSON paths, no spaces are removed.
     */
    public void setPrice(String price) {

        this.price = price;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setQtyper(String qtyper) {
        this.qtyper = qtyper;
    }

    public void setEan(String ean) {
        this.ean = ean;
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

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setBaseUnit(String baseUnit) {
        this.baseUnit = baseUnit;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setBrandimg(String brandimg) {
        this.brandimg = brandimg;
    }

    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }

    public void setRegularPrice(String regularPrice) {
        this.regularPrice = regularPrice;
    }

    public void setCartItemStatus(String cartItemStatus) {
        this.cartItemStatus = cartItemStatus;
    }

    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHier() {
        return hier;
    }

    public String getBrandCode() {
        return brandCode;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getMatGroup() {
        return matGroup;
    }

    public String getTradePrice() {
        return tradePrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public String getQtyper() {
        return qtyper;
    }

    public String getEan() {
        return ean;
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

    public String getUnitName() {
        return unitName;
    }

    public String getBaseUnit() {
        return baseUnit;
    }

    public String getCurrency() {
        return currency;
    }

    public String getBrandimg() {
        return brandimg;
    }

    public String getPromocode() {
        return promocode;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

    public String getCartItemStatus() {
        return cartItemStatus;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    /**
     * Declared at the bottom but set by both constructors. The JSON constructor reads it from
     * "pricevisibility" and leaves it as "" when that key is absent.
     */
    private String priceVisibility;

    public String getPriceVisibility() {
        return priceVisibility;
    }

    public void setPriceVisibility(String priceVisibility) {
        this.priceVisibility = priceVisibility;
    }
}
