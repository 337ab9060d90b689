// Stand-in for the shop server: one server call (the app's DatabaseHelper method of the same name).
package shopserver;

/**
 * Answers one call. Return a JSONObject or JSONArray (sent as its JSON text), a String (sent as it
 * is) or null (sent as {}). To refuse, throw: new IllegalArgumentException("text") or any other
 * exception is sent as HTTP 200 {"message": "text"} (other RuntimeExceptions also print their trace,
 * as they are likely slips). Calls run one at a time, holding the server's Data lock.
 */
public interface Call {
    Object answer(Request request) throws Exception;
}
