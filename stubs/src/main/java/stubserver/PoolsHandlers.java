/*
 * Stand-in server: the order pools. Pool orders are rows of the store's "orders" table in state
 * "pool", with "pool" telling which: "ils" (hot orders), "open" (the open pool), "pre" (pre-orders,
 * dated "in_min" minutes after the first time they are read) or "auction". The driver's pool lists
 * (PULT_GET_ORDERS of the pool types), taking an order from the hot and the open pool, booking a
 * pre-order and its check, raising the price, and the auction: its list, a bid and taking an order
 * at the client's price. The coordinates reply carries the hashes the app reloads the hot pool and
 * the auction by.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PoolsHandlers implements HandlerSet {
    /** The app's OrderType bits of the pool lists. */
    private static final int ILS = 3, PRE_ORDERS = 4, CHECKLIST = 7, OPENED_POOL = 9;
    /** Minutes the pre-order pool shows at once (the app's sort interval, sent as "..._intv"). */
    static final int PRE_ORDERS_WINDOW_MIN = 120;

    @Override
    public void register(Map<String, Handler> handlers) {
        Handler ownOrders = handlers.get("PULT_GET_ORDERS");
        handlers.put("PULT_GET_ORDERS", r -> orders(r, ownOrders));
        Handler pultSettings = handlers.get("GET_PULT_SETTINGS");
        handlers.put("GET_PULT_SETTINGS", r -> withPoolSettings(r, pultSettings));
        Handler coordinates = handlers.get("SEND_COORDINATES");
        handlers.put("SEND_COORDINATES", r -> withHashes(r, coordinates));
        handlers.put("CONFIRM_HOT_ORDER", r -> take(r, "ils"));
        handlers.put("CONFIRM_OPEN_ORDER", r -> take(r, "open"));
        handlers.put("BOOK_ORDER_FROM_POOL", this::book);
        handlers.put("SET_BOOKING_CHECK", r -> withPoolOrder(r, "pre", o -> {
            o.put("check_by", r.signedInDriver().optLong("id_dr"));
            return status(1);
        }));
        handlers.put("DELETE_BOOKING_CHECK", r -> withPoolOrder(r, "pre", o -> {
            o.remove("check_by");
            return status(1);
        }));
        handlers.put("CANCEL_BOOK", this::cancelBook);
        handlers.put("SET_ACCELERATION", this::accelerate);
        handlers.put("GET_AUCTION_ORDERS", this::auction);
        handlers.put("SET_AUCTION_ORDER_PRICE", this::bid);
        handlers.put("TRY_GET_AUCTION_ORDER", this::tryGetAuction);
    }

    private interface PoolAction {
        JSONObject run(JSONObject order) throws Exception;
    }

    private static JSONObject status(int status) {
        return Request.reply(1).put("status", status);
    }

    /** Runs the action on the pool order named by "id", when it is still in that pool. */
    private static JSONObject withPoolOrder(Request r, String pool, PoolAction action) throws Exception {
        if (r.signedInDriver() == null) return Request.reply(-1);
        JSONObject order = r.store.find("orders", "ID", r.longParam("id", -1));
        if (order == null || !order.optString("pool").equals(pool)) return status(0).put("custom_msg", "Заказ не найден");
        return action.run(order);
    }

    /** Pool orders of the driver's city in that pool. */
    private static Iterable<JSONObject> pool(Request r, JSONObject driver, String pool) {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject order : r.store.where("orders", "pool", pool)) {
            if (order.optString("state").equals("pool") && order.optInt("city") == driver.optInt("city", 1)) out.add(order);
        }
        return out;
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** A pre-order gets its date "in_min" minutes after it is first read. */
    private static String dateOf(JSONObject order) {
        if (!order.has("DAT")) {
            order.put("DAT", format(System.currentTimeMillis() + order.optLong("in_min", 60) * 60000L));
        }
        return order.getString("DAT");
    }

    /** A pool order in the form of the app's order lists, typed by the list it is shown in. */
    private static JSONObject poolJson(JSONObject order, int type) {
        dateOf(order);
        return OrdersHandlers.orderJson(order)
                .put("tp", type)
                .put("s", 0)
                .put("ta", order.optInt("car_class", 1))
                .put("h9", order.optString("hash"))
                .put("c_incr", order.optInt("accel_client", 0))
                .put("acclr", new JSONObject().put("dr_pr", order.optInt("accel_driver", 0)))
                .put("frm_lgst", order.optInt("frm_lgst", 0));
    }

    /** The driver's own orders (the orders part's handler) plus the pool orders of the asked pool types. */
    private JSONObject orders(Request r, Handler ownOrders) throws Exception {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        JSONObject reply = ownOrders.handle(r);
        JSONArray array = reply.optJSONArray("array");
        if (array == null) {
            array = new JSONArray();
            reply.put("array", array);
        }
        String types = "," + r.param("types").replace(" ", "") + ",";
        if (types.contains("," + ILS + ",")) {
            for (JSONObject order : pool(r, driver, "ils")) array.put(poolJson(order, ILS));
        }
        if (types.contains("," + OPENED_POOL + ",")) {
            for (JSONObject order : pool(r, driver, "open")) array.put(poolJson(order, OPENED_POOL));
        }
        boolean pre = types.contains("," + PRE_ORDERS + ",");
        boolean checklist = types.contains("," + CHECKLIST + ",");
        if (pre || checklist) {
            String from = r.param("from");
            String to = r.param("to");
            for (JSONObject order : pool(r, driver, "pre")) {
                String date = dateOf(order);
                boolean inRange = (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0);
                if (pre && inRange) array.put(poolJson(order, PRE_ORDERS));
                // The checklist lists the pre-orders this driver asked to be checked.
                if (checklist && order.optLong("check_by") == driver.optLong("id_dr")) array.put(poolJson(order, CHECKLIST));
            }
        }
        JSONObject poolSettings = SignInHandlers.city(r.store, driver).optJSONObject("pool_sett");
        return reply.put("status", 1)
                .put("amc", poolSettings == null ? 0 : poolSettings.optInt("amc"))
                .put("show_prices_in_pool_with_sort", 1)
                .put("show_prices_in_pool_with_sort_intv", PRE_ORDERS_WINDOW_MIN)
                .put("dr_rating_ap", ProfileHandlers.profile(r.store, driver).optInt("rating_ap"));
    }

    /** The city's pool settings ("pool_sett": the checklist tab, the auction) join the pult settings. */
    private JSONObject withPoolSettings(Request r, Handler pultSettings) throws Exception {
        JSONObject reply = pultSettings.handle(r);
        JSONObject driver = r.signedInDriver();
        if (driver == null) return reply;
        JSONObject poolSettings = SignInHandlers.city(r.store, driver).optJSONObject("pool_sett");
        if (poolSettings != null) {
            for (String key : poolSettings.keySet()) reply.put(key, poolSettings.get(key));
        }
        return reply;
    }

    /** The coordinates reply gets the hot pool's and the auction's hashes, the auction's size and the open pool's opening. */
    private JSONObject withHashes(Request r, Handler coordinates) throws Exception {
        JSONObject reply = coordinates.handle(r);
        JSONObject driver = r.signedInDriver();
        if (driver == null || reply.optInt("sts") != 1) return reply;
        StringBuilder ils = new StringBuilder();
        for (JSONObject order : pool(r, driver, "ils")) ils.append(order.optLong("ID")).append(':').append(order.optInt("up_v")).append(';');
        StringBuilder auction = new StringBuilder();
        int auctionCount = 0;
        for (JSONObject order : pool(r, driver, "auction")) {
            auction.append(order.optLong("ID")).append(':').append(order.optInt("dr_price")).append(';');
            auctionCount++;
        }
        return reply.put("ilsc", ils.length() == 0 ? "" : "ils-" + ils.toString().hashCode())
                .put("au_hash", auction.length() == 0 ? "" : "au-" + auction.toString().hashCode())
                .put("c_au", auctionCount)
                .put("ap_open", driver.optInt("ap_open")); // 1: the server opened the open pool for the driver
    }

    /** A hot or open pool order becomes the driver's (sts 8), unless it is gone (17) or changed since the list (192). */
    private JSONObject take(Request r, String pool) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        JSONObject order = r.store.find("orders", "ID", r.longParam("id", -1));
        if (order == null || !order.optString("pool").equals(pool) || !order.optString("state").equals("pool")) {
            return Request.reply(17);
        }
        if (!r.param("hash").equals(order.optString("hash"))) return Request.reply(192);
        order.put("state", "taken").put("id_dr", driver.optLong("id_dr"));
        OrdersHandlers.setStatus(driver, OrdersHandlers.NOT_ARRIVED);
        StubServer.log("driver " + driver.optLong("id_dr") + " took " + pool + " pool order " + order.optLong("ID"));
        return Request.reply(8).put("idoacc", order.optLong("ID"));
    }

    /** A pre-order is booked for the driver (sts 84); it then lists among the driver's booked orders. */
    private JSONObject book(Request r) throws Exception {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        JSONObject order = r.store.find("orders", "ID", r.longParam("id", -1));
        if (order == null || !order.optString("state").equals("pool")) return Request.reply(17);
        if (!r.param("hash").equals(order.optString("hash"))) return Request.reply(192);
        order.put("state", "booked").put("id_dr", driver.optLong("id_dr"));
        StubServer.log("driver " + driver.optLong("id_dr") + " booked pre-order " + order.optLong("ID"));
        return Request.reply(84);
    }

    /** The driver gives up a booked order: it goes back to the pre-order pool (sts 8). */
    private JSONObject cancelBook(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        for (JSONObject order : r.store.where("orders", "id_dr", driver.optLong("id_dr"))) {
            if (order.optString("state").equals("booked") && order.optString("pool").equals("pre")) {
                order.put("state", "pool").remove("id_dr");
                return Request.reply(8);
            }
        }
        return Request.reply(2);
    }

    /** The driver's raise on top of the client's (status 1); it must be positive. */
    private JSONObject accelerate(Request r) throws Exception {
        if (r.signedInDriver() == null) return Request.reply(-1);
        JSONObject order = r.store.find("orders", "ID", r.longParam("id", -1));
        long price = r.longParam("price", 0);
        if (order == null || price <= 0) return status(0);
        order.put("accel_driver", price).put("up_v", order.optInt("up_v") + 1);
        return status(1);
    }

    /** An auction order in the form the app's auction list reads ("au_ordres"). */
    private static JSONObject auctionJson(JSONObject order) {
        JSONArray addresses = new JSONArray()
                .put(new JSONObject().put("a", order.optString("A_IN")).put("a_city", order.optString("a_in_city"))
                        .put("x", order.optDouble("X")).put("y", order.optDouble("Y")));
        if (order.has("A_OUT_1")) {
            addresses.put(new JSONObject().put("a", order.optString("A_OUT_1")).put("a_city", order.optString("a_out_city"))
                    .put("x", order.optDouble("X2")).put("y", order.optDouble("Y2")));
        }
        long left = Math.max(0, (order.optLong("until") - System.currentTimeMillis()) / 1000);
        return new JSONObject()
                .put("_id", String.valueOf(order.optLong("ID")))
                .put("status", 0)
                .put("addresses", addresses)
                .put("end_price", order.optInt("price"))
                .put("base_price", order.optInt("base_price", order.optInt("price")))
                .put("price", order.optInt("price"))
                .put("dr_price", order.optInt("dr_price"))
                .put("type_auto", order.optInt("car_class", 1))
                .put("type_money", order.optInt("pay_type", 0))
                .put("dist_to_order", order.optInt("ord_dist"))
                .put("ttl", left)
                .put("date_add_local", Store.now())
                .put("cnt_dr", order.optInt("drivers_count", 1))
                .put("h9", order.optString("hash"));
    }

    /** The auction of the driver's city (sts 165); each order runs "ttl_sec" seconds from the first read. */
    private JSONObject auction(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        JSONArray out = new JSONArray();
        StringBuilder hash = new StringBuilder();
        for (JSONObject order : pool(r, driver, "auction")) {
            if (!order.has("until")) order.put("until", System.currentTimeMillis() + order.optLong("ttl_sec", 600) * 1000L);
            out.put(auctionJson(order));
            hash.append(order.optLong("ID")).append(':').append(order.optInt("dr_price")).append(';');
        }
        return Request.reply(165).put("au_ordres", out).put("au_hash", hash.length() == 0 ? "" : "au-" + hash.toString().hashCode());
    }

    /** The driver's bid (sts 76): it must lie between the order's base price and three times it. */
    private JSONObject bid(Request r) throws Exception {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        JSONObject order = r.store.find("orders", "ID", r.longParam("id", -1));
        if (order == null || !order.optString("pool").equals("auction") || !order.optString("state").equals("pool")) return Request.reply(17);
        long price = r.longParam("price", 0);
        int base = order.optInt("base_price", order.optInt("price"));
        if (price < base || price > 3L * base) return Request.error("Цена вне допустимых границ");
        order.put("dr_price", price).put("bid_by", driver.optLong("id_dr"));
        StubServer.log("driver " + driver.optLong("id_dr") + " bid " + price + " for auction order " + order.optLong("ID"));
        return Request.reply(76);
    }

    /** Taking an auction order at the client's price (sts 167, auction_sts 1 and the order id; 2 when gone; 70 when the price changed). */
    private JSONObject tryGetAuction(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        JSONObject order = r.store.find("orders", "ID", r.longParam("id", -1));
        if (order == null || !order.optString("pool").equals("auction") || !order.optString("state").equals("pool")) {
            return Request.reply(167).put("auction_sts", 2);
        }
        // The client changed the price since the list: the server's message (sts 70, MMSG) tells the new one.
        if (r.longParam("price", -1) != order.optInt("price")) {
            return Request.reply(70).put("MMSG", "Клиент изменил цену заказа: " + order.optInt("price") + " ₽");
        }
        order.put("state", "taken").put("id_dr", driver.optLong("id_dr"));
        OrdersHandlers.setStatus(driver, OrdersHandlers.NOT_ARRIVED);
        StubServer.log("driver " + driver.optLong("id_dr") + " took auction order " + order.optLong("ID"));
        return Request.reply(167).put("auction_sts", 1).put("idoacc", order.optLong("ID"));
    }
}
