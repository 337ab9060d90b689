// Stand-in for the shop server: the fibre quoter and the gas regulator selectors.
package shopserver;

public final class QuoterCalls {

    private QuoterCalls() {
    }

    public static void register(ShopServer server) {
    }
}
