// Stand-in for the shop server: topic links, offices and distributors.
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * getTopicLinks(), getOfficesForContactInfo(), getDistributorByGeolocation(latitude, longitude,
 * limit), getDistributorsByRegion(region, country[, searchPhrase, limit]). Data: topiclinks.json,
 * offices.json, distributors.json.
 */
public final class MoreCalls {

    private static final String[] DISTRIBUTOR_KEYS = {"name", "cacc", "street", "street2", "city", "postcode", "regioncode", "telephone", "latitude", "longitude"};
    private static final double EARTH_RADIUS_KM = 6371.0;

    private MoreCalls() {
    }

    public static void register(ShopServer server) {
        server.register("getTopicLinks", MoreCalls::getTopicLinks);
        server.register("getOfficesForContactInfo", MoreCalls::getOfficesForContactInfo);
        server.register("getDistributorByGeolocation", MoreCalls::getDistributorByGeolocation);
        server.register("getDistributorsByRegion", MoreCalls::getDistributorsByRegion);
    }

    /**
     * {"links": [{"name", "url"}]} from topiclinks.json.
     */
    static Object getTopicLinks(Request request) throws Exception {
        JSONArray links = new JSONArray();
        JSONArray all = request.data().object("topiclinks").getJSONArray("links");
        for (int i = 0; i < all.length(); i++) {
            links.put(Json.pick(all.getJSONObject(i), "name", "url"));
        }
        JSONObject reply = new JSONObject();
        reply.put("links", links);
        return reply;
    }

    /**
     * The offices of offices.json as an array, each with its address, openHours and contacts.
     */
    static Object getOfficesForContactInfo(Request request) throws Exception {
        return Json.copy(request.data().object("offices").getJSONArray("offices"));
    }

    /**
     * {"distributors": [...]}: the distributors nearest to the point (great-circle distance),
     * nearest first, at most limit, each with its distance in km.
     */
    static Object getDistributorByGeolocation(Request request) throws Exception {
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(request.param("latitude").trim());
            longitude = Double.parseDouble(request.param("longitude").trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid location");
        }
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = distributors(request);
        for (int i = 0; i < all.length(); i++) {
            JSONObject distributor = all.getJSONObject(i);
            double km = distanceKm(latitude, longitude, distributor.getDouble("latitude"), distributor.getDouble("longitude"));
            JSONObject item = Json.pick(distributor, DISTRIBUTOR_KEYS);
            item.put("distance", km);
            found.add(item);
        }
        found.sort(Comparator.comparingDouble(item -> item.optDouble("distance")));
        for (JSONObject item : found) {
            item.put("distance", String.format(Locale.ROOT, "%.1f", item.getDouble("distance")));
        }
        return reply(found, limit(request));
    }

    /**
     * {"distributors": [...]} of the region (state code) and country when given; the 4-field form
     * also matches searchPhrase (any case) in the name, suburb or postcode, at most limit. No point
     * is given, so distance is "".
     */
    static Object getDistributorsByRegion(Request request) throws Exception {
        String region = request.param("region");
        String country = request.param("country");
        String phrase = request.param("searchPhrase").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = distributors(request);
        for (int i = 0; i < all.length(); i++) {
            JSONObject distributor = all.getJSONObject(i);
            if (!region.trim().isEmpty() && !Json.same(region, Json.text(distributor, "regioncode"))) {
                continue;
            }
            if (!country.trim().isEmpty() && !Json.same(country, Json.text(distributor, "country"))) {
                continue;
            }
            String searched = (Json.text(distributor, "name") + "\n" + Json.text(distributor, "city") + "\n"
                    + Json.text(distributor, "postcode")).toLowerCase(Locale.ROOT);
            if (!phrase.isEmpty() && !searched.contains(phrase)) {
                continue;
            }
            JSONObject item = Json.pick(distributor, DISTRIBUTOR_KEYS);
            item.put("distance", "");
            found.add(item);
        }
        return reply(found, limit(request));
    }

    private static JSONArray distributors(Request request) throws Exception {
        return request.data().object("distributors").getJSONArray("distributors");
    }

    /**
     * The limit parameter; none (the 2-field region form) means all.
     */
    private static int limit(Request request) {
        String limit = request.param("limit").trim();
        if (limit.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        try {
            return Integer.parseInt(limit);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid limit");
        }
    }

    private static JSONObject reply(List<JSONObject> found, int limit) throws Exception {
        JSONArray distributors = new JSONArray();
        for (int i = 0; i < found.size() && i < limit; i++) {
            distributors.put(found.get(i));
        }
        JSONObject reply = new JSONObject();
        reply.put("distributors", distributors);
        return reply;
    }

    /**
     * Great-circle (haversine) distance between two points in degrees.
     */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(Math.min(1, a)));
    }
}
