// Stand-in for the shop server: carts, saved carts, checkout, payment and cards.
package shopserver;

public final class CartCalls {

    private CartCalls() {
    }

    public static void register(ShopServer server) {
    }
}
