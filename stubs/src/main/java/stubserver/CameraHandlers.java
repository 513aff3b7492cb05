/*
 * Stand-in server: the auto inspection (photo validator). A driver who must show the car has a row
 * in table "inspections" (id_dr, car_state, template: the photos asked for, each with its sample's
 * address "url", its place "pos", a "comment" and "is_selfie"). PHOTO_VALIDATOR_GET_STATE answers
 * with the state and the template; PHOTO_VALIDATOR_SEND_PICS takes the photos (one JPEG part per
 * template, named by its "url"), keeps them in table "images" (served under /img/) and puts the
 * inspection in "state_wait". The coordinates reply flags a pending inspection ("pv") and carries
 * the driver's line status while it is pending (NEED_AUTO_INSPECTION) or being checked
 * (AUTO_INSPECTION_SENDED).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CameraHandlers implements HandlerSet {
    /** The app's line statuses (DriverStatus) of an inspection to make and of one sent. */
    static final int NEED_AUTO_INSPECTION = -11, AUTO_INSPECTION_SENDED = -13;
    /** The app's "status" of the send reply (AutoInspectionPresenter). */
    static final int RESULT_SUCCESS = 1, RESULT_INCORRECT_PHOTOS = -2;

    @Override
    public void register(Map<String, Handler> handlers) {
        handlers.put("PHOTO_VALIDATOR_GET_STATE", this::state);
        handlers.put("PHOTO_VALIDATOR_SEND_PICS", this::sendPics);
        Handler coordinates = handlers.get("SEND_COORDINATES");
        handlers.put("SEND_COORDINATES", r -> withInspection(r, coordinates.handle(r)));
    }

    private static JSONObject inspection(Request r, JSONObject driver) {
        return driver == null ? null : r.store.find("inspections", "id_dr", driver.opt("id_dr"));
    }

    private static boolean pending(JSONObject inspection) {
        String state = inspection == null ? "" : inspection.optString("car_state");
        return state.equals("state_query") || state.equals("state_block");
    }

    /** The state, and the photos to take while the inspection is pending; no row: allowed. */
    private JSONObject state(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        JSONObject inspection = inspection(r, driver);
        JSONObject body = new JSONObject().put("car_state", inspection == null ? "state_allowed" : inspection.optString("car_state"));
        if (pending(inspection)) body.put("template", inspection.optJSONArray("template"));
        return Request.reply(1).put("pv", new JSONObject().put("body", body));
    }

    /**
     * Every photo of the template must come as a JPEG; then they are kept and wait for the check.
     * The upload names no driver, only the AES key of their session ("cr_key").
     */
    private JSONObject sendPics(Request r) {
        JSONObject key = r.store.find("aes_keys", "key_id", r.param("cr_key"));
        String login = key == null ? "" : key.optString("login");
        JSONObject driver = login.isEmpty() ? null : r.store.find("drivers", "phone", login);
        if (driver == null && !login.isEmpty()) driver = r.store.find("drivers", "nick", login);
        JSONObject inspection = inspection(r, driver);
        if (!pending(inspection)) return Request.reply(1).put("status", 0);
        JSONArray template = inspection.optJSONArray("template");
        for (int i = 0; i < template.length(); i++) {
            byte[] jpeg = r.param(template.getJSONObject(i).optString("url")).getBytes(StandardCharsets.ISO_8859_1);
            if (jpeg.length < 3 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
                return Request.reply(1).put("status", RESULT_INCORRECT_PHOTOS);
            }
        }
        JSONArray photos = new JSONArray();
        for (int i = 0; i < template.length(); i++) {
            long id = r.store.nextId("images", "id");
            String name = "pv_" + driver.optLong("id_dr") + "_" + id + ".jpg";
            byte[] jpeg = r.param(template.getJSONObject(i).optString("url")).getBytes(StandardCharsets.ISO_8859_1);
            r.store.add("images", new JSONObject().put("id", id).put("name", name)
                    .put("type", "image/jpeg").put("data", Base64.getEncoder().encodeToString(jpeg)));
            photos.put(new JSONObject().put("pos", template.getJSONObject(i).optInt("pos")).put("img", "/img/" + name));
        }
        inspection.put("car_state", "state_wait").put("photos", photos).put("test", r.param("test").equals("1")).put("sent", Store.now());
        return Request.reply(1).put("status", RESULT_SUCCESS);
    }

    /** A plain tick tells the app whether an inspection is pending, and the line status it gives. */
    private JSONObject withInspection(Request r, JSONObject reply) {
        JSONObject inspection = inspection(r, r.signedInDriver());
        if (inspection == null || (reply.optInt("sts") != 1 && reply.optInt("sts") != 14)) return reply;
        reply.put("pv", pending(inspection) ? 1 : 0);
        if (pending(inspection)) reply.put("sa", NEED_AUTO_INSPECTION);
        else if (inspection.optString("car_state").equals("state_wait")) reply.put("sa", AUTO_INSPECTION_SENDED);
        return reply;
    }
}
