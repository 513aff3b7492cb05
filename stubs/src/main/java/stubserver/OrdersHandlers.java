/*
 * Stand-in server: the order's life after it is offered - accepting or declining the offer (also
 * F2 and bookings), the driver's order lists, its details, making it the executing one, the status
 * changes, closing it and the payment (QR, payment type), parkings, phones, the commission log,
 * receipts, documents, paid waiting, the cargo timer, cancelling, refusing and rating the client,
 * the driver's own orders (their price, creating and editing them) and the address search they use.
 * Orders are rows of the store's "orders" table; the driver's line status is their "sa".
 */
package stubserver;

import java.util.Base64;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class OrdersHandlers implements HandlerSet {

    /** The app's line status codes (DriverStatus) by the names it may send them under. */
    private static final Map<String, Integer> STATUS_CODES = Map.ofEntries(
            Map.entry("SELECTION_ORDER", 0), Map.entry("NOT_ARRIVED", 3), Map.entry("ARRIVED", 4),
            Map.entry("BY_ROUTE", 5), Map.entry("AT_UNLOADING", 7), Map.entry("CLIENT_NOTIFIED", 21),
            Map.entry("CLIENT_IN_CAR", 22), Map.entry("CONDITIONALLY_FREE", -15), Map.entry("BREAK", -8),
            Map.entry("SHIFT_CLOSED", -2));
    static final int SELECTION_ORDER = 0;
    static final int NOT_ARRIVED = 3;
    static final int CLIENT_IN_CAR = 22;

    @Override
    public void register(Map<String, Handler> handlers) {
        handlers.put("CONFIRM_ORDER_DEFAULT", this::confirm);
        handlers.put("CONFIRM_ORDER_ON_TOMORROW", this::confirm);
        handlers.put("CONFIRM_ORDER_F2", this::confirm);
        handlers.put("DISMISS_ORDER", this::dismiss);
        handlers.put("UNLOCK_ORDER", this::dismiss);
        handlers.put("BOOK_SELECT", this::book);
        handlers.put("BOOK_CONFIRM", this::book);
        handlers.put("BOOK_CONFIRM_CHANGES", r -> Request.reply(151));
        Handler coordinates = handlers.get("SEND_COORDINATES");
        handlers.put("SEND_COORDINATES", r -> bookingToConfirm(r, coordinates));
        handlers.put("PULT_GET_ORDERS", this::orders);
        handlers.put("GET_ORDERS_BY_ID", this::ordersById);
        handlers.put("SET_EXECUTING_ORDER", this::setExecuting);
        handlers.put("CHANGE_STATUS", this::changeStatus);
        handlers.put("CLOSE_ORDER", this::close);
        handlers.put("CHECK_ORDER_PAYMENT", r -> withOrder(r, o -> Request.reply(1).put("status", o.optBoolean("paid") ? 1 : 0)));
        handlers.put("QR_PAY_CREATE", this::qrCreate);
        handlers.put("QR_PAY_CHECK", r -> withOrder(r, o -> Request.reply(1).put("status", 1).put("pay_status", o.optBoolean("paid") ? 1 : 0)));
        handlers.put("CHANGE_ORDER_PAYMENT", r -> withOrder(r, o -> {
            o.put("pay_type", (int) r.longParam("pt", 0)).put("up_v", o.optInt("up_v") + 1);
            return Request.reply(1).put("status", 1);
        }));
        handlers.put("GET_ORDER_PARKING", this::parkings);
        handlers.put("SET_ORDER_PARKING", this::setParkings);
        handlers.put("PULT_GET_PHONES_DEPARTMENTS", this::phones);
        handlers.put("ORDER_PERCENTS_LOG", r -> withOrder(r, o -> Request.reply(213)
                .put("dp", 20.0).put("df", 0).put("fp", 0.0).put("ff", 0).put("dt", new JSONObject())));
        handlers.put("SEND_KKM_DATA", r -> withOrder(r, o -> {
            o.put("ticket_to", r.param("ph").isEmpty() ? r.param("em") : r.param("ph"));
            return Request.reply(1).put("status", 1);
        }));
        handlers.put("SEND_ORDER_TICKET", r -> withOrder(r, o -> {
            o.put("ticket_sent", Store.now());
            return Request.reply(1).put("status", 1);
        }));
        handlers.put("ORDER_DATA_UPLOAD", this::uploadDocuments);
        handlers.put("PAID_WAITING_START", r -> withOrder(r, o -> {
            o.put("pw_start", Store.now());
            return Request.reply(1).put("status", 1).put("d_start", o.getString("pw_start"));
        }));
        handlers.put("PAID_WAITING_STOP", this::stopWaiting);
        handlers.put("PAID_WAITING_CANCEL", r -> withOrder(r, o -> {
            o.remove("pw_start");
            return Request.reply(1).put("status", 1);
        }));
        handlers.put("PAID_WAITING_EDIT", this::editWaiting);
        handlers.put("GRUZ_TIMER_GET", this::timer);
        handlers.put("GRUZ_TIMER_SET", r -> withOrder(r, o -> {
            setTimer(o, (int) r.longParam("st", -1));
            return timer(r);
        }));
        handlers.put("GRUZ_TIMER_FINISH", r -> withOrder(r, o -> {
            setTimer(o, 3);
            o.put("timer_extra", (int) r.longParam("m", 0)).put("timer_end", Store.now());
            return timer(r);
        }));
        handlers.put("CANCEL_OR_EDIT_ORDER", this::cancelReasons);
        handlers.put("CANCEL_THE_ORDER", r -> withOrder(r, o -> {
            o.put("state", "canceled").put("cancel_reason", r.param("reason"));
            setStatus(r.signedInDriver(), SELECTION_ORDER);
            return Request.reply(67).put("MMSG", "Заказ " + o.optLong("ID") + " отменён")
                    .put("can_rate", o.optBoolean("can_rate") ? 1 : 0).put("order_id", o.optLong("ID"));
        }));
        handlers.put("REFUSE_ORDER", r -> withOrder(r, o -> {
            o.put("state", "free").remove("id_dr");
            setStatus(r.signedInDriver(), SELECTION_ORDER);
            return Request.reply(1).put("status", 1);
        }));
        handlers.put("SEARCH_OBJECTS", this::searchPlaces);
        handlers.put("SEARCH_BUILDINGS", this::houses);
        handlers.put("FIND_CLOSEST_ADDRESS", this::closestPlace);
        handlers.put("CALCULATE_PRICE", this::prices);
        handlers.put("CALCULATE_EDIT_PRICE", this::prices);
        handlers.put("CREATE_ORDER", this::createOrder);
        handlers.put("EDIT_ORDER", r -> withOrder(r, o -> {
            putRoute(o, r.param("pts"), r.param("adr"));
            o.put("price", (int) (r.longParam("c1", 0) + r.longParam("c2", 0))).put("pay_type", (int) r.longParam("p1", 0))
                    .put("up_v", o.optInt("up_v") + 1);
            return Request.reply(1).put("status", 1);
        }));
        handlers.put("CHANGE_BLOCK_PAYMENT", r -> withOrder(r, o -> Request.reply(1).put("status", 1)));
        handlers.put("RATE_ORDER_CLIENT", r -> withOrder(r, o -> {
            o.put("client_rating", (int) r.longParam("r", 0));
            return Request.reply(1).put("status", 1);
        }));
    }

    private interface OrderAction {
        JSONObject run(JSONObject order) throws Exception;
    }

    /** Runs the action on the order named by "id" when it is the signed-in driver's; else an error. */
    private static JSONObject withOrder(Request r, OrderAction action) throws Exception {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        JSONObject order = r.store.find("orders", "ID", r.longParam("id", -1));
        if (order == null || order.optLong("id_dr") != driver.optLong("id_dr")) return Request.error("Заказ не найден");
        return action.run(order);
    }

    static void setStatus(JSONObject driver, int status) {
        if (driver != null) driver.put("sa", status);
    }

    /** The offered (or still free) order becomes the driver's: sts 8; taken by another: 17; gone: 2. */
    private JSONObject confirm(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        long driverId = driver.optLong("id_dr");
        JSONObject order = r.store.find("orders", "ID", r.longParam("id", -1));
        if (order == null) return Request.reply(2);
        boolean offeredToOther = order.has("offered_to") && order.optLong("offered_to") != driverId;
        if (!order.optString("state").equals("free") || offeredToOther) return Request.reply(17);
        order.remove("offered_to");
        order.remove("offered_until");
        order.put("state", "taken").put("id_dr", driverId);
        if (r.type.equals("CONFIRM_ORDER_ON_TOMORROW")) order.put("tomorrow", true);
        setStatus(driver, NOT_ARRIVED);
        StubServer.log("driver " + driverId + " took order " + order.optLong("ID"));
        return Request.reply(8).put("idoacc", order.optLong("ID"));
    }

    /** The driver turned the offer down (or let it time out): it is free again for the others. */
    private JSONObject dismiss(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        for (JSONObject order : r.store.where("orders", "offered_to", driver.optLong("id_dr"))) {
            CoordinatesHandlers.release(order);
            StubServer.log("driver " + driver.optLong("id_dr") + " declined order " + order.optLong("ID"));
        }
        return Request.reply(1);
    }

    /** The dispatcher asks the driver to confirm a booked order ("ask_confirm"): sts 83 with the order, until confirmed. */
    private JSONObject bookingToConfirm(Request r, Handler coordinates) throws Exception {
        JSONObject driver = r.signedInDriver();
        if (driver != null) {
            for (JSONObject order : r.store.where("orders", "id_dr", driver.optLong("id_dr"))) {
                if (order.optString("state").equals("booked") && order.optBoolean("ask_confirm") && !order.optBoolean("book_confirmed")) {
                    return Request.reply(83).put("orders", new JSONArray().put(Store.copy(order)));
                }
            }
        }
        return coordinates.handle(r);
    }

    /** A booked order is kept for the driver (sts 84). */
    private JSONObject book(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        JSONObject order = r.store.find("orders", "ID", r.longParam("id", -1));
        if (order == null) return Request.reply(2);
        order.put("state", "booked").put("id_dr", driver.optLong("id_dr"));
        if (r.type.equals("BOOK_CONFIRM")) order.put("book_confirmed", true);
        return Request.reply(84);
    }

    /** The app's order type (its bit) for a stored state, -1 for orders that are in no driver list. */
    private static int typeOf(JSONObject order) {
        switch (order.optString("state")) {
            case "taken": case "executing": return 1;
            case "booked": return 0;
            case "closed": return 2;
            case "canceled": return 8;
            default: return -1;
        }
    }

    /** TaskState: accepted 0, executing 1, completed 2, canceled 3. */
    private static int taskStateOf(JSONObject order) {
        switch (order.optString("state")) {
            case "executing": return 1;
            case "closed": return 2;
            case "canceled": return 3;
            default: return 0;
        }
    }

    /** An order in the form of the app's order lists ("array" rows). */
    static JSONObject orderJson(JSONObject order) {
        String date = order.optString("DAT", Store.now());
        String[] dateTime = date.split(" ");
        JSONArray points = new JSONArray()
                .put(point(order.optString("A_IN"), order.optString("a_in_city"), order.optString("note"),
                        order.optDouble("X"), order.optDouble("Y")));
        if (order.has("A_OUT_1") && order.has("X2")) {
            points.put(point(order.optString("A_OUT_1"), order.optString("a_out_city"), "",
                    order.optDouble("X2"), order.optDouble("Y2")));
        }
        return new JSONObject()
                .put("id", order.optLong("ID"))
                .put("tp", typeOf(order))
                .put("s", taskStateOf(order))
                .put("d", dateTime[0])
                .put("t", dateTime.length > 1 ? dateTime[1] : "00:00:00")
                .put("a", points)
                .put("c", total(order))
                .put("p", order.optInt("pay_type", 0))
                .put("o", order.optString("o"))
                .put("uv", order.optInt("up_v"))
                .put("ds", order.optLong("ord_dist"))
                .put("nm", order.optString("note"))
                .put("f1", order.optLong("sent_docs")) // the documents sent, a bit per DocType.bitIndex
                // the city, car class and taximeter bits (see TaximeterHandlers)
                .put("ct", order.optInt("city")).put("ta", order.optInt("car_class", 1)).put("tw", order.optLong("tw"));
    }

    /** A point: street, house, settlement (none here), note, lat, lng and the city's name. */
    private static JSONArray point(String street, String cityName, String note, double lat, double lng) {
        return new JSONArray().put(street).put("").put("").put(note).put(lat).put(lng).put(cityName);
    }

    /** The driver's orders of the asked types ("types": the types' bits, comma-separated). */
    private JSONObject orders(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        JSONArray out = new JSONArray();
        String types = "," + r.param("types").replace(" ", "") + ",";
        for (JSONObject order : r.store.where("orders", "id_dr", driver.optLong("id_dr"))) {
            int type = typeOf(order);
            if (type >= 0 && types.contains("," + type + ",")) out.put(orderJson(order));
        }
        return Request.reply(48).put("status", 1).put("array", out);
    }

    private JSONObject ordersById(Request r) throws Exception {
        return withOrder(r, o -> Request.reply(48).put("status", 1).put("array", new JSONArray().put(orderJson(o))));
    }

    private JSONObject setExecuting(Request r) throws Exception {
        return withOrder(r, o -> {
            for (JSONObject other : r.store.where("orders", "id_dr", o.optLong("id_dr"))) {
                if (other.optString("state").equals("executing")) other.put("state", "taken");
            }
            o.put("state", "executing");
            return Request.reply(1);
        });
    }

    /** The driver's line status ("st": its code or name). */
    private JSONObject changeStatus(Request r) throws Exception {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        String st = r.param("st").trim();
        Integer code = STATUS_CODES.get(st);
        if (code == null) {
            try {
                code = Integer.parseInt(st);
            } catch (NumberFormatException e) {
                return Request.error("Неизвестный статус");
            }
        }
        JSONObject executing = CoordinatesHandlers.activeOrder(r.store, driver.optLong("id_dr")); // the app's "act_ord"
        // Going free with an order under way is its close: the order and its sums come back (sts 48)
        // for the close screen, the status stays until CLOSE_ORDER.
        if (code == SELECTION_ORDER && executing != null) {
            return Request.reply(48).put("status_back", driver.optInt("sa")).put("orders", new JSONArray().put(closeJson(executing)));
        }
        setStatus(driver, code);
        // The client is in a cargo car: the loading's timer starts on the server (sts 49 with it).
        boolean cargo = SignInHandlers.city(r.store, driver).optString("wcity").equals("GRUZ");
        if (code == CLIENT_IN_CAR && cargo && executing != null) {
            if (executing.optInt("timer_state", -1) == -1) setTimer(executing, 0);
            return Request.reply(49).put("status_back", code).put("s_gtr", 1).put("gtr", timerJson(executing));
        }
        return Request.reply(1);
    }

    /** The order as the close reply (sts 48) gives it: points, payment and the sums to take. */
    private static JSONObject closeJson(JSONObject o) {
        return new JSONObject().put("ID", o.optLong("ID")).put("DAT", o.optString("DAT", Store.now())).put("up_v", o.optInt("up_v"))
                .put("A_IN", o.optString("A_IN")).put("a_in_city", o.optString("a_in_city")).put("X", o.optDouble("X")).put("Y", o.optDouble("Y"))
                .put("A_OUT_1", o.optString("A_OUT_1")).put("a_out_city", o.optString("a_out_city"))
                .put("x_out", o.optDouble("X2")).put("y_out", o.optDouble("Y2")).put("t_work", o.optLong("tw"))
                .put("ct", o.optInt("city")).put("t_m", o.optInt("pay_type", 0))
                .put("c_auto", total(o)).put("p_auto", o.optInt("parking_total"))
                .put("pp_sum", o.optInt("pp_sum")).put("pp_min", o.optInt("pp_min")).put("pp_min_4", o.optInt("pp_min_4"));
    }

    /** The sum the client pays: the price, the parkings and the paid waiting. */
    private static int total(JSONObject o) {
        return o.optInt("price") + o.optInt("parking_total") + o.optInt("pp_sum");
    }

    /** The order is done (sts 50) and the driver free again; "paid" says the client paid. */
    private JSONObject close(Request r) throws Exception {
        return withOrder(r, o -> {
            o.put("state", "closed").put("closed_at", Store.now());
            if (r.longParam("paid", 1) == 1) o.put("paid", true);
            setStatus(r.signedInDriver(), SELECTION_ORDER);
            StubServer.log("order " + o.optLong("ID") + " closed");
            return Request.reply(50);
        });
    }

    /** A QR code for the client to pay the order's cost with. */
    private JSONObject qrCreate(Request r) throws Exception {
        return withOrder(r, o -> {
            String transId = "qr" + o.optLong("ID") + "-" + r.longParam("cost", 0);
            o.put("qr_trans", transId);
            return Request.reply(1).put("status", 1).put("pay_status", o.optBoolean("paid") ? 1 : 0)
                    .put("url", "https://pay.stand-in.local/qr/" + transId).put("trans_id", transId);
        });
    }

    private JSONObject parkings(Request r) throws Exception {
        return withOrder(r, o -> {
            JSONArray types = new JSONArray();
            for (JSONObject type : r.store.rows("parking_types")) types.put(type);
            JSONArray added = o.optJSONArray("parkings");
            return Request.reply(1).put("status", 1).put("parking_types", types)
                    .put("parkings_for_order", added == null ? new JSONArray() : added);
        });
    }

    /** "p": "id:count:type:base64(note)" entries joined with ';'; count 0 removes one. */
    private JSONObject setParkings(Request r) throws Exception {
        return withOrder(r, o -> {
            JSONArray kept = new JSONArray();
            int total = 0;
            for (String entry : r.param("p").split(";")) {
                String[] f = entry.split(":", -1);
                if (f.length < 3 || f[1].equals("0")) continue;
                int price = Integer.parseInt(f[1]);
                String note = f.length > 3 && !f[3].isEmpty() ? new String(Base64.getDecoder().decode(f[3])) : "";
                long id = f[0].equals("0") ? r.store.nextId("parking_ids", "id") : Long.parseLong(f[0]);
                if (f[0].equals("0")) r.store.add("parking_ids", new JSONObject().put("id", id));
                kept.put(new JSONObject().put("id", id).put("t", Integer.parseInt(f[2])).put("p", price).put("n", note));
                total += price;
            }
            o.put("parkings", kept).put("parking_total", total).put("up_v", o.optInt("up_v") + 1);
            return Request.reply(1).put("status", 1).put("total_p_auto", total);
        });
    }

    /** The client's (or who ordered's) phone and the dispatchers'. */
    private JSONObject phones(Request r) {
        JSONArray deps = new JSONArray();
        JSONObject order = r.store.find("orders", "ID", r.longParam("id", -1));
        if (order != null) {
            String phone = r.longParam("own", 0) == 1 ? order.optString("owner_phone", order.optString("client_phone"))
                    : order.optString("client_phone");
            if (!phone.isEmpty()) deps.put(new JSONObject().put("opt", 1).put("phone", phone).put("name", "Клиент"));
        }
        deps.put(new JSONObject().put("opt", order == null ? 1 : 0).put("phone", "74950000000").put("name", "Диспетчерская"));
        return Request.reply(1).put("status", 1).put("ph_dep", deps);
    }

    private JSONObject uploadDocuments(Request r) throws Exception {
        return withOrder(r, o -> {
            JSONArray docs = new JSONObject(r.param("d")).optJSONArray("data");
            if (docs == null || docs.length() == 0) return Request.reply(1).put("status", 0);
            int sent = o.optInt("sent_docs");
            for (int i = 0; i < docs.length(); i++) sent |= 1 << (docs.getJSONObject(i).optInt("id") - 1); // docId n: bit n-1
            o.put("sent_docs", sent);
            return Request.reply(1).put("status", 1);
        });
    }

    /** Paid waiting on the way ends: its whole minutes and their cost go onto the order. */
    private JSONObject stopWaiting(Request r) throws Exception {
        return withOrder(r, o -> {
            if (!o.has("pw_start")) return Request.reply(1).put("status", -2);
            long started = parseTime(o.getString("pw_start"));
            int minutes = (int) Math.max(0, (System.currentTimeMillis() - started) / 60000);
            int sum = minutes * tariffPerMinute(r.store, o);
            o.remove("pw_start");
            o.put("pp_min", o.optInt("pp_min") + minutes).put("pp_sum", o.optInt("pp_sum") + sum).put("up_v", o.optInt("up_v") + 1);
            return Request.reply(1).put("status", 1).put("pp_min_added", minutes).put("pp_sum_added", sum).put("uv", o.optInt("up_v"));
        });
    }

    /** The driver corrects the waiting minutes ("m4" before the client got in, "m21" on the way; -1 keeps). */
    private JSONObject editWaiting(Request r) throws Exception {
        return withOrder(r, o -> {
            int m4 = (int) r.longParam("m4", -1);
            int m21 = (int) r.longParam("m21", -1);
            if (m4 >= 0) o.put("pp_min_4", m4);
            if (m21 >= 0) o.put("pp_min", m21);
            int sum = (o.optInt("pp_min_4") + o.optInt("pp_min")) * tariffPerMinute(r.store, o);
            o.put("pp_sum", sum).put("up_v", o.optInt("up_v") + 1);
            return Request.reply(1).put("status", 1).put("pp_min_4", o.optInt("pp_min_4")).put("pp_min", o.optInt("pp_min"))
                    .put("pp_sum", sum).put("uv", o.optInt("up_v"));
        });
    }

    private static long parseTime(String dateTime) throws java.text.ParseException {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
    }

    private static int tariffPerMinute(Store store, JSONObject order) {
        for (JSONObject tariff : store.where("tariffs", "car_class", order.optInt("car_class"))) {
            return tariff.optInt("min_price_wait");
        }
        return 0;
    }

    private JSONObject timer(Request r) throws Exception {
        return withOrder(r, o -> Request.reply(1).put("status", 1).put("gtr", timerJson(o)));
    }

    /** The cargo timer as the app reads it: state, start "s", pause start "m", seconds paused "tp", end "f". */
    private static JSONObject timerJson(JSONObject o) {
        JSONObject gtr = new JSONObject().put("state", o.optInt("timer_state", -1)).put("tp", o.optLong("timer_paused"));
        if (o.has("timer_start")) gtr.put("s", o.getString("timer_start"));
        if (o.has("timer_pause")) gtr.put("m", o.getString("timer_pause"));
        if (o.has("timer_end")) gtr.put("f", o.getString("timer_end"));
        return gtr;
    }

    /** The timer runs (0) from now on, or from a pause, pauses (1), starts anew (2) or ends (3). */
    private static void setTimer(JSONObject o, int state) throws java.text.ParseException {
        if (state == 2 || state == 0 && !o.has("timer_start")) {
            o.put("timer_start", Store.now()).put("timer_paused", 0L).remove("timer_end");
        }
        if (state == 1 && !o.has("timer_pause")) o.put("timer_pause", Store.now());
        if (state != 1 && o.has("timer_pause")) {
            long paused = (System.currentTimeMillis() - parseTime((String) o.remove("timer_pause"))) / 1000;
            o.put("timer_paused", o.optLong("timer_paused") + paused);
        }
        o.put("timer_state", state);
    }

    /** A place of the store's "places" table as the app's map items read it. */
    private static JSONObject placeJson(JSONObject place) {
        return new JSONObject().put("id", place.optString("id")).put("itemtype", place.optString("itemtype"))
                .put("name", place.optString("name")).put("parent", place.optString("parent"))
                .put("lat", place.optDouble("lat")).put("lng", place.optDouble("lng"));
    }

    /** Places whose name holds the query ("q"), case aside. */
    private JSONObject searchPlaces(Request r) {
        String query = r.param("q").toLowerCase();
        JSONArray found = new JSONArray();
        for (JSONObject place : r.store.rows("places")) {
            if (place.optString("name").toLowerCase().contains(query)) found.put(placeJson(place));
        }
        return Request.reply(1).put("trans_id", r.longParam("trans_id", 0)).put("response", found);
    }

    /** The houses of the street "hwid". */
    private JSONObject houses(Request r) {
        JSONObject street = r.store.find("places", "id", r.param("hwid"));
        JSONArray houses = street == null ? null : street.optJSONArray("houses");
        return Request.reply(1).put("trans_id", r.longParam("trans_id", 0)).put("response", houses == null ? new JSONArray() : houses);
    }

    /** The place nearest to X/Y within a kilometre, if any. */
    private JSONObject closestPlace(Request r) {
        String point = r.param("X") + ":" + r.param("Y");
        JSONObject best = null;
        double bestMetres = 1000;
        for (JSONObject place : r.store.rows("places")) {
            double metres = routeMetres(point + ";" + place.optDouble("lat") + ":" + place.optDouble("lng"));
            if (metres < bestMetres) {
                best = place;
                bestMetres = metres;
            }
        }
        JSONArray found = new JSONArray();
        if (best != null) found.put(placeJson(best));
        return Request.reply(1).put("trans_id", r.longParam("trans_id", 0)).put("response", found);
    }

    /** Route length in metres over the "pts" points ("lat:lon;lat:lon"). */
    private static double routeMetres(String pts) {
        double total = 0;
        double[] prev = null;
        for (String p : pts.split(";")) {
            String[] f = p.split(":");
            if (f.length < 2) continue;
            double[] cur = {Double.parseDouble(f[0]), Double.parseDouble(f[1])};
            if (prev != null) {
                double dLat = Math.toRadians(cur[0] - prev[0]), dLng = Math.toRadians(cur[1] - prev[1]);
                double h = Math.pow(Math.sin(dLat / 2), 2)
                        + Math.cos(Math.toRadians(prev[0])) * Math.cos(Math.toRadians(cur[0])) * Math.pow(Math.sin(dLng / 2), 2);
                total += 2 * 6371000 * Math.asin(Math.sqrt(h));
            }
            prev = cur;
        }
        return total;
    }

    /** The price of the route for each car class of the driver's city: the class's minimum or its km price. */
    private JSONObject prices(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        double metres = routeMetres(r.param("pts"));
        JSONObject prices = new JSONObject();
        for (JSONObject tariff : r.store.where("tariffs", "city", driver.optInt("city", 1))) {
            int price = (int) Math.max(tariff.optInt("min_price"), Math.round(metres / 1000 * tariff.optInt("km_price")));
            prices.put(String.valueOf(tariff.optInt("car_class")), new JSONObject().put("price", price)
                    .put("hash", "p" + tariff.optInt("car_class") + "-" + price).put("taxo_tarif", new JSONObject().put("used", 0)));
        }
        return Request.reply(1).put("status", 1).put("trans_id", (int) r.longParam("trans_id", 0)).put("prices", prices)
                .put("route_summary", new JSONObject().put("total_distance", (int) metres).put("total_time", (int) (metres / 500 * 60)));
    }

    /** The order's first and last points ("pts") and their names ("adr", ';'-separated), and its length. */
    private static void putRoute(JSONObject order, String pts, String names) {
        String[] p = pts.split(";");
        String[] n = names.split(";", -1);
        putPoint(order, "A_IN", "", p[0], n[0]);
        if (p.length > 1) putPoint(order, "A_OUT_1", "2", p[p.length - 1], n[n.length - 1]);
        order.put("ord_dist", (long) routeMetres(pts));
    }

    private static void putPoint(JSONObject order, String nameKey, String suffix, String point, String name) {
        String[] f = point.split(":");
        if (f.length < 2) return;
        order.put(nameKey, name).put("X" + suffix, Double.parseDouble(f[0])).put("Y" + suffix, Double.parseDouble(f[1]));
    }

    /** The driver's own order: it is his at once, at the price he was quoted. */
    private JSONObject createOrder(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        long id = r.store.nextId("orders", "ID");
        JSONObject order = new JSONObject().put("ID", id).put("city", driver.optInt("city", 1)).put("state", "taken")
                .put("id_dr", driver.optLong("id_dr")).put("car_class", (int) r.longParam("ta", 1)).put("DAT", Store.now())
                .put("client_phone", r.param("client_phone")).put("price", (int) r.longParam("price", 0))
                .put("pay_type", (int) r.longParam("p1", 0)).put("up_v", 1);
        putRoute(order, r.param("pts"), r.param("adr"));
        r.store.add("orders", order);
        setStatus(driver, NOT_ARRIVED);
        StubServer.log("driver " + driver.optLong("id_dr") + " created order " + id);
        return Request.reply(1).put("status", 1).put("order_id", String.valueOf(id));
    }

    /** What the driver may do with the order (sts 66): the order and the reasons to cancel it. */
    private JSONObject cancelReasons(Request r) throws Exception {
        return withOrder(r, o -> {
            JSONArray reasons = new JSONArray();
            for (JSONObject reason : r.store.rows("cancel_reasons")) reasons.put(reason.optString("text"));
            return Request.reply(66).put("orders", new JSONArray().put(new JSONObject()
                    .put("ID", o.optLong("ID")).put("A_IN", o.optString("A_IN")).put("DIST", o.optInt("ord_dist"))))
                    .put("CReason", reasons);
        });
    }
}
