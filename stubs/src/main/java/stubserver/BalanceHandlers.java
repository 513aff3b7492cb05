/*
 * Stand-in server: the balance part's handlers. The driver's balance is the "balance" field of the
 * driver's row; every change of it (refill from a bank card, withdrawals to a Tinkoff card, through
 * Senim or Expay, transfers to clients, fuel card refills, paid shifts and partner shop purchases)
 * goes through change(), which also adds the line to the history table "balance" (the keys the app
 * reads for "hst"). A sum over the balance is refused. Seeded tables: "balance_settings" (per city:
 * the withdraw methods and the refill, merged into GET_PULT_SETTINGS), "bank_cards" (kind "payment"
 * or "tinkoff"), "fuel_cards", "paid_shifts", "shop_groups", "shop_products"; requests add
 * "bought_shifts", "shop_codes", "client_transfers" and "withdrawals" rows.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONObject;

public final class BalanceHandlers implements HandlerSet {
    private static final Random RANDOM = new Random();

    @Override
    public void register(Map<String, Handler> handlers) {
        Handler pultSettings = handlers.get("GET_PULT_SETTINGS");
        if (pultSettings != null) handlers.put("GET_PULT_SETTINGS", r -> {
            JSONObject reply = pultSettings.handle(r);
            JSONObject driver = r.signedInDriver();
            JSONObject sett = driver == null ? null : r.store.find("balance_settings", "city", driver.opt("city"));
            if (sett != null) for (String key : sett.keySet()) if (!key.equals("city")) reply.put(key, sett.get(key));
            return reply;
        });
        handlers.put("BALANCE_DETAILING", r -> signedIn(r, d -> history(r, d)));

        handlers.put("GET_PAYMENTS_LIST", r -> signedIn(r, d -> cards(r.store, d, "payment")));
        handlers.put("ADD_PAYMENT_CARD", r -> signedIn(r, d -> bindCard(r.store, d, "payment")));
        handlers.put("REMOVE_PAYMENT_CARD", r -> signedIn(r, d -> unbindCard(r, d, "payment")));
        // No bank is asked and no card is charged: a known card of the driver and a sum from 1 to
        // 100000 are credited to the balance at once.
        handlers.put("REFILL_BALANCE", r -> signedIn(r, d -> {
            JSONObject card = card(r.store, d, "payment", r.param("card"));
            long sum = r.longParam("amt", 0);
            if (card == null || sum <= 0) return status(0).put("error", new JSONArray().put("card_not_found"));
            if (sum > 100000) return status(0).put("error", new JSONArray().put("amount_exceed"));
            // A repeated payment id (the app resends it after a lost reply) is not charged twice.
            if (!once(r, d, "REFILL")) return status(1).put("b", d.optInt("balance"));
            change(r.store, d, (int) sum, "Пополнение с карты " + card.optString("CardName"), 0);
            return status(1).put("b", d.optInt("balance"));
        }));

        handlers.put("GET_TINKOFF_CARDS", r -> signedIn(r, d -> cards(r.store, d, "tinkoff")));
        handlers.put("ADD_TINKOFF_CARD", r -> signedIn(r, d -> bindCard(r.store, d, "tinkoff")));
        handlers.put("REMOVE_TINKOFF_CARD", r -> signedIn(r, d -> unbindCard(r, d, "tinkoff")));
        handlers.put("WITHDRAW_TINKOFF", r -> signedIn(r, d -> {
            JSONObject card = card(r.store, d, "tinkoff", r.param("card"));
            if (card == null) return status(0).put("error", new JSONArray().put("card_is_not_allowed"));
            return withdraw(r, d, r.longParam("amt", 0), "Вывод на карту " + card.optString("CardName"), "driver_balance_error");
        }));
        handlers.put("PAYMENTS_WITHDRAW_SENIM", r -> signedIn(r, d ->
                withdraw(r, d, r.longParam("amt", 0), "Вывод через Senim на " + r.param("ph"), "not_enought_balance")));
        handlers.put("EXPAY_WITHDRAW", r -> signedIn(r, d ->
                withdraw(r, d, r.longParam("sum", 0), "Вывод через Expay", "not_enought_balance")));

        handlers.put("SEND_MONEY_TO_CLIENT", r -> signedIn(r, d -> {
            long sum = r.longParam("amt", 0);
            if (sum <= 0 || sum > d.optInt("balance")) return status(0).put("custom_msg", "Недостаточно средств на балансе");
            // Nothing reaches the client: the transfer is only a "client_transfers" row and a line
            // in the driver's balance history.
            r.store.add("client_transfers", new JSONObject().put("id_dr", d.opt("id_dr")).put("phone", r.param("ph")).put("sum", sum).put("DAT", Store.now()));
            change(r.store, d, (int) -sum, "Перевод клиенту " + r.param("ph"), 0);
            return status(1).put("b", d.optInt("balance"));
        }));

        handlers.put("GET_FUEL_CARDS", r -> signedIn(r, d -> {
            JSONArray cards = new JSONArray();
            for (JSONObject card : r.store.where("fuel_cards", "id_dr", d.opt("id_dr"))) cards.put(Store.copy(card));
            return Request.reply(1).put("arr_cards", cards);
        }));
        handlers.put("GET_FUEL_CARD_BALANCE", r -> signedIn(r, d -> {
            JSONObject card = fuelCard(r.store, d, r.param("id"));
            return card == null ? Request.error("Карта не найдена") : Request.reply(106).put("balance", card.optInt("balance"));
        }));
        // 104: refilled; 107: over the card's day limit; 105: over the driver's balance (what is left).
        handlers.put("REFILL_FUEL_CARD_BALANCE", r -> signedIn(r, d -> {
            JSONObject card = fuelCard(r.store, d, r.param("id"));
            long sum = (long) r.doubleParam("m", 0);
            if (card == null || sum <= 0) return Request.error("Карта не найдена");
            if (sum > card.optInt("day_limit")) return Request.reply(107).put("max_day_limit", card.optInt("day_limit"));
            if (sum > d.optInt("balance")) return Request.reply(105).put("balance", d.optInt("balance")).put("min_balance", 0);
            // No fuel card operator is asked: the card's own "balance" field is raised here and
            // the driver's balance lowered by the same sum.
            card.put("balance", card.optInt("balance") + sum);
            change(r.store, d, (int) -sum, "Пополнение топливной карты " + card.optString("card_number"), 0);
            return Request.reply(104);
        }));
        // The discount code of the PTK fuel cards: a new one-time code each time it is asked.
        handlers.put("PTK_DYNAMIC_CODE", r -> new JSONObject().put("dynamic_code", String.format("%06d", RANDOM.nextInt(1000000))));

        handlers.put("GET_PAID_SHIFTS", r -> signedIn(r, d -> {
            JSONArray offers = new JSONArray();
            for (JSONObject shift : r.store.where("paid_shifts", "city", d.opt("city"))) offers.put(Store.copy(shift));
            JSONArray bought = new JSONArray();
            for (JSONObject row : r.store.where("bought_shifts", "id_dr", d.opt("id_dr"))) bought.put(Store.copy(row));
            return Request.reply(173).put("asht", offers).put("ashtr", bought);
        }));
        // Bought with the balance (srate 0) or with the driver's points (srate 1); 202 when bought.
        handlers.put("BUY_SHIFT", r -> signedIn(r, d -> {
            JSONObject shift = null;
            for (JSONObject row : r.store.where("paid_shifts", "city", d.opt("city"))) {
                if (row.optString("id").equals(r.param("id"))) shift = row;
            }
            if (shift == null) return Request.error("Смена недоступна");
            int cost = shift.optInt("p");
            if (shift.optInt("srate") == 1) {
                if (cost > d.optInt("balls")) return Request.error("Недостаточно баллов");
                d.put("balls", d.optInt("balls") - cost);
            } else {
                if (cost > d.optInt("balance")) return Request.error("Недостаточно средств на балансе");
                change(r.store, d, -cost, "Покупка смены «" + shift.optString("n") + "»", 0);
            }
            JSONObject bought = Store.copy(shift).put("id", r.store.nextId("bought_shifts", "id")).put("id_sh", shift.opt("id"))
                    .put("id_dr", d.opt("id_dr")).put("day", r.param("day"));
            bought.remove("n");
            r.store.add("bought_shifts", bought);
            return Request.reply(202);
        }));

        handlers.put("PARTNERS_SHOPS_GET", r -> signedIn(r, d -> shops(r.store, d, Request.reply(180))));
        // The sum ("qty") is paid from the balance, which keeps the city's minimum; the code comes back.
        handlers.put("PARTNERS_SHOPS_BUY_PRODUCT", r -> signedIn(r, d -> {
            JSONObject product = null;
            for (JSONObject row : r.store.where("shop_products", "city", d.opt("city"))) {
                if (row.optString("id").equals(r.param("id"))) product = row;
            }
            long sum = r.longParam("qty", 0);
            if (product == null) return Request.error("Товар не найден");
            if (sum <= 0 || sum > product.optInt("limit")) return Request.error("Можно не больше " + product.optInt("limit"));
            if (sum + minBalance(r.store, d) > d.optInt("balance")) return Request.error("Недостаточно средств на балансе");
            change(r.store, d, (int) -sum, "Покупка: " + product.optString("n"), 0);
            // No partner shop is asked: the code is eight random digits, its "dat" lies 30 days
            // ahead, and the QR field stays empty.
            String code = String.format("%08d", RANDOM.nextInt(100000000));
            JSONObject row = r.store.add("shop_codes", new JSONObject().put("id_dr", d.opt("id_dr")).put("id", product.opt("id"))
                    .put("code", code).put("qr", "").put("dat", new JSONObject().put("$date", System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
            JSONObject reply = Store.copy(row);
            reply.remove("id_dr");
            return Request.reply(1).put("codes", new JSONArray().put(reply));
        }));
    }

    private interface DriverHandler {
        JSONObject handle(JSONObject driver) throws Exception;
    }

    private static JSONObject signedIn(Request r, DriverHandler handler) throws Exception {
        JSONObject driver = r.signedInDriver();
        return driver == null ? Request.reply(-1) : handler.handle(driver);
    }

    private static JSONObject status(int status) {
        return Request.reply(1).put("status", status);
    }

    /** Changes the driver's balance by delta and writes the history line (as "hst" rows read). */
    static void change(Store store, JSONObject driver, int delta, String note, long orderId) {
        int before = driver.optInt("balance");
        driver.put("balance", before + delta);
        store.add("balance", new JSONObject().put("id_dr", driver.opt("id_dr")).put("ID_ORDER", orderId).put("DAT", Store.now())
                .put("B", before + delta).put("B_PREV", before).put("A_IN", "").put("BAL_NOTE", note));
    }

    /** Whether this payment id ("rand") of the driver is new for the request kind; remembers it. */
    private static boolean once(Request r, JSONObject driver, String kind) {
        String key = driver.opt("id_dr") + ":" + kind + ":" + r.param("rand");
        if (r.param("rand").isEmpty() || r.store.find("payment_ids", "key", key) == null) {
            r.store.add("payment_ids", new JSONObject().put("key", key));
            return true;
        }
        return false;
    }

    /**
     * Withdrawals move no money: whatever card, phone or service the request names, the sum is
     * only taken off the balance and kept as a "withdrawals" row.
     */
    private static JSONObject withdraw(Request r, JSONObject driver, long sum, String note, String overBalance) {
        if (sum <= 0) return status(0).put("error", new JSONArray().put("min_sum_error"));
        if (sum > driver.optInt("balance")) return status(0).put("error", new JSONArray().put(overBalance));
        if (once(r, driver, r.type)) {
            r.store.add("withdrawals", new JSONObject().put("id_dr", driver.opt("id_dr")).put("type", r.type).put("sum", sum).put("DAT", Store.now()));
            change(r.store, driver, (int) -sum, note, 0);
        }
        return status(1);
    }

    /** The history of the period from..to (seconds): "hst" rows as stored, "array" rows as taxi drivers read them. */
    private static JSONObject history(Request r, JSONObject driver) throws Exception {
        long from = r.longParam("from", 0) * 1000;
        long to = r.longParam("to", Long.MAX_VALUE / 1000) * 1000;
        long order = r.longParam("amt", 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONArray hst = new JSONArray();
        JSONArray array = new JSONArray();
        for (JSONObject row : r.store.where("balance", "id_dr", driver.opt("id_dr"))) {
            Date date = format.parse(row.optString("DAT"));
            if (date.getTime() < from || date.getTime() > to) continue;
            if (order > 0 && row.optLong("ID_ORDER") != order) continue;
            hst.put(Store.copy(row));
            String dat = row.optString("DAT");
            array.put(new JSONObject().put("b", row.optInt("B")).put("pb", row.optInt("B_PREV")).put("id", row.optLong("ID_ORDER"))
                    .put("dat", dat.substring(0, 10)).put("tm", dat.substring(11)).put("note", row.optString("BAL_NOTE"))
                    .put("a_in", row.optString("A_IN")).put("dat_ord", dat).put("c_a_cl", row.optInt("C_TOTAL_W_DOP"))
                    .put("t_m", row.optInt("TYPE_MONEY", -1)));
        }
        return Request.reply(1).put("status", 1).put("hst", hst).put("array", array).put("b", driver.optInt("balance"));
    }

    private static JSONObject cards(Store store, JSONObject driver, String kind) {
        JSONArray array = new JSONArray();
        for (JSONObject card : store.where("bank_cards", "id_dr", driver.opt("id_dr"))) {
            if (card.optString("kind").equals(kind)) array.put(Store.copy(card));
        }
        return status(1).put("array", array);
    }

    private static JSONObject card(Store store, JSONObject driver, String kind, String id) {
        for (JSONObject card : store.where("bank_cards", "id_dr", driver.opt("id_dr"))) {
            if (card.optString("kind").equals(kind) && card.optString("CardId").equals(id)) return card;
        }
        return null;
    }

    /** The bank's card binding: the card the page binds is added, and the page's address comes back. */
    private static JSONObject bindCard(Store store, JSONObject driver, String kind) {
        // No bank page is opened: a card named "MIR" with four random digits is bound to the
        // driver at once, and "about:blank" with the card's id comes back as the page.
        String digits = String.format("%04d", RANDOM.nextInt(10000));
        String id = kind + "-" + driver.opt("id_dr") + "-" + store.nextId("bank_cards", "n");
        store.add("bank_cards", new JSONObject().put("id_dr", driver.opt("id_dr")).put("kind", kind).put("n", store.nextId("bank_cards", "n"))
                .put("CardId", id).put("CardName", "MIR " + digits).put("CardHolder", driver.optString("fio")).put("IsActive", true));
        return status(1).put("url", "about:blank#" + id);
    }

    private static JSONObject unbindCard(Request r, JSONObject driver, String kind) {
        JSONObject card = card(r.store, driver, kind, r.param("card"));
        if (card == null) return status(0).put("error", new JSONArray().put("card_not_found"));
        r.store.remove("bank_cards", card);
        return status(1);
    }

    private static JSONObject fuelCard(Store store, JSONObject driver, String id) {
        for (JSONObject card : store.where("fuel_cards", "id_dr", driver.opt("id_dr"))) {
            if (card.optString("card_id").equals(id)) return card;
        }
        return null;
    }

    private static int minBalance(Store store, JSONObject driver) {
        JSONObject sett = store.find("balance_settings", "city", driver.opt("city"));
        return sett == null ? 0 : sett.optInt("min_balance");
    }

    /** The city's partner products, its shops ("groups"), the driver's bought codes and the minimum balance. */
    private static JSONObject shops(Store store, JSONObject driver, JSONObject reply) {
        JSONArray products = new JSONArray();
        for (JSONObject row : store.where("shop_products", "city", driver.opt("city"))) products.put(Store.copy(row));
        JSONArray groups = new JSONArray();
        for (JSONObject row : store.where("shop_groups", "city", driver.opt("city"))) groups.put(Store.copy(row));
        JSONArray codes = new JSONArray();
        for (JSONObject row : store.where("shop_codes", "id_dr", driver.opt("id_dr"))) {
            JSONObject code = Store.copy(row);
            code.remove("id_dr");
            codes.put(code);
        }
        return reply.put("array", products).put("groups", groups).put("codes", codes).put("min_balance", minBalance(store, driver));
    }
}
