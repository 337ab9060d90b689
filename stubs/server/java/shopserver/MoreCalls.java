// Stand-in for the shop server: topic links, offices and distributors.
package shopserver;

public final class MoreCalls {

    private MoreCalls() {
    }

    public static void register(ShopServer server) {
    }
}
