/*
 * Stand-in server: one request as a handler sees it (its type, its decoded parameters, the store),
 * with the helpers that every handler needs: reading parameters, finding the signed-in driver,
 * starting a reply.
 */
package stubserver;

import java.util.Map;
import org.json.JSONObject;

public final class Request {
    /** The app's RequestType name, e.g. "ENTER". */
    public final String type;
    /** The parameters as the app put them into its RequestParams, already decrypted. */
    public final Map<String, String> params;
    public final Store store;
    /** The server's own address, "http://host:port". */
    private final String root;

    Request(String type, Map<String, String> params, Store store, String root) {
        this.type = type;
        this.params = params;
        this.store = store;
        this.root = root;
    }

    /** A path of this server ("/img/…") as the full address the app loads. */
    public String url(String path) {
        return path.startsWith("/") ? root + path : path;
    }

    public String param(String name) {
        return params.getOrDefault(name, "");
    }

    public long longParam(String name, long fallback) {
        try {
            return Long.parseLong(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public double doubleParam(String name, double fallback) {
        try {
            return Double.parseDouble(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The login the app sends (its PASSWORD setting: phone digits or nick), or "". */
    public String login() {
        return param(Protocol.LOGIN_PARAM).trim();
    }

    /** The driver row whose phone or nick is the login, or null. */
    public JSONObject driver() {
        String login = login();
        if (login.isEmpty()) return null;
        JSONObject driver = store.find("drivers", "phone", login);
        return driver != null ? driver : store.find("drivers", "nick", login);
    }

    /** The driver when this device has been activated for them (signed in), else null. */
    public JSONObject signedInDriver() {
        JSONObject driver = driver();
        return driver != null && Protocol.isActivated(store, driver, device()) ? driver : null;
    }

    /** The device the app names, or "". */
    public String device() {
        return param(Protocol.DEVICE_PARAM);
    }

    /** A reply with the main status code. */
    public static JSONObject reply(int sts) {
        return new JSONObject().put("sts", sts);
    }

    /** An error reply whose text the app shows (status 156: custom_msg). */
    public static JSONObject error(String message) {
        return reply(156).put("custom_msg", message);
    }
}
