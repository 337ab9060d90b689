// Stand-in for the shop server: orders, quotes, invoices, quote requests, price lists and statements.
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrderCalls {

    private static final String[] BOOKKEEPING_KEYS = {"cacc", "orderDate", "kind", "status", "dateSubmitted", "rfqNumber"};

    private OrderCalls() {
    }

    public static void register(ShopServer server) {
        server.register("getOrderDetails", OrderCalls::getOrderDetails);
    }

    /**
     * The caller's element of the orders array (an order or a quote) with this header.orderNumber,
     * without its bookkeeping keys.
     */
    static Object getOrderDetails(Request request) throws Exception {
        String cacc = Json.text(request.requireAccount(), "cacc");
        JSONArray orders = CartCalls.orders(request);
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (Json.same(cacc, Json.text(order, "cacc"))
                    && Json.same(request.param("orderNumber"), Json.text(order.optJSONObject("header"), "orderNumber"))) {
                JSONObject reply = Json.copy(order);
                for (String key : BOOKKEEPING_KEYS) {
                    reply.remove(key);
                }
                return reply;
            }
        }
        throw new IllegalArgumentException("Order not found");
    }
}
