/*
 * Stand-in server: the taximeter (part taximeter). The city's district tariffs and zones (table
 * "taximeter_tariffs", in the wire form of TAXIMETER_GET_B2_TARIFFS), the track the app sends while
 * the client is in the car (kept on the order as "tx_track": [lat, lng, seconds]), the server's own
 * count of the trip's price over that track (the check the app asks for before closing) and the
 * close of the order with the payments.
 */
package stubserver;

import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TaximeterHandlers implements HandlerSet {

    @Override
    public void register(Map<String, Handler> handlers) {
        handlers.put("TAXIMETER_GET_B2_TARIFFS", this::tariffs);
        handlers.put("TAXIMETER_SEND_LOCATION_PART", r -> withOrder(r, "secs", o -> {
            JSONArray track = addPoints(o, r.param("pts"));
            return Request.reply(116).put("txv", track.length()).put("crds_id", r.param("pack"));
        }));
        handlers.put("TAXIMETER_RESTORE_STATE", r -> withOrder(r, "id", o -> Request.reply(117)
                .put("restore", new JSONObject().put("way", way(track(o))).put("d_promo", o.optInt("promo_discount")))
                .put("add_disc", o.optDouble("add_disc", 0))));
        handlers.put("TAXIMETER_RESTORE_WITH_POINTS", this::check);
        handlers.put("TAXIMETER_CLOSE_ORDER", this::close);
    }

    private interface OrderAction {
        JSONObject run(JSONObject order) throws Exception;
    }

    /** Runs the action on the signed-in driver's order named by the parameter [idParam]. */
    private static JSONObject withOrder(Request r, String idParam, OrderAction action) throws Exception {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        JSONObject order = r.store.find("orders", "ID", r.longParam(idParam, -1));
        if (order == null || order.optLong("id_dr") != driver.optLong("id_dr")) return Request.error("Заказ не найден");
        return action.run(order);
    }

    /** The city's tariffs; each list only when the app's version ("dv", "zv") is not the current one. */
    private JSONObject tariffs(Request r) {
        JSONObject row = r.store.find("taximeter_tariffs", "city", r.longParam("city", -1));
        JSONObject b2t = new JSONObject();
        if (row == null) return Request.reply(1).put("b2t", b2t.put("v", new JSONObject().put("d", 0).put("s", 0)));
        JSONObject v = row.getJSONObject("v");
        b2t.put("v", v);
        if (r.longParam("dv", 0) != v.optLong("d")) b2t.put("d", row.getJSONArray("d"));
        if (r.longParam("zv", 0) != v.optLong("s")) b2t.put("s", row.getJSONArray("s"));
        return Request.reply(1).put("b2t", b2t);
    }

    private static JSONArray track(JSONObject order) {
        JSONArray track = order.optJSONArray("tx_track");
        if (track == null) {
            track = new JSONArray();
            order.put("tx_track", track);
        }
        return track;
    }

    /** "lat:lng:seconds;…" as the app sends its track points. */
    private static JSONArray addPoints(JSONObject order, String pts) {
        JSONArray track = track(order);
        for (String p : pts.split(";")) {
            String[] f = p.split(":");
            if (f.length < 3) continue;
            track.put(new JSONArray().put(Double.parseDouble(f[0])).put(Double.parseDouble(f[1])).put(Long.parseLong(f[2])));
        }
        return track;
    }

    /** The track in the app's way form: raw points "seconds|packed" in base 36, comma-separated. */
    private static String way(JSONArray track) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < track.length(); i++) {
            JSONArray p = track.getJSONArray(i);
            long lat = Math.round(p.getDouble(0) * 1e6), lng = Math.round(p.getDouble(1) * 1e6);
            long packed = (lat << 32) | (lng & 0xFFFFFFFFL);
            if (out.length() > 0) out.append(',');
            out.append(Long.toString(p.getLong(2), 36)).append('|').append(Long.toString(packed, 36));
        }
        return out.toString();
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Whether the point lies in the zone ("lat*1e6,lng*1e6|…"); an empty zone holds every point. */
    private static boolean inZone(String zone, double lat, double lng) {
        if (zone.isEmpty()) return true;
        String[] corners = zone.split("\\|");
        boolean in = false;
        for (int i = 0, j = corners.length - 1; i < corners.length; j = i++) {
            String[] a = corners[i].split(","), b = corners[j].split(",");
            double ay = Double.parseDouble(a[0]) / 1e6, ax = Double.parseDouble(a[1]) / 1e6;
            double by = Double.parseDouble(b[0]) / 1e6, bx = Double.parseDouble(b[1]) / 1e6;
            if ((ay > lat) != (by > lat) && lng < (bx - ax) * (lat - ay) / (by - ay) + ax) in = !in;
        }
        return in;
    }

    /**
     * The server's count of the trip over the track: every stretch at the tariff of the heaviest
     * zone its end lies in, else at the district tariff of the order's car class; the included
     * kilometres and minutes are free, the order's own supply price is added and the tariff's
     * minimum applies, then the operator's pay and the options are added.
     */
    private JSONObject check(Request r) throws Exception {
        return withOrder(r, "secs", o -> {
            addPoints(o, r.param("pts"));
            JSONObject row = r.store.find("taximeter_tariffs", "city", o.optInt("city"));
            JSONObject district = null;
            JSONArray zones = row == null ? new JSONArray() : row.getJSONArray("s");
            if (row != null) {
                for (int k = 0; k < row.getJSONArray("d").length(); k++) {
                    JSONObject t = row.getJSONArray("d").getJSONObject(k);
                    if (t.optInt("id") == o.optInt("car_class", 1)) district = t;
                }
            }
            if (district == null) return Request.error("Тариф не найден");
            JSONArray track = track(o);
            double kmCost = 0, minCost = 0, freeKm = district.optDouble("km"), freeSec = district.optDouble("mm") * 60;
            for (int i = 1; i < track.length(); i++) {
                JSONArray a = track.getJSONArray(i - 1), b = track.getJSONArray(i);
                JSONObject tariff = district;
                int weight = -1;
                for (int k = 0; k < zones.length(); k++) {
                    JSONObject zone = zones.getJSONObject(k);
                    if (zone.getJSONObject("p").optInt("id_db") == district.optInt("id_db") && zone.optInt("w") > weight
                            && inZone(zone.optString("z"), b.getDouble(0), b.getDouble(1))) {
                        tariff = zone.getJSONObject("p");
                        weight = zone.optInt("w");
                    }
                }
                double dist = km(a.getDouble(0), a.getDouble(1), b.getDouble(0), b.getDouble(1));
                double sec = Math.abs(b.getLong(2) - a.getLong(2));
                double paidKm = Math.max(0, dist - freeKm), paidSec = Math.max(0, sec - freeSec);
                freeKm = Math.max(0, freeKm - dist);
                freeSec = Math.max(0, freeSec - sec);
                kmCost += paidKm * tariff.optDouble("pk");
                minCost += paidSec / 60 * tariff.optDouble("pm");
            }
            JSONObject spec = o.optJSONObject("spec_tariff");
            int supply = spec == null ? 0 : (int) spec.optDouble("p_minimum");
            int count = (int) kmCost + (int) minCost + supply;
            int total = Math.max(district.optInt("ml"), count) + o.optInt("oper_pay") + o.optInt("options_price");
            o.put("tx_total", total);
            StubServer.log("taximeter order " + o.optLong("ID") + ": app " + r.param("price") + ", server " + total);
            return Request.reply(122).put("check_server", 1).put("total_sum", total)
                    .put("check", new JSONObject().put("price_min", (int) minCost).put("price_km", (int) kmCost)
                            .put("price_opt", o.optInt("options_price")).put("price", supply))
                    .put("trip_limit_sum", o.optInt("trip_limit")).put("block_sec", 120).put("calc_by_route", 0);
        });
    }

    /** The order is closed at the counted price with the payments (sts 50); the driver takes status "st". */
    private JSONObject close(Request r) throws Exception {
        return withOrder(r, "id", o -> {
            if (o.has("tx_total")) o.put("price", o.getInt("tx_total"));
            o.put("state", "closed").put("closed_at", Store.now()).put("pay_type_2", r.param("pay_b"))
                    .put("price_b", (int) r.longParam("c_auto_b", 0)).put("paid", r.longParam("ok", 1) == 1);
            OrdersHandlers.setStatus(r.signedInDriver(), (int) r.longParam("st", OrdersHandlers.SELECTION_ORDER));
            StubServer.log("taximeter order " + o.optLong("ID") + " closed at " + o.optInt("price"));
            return Request.reply(50);
        });
    }
}
