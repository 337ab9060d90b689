// Stand-in for the shop server: the account area (sign in and out, forgot password, user details,
// password, users, logins, applications for an account, delivery addresses, countries/regions/cities)
// and the lookups the app's start path needs (context links, gas tank cylinders).
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * logUserIn(username, password), getUserDetails(), getClientAddresses(addressType),
 * getContextLinks(contextType), getGasTankCylinders(), sendForgotPasswordEmail(accountOrEmail),
 * setupEmailAccount(email, postcode), setUserPassword(currentPassword, newPassword),
 * setUserDetails(email, firstName, lastName, telephone), getUserAccountList(),
 * updateUserAccoun(username, prices, orders), deleteUserAccount(username),
 * createUserLogin(username, firstName, lastName, email, telephone, password), verifyAbn(abn),
 * applyForAccount(abn, accountName, tradingName, address, firstName, lastName, email, telephone,
 * password, jobTitle), saveClientAddress(address), deleteClientAddressWithItemNumber(itemNo),
 * getCountryDetails(), getRegionDetailsFromCountry(countryCode),
 * getCitiesFromPostcodeRegionCountry(postcode, region, country). Data: accounts.json, abns.json,
 * places.json, contextlinks.json, gastankcylinders.json, shop.json.
 */
public final class AccountCalls {

    private static final String[] ADDRESS_KEYS = {"name", "street", "street2", "city", "postcode", "region", "country", "preferred", "itemNo"};
    private static final String[] LINK_KEYS = {"link", "imageurl", "linktype", "linkdesc"};
    private static final String[] USER_KEYS = {"firstname", "lastname", "email", "jobtitle", "username", "telephone", "prices", "orders"};
    private static final String PASSWORD_RULE = "All passwords must be a minimum of 6 characters with 1 numeric digit and 1 uppercase character";

    private AccountCalls() {
    }

    public static void register(ShopServer server) {
        server.register("logUserIn", AccountCalls::logUserIn);
        server.register("getUserDetails", AccountCalls::getUserDetails);
        server.register("getClientAddresses", AccountCalls::getClientAddresses);
        server.register("getContextLinks", AccountCalls::getContextLinks);
        server.register("getGasTankCylinders", AccountCalls::getGasTankCylinders);
        server.register("sendForgotPasswordEmail", AccountCalls::sendForgotPasswordEmail);
        server.register("setupEmailAccount", AccountCalls::setupEmailAccount);
        server.register("setUserPassword", AccountCalls::setUserPassword);
        server.register("setUserDetails", AccountCalls::setUserDetails);
        server.register("getUserAccountList", AccountCalls::getUserAccountList);
        server.register("updateUserAccoun", AccountCalls::updateUserAccoun);
        server.register("deleteUserAccount", AccountCalls::deleteUserAccount);
        server.register("createUserLogin", AccountCalls::createUserLogin);
        server.register("verifyAbn", AccountCalls::verifyAbn);
        server.register("applyForAccount", AccountCalls::applyForAccount);
        server.register("saveClientAddress", AccountCalls::saveClientAddress);
        server.register("deleteClientAddressWithItemNumber", AccountCalls::deleteClientAddressWithItemNumber);
        server.register("getCountryDetails", AccountCalls::getCountryDetails);
        server.register("getRegionDetailsFromCountry", AccountCalls::getRegionDetailsFromCountry);
        server.register("getCitiesFromPostcodeRegionCountry", AccountCalls::getCitiesFromPostcodeRegionCountry);
    }

    /**
     * Empty username and password: a new guest session (also how the app signs out). A known user
     * with the right password: that account's session, or a SIGNUP session (cacc "0",
     * newUsernameReqd "Y") for a user flagged newUsernameReqd. An account number stands for the
     * account's old login (the one flagged newUsernameReqd). Either replaces the caller's session.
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
        if (user == null) {
            account = data.account(username);
            user = account == null ? null : Json.find(account.optJSONArray("users"), "newUsernameReqd", "Y");
        }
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

    /*
    Passwords, logins and user details
     */

