// Stand-in for the shop server: small org.json helpers for the calls (only the API that both
// org.json:json and Android's org.json have).
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Json {

    private Json() {
    }

    /**
     * {"message": text}
     */
    public static JSONObject message(String text) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("message", text == null ? "" : text);
        return reply;
    }

    /**
     * A new object from name, value, name, value...
     */
    public static JSONObject object(Object... namesAndValues) throws JSONException {
        JSONObject result = new JSONObject();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            result.put(namesAndValues[i].toString(), namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
        }
        return result;
    }

    /**
     * A new object with just these keys of source, each as text ("" when absent).
     */
    public static JSONObject pick(JSONObject source, String... keys) throws JSONException {
        JSONObject result = new JSONObject();
        for (String key : keys) {
            result.put(key, text(source, key));
        }
        return result;
    }

    /**
     * The value's text; "" when absent or null (unlike optString, the same on both org.json flavours).
     */
    public static String text(JSONObject source, String key) {
        if (source == null) {
            return "";
        }
        Object value = source.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    /**
     * Trimmed, case-insensitive comparison of two texts (codes, usernames, types).
     */
    public static boolean same(String a, String b) {
        return (a == null ? "" : a.trim()).equalsIgnoreCase(b == null ? "" : b.trim());
    }

    public static JSONObject copy(JSONObject source) throws JSONException {
        return new JSONObject(source.toString());
    }

    public static JSONArray copy(JSONArray source) throws JSONException {
        return new JSONArray(source.toString());
    }

    /**
     * Whether the array (or null) holds this text (same()).
     */
    public static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (same(array.optString(i), value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes this very element (not an equal one) from the array.
     */
    public static void remove(JSONArray array, Object element) {
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == element) {
                array.remove(i);
                return;
            }
        }
    }

    /**
     * The first object in the array whose key has the given text (same()), or null.
     */
    public static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        if (array == null) {
            return null;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && same(text(item, key), value)) {
                return item;
            }
        }
        return null;
    }
}
