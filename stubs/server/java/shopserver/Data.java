// Stand-in for the shop server: its in-memory state. Fresh for each ShopServer.start: every seed
// file /shopserver/<name>.json on the class path (stubs/server/resources/shopserver/) is parsed anew
// into a mutable JSONObject (or JSONArray), reachable as object("<name>") / seed("<name>"). Calls
// change these objects in place; nothing is written back. Seed files are objects whose first key,
// "_comment", says what they hold.
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Seed data, sessions and counters. Seed files of this core: accounts.json (accounts with their
 * billing address, CRM, delivery addresses and users), contextlinks.json, gastankcylinders.json,
 * shop.json (the supplier's own contact). Other areas add their own files and read them with
 * seed/object. All methods lock this object, as does each call.
 */
public final class Data {

    private static final String SEED_DIR = "shopserver";

    private final Map<String, Object> seeds;
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Long> counters = new HashMap<>();

    private Data(Map<String, Object> seeds) {
        this.seeds = seeds;
    }

    /**
     * Reads and parses every seed file anew.
     */
    static Data load() {
        Map<String, Object> seeds = new TreeMap<>();
        try {
            for (Map.Entry<String, String> seed : readSeedTexts().entrySet()) {
                String text = seed.getValue().trim();
                try {
                    seeds.put(seed.getKey(), text.startsWith("[") ? new JSONArray(text) : new JSONObject(text));
                } catch (Exception e) {
                    throw new IllegalStateException("Seed file " + SEED_DIR + "/" + seed.getKey() + ".json is no valid JSON: " + e.getMessage(), e);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the seed files: " + e.getMessage(), e);
        }
        if (!seeds.containsKey("accounts")) {
            throw new IllegalStateException("No seed file " + SEED_DIR + "/accounts.json on the class path");
        }
        return new Data(seeds);
    }

    /*
    Seed data
     */

    /**
     * The live contents of seed file name.json (a JSONObject or JSONArray).
     */
    public synchronized Object seed(String name) {
        Object seed = seeds.get(name);
        if (seed == null) {
            throw new IllegalStateException("No seed file " + SEED_DIR + "/" + name + ".json");
        }
        return seed;
    }

    public synchronized JSONObject object(String name) {
        Object seed = seed(name);
        if (!(seed instanceof JSONObject)) {
            throw new IllegalStateException("Seed file " + SEED_DIR + "/" + name + ".json holds no object");
        }
        return (JSONObject) seed;
    }

    /**
     * Makes every seed value that names an image (a path images/<name>.png) an absolute URL on
     * this server's address, and returns the paths so named, which the server serves.
     */
    synchronized Set<String> rootImages(String serverUrl) {
        Set<String> images = new HashSet<>();
        try {
            for (Object seed : seeds.values()) {
                rootImages(seed, serverUrl, images);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return images;
    }

    private static void rootImages(Object node, String serverUrl, Set<String> images) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                if (value instanceof String && ((String) value).startsWith("images/")) {
                    images.add("/" + value);
                    object.put(key, serverUrl + value);
                } else {
                    rootImages(value, serverUrl, images);
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                rootImages(array.get(i), serverUrl, images);
            }
        }
    }

    /*
    Accounts and users (accounts.json)
     */

    /**
     * The live list of accounts (accounts.json "accounts").
     */
    public synchronized JSONArray accounts() throws Exception {
        return object("accounts").getJSONArray("accounts");
    }

    /**
     * The account with this number, or null.
     */
    public synchronized JSONObject account(String cacc) throws Exception {
        // The live object: changes to it (addresses, users...) last until the server stops.
        if (cacc == null || cacc.trim().isEmpty()) {
            return null;
        }
        return Json.find(accounts(), "cacc", cacc);
    }

    /**
     * The user with this username (trimmed, any case) in any account, or null.
     */
    public synchronized JSONObject user(String username) throws Exception {
        JSONObject account = accountOfUser(username);
        return account == null ? null : Json.find(account.getJSONArray("users"), "username", username);
    }

    /**
     * The account that holds the user with this username, or null.
     */
    public synchronized JSONObject accountOfUser(String username) throws Exception {
        if (username == null || username.trim().isEmpty()) {
            return null;
        }
        JSONArray accounts = accounts();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (Json.find(account.optJSONArray("users"), "username", username) != null) {
                return account;
            }
        }
        return null;
    }

    /*
    Counters (order numbers, item numbers...)
     */

    /**
     * The next number of the named counter: first, first + 1, ...
     */
    public synchronized long next(String counter, long first) {
        Long last = counters.get(counter);
        long value = last == null ? first : last + 1;
        counters.put(counter, value);
        return value;
    }

    /*
    Sessions
     */

    /**
     * Opens a session with a random sessionid and key (see Session for the types).
     */
    public synchronized Session openSession(String type, String accountCacc, String username) {
        Session session = new Session(UUID.randomUUID().toString(), UUID.randomUUID().toString(), type, accountCacc, username);
        sessions.put(session.sessionid(), session);
        return session;
    }

    /**
     * The open session with this sessionid and key; otherwise a transient guest session.
     */
    public synchronized Session findSession(String sessionid, String key) {
        Session session = sessionid == null ? null : sessions.get(sessionid);
        if (session != null && session.key().equals(key)) {
            return session;
        }
        return new Session("", "", Session.GUEST, "", "");
    }

    public synchronized void closeSession(Session session) {
        if (session != null && session.isOpen()) {
            sessions.remove(session.sessionid());
        }
    }

    /*
    Reading the seed files from the class path (a directory or a jar)
     */

    private static Map<String, String> readSeedTexts() throws IOException {
        ClassLoader loader = Data.class.getClassLoader();
        if (loader == null) {
            loader = ClassLoader.getSystemClassLoader();
        }
        Map<String, String> texts = new TreeMap<>();
        for (String dirName : new String[]{SEED_DIR, SEED_DIR + "/"}) {
            Enumeration<URL> roots = loader.getResources(dirName);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    readDirectory(root, texts);
                } else if ("jar".equals(root.getProtocol())) {
                    readJar(root, texts);
                }
            }
        }
        return texts;
    }

    private static void readDirectory(URL root, Map<String, String> texts) throws IOException {
        Path dir;
        try {
            dir = Paths.get(root.toURI());
        } catch (Exception e) {
            return;
        }
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                String name = file.getFileName().toString().replaceAll("\\.json$", "");
                if (!texts.containsKey(name)) {
                    texts.put(name, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                }
            }
        }
    }

    private static void readJar(URL root, Map<String, String> texts) throws IOException {
        JarURLConnection connection = (JarURLConnection) root.openConnection();
        connection.setUseCaches(false);
        try (JarFile jar = connection.getJarFile()) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String path = entry.getName();
                if (path.startsWith(SEED_DIR + "/") && path.endsWith(".json") && path.indexOf('/', SEED_DIR.length() + 1) < 0) {
                    String name = path.substring(SEED_DIR.length() + 1, path.length() - ".json".length());
                    if (!texts.containsKey(name)) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            in.transferTo(buffer);
                            texts.put(name, buffer.toString(StandardCharsets.UTF_8));
                        }
                    }
                }
            }
        }
    }
}
