// Stand-in for the shop server: the catalogue (categories, brands, sectors, products, details, more information, stock).
package shopserver;

public final class CatalogueCalls {

    private CatalogueCalls() {
    }

    public static void register(ShopServer server) {
    }
}
