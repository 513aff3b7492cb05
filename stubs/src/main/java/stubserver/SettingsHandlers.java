/*
 * Stand-in server: the settings part's handlers. Order-selection (auto-assign) settings of taxi and
 * cargo drivers, opening and closing the shift, the taxi booking and the cargo order for tomorrow,
 * the driver's geozone, and the public offer (oferta) of the driver's city: for viewing (About), and,
 * when its row is marked "required", asked for (sts 194) until the driver accepts it (ACCEPT_OFERTA).
 * Each driver's values live in the store's tables "selection" (one row a driver, made on first use
 * from the car classes and options), "bookings", "tomorrow" and "geozones"; the driver's line
 * status "sa" follows the shift; "oferta" is seeded.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SettingsHandlers implements HandlerSet {
    /** The app's line status ids: SELECTION_ORDER (free, shift open) and SHIFT_CLOSED. */
    static final int LINE_FREE = 0, LINE_SHIFT_CLOSED = -2;

    @Override
    public void register(Map<String, Handler> handlers) {
        handlers.put("GET_SELECTION_SETTINGS", r -> signedIn(r, d -> selectionReply(selection(r.store, d))));
        handlers.put("SET_SELECTION_SETTINGS", r -> signedIn(r, d -> {
            JSONObject reply = setSelection(r, selection(r.store, d));
            // "f": sent from the confirmation before a shift, which then opens it.
            if (reply.optInt("sts") == 162 && intParam(r, "f", 0) == 1) shift(d, true);
            return reply;
        }));
        handlers.put("OPEN_SHIFT", r -> signedIn(r, d -> shift(d, true)));
        handlers.put("GRUZ_SHIFT_OPEN", r -> signedIn(r, d -> {
            JSONObject s = selection(r.store, d);
            s.put("shift_ws", intParam(r, "ch", 0)).put("shift_dh", intParam(r, "av", 0)).put("shift_cp", intParam(r, "pos", 0));
            return shift(d, true);
        }));
        handlers.put("CLOSE_SHIFT", r -> signedIn(r, d -> shift(d, false)));
        handlers.put("GET_BOOK_APPLICATION", r -> signedIn(r, d -> bookingReply(row(r.store, "bookings", d))));
        handlers.put("SET_BOOK_APPLICATION", r -> signedIn(r, d -> setBooking(r, row(r.store, "bookings", d))));
        handlers.put("CLEAR_BOOK_APPLICATION", r -> signedIn(r, d -> clear(r.store, "bookings", d, 81)));
        handlers.put("GRUZ_GET_ORDER_ON_TOMORROW", r -> signedIn(r, d -> tomorrowReply(row(r.store, "tomorrow", d))));
        handlers.put("GRUZ_SET_ORDER_ON_TOMORROW", r -> signedIn(r, d -> setTomorrow(r, row(r.store, "tomorrow", d))));
        handlers.put("GRUZ_CLEAR_ORDER_ON_TOMORROW", r -> signedIn(r, d -> clear(r.store, "tomorrow", d, 77)));
        handlers.put("GET_CURRENT_GEOZONE", r -> signedIn(r, d -> geozoneReply(row(r.store, "geozones", d))));
        // The mode; the status bar's and the profile's buttons (SET_GEOZONE_BUTTON: go home, mode 5 with
        // the area around home, or none) send the area with it.
        Handler geozoneMode = r -> signedIn(r, d -> {
            JSONObject g = row(r.store, "geozones", d).put("zm", intParam(r, "mode", 0));
            if (r.params.containsKey("pts")) g.put("geozone", r.param("pts"));
            return Request.reply(87).put("zm", g.optInt("zm"));
        });
        handlers.put("SET_GEOZONE_MODE", geozoneMode);
        handlers.put("SET_GEOZONE_BUTTON", geozoneMode);
        handlers.put("GET_OFERTA", r -> signedIn(r, d -> {
            JSONObject oferta = r.store.find("oferta", "city", d.opt("city"));
            return oferta == null ? Request.error("Оферта не найдена") : oferta(Request.reply(198), oferta);
        }));
        handlers.put("ACCEPT_OFERTA", r -> signedIn(r, d -> {
            JSONObject oferta = r.store.find("oferta", "id_oferta", r.param("id_oferta"));
            if (oferta == null) return Request.error("Оферта не найдена");
            d.put("oferta_accepted", oferta.optString("id_oferta"));
            return Request.reply(195);
        }));
        Handler enter = handlers.get("ENTER"), coordinates = handlers.get("SEND_COORDINATES");
        handlers.put("ENTER", r -> askOferta(r, enter.handle(r)));
        handlers.put("SEND_COORDINATES", r -> askOferta(r, coordinates.handle(r)));
        handlers.put("SET_GEOZONE_AREA", r -> signedIn(r, d -> geozoneReply(row(r.store, "geozones", d).put("geozone", r.param("pts")))));
    }

    /**
     * sts 194 instead of 1 (ENTER letting the driver in, the coordinates loop): the city's offer marked
     * "required" that the driver has not accepted yet ("oferta_accepted" on their row) must be accepted.
     */
    private static JSONObject askOferta(Request r, JSONObject reply) {
        JSONObject driver = r.signedInDriver();
        JSONObject oferta = driver == null ? null : r.store.find("oferta", "city", driver.opt("city"));
        if (reply.optInt("sts") != 1 || oferta == null || !oferta.optBoolean("required")
                || oferta.optString("id_oferta").equals(driver.optString("oferta_accepted"))) return reply;
        return oferta(reply.put("sts", 194), oferta);
    }

    /** The reply with the offer's id and its page ("oferta"). */
    private static JSONObject oferta(JSONObject reply, JSONObject oferta) {
        return reply.put("id_oferta", oferta.optString("id_oferta")).put("oferta", oferta.optString("url"));
    }

    private interface DriverHandler {
        JSONObject handle(JSONObject driver) throws Exception;
    }

    private static JSONObject signedIn(Request r, DriverHandler handler) throws Exception {
        JSONObject driver = r.signedInDriver();
        return driver == null ? Request.reply(-1) : handler.handle(driver);
    }

    private static int intParam(Request r, String name, int fallback) {
        return (int) r.longParam(name, fallback);
    }

    /** The driver's row of a table, added empty on first use. */
    private static JSONObject row(Store store, String table, JSONObject driver) {
        JSONObject row = store.find(table, "id_dr", driver.opt("id_dr"));
        return row != null ? row : store.add(table, new JSONObject().put("id_dr", driver.opt("id_dr")));
    }

    private static JSONObject clear(Store store, String table, JSONObject driver, int sts) {
        JSONObject row = store.find(table, "id_dr", driver.opt("id_dr"));
        if (row != null) store.remove(table, row);
        return Request.reply(sts);
    }

    /** All car classes are available, the driver's own one selected; every option editable and off. */
    static JSONObject selection(Store store, JSONObject driver) {
        JSONObject s = store.find("selection", "id_dr", driver.opt("id_dr"));
        if (s != null) return s;
        List<String> classes = new ArrayList<>();
        for (JSONObject c : store.rows("car_classes")) classes.add(c.optString("id"));
        JSONArray options = new JSONArray();
        for (JSONObject o : store.rows("options")) {
            options.put(new JSONObject().put("p", "opt_" + o.optInt("id_option")).put("id", o.optInt("id_option"))
                    .put("n", o.optString("name")).put("v", 0).put("e", 1));
        }
        return store.add("selection", new JSONObject().put("id_dr", driver.opt("id_dr"))
                .put("ap_av", String.join(",", classes)).put("ap_en", driver.optString("car_class"))
                .put("opt_auto", options).put("rad_search", 3000).put("md", 1)
                .put("shift_ws", 0).put("shift_dh", 0).put("shift_cp", 0));
    }

    /** sts 161: the settings as ResponseParser.parseSearchSettings reads them, with id_auto. */
    private static JSONObject selectionReply(JSONObject s) {
        JSONObject reply = Request.reply(161).put("id_auto", s.optInt("id_dr"));
        for (String key : new String[] {"ap_av", "ap_en", "opt_auto", "rad_search", "md", "shift_ws", "shift_dh", "shift_cp"}) {
            reply.put(key, s.get(key));
        }
        return reply;
    }

    /**
     * "s" is "classes|options": the selected class ids and "uniq:0/1" pairs of changed options; "r" the
     * radius (-1 keeps it); a cargo driver also sends "ac", "dd" and "pos". sts 162: saved.
     */
    private static JSONObject setSelection(Request r, JSONObject s) {
        String[] parts = r.param("s").split("\\|", -1);
        List<String> available = List.of(s.optString("ap_av").split(","));
        List<String> enabled = new ArrayList<>();
        for (String id : parts[0].split(",")) {
            if (available.contains(id.trim())) enabled.add(id.trim());
        }
        if (enabled.isEmpty()) return Request.error("Выберите хотя бы один тариф");
        s.put("ap_en", String.join(",", enabled));
        if (parts.length > 1) {
            JSONArray options = s.getJSONArray("opt_auto");
            for (String pair : parts[1].split(",")) {
                String[] kv = pair.split(":");
                for (int i = 0; kv.length == 2 && i < options.length(); i++) {
                    JSONObject o = options.getJSONObject(i);
                    if (o.optString("p").equals(kv[0]) && o.optInt("e") == 1) o.put("v", kv[1].trim().equals("1") ? 1 : 0);
                }
            }
        }
        int radius = intParam(r, "r", -1);
        if (radius > 0) s.put("rad_search", radius);
        if (r.params.containsKey("ac")) {
            s.put("shift_ws", intParam(r, "ac", 0)).put("shift_dh", intParam(r, "dd", 0)).put("shift_cp", intParam(r, "pos", 0));
        }
        return Request.reply(162);
    }

    /** The shift opens (line status free) or closes; sts 60 with the new line status. */
    private static JSONObject shift(JSONObject driver, boolean open) {
        driver.put("sa", open ? LINE_FREE : LINE_SHIFT_CLOSED);
        StubServer.log("driver " + driver.optLong("id_dr") + (open ? " opened" : " closed") + " the shift");
        return Request.reply(60).put("sa", driver.optInt("sa"));
    }

    /** sts 80 (the booking's JSON): b_date, b_time (HHMM), b_acc, b_rad, db_from/db_to (HHMM), b_x/b_y. */
    private static JSONObject bookingReply(JSONObject b) {
        JSONObject reply = Request.reply(80);
        if (b.has("dt")) {
            Date date = new Date(b.optLong("dt") * 1000);
            reply.put("b_date", new SimpleDateFormat("yyyy-MM-dd").format(date))
                    .put("b_time", Integer.parseInt(new SimpleDateFormat("HHmm").format(date)))
                    .put("b_acc", b.optInt("acc")).put("b_rad", b.optInt("r")).put("b_x", b.optDouble("X")).put("b_y", b.optDouble("Y"));
            if (b.has("nf") && b.has("nt")) reply.put("db_from", b.optInt("nf")).put("db_to", b.optInt("nt"));
        }
        return reply;
    }

    private static JSONObject setBooking(Request r, JSONObject b) {
        if (r.doubleParam("X", 0) <= 0 || r.doubleParam("Y", 0) <= 0) return Request.error("Укажите адрес");
        b.put("dt", r.longParam("dt", 0)).put("acc", intParam(r, "acc", 10)).put("r", intParam(r, "r", 500))
                .put("X", r.doubleParam("X", 0)).put("Y", r.doubleParam("Y", 0));
        b.remove("nf");
        b.remove("nt");
        if (r.params.containsKey("nf") && r.params.containsKey("nt")) b.put("nf", hhmm(r.param("nf"))).put("nt", hhmm(r.param("nt")));
        return Request.reply(BOOKING_APPLIED);
    }

    /** The reply status that the app reads as BookingAppliedResponse (ResponseProcessor: 112). */
    static final int BOOKING_APPLIED = 112;

    /** The time of day as the app reads it (HHMM, TimeOfDay) from "HH:mm" or an HHMM number. */
    private static int hhmm(String time) {
        String[] hm = time.trim().split(":");
        try {
            return hm.length == 2 ? Integer.parseInt(hm[0]) * 100 + Integer.parseInt(hm[1]) : Integer.parseInt(hm[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** sts 34: the saved cargo order for tomorrow, s_tm{b_x, b_y, r, shift_cp, shift_ws}. */
    private static JSONObject tomorrowReply(JSONObject t) {
        JSONObject reply = Request.reply(34);
        if (t.has("X")) {
            reply.put("s_tm", new JSONObject().put("b_x", t.optDouble("X")).put("b_y", t.optDouble("Y"))
                    .put("r", t.optInt("r")).put("shift_cp", t.optInt("cnt")).put("shift_ws", t.optInt("opt")));
        }
        return reply;
    }

    /** sts 77: saved. */
    private static JSONObject setTomorrow(Request r, JSONObject t) {
        t.put("r", intParam(r, "r", 0)).put("opt", intParam(r, "opt", 0)).put("cnt", intParam(r, "cnt", 0))
                .put("X", r.doubleParam("X", 0)).put("Y", r.doubleParam("Y", 0));
        return Request.reply(77);
    }

    /** sts 86: the zone's points "lat:lon;..." and its mode "zm". */
    private static JSONObject geozoneReply(JSONObject g) {
        return Request.reply(86).put("geozone", g.optString("geozone")).put("zm", g.optInt("zm"));
    }
}
