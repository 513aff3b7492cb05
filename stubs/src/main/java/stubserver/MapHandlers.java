/*
 * Stand-in server: the map part's handlers. The free drivers around (GET_FREE_DRIVERS: the other
 * drivers of the city that have a known position) and the surge coefficients (INC_COEFFICIENTS:
 * the store's table "coefficients", one hexagon a row, sent in the app's packed hexagon format
 * under a hash that changes with the rows), and the heat maps (GET_HEAT_MAPS: the table "heat_maps"
 * as sts 58 "orders"; GET_HEAT_MAPS_BY_STATUS: the chosen map's page, sts 59 "url"), and the
 * minimal fares' zones (MINIMALKAS: the table "minimalkas" of the driver's city, each zone's area
 * sent as an encoded polyline "b" and its rules "i" as the store holds them), and the drivers'
 * queue the driver stands in (table "queues": its "drivers" in queue order), sent in the
 * coordinates reply as "apq".
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import org.json.JSONArray;
import org.json.JSONObject;

public final class MapHandlers implements HandlerSet {
    /** The app's 64 digits, lowest value first (HexoDataDecoder.digitValues). */
    static final String DIGITS = "0123456789ABCDEFHIJKLMOPQRSTVWXYabcdefhijklmopqrstvwxyZzNnUuGg!@";
    /** Half the width of a hexagon, in millionths of a degree. */
    static final int HEX_RADIUS = 3000;

    @Override
    public void register(Map<String, Handler> handlers) {
        handlers.put("GET_FREE_DRIVERS", this::freeDrivers);
        handlers.put("INC_COEFFICIENTS", this::coefficients);
        handlers.put("GET_HEAT_MAPS", this::heatMaps);
        handlers.put("GET_HEAT_MAPS_BY_STATUS", this::heatMap);
        handlers.put("MINIMALKAS", this::minimalkas);
        Handler coordinates = handlers.get("SEND_COORDINATES");
        handlers.put("SEND_COORDINATES", r -> withQueue(r, coordinates.handle(r)));
    }

    /**
     * apq [{id, q}]: q is zlib + Base64 of one record a driver, ';'-separated, fields ':'-separated
     * as the app reads them: 0, driver id, car id, car number, options, car class, ..., the car
     * classes the driver takes (field 19: their own and every lower one).
     */
    private JSONObject withQueue(Request r, JSONObject reply) {
        JSONObject driver = r.signedInDriver();
        if (driver == null || reply.optInt("sts") != 1) return reply;
        for (JSONObject queue : r.store.where("queues", "city", driver.opt("city"))) {
            JSONArray ids = queue.optJSONArray("drivers");
            boolean inQueue = false;
            for (int i = 0; ids != null && i < ids.length(); i++) inQueue |= ids.optInt(i) == driver.optInt("id_dr");
            if (!inQueue) continue;
            StringBuilder q = new StringBuilder();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject d = r.store.find("drivers", "id_dr", ids.getInt(i));
                StringBuilder classes = new StringBuilder();
                for (int c = 1; c <= d.optInt("car_class"); c++) classes.append(c > 1 ? "," : "").append(c);
                if (q.length() > 0) q.append(';');
                q.append("0:").append(d.optInt("id_dr")).append(':').append(d.optInt("id_dr")).append(':')
                        .append(java.net.URLEncoder.encode(d.optString("auto"), java.nio.charset.StandardCharsets.UTF_8))
                        .append("::").append(d.optInt("car_class")).append(":0:0:0:0:0:0:0:0:0:0:0:0:0:").append(classes);
            }
            return reply.put("apq", new JSONArray().put(new JSONObject().put("id", queue.optString("id")).put("q", deflate(q.toString()))));
        }
        return reply;
    }

    /** minimalkas [{n, b, p, i}], the driver's car class and whether the driver is barred from them. */
    private JSONObject minimalkas(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        JSONArray zones = new JSONArray();
        for (JSONObject zone : r.store.where("minimalkas", "city", driver.opt("city"))) {
            JSONArray area = zone.optJSONArray("area");
            StringBuilder b = new StringBuilder();
            long prevLat = 0, prevLng = 0;
            for (int i = 0; area != null && i < area.length(); i++) {
                long lat = Math.round(area.getJSONArray(i).getDouble(0) * 1e6), lng = Math.round(area.getJSONArray(i).getDouble(1) * 1e6);
                polyline(b, lat - prevLat);
                polyline(b, lng - prevLng);
                prevLat = lat;
                prevLng = lng;
            }
            zones.put(new JSONObject().put("n", zone.optString("n")).put("b", b.toString())
                    .put("p", zone.optString("p")).put("i", zone.optJSONArray("rules")));
        }
        return Request.reply(1).put("minimalkas", zones).put("current_type_auto", driver.optInt("car_class"))
                .put("in_black_list", driver.optInt("minimalkas_black_list"));
    }

    /** One value of an encoded polyline (five bits a character from '?'), as the app decodes areas. */
    static void polyline(StringBuilder out, long value) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    /** sts 58: orders [{ID, A_IN (title), A_OUT_1 (description)}] of the driver's city. */
    private JSONObject heatMaps(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        JSONArray maps = new JSONArray();
        for (JSONObject map : r.store.where("heat_maps", "city", driver.opt("city"))) {
            maps.put(new JSONObject().put("ID", map.optInt("id")).put("A_IN", map.optString("title"))
                    .put("A_OUT_1", map.optString("description")));
        }
        return Request.reply(58).put("orders", maps);
    }

    /** sts 59 with the map's page, or an error for an unknown map. */
    private JSONObject heatMap(Request r) {
        if (r.signedInDriver() == null) return Request.reply(-1);
        JSONObject map = r.store.find("heat_maps", "id", (int) r.longParam("id", -1));
        return map == null ? Request.error("Карта не найдена") : Request.reply(59).put("url", map.optString("url"));
    }

    /** obj.drvs: [id, lat, lng, car class, own (1/0), brand (1/0)] of each other driver with a position. */
    private JSONObject freeDrivers(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        long limit = r.longParam("lim", 100);
        JSONArray drivers = new JSONArray();
        for (JSONObject other : r.store.where("drivers", "city", driver.opt("city"))) {
            if (drivers.length() >= limit) break;
            if (other.optLong("id_dr") == driver.optLong("id_dr") || !other.has("X")) continue;
            drivers.put(new JSONArray().put(other.optLong("id_dr")).put(other.optDouble("X")).put(other.optDouble("Y"))
                    .put(other.optInt("car_class")).put(other.optInt("own", 1)).put(0));
        }
        return Request.reply(1).put("obj", new JSONObject().put("drvs", drivers));
    }

    /** sts 147: tac (the driver's car class), hexos "hash;data", k2 and k2_fix (no floors). */
    private JSONObject coefficients(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        List<JSONObject> rows = r.store.where("coefficients", "city", driver.opt("city"));
        StringBuilder text = new StringBuilder();
        for (JSONObject row : rows) {
            if (text.length() > 0) text.append('|');
            text.append(hexagon(row));
        }
        String hash = Integer.toHexString(rows.toString().hashCode());
        JSONObject reply = Request.reply(147).put("tac", driver.optInt("car_class")).put("k2", 0).put("k2_fix", 0);
        return rows.isEmpty() ? reply.put("hexos", "") : reply.put("hexos", hash + ";" + deflate(text.toString()));
    }

    /** centre, six vertices (each a step from the one before) and one entry for the row's car class. */
    static String hexagon(JSONObject row) {
        long lat = Math.round(row.optDouble("lat") * 1_000_000), lng = Math.round(row.optDouble("lng") * 1_000_000);
        StringBuilder s = new StringBuilder(encode(lat)).append(',').append(encode(lng));
        long prevLat = lat, prevLng = lng;
        for (int i = 0; i < 6; i++) {
            double angle = Math.PI / 3 * i;
            long vLat = lat + Math.round(HEX_RADIUS * 0.6 * Math.sin(angle)), vLng = lng + Math.round(HEX_RADIUS * Math.cos(angle));
            s.append(',').append(encode(signed(vLat - prevLat) << 16 | signed(vLng - prevLng)));
            prevLat = vLat;
            prevLng = vLng;
        }
        long k = Math.round(row.optDouble("k", 1) * 100);
        long entry = signed(k) << 38 | (row.optLong("score") * 100 & 16383) << 24
                | (row.optLong("orders") * 100 & 16383) << 10 | (row.optLong("car_class") & 1023);
        s.append(',').append(encode(entry));
        long fix = row.optLong("fix"), minutes = row.optLong("minutes");
        if (fix != 0 || minutes != 0) {
            long fixBits = fix < 0 ? (-fix & 0x7fff) | 0x8000 : fix & 0x7fff;
            s.append('.').append(encode(fixBits << 10 | (minutes & 0xffff) << 26));
        }
        return s.toString();
    }

    /** A 14-bit magnitude with bit 14 as the sign, as the app reads deltas and coefficients. */
    static long signed(long value) {
        return value < 0 ? (-value & 0x3fff) | 0x4000 : value & 0x3fff;
    }

    static String encode(long value) {
        StringBuilder s = new StringBuilder();
        do {
            s.insert(0, DIGITS.charAt((int) (value & 63)));
            value >>>= 6;
        } while (value != 0);
        return s.toString();
    }

    static String deflate(String text) {
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer));
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
