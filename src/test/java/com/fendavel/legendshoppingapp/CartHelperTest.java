/*
 * Checks CartHelper's line merging and price arithmetic with no screens involved. Each test fills
 * the shared singleton cart, then reads back the line count and the totals it reports as strings.
 */
package com.fendavel.legendshoppingapp;

import static org.junit.Assert.assertEquals;

import com.fendavel.legendshoppingapp.classes.CartItem;
import com.fendavel.legendshoppingapp.classes.Product;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartHelperTest {

    /**
     * The singleton is shared by every test, so emptyCart has to run before each one, or earlier
     * lines would leak into the counts and totals.
     */
    private final CartHelper cart = CartHelper.getInstance();

    @Before
    public void emptyCart() {
        cart.clearCart();
    }

    /**
     * Builds a product from only a code and a price, then attaches price breaks parsed from JSON
     * text; "[]" gives a product with no breaks.
     */
    static Product product(String code, String price, String breaks) throws Exception {
        Product product = new Product(new JSONObject().put("code", code).put("price", price));
        product.getProductDetails().setPriceBreaks(new JSONArray(breaks));
        return product;
    }

    @Test
    public void addingTheSameProductTwiceAddsTheQuantities() throws Exception {
        cart.addProductToCart(new CartItem(product("P1", "2.00", "[]"), "3"));
        cart.addProductToCart(new CartItem(product("P1", "2.00", "[]"), "4"));
        cart.addProductToCart(new CartItem(product("P2", "1.00", "[]"), "1"));

        // The two P1 lines merge into one of quantity 7, so two lines remain: 7 × 2.00 + 1 × 1.00
        // = 15.00.
        assertEquals("2", cart.getQuantity());
        assertEquals("7", CartHelper.cartItemsArray.get(0).getQuantity());
        assertEquals("15.00", cart.getTotal());
    }

    @Test
    public void totalsTakeTheLargestPriceBreakReachedThenAnOfferThenGst() throws Exception {
        String breaks = "[{\"qty\":\"10\",\"price\":\"4.50\"},{\"qty\":\"50\",\"price\":\"4.00\"}]";
        cart.addProductToCart(new CartItem(product("P1", "5.00", breaks), "60"));
        // Quantity 60 reaches both breaks and the larger one applies: 60 × 4.00 = 240.00.
        assertEquals("240.00", cart.getTotal());

        cart.clearCart();
        cart.addProductToCart(new CartItem(product("P1", "5.00", breaks), "5"));
        // Quantity 5 is below the first break, so the list price holds: 5 × 5.00 = 25.00, GST is
        // 2.50 (10% here), and the total is 27.50.
        assertEquals("25.00", cart.getSubTotal());
        assertEquals("2.50", cart.getGst());
        assertEquals("27.50", cart.getTotalWithGst());

        Product offered = product("P2", "5.00", breaks);
        offered.getProductDetails().setOfferPrice("3.00");
        offered.getProductDetails().setOfferQty("20");
        cart.clearCart();
        cart.addProductToCart(new CartItem(offered, "20"));
        // At 20 the offer beats the 4.50 break that is also reached: 20 × 3.00 = 60.00 rather than
        // 90.00.
        assertEquals("60.00", cart.getTotal());
    }
}
