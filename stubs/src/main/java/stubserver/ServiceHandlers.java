/*
 * Stand-in server: the driver service's handlers. The push token the app uploads is kept on the
 * driver's row ("push_token", "push_type"); the paid-waiting tariffs are those of the store's
 * "tariffs" table (per city and car class); the background worker's plain position report
 * (SEND_COORDINATES_XY) moves the signed-in driver like the coordinates loop does.
 */
package stubserver;

import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ServiceHandlers implements HandlerSet {
    @Override
    public void register(Map<String, Handler> handlers) {
        handlers.put("SET_GCM_TOKEN", r -> {
            JSONObject driver = r.signedInDriver();
            if (driver == null || r.param("token").isEmpty()) return Request.reply(0).put("status", 0);
            driver.put("push_token", r.param("token")).put("push_type", r.longParam("gcm", 0));
            return Request.reply(1).put("status", 1);
        });
        handlers.put("GET_PULT_PAY_WAITING_TARIFFS", r -> {
            JSONArray array = new JSONArray();
            for (JSONObject t : r.store.rows("tariffs")) {
                array.put(new JSONObject().put("city", t.optInt("city")).put("ta", t.optInt("car_class"))
                        .put("free_wait_min", t.optInt("free_wait_min")).put("p_min_wait", t.optDouble("min_price_wait", 0)));
            }
            return Request.reply(1).put("array", array);
        });
        handlers.put("SEND_COORDINATES_XY", r -> {
            JSONObject driver = r.signedInDriver();
            if (driver == null) return Request.reply(0);
            driver.put("X", r.doubleParam("X", 0)).put("Y", r.doubleParam("Y", 0));
            return Request.reply(1).put("aa", -1);
        });
    }
}
