/*
 * Stand-in server: the app's conventions that the server follows, read from the app's own code
 * (RequestType and its path, ApiConfig, PultRequests, RequestFormatter, the codecs): which request
 * type a request is, which parameters carry the login and the device, TCP frames and their token,
 * and the session state kept for sign-in (activation codes, activated devices, AES keys).
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;

final class Protocol {
    /** Every request names the driver by the login (the app's PASSWORD setting) and the device (RequestFormatter.identify). */
    static final String LOGIN_PARAM = "phone";
    static final String DEVICE_PARAM = "udid";
    /** RequestType ids of the types that go over TCP; a TCP reply carries it as "trans". */
    private static final Map<String, Integer> TCP_TYPE_IDS = Map.of("AUTH_TCP", 14, "SEND_COORDINATES", 21);

    private Protocol() {
    }

    /**
     * The request type: the last segment of the path (RequestType.path is the server root plus
     * "/" + the type's name in lower case, or the route the key exchange gave, which is the same
     * here). A TCP frame has no path: of the two TCP types, a frame with a position is SEND_COORDINATES.
     */
    static String typeOf(String path, Map<String, String> params) {
        if (path != null && !path.isEmpty() && !path.equals("/")) {
            return path.substring(path.lastIndexOf('/') + 1).toUpperCase(Locale.ROOT);
        }
        return params.containsKey("X") ? "SEND_COORDINATES" : "AUTH_TCP";
    }

    /** The route a request type is served on, as the key exchange hands it out. */
    static String route(String type) {
        return "/" + type.toLowerCase(Locale.ROOT);
    }

    static int transId(String type) {
        return TCP_TYPE_IDS.getOrDefault(type, 0);
    }

    /** Compressed replies for the types the app marks compressed (RequestType.isCompressed: GET_PULT_SETTINGS). */
    static boolean wantsZlib(String type) {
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

    /**
     * A full TCP frame names the app and carries the day's token (RequestFormatter.buildAuthToken:
     * "hGi53" + day of month + KeyCodec.encode("yyyy-MM-dd"), the character at index 10 left out);
     * the day before or after is accepted for a clock near midnight. The short coordinates frame
     * comes on a session that is open already.
     */
    static boolean tcpAuthorized(Map<String, String> params) {
        if (!params.containsKey("nameTCP")) return true;
        if (!"DRIVER_ANDROID".equals(params.get("nameTCP"))) return false;
        for (int day = -1; day <= 1; day++) {
            LocalDate date = LocalDate.now().plusDays(day);
            String token = "hGi53" + date.getDayOfMonth() + Wire.md5Hex(date.toString());
            if ((token.substring(0, 10) + token.substring(11)).equals(params.get("passTCP"))) return true;
        }
        return false;
    }

    /** The "*=...*" payload: the reply percent-encoded (the app's Uri.decode), then in StringCodec form (Codecs.decode). */
    static String encodeTcp(String json) {
        return Wire.encodeText(URLEncoder.encode(json, StandardCharsets.UTF_8).replace("+", "%20"));
    }

    /** The TURNOVERS body field "*" (the app's Codecs.encodeText: StringCodec). */
    static String decodeText(String text) {
        return Wire.decodeText(text);
    }

    // Session state kept in the store's tables.

    /** The AES key with that id, or null when unknown. */
    static String aesKey(Store store, String keyId) {
        JSONObject row = keyId == null ? null : store.find("aes_keys", "key_id", keyId);
        return row == null ? null : row.optString("key");
    }

    static boolean isActivated(Store store, JSONObject driver, String device) {
        for (JSONObject row : store.where("devices", "id_dr", driver.opt("id_dr"))) {
            if (row.optString("device").equals(device)) return true;
        }
        return false;
    }
}
