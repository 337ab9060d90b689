// Stand-in for the shop server: a session, found by the sessionid and key that every request carries.
package shopserver;

/**
 * A session as the login reply hands it out (custSess). Requests whose sessionid/key match no open
 * session get a transient guest session (Session.GUEST type, cacc "0", no id).
 *
 * type(): GUEST "G" (no account), CUSTOMER "C" (a user signed in to account cacc()), SIGNUP "P" (a
 * user whose login needs a mobile-app username first: cacc() is "0" as the app expects, but
 * accountCacc() and username() name the account and the old login, for the call that creates the
 * new login).
 */
public final class Session {

    public static final String GUEST = "G";
    public static final String CUSTOMER = "C";
    public static final String SIGNUP = "P";

    private final String sessionid;
    private final String key;
    private final String type;
    private final String accountCacc;
    private final String username;

    Session(String sessionid, String key, String type, String accountCacc, String username) {
        this.sessionid = sessionid;
        this.key = key;
        this.type = type;
        this.accountCacc = accountCacc == null ? "" : accountCacc;
        this.username = username == null ? "" : username;
    }

    public String sessionid() {
        return sessionid;
    }

    public String key() {
        return key;
    }

    public String type() {
        return type;
    }

    /**
     * The account number the app may act for: the account when signed in, else "0".
     */
    public String cacc() {
        return isSignedIn() ? accountCacc : "0";
    }

    /**
     * The account this session belongs to, also for a SIGNUP session; "" for a guest.
     */
    public String accountCacc() {
        return accountCacc;
    }

    /**
     * The user's username (for SIGNUP the old login's); "" for a guest.
     */
    public String username() {
        return username;
    }

    public boolean isSignedIn() {
        return CUSTOMER.equals(type) && !accountCacc.isEmpty();
    }

    public boolean isGuest() {
        return GUEST.equals(type);
    }

    /**
     * Whether this session was handed out by the server (a transient guest session was not).
     */
    public boolean isOpen() {
        return !sessionid.isEmpty();
    }

    @Override
    public String toString() {
        return "Session[" + type + " " + accountCacc + " " + username + "]";
    }
}
