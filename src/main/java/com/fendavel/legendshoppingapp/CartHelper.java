/*
 * Holds the app's single shopping cart as a lazily created singleton whose static item list and
 * Order are shared by every caller. Items are merged by product code, and quantities are kept as
 * numeric strings that are parsed on each use. getTotal, getSubTotal and getTotalWithGst each walk
 * the list with the same offer and price-break rules and format the result to two decimals. getGst
 * and getTotalWithGst add ten percent on the subtotal plus any delivery cost. clearCart replaces
 * both static fields, so a list reference taken earlier stops tracking the cart.
 */
package com.fendavel.legendshoppingapp;

import android.util.Log;

import com.fendavel.legendshoppingapp.classes.CartItem;
import com.fendavel.legendshoppingapp.classes.Order;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, with readResolve returning the live instance, so deserializing never yields a
 * second cart holder.
 */
public class CartHelper implements Serializable {
    /**
     * Use SingleTon Design Pattern
     */
    private static volatile CartHelper sSoleInstance;

    /**
     * Static, so every caller shares one list. getInstance creates it once, and clearCart swaps in
     * a new one.
     */
    public static ArrayList<CartItem> cartItemsArray;
    /**
     * Carries the delivery option that getGst and getTotalWithGst read. clearCart resets it to a
     * fresh Order.
     */
    public static Order orderDetails;

