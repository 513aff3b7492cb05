/*
 * Stand-in server: the profile part's handlers. The driver's card (info, second phone, balance,
 * priority, SOS), ratings and their histories, the champions league (scores, bonus shop), the
 * motivation campaigns and the cargo motivation, the orders plan and the trips of a period, the
 * work experience levels, the change of car and of partner, the partner survey and the driver surveys.
 * Each driver's values live in the store's table "profiles"; "partners", "rate_questions",
 * "interviews", "rating_history", "ap_rating_history", "trips", "orders_plan",
 * "experience_levels", "league", "motivation" and "cars" are seeded; requests add "franch_requests",
 * "franch_rates", "interview_answers" and "league_current" rows.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileHandlers implements HandlerSet {
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** The app reads dates and times in the dispatch's zone, Moscow time. */
    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+3");

    @Override
    public void register(Map<String, Handler> handlers) {
        handlers.put("DRIVER_INFO", r -> signedIn(r, d -> driverInfo(r.store, d)));
        handlers.put("SET_DRIVER_PHONE2", r -> signedIn(r, d -> {
            profile(r.store, d).put("phone2", r.param("ph"));
            return Request.reply(35);
        }));
        handlers.put("GET_AUTO_LIST", r -> signedIn(r, d -> {
            JSONArray cars = new JSONArray();
            for (JSONObject car : r.store.where("cars", "id_dr", d.opt("id_dr"))) cars.put(Store.copy(car));
            return Request.reply(1).put("can_set", 1).put("array", cars);
        }));
        // The chosen car becomes the driver's ("Make Model, number", as DRIVER_INFO reads it).
        handlers.put("ON_NEW_CAR_SELECTED", r -> signedIn(r, d -> {
            for (JSONObject car : r.store.where("cars", "id_dr", d.opt("id_dr"))) {
                if (car.optString("ID").equals(r.param("id"))) {
                    d.put("auto", car.optString("name") + ", " + car.optString("NUMBER"));
                    return Request.reply(1).put("status", 1);
                }
            }
            return Request.reply(1).put("status", 0).put("custom_msg", "Автомобиль не найден");
        }));
        handlers.put("GET_DRIVER_BALANCE", r -> signedIn(r, d -> Request.reply(169).put("balance", d.optInt("balance"))));
        // The finances: the balance the finances screen opens with.
        handlers.put("REQUEST_SHOW_BALANCE", r -> signedIn(r, d -> Request.reply(103).put("balance", d.optInt("balance"))));
        handlers.put("DISABLE_SOS", r -> signedIn(r, d -> {
            profile(r.store, d).put("sos", 0);
            return Request.reply(90);
        }));
        handlers.put("GET_PRIORITY_DATA", r -> signedIn(r, d -> priority(profile(r.store, d))));
        handlers.put("GET_WORK_EXPERIENCE_SETT", r -> signedIn(r, d ->
                Request.reply(1).put("exp_sett", new JSONArray(r.store.rows("experience_levels")))));
        handlers.put("GET_DRIVER_RATING", r -> signedIn(r, d -> {
            JSONObject p = profile(r.store, d);
            return Request.reply(1).put("status", 1).put("dr_rating", p.optDouble("rating", 5))
                    .put("dr_rating_ap", p.optInt("rating_ap")).put("dr_level", p.optInt("level")).put("dr_brend", 0);
        }));
        handlers.put("GET_DRIVER_RATING_HISTORY", r -> signedIn(r, d -> ratingHistory(r, d)));
        handlers.put("GET_DRIVER_AP_RATING_HISTORY", r -> signedIn(r, d -> apRatingHistory(r.store, d)));
        handlers.put("GET_SRATE_SCORES", r -> signedIn(r, d -> league(r.store, d)));
        handlers.put("ACTIVATE_SRATE_BONUS", r -> signedIn(r, d -> activateBonus(r, d)));
        handlers.put("DELETE_SRATE_PROMO", r -> signedIn(r, d -> {
            JSONObject current = leagueCurrent(r.store, d, r.param("id"));
            if (current == null) return Request.reply(1).put("status", 2).put("custom_msg", "Бонус не найден");
            r.store.remove("league_current", current);
            return Request.reply(1).put("status", 1);
        }));
        handlers.put("GET_NEW_MOTIVATION", r -> signedIn(r, d -> motivation(r.store, d)));
        handlers.put("GET_GF_MOTIVATION", r -> signedIn(r, d -> gfMotivation(r.store, d)));
        handlers.put("DRIVER_GET_ORDERS_PLAN", r -> signedIn(r, d -> ordersPlan(r.store, d)));
        handlers.put("GET_ORDERS_BY_PERIOD", r -> signedIn(r, d -> trips(r, d)));
        handlers.put("CHANGE_FRANCH_GET_STATE", r -> signedIn(r, d -> franchState(r.store, d)));
        handlers.put("CHANGE_FRANCH_SEARCH", r -> signedIn(r, d -> franchSearch(r)));
        handlers.put("CHANGE_FRANCH_SET", r -> signedIn(r, d -> {
            JSONObject partner = r.store.find("partners", "id", r.param("id"));
            if (partner == null) return Request.error("Партнёр не найден");
            clearFranchRequest(r.store, d);
            r.store.add("franch_requests", new JSONObject().put("id_dr", d.opt("id_dr")).put("id", partner.optInt("id")));
            return Request.reply(166);
        }));
        handlers.put("CHANGE_FRANCH_CLEAR", r -> signedIn(r, d -> {
            clearFranchRequest(r.store, d);
            return Request.reply(166);
        }));
        handlers.put("RATE_FRANCH_GET_QUESTIONS", r -> signedIn(r, d -> {
            JSONArray a = new JSONArray();
            for (JSONObject q : r.store.rows("rate_questions")) a.put(new JSONObject().put("id", q.optString("id")).put("q", q.optString("q")));
            return Request.reply(218).put("a", a);
        }));
        // "a" is "question:rating*10|…"; the ratings are kept with the driver's partner.
        handlers.put("RATE_FRANCH_SEND", r -> signedIn(r, d -> {
            r.store.add("franch_rates", new JSONObject().put("id_dr", d.opt("id_dr"))
                    .put("partner", profile(r.store, d).optInt("partner")).put("a", r.param("a")));
            return Request.reply(214);
        }));
        handlers.put("RATE_FRANCH_REPEAT", r -> signedIn(r, d -> Request.reply(215)));
        // The coordinates loop carries the card's SOS flag and, once, the partner survey asked of the
        // driver (the profile's "rate_franch": the minutes the offer lasts) as sts 219 of a plain tick.
        Handler coordinates = handlers.get("SEND_COORDINATES");
        handlers.put("SEND_COORDINATES", r -> {
            JSONObject reply = coordinates.handle(r), d = r.signedInDriver();
            if (d == null) return reply;
            JSONObject p = profile(r.store, d);
            reply.put("sos_en", p.optInt("sos"));
            return reply.optInt("sts") == 1 && p.has("rate_franch") ? reply.put("sts", 219).put("mv", p.remove("rate_franch")) : reply;
        });
        // The driver's photo (GET with the photo code DRIVER_INFO gave): the file the profile names in "photo".
        handlers.put("DRIVER_IMAGE", r -> {
            JSONObject d = r.store.find("drivers", "id_dr", r.param("code").replace("dr", ""));
            return StubServer.image(r.store, d == null ? "" : profile(r.store, d).optString("photo"));
        });
        handlers.put("INTERVIEW_QUESTIONS", r -> signedIn(r, d -> Request.reply(125).put("dr_ques", openInterviews(r.store, d))));
        handlers.put("INTERVIEW_SEND_ANSWERS", r -> signedIn(r, d -> {
            if (r.store.find("interviews", "_id", r.param("id")) == null) return Request.error("Вопрос не найден");
            r.store.add("interview_answers", new JSONObject().put("id_dr", d.opt("id_dr")).put("id", r.param("id")).put("t", r.param("t")));
            return Request.reply(126).put("cnt_ques", openInterviews(r.store, d).length());
        }));
    }

    private interface DriverHandler {
        JSONObject handle(JSONObject driver) throws Exception;
    }

    private static JSONObject signedIn(Request r, DriverHandler handler) throws Exception {
        JSONObject driver = r.signedInDriver();
        return driver == null ? Request.reply(-1) : handler.handle(driver);
    }

    /** The driver's profile row, added empty on first use. */
    static JSONObject profile(Store store, JSONObject driver) {
        JSONObject row = store.find("profiles", "id_dr", driver.opt("id_dr"));
        return row != null ? row : store.add("profiles", new JSONObject().put("id_dr", driver.opt("id_dr")));
    }

    /** sts 91: the card as ResponseParser.parseDriverInfo reads it. "auto" is "Make Model, number". */
    private static JSONObject driverInfo(Store store, JSONObject d) {
        JSONObject p = profile(store, d);
        String[] fio = d.optString("fio").split(" ");
        String[] auto = d.optString("auto").split(", ");
        String[] model = auto[0].split(" ", 2);
        JSONArray phones = new JSONArray().put(d.optString("phone"));
        if (!p.optString("phone2").isEmpty()) phones.put(p.optString("phone2"));
        JSONObject partner = store.find("partners", "id", p.optInt("partner"));
        JSONObject reply = Request.reply(91).put("fio", d.optString("fio")).put("fio2", new JSONArray(fio))
                .put("balance", d.optInt("balance")).put("tac", d.optInt("car_class"))
                .put("dr_img_code", "dr" + d.optInt("id_dr"))
                .put("auto_marka", model[0]).put("auto_model", model.length > 1 ? model[1] : "")
                .put("auto_number", auto.length > 1 ? auto[1] : "")
                .put("auto_column", p.optString("column")).put("auto_park_name", p.optString("park"))
                .put("driver_info", new JSONObject().put("phones", phones));
        if (partner != null) {
            reply.put("fr_nm", partner.optString("name"));
            // The partner's rating: the drivers' survey answers of it, in tenths.
            JSONArray rates = new JSONArray();
            for (JSONObject rate : store.where("franch_rates", "partner", partner.optInt("id"))) {
                for (String answer : rate.optString("a").split("\\|")) {
                    String[] pair = answer.split(":");
                    if (pair.length == 2) rates.put(new JSONArray().put(pair[0]).put(Integer.parseInt(pair[1])));
                }
            }
            if (rates.length() > 0) reply.put("en_fr_r", 1).put("fr_rating", rates);
        }
        return reply;
    }

    /** The priority sections (rating, autopilot rating, experience) with their bounds; sts 1. */
    private static JSONObject priority(JSONObject p) {
        JSONObject sett = new JSONObject().put("r_e", 1).put("r_l", 0).put("r_h", 50)
                .put("ap_r_e", 1).put("ap_r_l", 0).put("ap_r_h", 100)
                .put("e_e", 1).put("e_l", 0).put("e_h", 40);
        return Request.reply(1).put("sett", sett)
                .put("r", new JSONObject().put("pr", (int) Math.round(p.optDouble("rating", 0) * 10)))
                .put("ap_r", new JSONObject().put("p", p.optInt("rating_ap")))
                .put("exp", new JSONObject().put("pr", p.optInt("experience") * 10));
    }

    private static JSONObject date(long millis) {
        return new JSONObject().put("$date", millis);
    }

    /** tp 0: rating changed, 1: a client's note, 2: the rating of a period; within from..to (seconds). */
    private static JSONObject ratingHistory(Request r, JSONObject d) {
        long from = r.longParam("from", 0) * 1000, to = r.longParam("to", Long.MAX_VALUE / 1000) * 1000;
        long now = System.currentTimeMillis();
        JSONArray array = new JSONArray();
        for (JSONObject e : r.store.where("rating_history", "id_dr", d.opt("id_dr"))) {
            long at = now - e.optInt("days_ago") * DAY;
            if (at < from || at > to) continue;
            JSONObject item = Store.copy(e).put("dt", date(at));
            item.remove("id_dr");
            item.remove("days_ago");
            array.put(item);
        }
        return Request.reply(1).put("array", array);
    }

    private static JSONObject apRatingHistory(Store store, JSONObject d) {
        long now = System.currentTimeMillis();
        JSONArray array = new JSONArray();
        for (JSONObject e : store.where("ap_rating_history", "id_dr", d.opt("id_dr"))) {
            array.put(new JSONObject().put("d", date(now - e.optInt("days_ago") * DAY)).put("p", e.optInt("p")).put("l", e.optInt("l")));
        }
        return Request.reply(1).put("array", array);
    }

    private static JSONObject leagueCurrent(Store store, JSONObject d, String id) {
        for (JSONObject c : store.where("league_current", "id_dr", d.opt("id_dr"))) {
            if (c.optString("id").equals(id)) return c;
        }
        return null;
    }

    /** The league: the driver's points, the settings, the bonus shop and the bonuses bought. */
    private static JSONObject league(Store store, JSONObject d) {
        JSONObject p = profile(store, d);
        JSONObject league = store.rows("league").get(0);
        JSONObject current = new JSONObject();
        for (JSONObject c : store.where("league_current", "id_dr", d.opt("id_dr"))) {
            current.put(c.optString("id"), new JSONObject().put("t", 1).put("v", c.optString("v")).put("c", c.optString("c")));
        }
        JSONObject sett = new JSONObject().put("groups", league.optInt("groups")).put("moving_cnt", league.optInt("moving_cnt"))
                .put("limit_scores", league.optInt("limit_scores")).put("gifts", league.getJSONObject("gifts"))
                .put("scores", league.getJSONObject("scores"));
        return Request.reply(1).put("status", 1).put("srate_scores", p.optInt("srate_scores"))
                .put("exchange_rate", "1 балл = 1 ₽").put("s_sett", sett)
                .put("s_scores", new JSONObject().put("b", p.optJSONObject("s_scores") != null ? p.getJSONObject("s_scores") : new JSONObject()))
                .put("sb_sett", league.getJSONObject("sb_sett")).put("current", current);
    }

    /** Buys bonus "t" with the driver's points; it holds for its days from now. */
    private static JSONObject activateBonus(Request r, JSONObject d) {
        JSONObject p = profile(r.store, d);
        JSONObject bonus = r.store.rows("league").get(0).getJSONObject("sb_sett").optJSONObject(r.param("t"));
        if (bonus == null) return Request.reply(1).put("status", 2).put("custom_msg", "Бонус не найден");
        int price = bonus.optInt("p");
        if (p.optInt("srate_scores") < price) return Request.reply(1).put("status", 2).put("custom_msg", "Недостаточно баллов");
        if (leagueCurrent(r.store, d, r.param("t")) != null) return Request.reply(1).put("status", 2).put("custom_msg", "Бонус уже действует");
        p.put("srate_scores", p.optInt("srate_scores") - price);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(ZONE);
        long until = System.currentTimeMillis() + Math.max(1, bonus.optInt("days")) * DAY;
        r.store.add("league_current", new JSONObject().put("id_dr", d.opt("id_dr")).put("id", r.param("t"))
                .put("v", format.format(new Date(until))).put("c", String.valueOf(price)));
        return Request.reply(1).put("status", 1);
    }

    /** Trips of the driver in the last days of the week (Monday on), from the seeded trips. */
    private static int tripsThisWeek(Store store, JSONObject d) {
        Calendar day = Calendar.getInstance(ZONE);
        int sinceMonday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int count = 0;
        for (JSONObject t : store.where("trips", "id_dr", d.opt("id_dr"))) {
            if (t.optInt("days_ago") <= sinceMonday) count++;
        }
        return count;
    }

    /** sts 178: campaigns running now ("m_s2r", with the driver's progress) and all of them ("m_s2"). */
    private static JSONObject motivation(Store store, JSONObject d) {
        int done = tripsThisWeek(store, d);
        JSONArray working = new JSONArray(), all = new JSONArray();
        for (JSONObject m : store.rows("motivation")) {
            JSONObject plan = Store.copy(m);
            plan.remove("working");
            all.put(plan);
            if (m.optInt("working") != 1) continue;
            String[] steps = m.optString("plan").split(";");
            int next = 0;
            while (next < steps.length - 1 && done >= Integer.parseInt(steps[next].split(":")[0])) next++;
            working.put(Store.copy(plan).put("curr", new JSONObject().put("lv", done)).put("pl", new JSONObject().put("lv", next)));
        }
        return Request.reply(178).put("m_s2r", working).put("m_s2", all).put("bl", 0);
    }

    /** The cargo motivation: the points of each criterion and their plans, the level and update time. */
    private static JSONObject gfMotivation(Store store, JSONObject d) {
        JSONObject p = profile(store, d);
        JSONObject scores = new JSONObject().put("rating_ap", p.optInt("rating_ap") / 10)
                .put("rating", (int) Math.round(p.optDouble("rating", 0) * 2)).put("on_line", tripsThisWeek(store, d)).put("breaches", 5);
        JSONObject s = new JSONObject().put("scores_rating_ap", "50:10").put("scores_rating", "5:10")
                .put("scores_on_line", "10:10").put("scores_breaches", "0:5").put("days_recalc", "1");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return Request.reply(1).put("d", new JSONObject().put("scores", scores).put("_level", p.optInt("level")))
                .put("du", format.format(new Date())).put("s", s);
    }

    /** sts 129: the trips of this week, the city's weekly target and its bonus. */
    private static JSONObject ordersPlan(Store store, JSONObject d) {
        JSONObject plan = store.find("orders_plan", "city", d.opt("city"));
        return Request.reply(129).put("plan_curr", tripsThisWeek(store, d))
                .put("plan_next", plan == null ? 0 : plan.optInt("target")).put("plan_sum", plan == null ? 0 : plan.optInt("bonus"));
    }

    /** sts 128: the driver's trips (tp 5) within from..to (seconds), each a day, a time and its cost. */
    private static JSONObject trips(Request r, JSONObject d) {
        long from = r.longParam("from", 0) * 1000, to = r.longParam("to", Long.MAX_VALUE / 1000) * 1000;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(ZONE);
        JSONArray array = new JSONArray();
        for (JSONObject t : r.store.where("trips", "id_dr", d.opt("id_dr"))) {
            long at = System.currentTimeMillis() - t.optInt("days_ago") * DAY;
            if (at < from || at > to) continue;
            array.put(new JSONObject().put("tp", 5).put("id", t.optLong("id")).put("d", day.format(new Date(at)))
                    .put("t", t.optString("t")).put("p", t.optInt("p")).put("ct", t.optInt("ct")).put("c", t.optInt("ct")));
        }
        return Request.reply(128).put("array", array);
    }

    private static void clearFranchRequest(Store store, JSONObject d) {
        JSONObject request = store.find("franch_requests", "id_dr", d.opt("id_dr"));
        if (request != null) store.remove("franch_requests", request);
    }

    /** sts 209: the request under way as [[id, partner]] (empty: none). */
    private static JSONObject franchState(Store store, JSONObject d) {
        JSONArray array = new JSONArray();
        JSONObject request = store.find("franch_requests", "id_dr", d.opt("id_dr"));
        if (request != null) {
            JSONObject partner = store.find("partners", "id", request.optInt("id"));
            if (partner != null) array.put(new JSONArray().put(partner.optInt("id")).put(partner.optString("name")));
        }
        return Request.reply(209).put("array", array);
    }

    /** sts 207: the partners whose name holds "t", as [[id, name]]. */
    private static JSONObject franchSearch(Request r) {
        String text = r.param("t").toLowerCase();
        JSONArray array = new JSONArray();
        for (JSONObject partner : r.store.rows("partners")) {
            if (partner.optString("name").toLowerCase().contains(text)) {
                array.put(new JSONArray().put(partner.optInt("id")).put(partner.optString("name")));
            }
        }
        return Request.reply(207).put("array", array);
    }

    /** The settings' "exp": the driver's experience level, trips made, and the level's priority and percent. */
    static JSONObject experience(Store store, JSONObject driver) {
        int level = profile(store, driver).optInt("experience", -1);
        JSONObject sett = store.find("experience_levels", "l", level);
        return new JSONObject().put("l", level).put("e", store.where("trips", "id_dr", driver.opt("id_dr")).size())
                .put("pr", sett == null ? 0 : sett.optInt("pr")).put("p", sett == null ? 0 : sett.optDouble("p"));
    }

    /** The coordinates reply's "srate": the driver's league group and place. */
    static JSONArray leaguePlace(Store store, JSONObject driver) {
        JSONObject p = profile(store, driver);
        return new JSONArray().put(p.optInt("league_group", -1)).put(p.optInt("league_place", -1));
    }

    static int openInterviewCount(Store store, JSONObject driver) {
        return openInterviews(store, driver).length();
    }

    /** The survey questions the driver has not answered, as ResponseParser.parseDriverQuestions reads them. */
    private static JSONArray openInterviews(Store store, JSONObject d) {
        JSONArray questions = new JSONArray();
        for (JSONObject q : store.rows("interviews")) {
            boolean answered = false;
            for (JSONObject a : store.where("interview_answers", "id_dr", d.opt("id_dr"))) {
                if (a.optString("id").equals(q.optString("_id"))) answered = true;
            }
            if (!answered) questions.put(Store.copy(q));
        }
        return questions;
    }
}
