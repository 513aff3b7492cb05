/*
 * Stand-in server: the coordinates loop (SEND_COORDINATES). It keeps the driver's position and
 * answers with the flags the app applies (sts 1), or offers a signed-in driver a free order of their
 * city and car class (sts 9 with "orders", 37 for tomorrow, 144 in the F2 dialog), which stays offered
 * to them for OFFER_SEC seconds.
 */
package stubserver;

import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CoordinatesHandlers implements HandlerSet {
    /** Seconds an offer waits for the driver's answer (the app's "tTSO"). */
    static final int OFFER_SEC = 30;

    @Override
    public void register(Map<String, Handler> handlers) {
        handlers.put("SEND_COORDINATES", this::sendCoordinates);
    }

    private JSONObject sendCoordinates(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        if (!r.param("X").isEmpty()) {
            driver.put("X", r.doubleParam("X", 0)).put("Y", r.doubleParam("Y", 0)).put("spd", r.doubleParam("spd", 0));
        }
        long id = driver.optLong("id_dr");
        expireOffers(r.store);
        JSONObject active = activeOrder(r.store, id);
        if (active == null) {
            JSONObject offer = nextOffer(r.store, driver);
            if (offer != null) return offer(offer, driver);
        }
        int free = 0;
        for (JSONObject order : r.store.where("orders", "city", driver.opt("city"))) {
            if (order.optString("state").equals("free")) free++;
        }
        return Request.reply(1)
                .put("F", 1)
                .put("tcp", 0)
                .put("tac", driver.optInt("car_class"))
                .put("act_ord", active == null ? -1 : active.optLong("ID"))
                .put("act_ords", active == null ? 0 : 1)
                .put("pool", free)
                .put("sa", driver.opt("sa")) // line status, once the shift was opened or closed (SettingsHandlers)
                .put("srate", ProfileHandlers.leaguePlace(r.store, driver));
    }

    /** The driver's order being taken or executed, or null. */
    static JSONObject activeOrder(Store store, long driverId) {
        for (JSONObject order : store.where("orders", "id_dr", driverId)) {
            String state = order.optString("state");
            if (state.equals("taken") || state.equals("executing")) return order;
        }
        return null;
    }

    /** A free order of the driver's city and car class, neither offered now nor turned down by them. */
    private static JSONObject nextOffer(Store store, JSONObject driver) {
        for (JSONObject order : store.where("orders", "city", driver.opt("city"))) {
            if (order.optString("state").equals("free") && !order.has("offered_to")
                    && order.optInt("car_class") == driver.optInt("car_class")
                    && !declined(order, driver.optLong("id_dr"))) {
                return order;
            }
        }
        return null;
    }

    private JSONObject offer(JSONObject order, JSONObject driver) {
        order.put("offered_to", driver.optLong("id_dr")).put("offered_until", System.currentTimeMillis() + OFFER_SEC * 1000L);
        if (!order.has("DAT")) order.put("DAT", Store.now());
        StubServer.log("offering order " + order.optLong("ID") + " to driver " + driver.optLong("id_dr"));
        // 144: offered in the F2 dialog; 37: an order for tomorrow (the app confirms it "on tomorrow")
        return Request.reply(order.optBoolean("f2") ? 144 : order.optBoolean("on_tomorrow") ? 37 : 9)
                .put("orders", new JSONArray().put(Store.copy(order)))
                .put("s_id", "stubs")
                .put("s_tm", System.currentTimeMillis() / 1000)
                .put("tTSO", OFFER_SEC);
    }

    /** Offers left unanswered go back to the free orders, turned down by that driver. */
    static void expireOffers(Store store) {
        for (JSONObject order : store.rows("orders")) {
            if (order.has("offered_to") && order.optLong("offered_until") < System.currentTimeMillis()) {
                release(order);
            }
        }
    }

    /** The offered driver turned the order down: it is free again for the others. */
    public static void release(JSONObject order) {
        JSONArray declined = order.optJSONArray("declined");
        if (declined == null) order.put("declined", declined = new JSONArray());
        declined.put(order.optLong("offered_to"));
        order.remove("offered_to");
        order.remove("offered_until");
    }

    private static boolean declined(JSONObject order, long driverId) {
        JSONArray declined = order.optJSONArray("declined");
        for (int i = 0; declined != null && i < declined.length(); i++) {
            if (declined.optLong(i) == driverId) return true;
        }
        return false;
    }
}