    //private constructor.
    private CartHelper(){
        // Stops a second construction, such as by reflection, once the instance exists.
        if (sSoleInstance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static CartHelper getInstance() {
        // Double-checked locking. The outer test skips the lock after creation, and the inner test
        // stops two threads that both passed the outer test from each creating an instance. Being
        // volatile, sSoleInstance is published with its fields set.
        if (sSoleInstance == null) { //if there is no instance available... create new one
            synchronized (CartHelper.class) {
                if (sSoleInstance == null) {
                    CartHelper instance = new CartHelper();
                    // These fields are static and are set through the instance only on first
                    // creation, before the instance is published, so another thread never sees it
                    // without its list.
                    instance.cartItemsArray = new ArrayList<>();
                    // Reset / init Order Details
                    instance.orderDetails = new Order();
                    sSoleInstance = instance;
                }
            }
        }

        return sSoleInstance;
    }
    //Make singleton from serialize and deserialize operation.
    protected CartHelper readResolve() {
        return getInstance();
    }

    /*
    Cart functions
     */
    public boolean addProductToCart(CartItem newCartItem){
        // Merges by product code. If a line with the same code exists, the new quantity is added
        // to it and the passed item is dropped: 3 in the cart plus 2 gives "5". Otherwise the
        // passed item itself is appended, so later changes to it show in the cart. It returns true
        // on both paths, and both quantities must parse as integers.
        boolean cartItemAdded = false;
        for(CartItem tempCartItem : cartItemsArray){
            if(tempCartItem.getProduct().getCode().equals(newCartItem.getProduct().getCode())){
                // Product already exists. increase quantity
                Log.e("Product exists", "adding to quantity");
                int newQuantity = Integer.parseInt(tempCartItem.getQuantity()) + Integer.parseInt(newCartItem.getQuantity());
                tempCartItem.setQuantity(String.valueOf(newQuantity));
                return true;
            }
        }
        if(!cartItemAdded){
            Log.e("Product didn't exist", "adding product");
            cartItemsArray.add(newCartItem);
            cartItemAdded = true;
        }
        return cartItemAdded;
    }

    public void removeProductFromCart(CartItem cartItem){
        // Removes the first element equal to the argument. Nothing changes if none matches.
        cartItemsArray.remove(cartItem);
    }

    public static Order getOrderDetails() {
        return orderDetails;
    }

    public static void setOrderDetails(Order orderDetails) {
        // Writes the static field through sSoleInstance, so getInstance must have run before this
        // is called.
        sSoleInstance.orderDetails = orderDetails;
    }

    /**
     * Sums every item with a non-empty price and returns the sum formatted to two decimals.
     */
    public String getTotal(){
        float totalPrice = 0;
        for(CartItem tempCartItem : cartItemsArray){
            if(!tempCartItem.getProduct().getPrice().equals("")){
                // The price-break path is taken when no offer price is set ("" or "0") or the
                // quantity is below the offer quantity. Because of short-circuiting, the offer
                // quantity is parsed only when an offer price is set. Otherwise the whole line is
                // charged at the offer price.
                if(tempCartItem.getProduct().getProductDetails().getOfferPrice().equals("") || tempCartItem.getProduct().getProductDetails().getOfferPrice().equals("0") || Integer.parseInt(tempCartItem.getQuantity()) < Integer.parseInt(tempCartItem.getProduct().getProductDetails().getOfferQty())){
                    int foundQuantity = 1;
                    float foundPrice = 0;
                    // Keeps the largest break qty that does not exceed the quantity. Quantity 12
                    // with breaks {5, 1.80} and {10, 1.50}: 5 gives 1.80, then 10 gives 1.50, so
                    // the line adds 12 × 1.50 = 18.00.
                    for(int i = 0; i < tempCartItem.getProduct().getProductDetails().getPriceBreaks().length(); i++){
                        try {
                            JSONObject priceBreakJsonObject = (JSONObject) tempCartItem.getProduct().getProductDetails().getPriceBreaks().get(i);
                            // Make sure the quantity is great enough for this price break, and that the break quantity is greater than previously found quantity
                            if(Integer.parseInt(tempCartItem.getQuantity()) >= Integer.parseInt(priceBreakJsonObject.getString("qty")) && Integer.parseInt(priceBreakJsonObject.getString("qty")) > foundQuantity){
                                //Update Quanity/Price
                                foundQuantity = Integer.parseInt(priceBreakJsonObject.getString("qty"));
                                foundPrice = Float.parseFloat(priceBreakJsonObject.getString("price"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // foundQuantity starts at 1 and only a break qty above it is taken, so a break
                    // of qty 1 never applies. Then the unit price times the quantity is charged.
                    if(foundQuantity > 1){
                        totalPrice += Integer.parseInt(tempCartItem.getQuantity()) * foundPrice;
                    }else{
                        totalPrice += (Float.parseFloat(tempCartItem.getQuantity()) * Float.parseFloat(tempCartItem.getProduct().getPrice()));
                    }
                }else{
                    totalPrice += (Float.parseFloat(tempCartItem.getQuantity()) * Float.parseFloat(tempCartItem.getProduct().getProductDetails().getOfferPrice()));
                }
            }
        }

        // String.format uses the default locale, so the decimal separator can be other than ".".
        return String.format("%.2f", totalPrice);
    }

    /**
     * Adds 1 to each line whose product code matches. addProductToCart merges by code, so normally
     * only one line matches.
     */
    public void increaseQuantityForCartItem(CartItem cartItem){
        for(CartItem tempCartItem : cartItemsArray){
            if(tempCartItem.getProduct().getCode().equals(cartItem.getProduct().getCode())){
                Log.e("Product exists", "adding to quantity");
                // Increase Quantity by 1
                int newQuantity = Integer.parseInt(tempCartItem.getQuantity()) + 1;
                tempCartItem.setQuantity(String.valueOf(newQuantity));
            }
        }
    }

    public void decreaseQuantityForCartItem(CartItem cartItem){
        // Safety Check - Don't allow deletion of product from cart here
        if(Integer.parseInt(cartItem.getQuantity()) > 1){
            for(CartItem tempCartItem : cartItemsArray){
                if(tempCartItem.getProduct().getCode().equals(cartItem.getProduct().getCode())){
                    Log.e("Product exists", "adding to quantity");
                    // Reduce Quantity by 1
                    int newQuantity = Integer.parseInt(tempCartItem.getQuantity()) - 1;
                    tempCartItem.setQuantity(String.valueOf(newQuantity));
                }
            }
        }
    }
    public void clearCart(){
        // Replaces the list rather than emptying it, so an adapter given the old list keeps
        // showing the old items until it is rebound, as setupCartDetails does.
        sSoleInstance.cartItemsArray = new ArrayList<>();
        sSoleInstance.orderDetails = new Order();
    }

    public String getGst(){
        String gstString = "";
        // With a delivery cost set, the rate is ten percent of the subtotal plus that cost:
        // subtotal 50.00 and cost 10.00 give 6.00. Otherwise it is ten percent of the subtotal
        // alone. The subtotal string is parsed back with Float.parseFloat, which reads "." as the
        // decimal point.
        if(orderDetails.getDeliveryOption() != null && !orderDetails.getDeliveryOption().getCost().equals("")){
            float gst = (0.1f * (Float.parseFloat(getSubTotal()) + Float.parseFloat(orderDetails.getDeliveryOption().getCost())));
            gstString = String.format("%.2f", gst);
        }else{
            gstString = String.format("%.2f", 0.1f * Float.parseFloat(getSubTotal()));
        }
        return gstString;
    }
    public String getSubTotal(){
        // Applies getTotal's per-item rules, with no GST or delivery cost added.
        float subTotal = 0;
        for(CartItem tempCartItem : cartItemsArray){
                // Applies the rules of getTotal to each item: one whose price is empty adds nothing.
                if(tempCartItem.getProduct().getPrice().equals("")){
                    continue;
                }
                if(tempCartItem.getProduct().getProductDetails().getOfferPrice().equals("") || tempCartItem.getProduct().getProductDetails().getOfferPrice().equals("0") || Integer.parseInt(tempCartItem.getQuantity()) < Integer.parseInt(tempCartItem.getProduct().getProductDetails().getOfferQty())){
                    int foundQuantity = 1;
                    float foundPrice = 0;
                    for(int i = 0; i < tempCartItem.getProduct().getProductDetails().getPriceBreaks().length(); i++){
                        try {
                            JSONObject priceBreakJsonObject = (JSONObject) tempCartItem.getProduct().getProductDetails().getPriceBreaks().get(i);
                            // Make sure the quantity is great enough for this price break, and that the break quantity is greater than previously found quantity
                            if(Integer.parseInt(tempCartItem.getQuantity()) >= Integer.parseInt(priceBreakJsonObject.getString("qty")) && Integer.parseInt(priceBreakJsonObject.getString("qty")) > foundQuantity){
                                //Update Quanity/Price
                                foundQuantity = Integer.parseInt(priceBreakJsonObject.getString("qty"));
                                foundPrice = Float.parseFloat(priceBreakJsonObject.getString("price"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if(foundQuantity > 1){
                        subTotal += Integer.parseInt(tempCartItem.getQuantity()) * foundPrice;
                    }else{
                        subTotal += (Float.parseFloat(tempCartItem.getQuantity()) * Float.parseFloat(tempCartItem.getProduct().getPrice()));
                    }
                }else{
                    subTotal += (Float.parseFloat(tempCartItem.getQuantity()) * Float.parseFloat(tempCartItem.getProduct().getProductDetails().getOfferPrice()));
                }
        }
        return String.format("%.2f", subTotal);
    }
    public String getTotalWithGst(){
        // The item loop repeats getSubTotal. Tax and delivery are applied once after the loop.
        float totalPrice = 0;
        for(CartItem tempCartItem : cartItemsArray){
            // As in getTotal, an item whose price is empty adds nothing.
            if(tempCartItem.getProduct().getPrice().equals("")){
                continue;
            }
            if(tempCartItem.getProduct().getProductDetails().getOfferPrice().equals("") || tempCartItem.getProduct().getProductDetails().getOfferPrice().equals("0") || Integer.parseInt(tempCartItem.getQuantity()) < Integer.parseInt(tempCartItem.getProduct().getProductDetails().getOfferQty())){
                int foundQuantity = 1;
                float foundPrice = 0;
                for(int i = 0; i < tempCartItem.getProduct().getProductDetails().getPriceBreaks().length(); i++){
                    try {
                        JSONObject priceBreakJsonObject = (JSONObject) tempCartItem.getProduct().getProductDetails().getPriceBreaks().get(i);
                        // Make sure the quantity is great enough for this price break, and that the break quantity is greater than previously found quantity
                        if(Integer.parseInt(tempCartItem.getQuantity()) >= Integer.parseInt(priceBreakJsonObject.getString("qty")) && Integer.parseInt(priceBreakJsonObject.getString("qty")) > foundQuantity){
                            //Update Quanity/Price
                            foundQuantity = Integer.parseInt(priceBreakJsonObject.getString("qty"));
                            foundPrice = Float.parseFloat(priceBreakJsonObject.getString("price"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(foundQuantity > 1){
                    totalPrice += Integer.parseInt(tempCartItem.getQuantity()) * foundPrice;
                }else{
                    totalPrice += (Float.parseFloat(tempCartItem.getQuantity()) * Float.parseFloat(tempCartItem.getProduct().getPrice()));
                }
            }else{
                totalPrice += (Float.parseFloat(tempCartItem.getQuantity()) * Float.parseFloat(tempCartItem.getProduct().getProductDetails().getOfferPrice()));
            }
        }
        if(orderDetails.getDeliveryOption() != null && !orderDetails.getDeliveryOption().getCost().equals("")){
            // GST applies to the delivery cost too, as in getGst. Subtotal 100.00 with delivery
            // 10.00 gives 121.00.
            totalPrice = (totalPrice + Float.parseFloat(orderDetails.getDeliveryOption().getCost())) * 1.1f;
        }else{
            // With no delivery cost, only the items are taxed: 100.00 gives 110.00. The float
            // product is rounded by the two-decimal format.
            totalPrice = totalPrice * 1.1f;
        }

        return String.format("%.2f", totalPrice);
    }
    public String getQuantity(){
        // Counts cart lines, not units: two lines of quantity 3 give "2".
        return String.valueOf(cartItemsArray.size());
    }
}
