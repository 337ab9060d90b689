// Stand-in for the shop server: the catalogue (categories, brands, sectors, products, details, more information, stock).
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * getSectors(), categorySearchWithPhrase(phrase, hierCode, brandCode, clearanceFlag, sector),
 * brandSearchWithPhrase(phrase), newProductSearchWithPhrase(phrase, categoryCode),
 * getRecentPurchases(), productSearch(12 fields), getProductDetails(code, promocode, unit, price),
 * getProductAssetGroups(code), getProductAssetLocations(code, schema, groupRef), productStock(code).
 * Data: categories.json (a hierarchy by parent; only codes longer than 6 characters hold products),
 * brands.json, sectors.json, products.json, productassets.json, stock.json, and the account's orders
 * in orders.json (issue 8's file).
 */
public final class CatalogueCalls {

    private static final String[] CATEGORY_KEYS = {"code", "desc", "disp_seq", "hitcount", "imgurl"};
    private static final String[] LIST_KEYS = {"code", "desc", "imgurl", "heir", "brand", "brandname", "matgrp", "trade", "disc",
            "price", "unit", "qtyper", "ean", "mclsname", "clsname", "sclsname", "unitname", "baseunit", "curr", "brandimg",
            "promocode", "regularPrice", "pricevisibility", "feature1", "feature2", "feature3", "feature4", "feature5"};
    private static final String[] DETAIL_KEYS = {"code", "feature1", "feature2", "feature3", "feature4", "feature5", "hier",
            "mclsname", "clsname", "sclsname", "brand", "matgrp", "matgrpname", "badge1img", "badge2img", "badge3img",
            "badge4img", "badge5img", "badge1desc", "badge2desc", "badge3desc", "badge4desc", "badge5desc", "warrantyname",
            "brandimg", "faburl", "largeimgurl", "productselector"};
    private static final String[] STOCK_KEYS = {"name", "freeStock", "inTransit", "couldMake", "onOrder", "dateDue", "goodsIn"};

    /**
     * A test on one product of products.json.
     */
    private interface Test {
        boolean test(JSONObject product) throws Exception;
    }

    private CatalogueCalls() {
    }

    public static void register(ShopServer server) {
        server.register("getSectors", CatalogueCalls::getSectors);
        server.register("categorySearchWithPhrase", CatalogueCalls::categorySearchWithPhrase);
        server.register("brandSearchWithPhrase", CatalogueCalls::brandSearchWithPhrase);
        server.register("newProductSearchWithPhrase", CatalogueCalls::newProductSearchWithPhrase);
        server.register("getRecentPurchases", CatalogueCalls::getRecentPurchases);
        server.register("productSearch", CatalogueCalls::productSearch);
        server.register("getProductDetails", CatalogueCalls::getProductDetails);
        server.register("getProductAssetGroups", CatalogueCalls::getProductAssetGroups);
        server.register("getProductAssetLocations", CatalogueCalls::getProductAssetLocations);
        server.register("productStock", CatalogueCalls::productStock);
    }

    /**
     * {"catlist": [{code, desc}]} from sectors.json.
     */
    static Object getSectors(Request request) throws Exception {
        return Json.object("catlist", Json.copy(request.data().object("sectors").getJSONArray("sectors")));
    }

    /**
     * The child categories of hierCode ("" = the top level) that hold a product matching the
     * phrase, brand, clearance "Y" and sector given.
     */
    static Object categorySearchWithPhrase(Request request) throws Exception {
        String brand = request.param("brandCode");
        boolean clearance = "Y".equals(request.param("clearanceFlag"));
        String sector = request.param("sector");
        return childCategories(request, request.param("hierCode"), product -> matchesPhrase(product, request.param("phrase"))
                && (brand.isEmpty() || Json.same(brand, Json.text(product, "brand")))
                && (!clearance || "Y".equals(Json.text(product, "clearance")))
                && (sector.isEmpty() || Json.contains(product.optJSONArray("sectors"), sector)));
    }

    /**
     * The child categories of categoryCode ("" = the top level) that hold a new product matching
     * the phrase.
     */
    static Object newProductSearchWithPhrase(Request request) throws Exception {
        return childCategories(request, request.param("categoryCode"),
                product -> "Y".equals(Json.text(product, "new")) && matchesPhrase(product, request.param("phrase")));
    }

    /**
     * The brands whose name holds the phrase or that have a product matching it.
     */
    static Object brandSearchWithPhrase(Request request) throws Exception {
        String phrase = request.param("phrase");
        JSONArray brands = request.data().object("brands").getJSONArray("brands");
        JSONArray catlist = new JSONArray();
        for (int i = 0; i < brands.length(); i++) {
            JSONObject brand = brands.getJSONObject(i);
            String code = Json.text(brand, "code");
            if (matchesWords(Json.text(brand, "desc"), phrase)
                    || !products(request, product -> Json.same(code, Json.text(product, "brand")) && matchesPhrase(product, phrase)).isEmpty()) {
                catlist.put(Json.pick(brand, CATEGORY_KEYS));
            }
        }
        return Json.object("catlist", catlist);
    }

    /**
     * The leaf categories of the products in the signed-in account's orders (orders.json); none
     * for a guest or an account without orders.
     */
    static Object getRecentPurchases(Request request) throws Exception {
        JSONArray catlist = new JSONArray();
        JSONObject account = request.account();
        if (account == null) {
            return Json.object("catlist", catlist);
        }
        List<String> leaves = new ArrayList<>();
        JSONArray orders = request.data().object("orders").getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (!Json.same(Json.text(order, "cacc"), Json.text(account, "cacc")) || "quote".equals(Json.text(order, "kind"))) {
                continue;
            }
            JSONArray items = order.optJSONArray("itms");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject product = product(request, Json.text(items.getJSONObject(j), "materialCode"));
                String leaf = Json.text(product, "heir");
                if (product != null && !leaves.contains(leaf)) {
                    leaves.add(leaf);
                    catlist.put(Json.pick(category(request, leaf), CATEGORY_KEYS));
                }
            }
        }
        return Json.object("catlist", catlist);
    }

    /**
     * {"displaytype", "productlist"}: the products matching every filter given. A promocode or
     * contract lists the products of that promo code at their promo price; customerCode is the
     * signed-in account's own code for a product; itemCode is a product code or barcode (EAN).
     */
    static Object productSearch(Request request) throws Exception {
        String customerCode = request.param("customerCode");
        String categoryCode = request.param("categoryCode");
        String brand = request.param("brandCode");
        String sector = request.param("sector");
        String itemCode = request.param("itemCode");
        boolean clearance = "Y".equals(request.param("clearance"));
        String promocode = request.param("promocode").isEmpty() ? request.param("contract") : request.param("promocode");
        String cacc = request.session().cacc();

        JSONArray productlist = new JSONArray();
        for (JSONObject product : products(request, product -> matchesPhrase(product, request.param("phrase"))
                && (customerCode.isEmpty() || Json.same(customerCode, Json.text(product.optJSONObject("custcodes"), cacc)))
                && (categoryCode.isEmpty() || isUnder(request, Json.text(product, "heir"), categoryCode))
                && (brand.isEmpty() || Json.same(brand, Json.text(product, "brand")))
                && (sector.isEmpty() || Json.contains(product.optJSONArray("sectors"), sector))
                && (itemCode.isEmpty() || Json.same(itemCode, Json.text(product, "code")) || Json.same(itemCode, Json.text(product, "ean")))
                && (!clearance || "Y".equals(Json.text(product, "clearance")))
                && (promocode.isEmpty() || Json.same(promocode, Json.text(product, "promocode"))))) {
            JSONObject row = Json.pick(withClasses(request, product), LIST_KEYS);
            row.put("regularPrice", Json.text(product, "price"));
            if (!promocode.isEmpty()) {
                row.put("price", Json.text(product, "promoprice"));
            }
            productlist.put(row);
        }
        String displaytype = categoryCode.isEmpty() ? "" : Json.text(category(request, categoryCode), "displaytype");
        return Json.object("displaytype", displaytype.isEmpty() ? "LIST" : displaytype, "productlist", productlist);
    }

    /**
     * One product's details: the DETAIL_KEYS as text (hier = its leaf category), links, texts and
     * breaks as arrays, offer as an object.
     */
    static Object getProductDetails(Request request) throws Exception {
        JSONObject product = product(request, request.param("code"));
        if (product == null) {
            return Json.message("Product not found");
        }
        product = withClasses(request, product);
        product.put("hier", Json.text(product, "heir"));
        JSONObject details = Json.pick(product, DETAIL_KEYS);
        details.put("links", Json.copy(optArray(product, "links")));
        details.put("texts", Json.copy(optArray(product, "texts")));
        details.put("breaks", Json.copy(optArray(product, "breaks")));
        details.put("offer", product.optJSONObject("offer") == null ? new JSONObject() : Json.copy(product.getJSONObject("offer")));
        return details;
    }

    /**
     * {"groups": [{schema, groupRef, descr}]} of the product (productassets.json).
     */
    static Object getProductAssetGroups(Request request) throws Exception {
        JSONArray groups = new JSONArray();
        JSONArray all = assetGroups(request, request.param("code"));
        for (int i = 0; i < all.length(); i++) {
            groups.put(Json.pick(all.getJSONObject(i), "schema", "groupRef", "descr"));
        }
        return Json.object("groups", groups);
    }

    /**
     * {"locations": [{url, descr or title, groupRef}]} of one of the product's asset groups.
     */
    static Object getProductAssetLocations(Request request) throws Exception {
        JSONArray locations = new JSONArray();
        JSONArray groups = assetGroups(request, request.param("code"));
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            if (Json.same(request.param("groupRef"), Json.text(group, "groupRef")) && Json.same(request.param("schema"), Json.text(group, "schema"))) {
                JSONArray all = group.getJSONArray("locations");
                for (int j = 0; j < all.length(); j++) {
                    JSONObject location = Json.copy(all.getJSONObject(j));
                    location.put("groupRef", Json.text(group, "groupRef"));
                    locations.put(location);
                }
            }
        }
        return Json.object("locations", locations);
    }

    /**
     * A top-level array: the product's stock row at each location (stock.json).
     */
    static Object productStock(Request request) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray stock = request.data().object("stock").getJSONArray("stock");
        for (int i = 0; i < stock.length(); i++) {
            if (Json.same(request.param("code"), Json.text(stock.getJSONObject(i), "code"))) {
                rows.put(Json.pick(stock.getJSONObject(i), STOCK_KEYS));
            }
        }
        return rows;
    }

    /*
    Catalogue helpers
     */

    private static List<JSONObject> products(Request request, Test test) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        JSONArray products = request.data().object("products").getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (test.test(products.getJSONObject(i))) {
                result.add(products.getJSONObject(i));
            }
        }
        return result;
    }

    static JSONObject product(Request request, String code) throws Exception {
        return Json.find(request.data().object("products").getJSONArray("products"), "code", code);
    }

    static JSONObject category(Request request, String code) throws Exception {
        return Json.find(request.data().object("categories").getJSONArray("categories"), "code", code);
    }

    /**
     * {"catlist": [...]}: the categories under parent that hold at least one product passing test.
     */
    private static JSONObject childCategories(Request request, String parent, Test test) throws Exception {
        JSONArray catlist = new JSONArray();
        JSONArray categories = request.data().object("categories").getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            String code = Json.text(category, "code");
            if (Json.same(parent, Json.text(category, "parent"))
                    && !products(request, product -> test.test(product) && isUnder(request, Json.text(product, "heir"), code)).isEmpty()) {
                catlist.put(Json.pick(category, CATEGORY_KEYS));
            }
        }
        return Json.object("catlist", catlist);
    }

    /**
     * Whether category code is the leaf category or one of its parents.
     */
    private static boolean isUnder(Request request, String leaf, String code) throws Exception {
        for (JSONObject category = category(request, leaf); category != null; category = category(request, Json.text(category, "parent"))) {
            if (Json.same(code, Json.text(category, "code"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy of the product with mclsname, clsname and sclsname: its categories from the top down.
     */
    private static JSONObject withClasses(Request request, JSONObject product) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject category = category(request, Json.text(product, "heir")); category != null; category = category(request, Json.text(category, "parent"))) {
            names.add(0, Json.text(category, "desc"));
        }
        JSONObject copy = Json.copy(product);
        String[] keys = {"mclsname", "clsname", "sclsname"};
        for (int i = 0; i < keys.length && i < names.size(); i++) {
            copy.put(keys[i], names.get(i));
        }
        return copy;
    }

    private static JSONArray assetGroups(Request request, String code) throws Exception {
        JSONObject assets = Json.find(request.data().object("productassets").getJSONArray("assets"), "code", code);
        return optArray(assets, "groups");
    }

    private static JSONArray optArray(JSONObject source, String key) {
        JSONArray array = source == null ? null : source.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    private static boolean matchesPhrase(JSONObject product, String phrase) {
        return matchesWords(Json.text(product, "code") + " " + Json.text(product, "desc") + " " + Json.text(product, "brandname")
                + " " + Json.text(product, "ean"), phrase);
    }

    /**
     * Whether every word of the phrase is in the text (any case); an empty phrase matches all.
     */
    private static boolean matchesWords(String text, String phrase) {
        for (String word : phrase.trim().toLowerCase().split("\\s+")) {
            if (!text.toLowerCase().contains(word)) {
                return false;
            }
        }
        return true;
    }
}
