/*
 * Stand-in server: the app's conventions that the server follows, read from the app's own code
 * (RequestType and its path, ApiConfig, PultRequests, RequestFormatter, the codecs): which request
 * type a request is, which parameters carry the login and the device, TCP frames and their token,
 * and the session state kept for sign-in (activation codes, activated devices, AES keys).
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;

final class Protocol {
    /** Parameters that carry the login (the app's PASSWORD setting), in the order they are looked at. */
    static final String[] LOGIN_PARAMS = {"phone", "pass", "login"};
    /** Parameters that name the device. */
    static final String[] DEVICE_PARAMS = {"udid", "imei"};
    /** RequestType ids of the types that go over TCP; a TCP reply carries it as "trans". */
    private static final Map<String, Integer> TCP_TYPE_IDS = Map.of("AUTH_TCP", 14, "SEND_COORDINATES", 21);

    private Protocol() {
    }

    /**
     * The request type: the last segment of the path (RequestType.path is the server root plus
     * "/" + the type's name in lower case, or the route the key exchange gave, which is the same here).
     */
    static String typeOf(String path, Map<String, String> params) {
        if (path != null && !path.isEmpty() && !path.equals("/")) {
            String last = path.substring(path.lastIndexOf('/') + 1);
            return last.toUpperCase(Locale.ROOT);
        }
        if (params.containsKey("X") && params.containsKey("spd") && !params.containsKey("nameTCP")) return "SEND_COORDINATES";
        return params.containsKey("nameTCP") && params.size() <= 2 ? "AUTH_TCP" : null;
    }

    /** The route a request type is served on, as the key exchange hands it out. */
    static String route(String type) {
        return "/" + type.toLowerCase(Locale.ROOT);
    }

    static int transId(String type) {
        return TCP_TYPE_IDS.getOrDefault(type, 0);
    }

    /** Compressed replies for the types the app marks compressed (RequestType.isCompressed). */
    static boolean wantsZlib(String type, Map<String, String> params) {
        return "GET_PULT_SETTINGS".equals(type);
    }

    /** The parameters of a plain TCP frame, or of the short "X,Y,spd,sdc" coordinates frame. */
    static Map<String, String> tcpParams(String frame) {
        if (!frame.contains("=")) {
            String[] parts = frame.split(",", -1);
            return Map.of("X", parts[0], "Y", parts.length > 1 ? parts[1] : "", "spd", parts.length > 2 ? parts[2] : "",
                    "sdc", parts.length > 3 ? parts[3] : "");
        }
        return Wire.parsePlain(frame);
    }

    /** A full TCP frame names the app ("nameTCP=DRIVER_ANDROID"); the short coordinates frame comes on an open session. */
    static boolean tcpAuthorized(Map<String, String> params) {
        return !params.containsKey("nameTCP") || "DRIVER_ANDROID".equals(params.get("nameTCP"));
    }

    /** The "*=...*" payload: the reply percent-encoded, which the app's Uri.decode turns back. */
    static String encodeTcp(String json) {
        return URLEncoder.encode(json, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The TURNOVERS body field "*" (the app's CryptoUtil.encodeText). */
    static String decodeText(String text) {
        return text;
    }

    // Session state kept in the store's tables.

    /** The AES key with that id, or null when unknown. */
    static String aesKey(Store store, String keyId) {
        JSONObject row = keyId == null ? null : store.find("aes_keys", "key_id", keyId);
        return row == null ? null : row.optString("key");
    }

    /** The login that made the key (its exchange came with the login), or null. */
    static String keyOwner(Store store, String keyId) {
        JSONObject row = store.find("aes_keys", "key_id", keyId);
        return row == null || row.optString("login").isEmpty() ? null : row.optString("login");
    }

    static boolean isActivated(Store store, JSONObject driver, String device) {
        for (JSONObject row : store.where("devices", "id_dr", driver.opt("id_dr"))) {
            if (row.optString("device").equals(device)) return true;
        }
        return false;
    }
}
