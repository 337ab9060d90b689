// Stand-in for the shop server: the account area (sign in and out, user details, delivery addresses)
// and the lookups the app's start path needs (context links, gas tank cylinders).
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * logUserIn(username, password), getUserDetails(), getClientAddresses(addressType),
 * getContextLinks(contextType), getGasTankCylinders(). Data: accounts.json, contextlinks.json,
 * gastankcylinders.json, shop.json.
 */
public final class AccountCalls {

    private static final String[] ADDRESS_KEYS = {"name", "street", "street2", "city", "postcode", "region", "country", "preferred", "itemNo"};
    private static final String[] LINK_KEYS = {"link", "imageurl", "linktype", "linkdesc"};

    private AccountCalls() {
    }

    public static void register(ShopServer server) {
        server.register("logUserIn", AccountCalls::logUserIn);
        server.register("getUserDetails", AccountCalls::getUserDetails);
        server.register("getClientAddresses", AccountCalls::getClientAddresses);
        server.register("getContextLinks", AccountCalls::getContextLinks);
        server.register("getGasTankCylinders", AccountCalls::getGasTankCylinders);
    }

    /**
     * Empty username and password: a new guest session (also how the app signs out). A known user
     * with the right password: that account's session, or a SIGNUP session (cacc "0",
     * newUsernameReqd "Y") for a user flagged newUsernameReqd. Either replaces the caller's session.
     * Otherwise "Invalid username or password", with every key present but empty.
     */
    static Object logUserIn(Request request) throws Exception {
        Data data = request.data();
        String username = request.param("username");
        String password = request.param("password");

        if (username.trim().isEmpty() && password.isEmpty()) {
            data.closeSession(request.session());
            Session session = data.openSession(Session.GUEST, "", "");
            return loginReply("", "N", session, null, data.object("shop").getJSONObject("salesDesk"));
        }

        JSONObject account = data.accountOfUser(username);
        JSONObject user = data.user(username);
        if (account == null || user == null || password.isEmpty() || !password.equals(Json.text(user, "password"))) {
            return loginReply("Invalid username or password", "N", null, null, null);
        }

        data.closeSession(request.session());
        boolean newUsernameRequired = "Y".equals(Json.text(user, "newUsernameReqd"));
        Session session = data.openSession(newUsernameRequired ? Session.SIGNUP : Session.CUSTOMER,
                Json.text(account, "cacc"), Json.text(user, "username"));
        return loginReply("", newUsernameRequired ? "Y" : "N", session, user, account.getJSONObject("crm"));
    }

    private static JSONObject loginReply(String message, String newUsernameReqd, Session session, JSONObject user, JSONObject contact) throws Exception {
        JSONObject custSess = new JSONObject();
        custSess.put("sessionid", session == null ? "" : session.sessionid());
        custSess.put("sessiontype", session == null ? "" : session.type());
        custSess.put("key", session == null ? "" : session.key());
        custSess.put("cacc", session == null ? "" : session.cacc());
        custSess.put("username", Json.text(user, "username"));
        custSess.put("name", (Json.text(user, "firstname") + " " + Json.text(user, "lastname")).trim());
        custSess.put("email", Json.text(user, "email"));

        JSONObject sessConst = new JSONObject();
        sessConst.put("crmName", Json.text(contact, "name"));
        sessConst.put("crmEmail", Json.text(contact, "email"));
        sessConst.put("crmTelephone", Json.text(contact, "telephone"));

        JSONObject reply = Json.message(message);
        reply.put("newUsernameReqd", newUsernameReqd);
        reply.put("custSess", custSess);
        reply.put("sessConst", sessConst);
        return reply;
    }

    /**
     * The signed-in user and account. A SIGNUP session gets its account and old login with cacc
     * "0" and no prices or orders; a guest gets "Not signed in" with every key present (cacc "0").
     * prices/orders are "Y" only when both the account and the user allow them.
     */
    static Object getUserDetails(Request request) throws Exception {
        Session session = request.session();
        Data data = request.data();
        JSONObject account = session.isGuest() ? null : data.account(session.accountCacc());
        JSONObject user = session.isGuest() ? null : data.user(session.username());
        if (account == null || user == null) {
            account = null;
            user = null;
        }
        JSONObject billing = account == null ? null : account.optJSONObject("billing");

        JSONObject details = new JSONObject();
        details.put("cacc", session.cacc());
        details.put("customername", Json.text(account, "customername"));
        details.put("username", Json.text(user, "username"));
        details.put("firstname", Json.text(user, "firstname"));
        details.put("lastname", Json.text(user, "lastname"));
        details.put("email", Json.text(user, "email"));
        details.put("telephone", Json.text(user, "telephone"));
        details.put("jobtitle", Json.text(user, "jobtitle"));
        details.put("billingstreet", Json.text(billing, "street"));
        details.put("billingstreet2", Json.text(billing, "street2"));
        details.put("billingpostcode", Json.text(billing, "postcode"));
        details.put("billingcity", Json.text(billing, "city"));
        details.put("billingregioncode", Json.text(billing, "regioncode"));
        details.put("billingregionname", Json.text(billing, "regionname"));
        details.put("billingcountrycode", Json.text(billing, "countrycode"));
        details.put("billingcountryname", Json.text(billing, "countryname"));
        details.put("custtype", Json.text(account, "custtype"));
        details.put("prices", allowed(session, account, user, "prices"));
        details.put("orders", allowed(session, account, user, "orders"));

        JSONObject reply = Json.message(account == null ? "Not signed in" : "");
        reply.put("details", details);
        return reply;
    }

    private static String allowed(Session session, JSONObject account, JSONObject user, String flag) {
        boolean yes = session.isSignedIn() && "Y".equals(Json.text(account, flag)) && "Y".equals(Json.text(user, flag));
        return yes ? "Y" : "N";
    }

    /**
     * The signed-in account's addresses of the given type ("DEL" delivery; "" = all), as an array;
     * [] when not signed in.
     */
    static Object getClientAddresses(Request request) throws Exception {
        JSONArray result = new JSONArray();
        JSONObject account = request.account();
        if (account == null) {
            return result;
        }
        String type = request.param("addressType").trim();
        JSONArray addresses = account.optJSONArray("addresses");
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            JSONObject address = addresses.getJSONObject(i);
            if (type.isEmpty() || Json.same(type, Json.text(address, "addressType"))) {
                result.put(Json.pick(address, ADDRESS_KEYS));
            }
        }
        return result;
    }

    /**
     * {"links": [...]}: the links of contextlinks.json of this contextType (BANNER, LOGINADV,
     * STICKYHEAD, EDM...); those marked signedInOnly only for a signed-in session.
     */
    static Object getContextLinks(Request request) throws Exception {
        String type = request.param("contextType");
        boolean signedIn = request.session().isSignedIn();
        JSONArray links = new JSONArray();
        JSONArray all = request.data().object("contextlinks").getJSONArray("links");
        for (int i = 0; i < all.length(); i++) {
            JSONObject link = all.getJSONObject(i);
            if (!Json.same(type, Json.text(link, "contextType"))) {
                continue;
            }
            if ("Y".equals(Json.text(link, "signedInOnly")) && !signedIn) {
                continue;
            }
            links.put(Json.pick(link, LINK_KEYS));
        }
        JSONObject reply = new JSONObject();
        reply.put("links", links);
        return reply;
    }

    /**
     * {"gasTankCylinders": [names]} from gastankcylinders.json.
     */
    static Object getGasTankCylinders(Request request) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("gasTankCylinders", Json.copy(request.data().object("gastankcylinders").getJSONArray("gasTankCylinders")));
        return reply;
    }
}
