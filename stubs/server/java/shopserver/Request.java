// Stand-in for the shop server: one received call, its form parameters and its session.
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * What a Call gets: the form parameters by name (all text, as DatabaseHelper sends them), the
 * session they carry, and the server's state.
 */
public final class Request {

    private final ShopServer server;
    private final String method;
    private final Map<String, String> params;
    private final Session session;

    Request(ShopServer server, String method, Map<String, String> params, Session session) {
        this.server = server;
        this.method = method;
        this.params = params;
        this.session = session;
    }

    public String method() {
        return method;
    }

    /**
     * The parameter's text as sent; "" when absent.
     */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /**
     * A parameter carrying a JSON object; an empty or absent one gives an empty object, text that
     * is no JSON object gives an IllegalArgumentException (a {"message"} reply).
     */
    public JSONObject json(String name) {
        String text = param(name).trim();
        if (text.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid " + name);
        }
    }

    /**
     * A parameter carrying a JSON array; an empty or absent one gives an empty array.
     */
    public JSONArray jsonArray(String name) {
        String text = param(name).trim();
        if (text.isEmpty()) {
            return new JSONArray();
        }
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid " + name);
        }
    }

    /**
     * The session named by sessionid and key; a transient guest session when they match none.
     */
    public Session session() {
        return session;
    }

    public Data data() {
        return server.data();
    }

    /**
     * The signed-in session's account (the live, mutable object in Data), or null.
     */
    public JSONObject account() throws Exception {
        return session.isSignedIn() ? data().account(session.accountCacc()) : null;
    }

    /**
     * The signed-in session's account; refuses with "Not signed in" otherwise.
     */
    public JSONObject requireAccount() throws Exception {
        JSONObject account = account();
        if (account == null) {
            throw new IllegalArgumentException("Not signed in");
        }
        return account;
    }

    /**
     * The signed-in session's user (the live object inside its account's "users"), or null.
     */
    public JSONObject user() throws Exception {
        return session.isSignedIn() ? data().user(session.username()) : null;
    }
}
