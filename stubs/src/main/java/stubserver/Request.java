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
    /** The id of the AES key the request came under, or null for a plain one. */
    public final String keyId;

    Request(String type, Map<String, String> params, Store store, String keyId) {
        this.type = type;
        this.params = params;
        this.store = store;
        this.keyId = keyId;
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
        for (String name : Protocol.LOGIN_PARAMS) {
            if (!param(name).isEmpty()) return param(name);
        }
        String owner = keyId == null ? null : Protocol.keyOwner(store, keyId);
        return owner == null ? "" : owner;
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

    /** The device the app names (its device id parameters), or "". */
    public String device() {
        for (String name : Protocol.DEVICE_PARAMS) {
            if (!param(name).isEmpty()) return param(name);
        }
        return "";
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
