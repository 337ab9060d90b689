// Stand-in for the shop server: orders, quotes, invoices, quote requests, price lists and statements.
package shopserver;

public final class OrderCalls {

    private OrderCalls() {
    }

    public static void register(ShopServer server) {
    }
}