    /**
     * A reset e-mail for the user with this username or e-mail, or for the owner (the old login,
     * else the main user) of the account with this number. The reply is plain text: SignIn shows it
     * as it is.
     */
    static Object sendForgotPasswordEmail(Request request) throws Exception {
        String value = request.param("accountOrEmail").trim();
        JSONObject user = userByEmail(request.data(), value);
        JSONObject account = request.data().account(value);
        if (user == null && account != null) {
            user = Json.find(account.optJSONArray("users"), "newUsernameReqd", "Y");
            if (user == null) {
                user = request.data().user(Json.text(account, "mainuser"));
            }
        }
        if (user == null) {
            return "We couldn't find a login or account for \"" + value + "\". Please check it, or call us.";
        }
        return "We've sent an e-mail to " + Json.text(user, "email") + " with a link to reset your password.";
    }

    /**
     * A login request from someone without a login: an account registered with this e-mail and
     * billing postcode gets the set-up e-mail; an e-mail that already has a login is pointed to
     * Forgot Password; anything else is not found.
     */
    static Object setupEmailAccount(Request request) throws Exception {
        String email = request.param("email").trim();
        String postcode = request.param("postcode").trim();
        if (userByEmail(request.data(), email) != null) {
            return Json.message("There's already a login for " + email + ". Tap Forgot Password to have a new password e-mailed to you.");
        }
        JSONArray accounts = request.data().accounts();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (!email.isEmpty() && Json.same(email, Json.text(account, "email"))
                    && Json.same(postcode, Json.text(account.optJSONObject("billing"), "postcode"))) {
                return Json.message("We've e-mailed " + email + " a link to set up a login for " + Json.text(account, "customername") + ".");
            }
        }
        return Json.message("We couldn't find an account with the e-mail address " + email + " and business postcode " + postcode + ". Please call us or chat with us.");
    }

    private static JSONObject userByEmail(Data data, String email) throws Exception {
        JSONObject user = data.user(email);
        JSONArray accounts = data.accounts();
        for (int i = 0; user == null && !email.isEmpty() && i < accounts.length(); i++) {
            user = Json.find(accounts.getJSONObject(i).optJSONArray("users"), "email", email);
        }
        return user;
    }

    private static void checkPassword(String password) {
        if (password.length() < 6 || !password.matches(".*[0-9].*") || !password.matches(".*[A-Z].*")) {
            throw new IllegalArgumentException(PASSWORD_RULE);
        }
    }

    /**
     * The signed-in user's new password, when the current one is right and the new one keeps the rule.
     */
    static Object setUserPassword(Request request) throws Exception {
        JSONObject user = requireUser(request);
        if (!request.param("currentPassword").equals(Json.text(user, "password"))) {
            return Json.message("Your current password is incorrect");
        }
        checkPassword(request.param("newPassword"));
        user.put("password", request.param("newPassword"));
        return Json.message("");
    }

    /**
     * Updates the signed-in user's names, e-mail and phone; the reply (the user's details) has no
     * "message" on success, as the app expects.
     */
    static Object setUserDetails(Request request) throws Exception {
        JSONObject user = requireUser(request);
        String email = request.param("email").trim();
        String firstName = request.param("firstName").trim();
        String lastName = request.param("lastName").trim();
        if (email.isEmpty() || firstName.isEmpty() || lastName.isEmpty()) {
            return Json.message("Please enter your first name, last name and e-mail address");
        }
        user.put("email", email);
        user.put("firstname", firstName);
        user.put("lastname", lastName);
        user.put("telephone", request.param("telephone").trim());
        JSONObject reply = new JSONObject();
        reply.put("details", Json.pick(user, USER_KEYS));
        return reply;
    }

    private static JSONObject requireUser(Request request) throws Exception {
        JSONObject user = request.user();
        if (user == null) {
            throw new IllegalArgumentException("Not signed in");
        }
        return user;
    }

    /**
     * The signed-in account's users and its main user's username.
     */
    static Object getUserAccountList(Request request) throws Exception {
        JSONObject account = request.requireAccount();
        JSONArray users = new JSONArray();
        JSONArray all = account.getJSONArray("users");
        for (int i = 0; i < all.length(); i++) {
            users.put(Json.pick(all.getJSONObject(i), USER_KEYS));
        }
        JSONObject reply = new JSONObject();
        reply.put("mainuser", Json.text(account, "mainuser"));
        reply.put("users", users);
        return reply;
    }

    /**
     * The other user of the main user's account named by the username parameter; refuses
     * otherwise.
     */
    private static JSONObject otherUserOfMainUser(Request request) throws Exception {
        JSONObject account = request.requireAccount();
        if (!Json.same(request.session().username(), Json.text(account, "mainuser"))) {
            throw new IllegalArgumentException("Only the main user can change the account's users");
        }
        JSONObject user = Json.find(account.getJSONArray("users"), "username", request.param("username"));
        if (user == null) {
            throw new IllegalArgumentException("No user " + request.param("username") + " on this account");
        }
        if (Json.same(request.param("username"), Json.text(account, "mainuser"))) {
            throw new IllegalArgumentException("The main user can't be changed here");
        }
        return user;
    }

    /**
     * The main user sets another user's prices and orders flags (Y/N).
     */
    static Object updateUserAccoun(Request request) throws Exception {
        JSONObject user = otherUserOfMainUser(request);
        user.put("prices", "Y".equals(request.param("prices")) ? "Y" : "N");
        user.put("orders", "Y".equals(request.param("orders")) ? "Y" : "N");
        return Json.message("");
    }

    /**
     * The main user removes another user of the account.
     */
    static Object deleteUserAccount(Request request) throws Exception {
        JSONObject user = otherUserOfMainUser(request);
        Json.remove(request.account().getJSONArray("users"), user);
        return Json.message("");
    }

    /**
     * A new login (prices and orders allowed) on the account of a SIGNUP session, i.e. after the
     * old login or the account number signed in.
     */
    static Object createUserLogin(Request request) throws Exception {
        Session session = request.session();
        JSONObject account = Session.SIGNUP.equals(session.type()) ? request.data().account(session.accountCacc()) : null;
        if (account == null) {
            return Json.message("Please sign in with your account first");
        }
        String username = request.param("username").trim();
        if (username.isEmpty() || request.param("firstName").trim().isEmpty() || request.param("lastName").trim().isEmpty()) {
            return Json.message("Please enter your e-mail address, first name and last name");
        }
        if (userByEmail(request.data(), username) != null) {
            return Json.message("There's already a login for " + username);
        }
        checkPassword(request.param("password"));
        account.getJSONArray("users").put(Json.object("username", username, "password", request.param("password"),
                "firstname", request.param("firstName").trim(), "lastname", request.param("lastName").trim(),
                "email", request.param("email").trim(), "telephone", request.param("telephone").trim(), "jobtitle", "",
                "prices", "Y", "orders", "Y", "newUsernameReqd", "N"));
        return Json.message("");
    }

    /*
    Applying for an account
     */

    private static JSONObject registeredBusiness(Request request, String abn) throws Exception {
        String digits = abn.replaceAll("[^0-9]", "");
        if (digits.length() != 11) {
            throw new IllegalArgumentException("An ABN has 11 digits");
        }
        JSONArray register = request.data().object("abns").getJSONArray("abns");
        for (int i = 0; i < register.length(); i++) {
            if (Json.text(register.getJSONObject(i), "abn").replaceAll("[^0-9]", "").equals(digits)) {
                return register.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("No business is registered under ABN " + abn.trim());
    }

    /**
     * The registered names of the business with this ABN.
     */
    static Object verifyAbn(Request request) throws Exception {
        JSONObject business = registeredBusiness(request, request.param("abn"));
        return Json.object("message", "", "accountName", Json.text(business, "accountName"), "tradingName", Json.text(business, "tradingName"));
    }

    /**
     * Keeps the application (in accounts.json "applications") of a registered business that has
     * no account and no pending application yet.
     */
    static Object applyForAccount(Request request) throws Exception {
        Data data = request.data();
        String digits = Json.text(registeredBusiness(request, request.param("abn")), "abn").replaceAll("[^0-9]", "");
        JSONArray accounts = data.accounts();
        for (int i = 0; i < accounts.length(); i++) {
            if (Json.text(accounts.getJSONObject(i), "abn").replaceAll("[^0-9]", "").equals(digits)) {
                return Json.message(Json.text(accounts.getJSONObject(i), "customername") + " already has an account with us. Please call us to add a login.");
            }
        }
        JSONArray applications = data.object("accounts").getJSONArray("applications");
        if (Json.find(applications, "abn", digits) != null) {
            return Json.message("An application for ABN " + request.param("abn").trim() + " is already being processed");
        }
        JSONObject address = request.json("address");
        if (Json.text(address, "street").trim().isEmpty() || Json.text(address, "city").trim().isEmpty() || Json.text(address, "postcode").trim().isEmpty()) {
            return Json.message("Please enter the business address");
        }
        String email = request.param("email").trim();
        if (email.isEmpty() || request.param("firstName").trim().isEmpty() || request.param("lastName").trim().isEmpty()) {
            return Json.message("Please enter your first name, last name and e-mail address");
        }
        if (userByEmail(data, email) != null) {
            return Json.message("There's already a login for " + email);
        }
        checkPassword(request.param("password"));
        JSONObject application = Json.object("abn", digits, "status", "Pending", "address", address);
        for (String name : new String[]{"accountName", "tradingName", "firstName", "lastName", "email", "telephone", "password", "jobTitle"}) {
            application.put(name, request.param(name).trim());
        }
        applications.put(application);
        return Json.message("");
    }

    /*
    Delivery addresses
     */

    /**
     * Adds the address to the signed-in account, or updates the one with its itemNo (or, for a
     * new one, its name and type); a preferred address becomes the only preferred one of its type.
     */
    static Object saveClientAddress(Request request) throws Exception {
        JSONObject account = request.requireAccount();
        JSONObject sent = request.json("address");
        String type = Json.text(sent, "addressType").isEmpty() ? "DEL" : Json.text(sent, "addressType");
        String name = Json.text(sent, "addressName").trim();
        if (name.isEmpty() || Json.text(sent, "street").trim().isEmpty() || Json.text(sent, "city").trim().isEmpty()
                || Json.text(sent, "postcode").trim().isEmpty() || Json.text(sent, "country").trim().isEmpty()) {
            return Json.message("Please enter the name, street, city, postcode and country");
        }
        if (!account.has("addresses")) {
            account.put("addresses", new JSONArray());
        }
        JSONArray addresses = account.getJSONArray("addresses");
        JSONObject address = Json.text(sent, "itemNo").isEmpty() ? null : Json.find(addresses, "itemNo", Json.text(sent, "itemNo"));
        int last = 0;
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject other = addresses.getJSONObject(i);
            last = Math.max(last, Integer.parseInt(Json.text(other, "itemNo")));
            if (address == null && Json.text(sent, "itemNo").isEmpty() && Json.same(name, Json.text(other, "name"))
                    && Json.same(type, Json.text(other, "addressType"))) {
                address = other;
            }
        }
        if (address == null) {
            address = Json.object("itemNo", String.valueOf(last + 1), "addressType", type);
            addresses.put(address);
        }
        String preferred = "Y".equals(Json.text(sent, "preferred")) ? "Y" : "N";
        for (int i = 0; "Y".equals(preferred) && i < addresses.length(); i++) {
            if (Json.same(type, Json.text(addresses.getJSONObject(i), "addressType"))) {
                addresses.getJSONObject(i).put("preferred", "N");
            }
        }
        address.put("name", name);
        for (String key : new String[]{"street", "street2", "city", "postcode", "region", "country"}) {
            address.put(key, Json.text(sent, key).trim());
        }
        address.put("preferred", preferred);
        return Json.object("message", "", "itemNo", Json.text(address, "itemNo"));
    }

    /**
     * The account's preferred delivery address (else its first one) as a delivery's delToName,
     * street, street2, postcode, city, region and country; all "" when it has none.
     */
    static JSONObject deliveryAddress(JSONObject account) throws Exception {
        JSONObject address = null;
        JSONArray addresses = account.optJSONArray("addresses");
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            JSONObject candidate = addresses.getJSONObject(i);
            if ("DEL".equals(Json.text(candidate, "addressType")) && (address == null || "Y".equals(Json.text(candidate, "preferred")))) {
                address = candidate;
            }
        }
        JSONObject to = Json.pick(address, "street", "street2", "postcode", "city", "region", "country");
        to.put("delToName", Json.text(address, "name"));
        return to;
    }

    /**
     * Removes the signed-in account's address with this item number.
     */
    static Object deleteClientAddressWithItemNumber(Request request) throws Exception {
        JSONArray addresses = request.requireAccount().optJSONArray("addresses");
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            if (Json.same(request.param("itemNo"), Json.text(addresses.getJSONObject(i), "itemNo"))) {
                addresses.remove(i);
                return Json.message("");
            }
        }
        return Json.message("No address with item number " + request.param("itemNo"));
    }

    /*
    Countries, regions and cities (places.json)
     */

    /**
     * [{"code", "name"}] of every country.
     */
    static Object getCountryDetails(Request request) throws Exception {
        JSONArray result = new JSONArray();
        JSONArray countries = request.data().object("places").getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            result.put(Json.pick(countries.getJSONObject(i), "code", "name"));
        }
        return result;
    }

    private static JSONArray regionsOf(Request request, String countryCode) throws Exception {
        JSONObject country = Json.find(request.data().object("places").getJSONArray("countries"), "code", countryCode);
        return country == null ? new JSONArray() : country.getJSONArray("regions");
    }

    /**
     * [{"region", "name"}] of the country's regions; [] for an unknown country.
     */
    static Object getRegionDetailsFromCountry(Request request) throws Exception {
        JSONArray result = new JSONArray();
        JSONArray regions = regionsOf(request, request.param("countryCode"));
        for (int i = 0; i < regions.length(); i++) {
            result.put(Json.pick(regions.getJSONObject(i), "region", "name"));
        }
        return result;
    }

    /**
     * [{"name"}] of the cities of the country and region (any region when empty) with this
     * postcode (any when empty).
     */
    static Object getCitiesFromPostcodeRegionCountry(Request request) throws Exception {
        JSONArray result = new JSONArray();
        String region = request.param("region").trim();
        String postcode = request.param("postcode").trim();
        JSONArray regions = regionsOf(request, request.param("country"));
        for (int i = 0; i < regions.length(); i++) {
            if (!region.isEmpty() && !Json.same(region, Json.text(regions.getJSONObject(i), "region"))) {
                continue;
            }
            JSONArray cities = regions.getJSONObject(i).getJSONArray("cities");
            for (int j = 0; j < cities.length(); j++) {
                if (postcode.isEmpty() || postcode.equals(Json.text(cities.getJSONObject(j), "postcode"))) {
                    result.put(Json.pick(cities.getJSONObject(j), "name"));
                }
            }
        }
        return result;
    }
}
