/*
 * Stand-in server: sign-in and session handlers (the key exchange, TCP auth, ENTER, the activation
 * code "sent by SMS" - printed to the server's log instead - ACTIVATE_PULT, GET_SETTINGS and
 * GET_PULT_SETTINGS), answered from the store's drivers, cities, car classes and options.
 */
package stubserver;

import java.math.BigInteger;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SignInHandlers implements HandlerSet {
    /** Seconds an AES key lives; the app counts it valid until 30 minutes before the end. */
    static final int KEY_TTL_SEC = 24 * 3600;

    @Override
    public void register(Map<String, Handler> handlers) {
        handlers.put("GENERATE_AES_KEY", this::generateAesKey);
        handlers.put("AUTH_TCP", r -> Request.reply(1));
        handlers.put("ENTER", this::enter);
        handlers.put("REQUEST_ACTIVATION_CODE", this::requestActivationCode);
        handlers.put("ACTIVATE_PULT", this::activatePult);
        handlers.put("GET_SETTINGS", r -> {
            JSONObject driver = r.signedInDriver();
            return driver == null ? Request.reply(-1) : settings(r.store, driver);
        });
        handlers.put("GET_PULT_SETTINGS", this::pultSettings);
    }

    /** sts 113 with B, key_id and key_ttl (StubServer adds the routes); the key is kept for later requests. */
    private JSONObject generateAesKey(Request r) {
        String[] bAndShared = Wire.exchange(new BigInteger(r.param("g")), new BigInteger(r.param("p")), new BigInteger(r.param("A")));
        String keyId = String.valueOf(r.store.nextId("aes_keys", "key_id"));
        r.store.add("aes_keys", new JSONObject().put("key_id", keyId).put("key", Wire.keyFromSecret(bAndShared[1])));
        return Request.reply(113).put("B", bAndShared[0]).put("key_id", keyId).put("key_ttl", KEY_TTL_SEC);
    }

    /** A known driver on an activated device gets the settings (sts 1); on a new device, sts 80 asks for the SMS code. */
    private JSONObject enter(Request r) {
        JSONObject driver = r.driver();
        if (driver == null) return Request.error("Водитель с таким номером или позывным не найден");
        if (!Protocol.isActivated(r.store, driver, r.device())) {
            return Request.reply(80).put("wcity", city(r.store, driver).optString("wcity"));
        }
        return settings(r.store, driver);
    }

    /** A new code for this driver and device, "sent" by printing it to the log (sts 79: code sent). */
    private JSONObject requestActivationCode(Request r) {
        JSONObject driver = r.driver();
        if (driver == null) return Request.error("Водитель с таким номером или позывным не найден");
        String code = Wire.randomDigits(4);
        for (JSONObject old : r.store.where("codes", "id_dr", driver.opt("id_dr"))) {
            if (old.optString("device").equals(r.device())) r.store.remove("codes", old);
        }
        r.store.add("codes", new JSONObject().put("id_dr", driver.opt("id_dr")).put("device", r.device()).put("code", code));
        r.store.add("sms", new JSONObject().put("phone", driver.optString("phone")).put("text", "Код активации: " + code).put("DAT", Store.now()));
        StubServer.log("SMS to +" + driver.optString("phone") + ": activation code " + code);
        return Request.reply(79);
    }

    /** The right code activates the device (sts 126: the app enters again); a wrong one is refused. */
    private JSONObject activatePult(Request r) {
        JSONObject driver = r.driver();
        if (driver != null) {
            for (JSONObject row : r.store.where("codes", "id_dr", driver.opt("id_dr"))) {
                if (row.optString("device").equals(r.device()) && row.optString("code").equals(r.param("code").trim())) {
                    r.store.remove("codes", row);
                    r.store.add("devices", new JSONObject().put("id_dr", driver.opt("id_dr")).put("device", r.device()));
                    return Request.reply(126).put("cnt_ques", 0);
                }
            }
        }
        return Request.error("Неверный код активации");
    }

    /** The keys that ResponseProcessor.saveSettings reads, from the driver's row and city. */
    static JSONObject settings(Store store, JSONObject driver) {
        return Request.reply(1)
                .put("id_dr", driver.opt("id_dr"))
                .put("dr_city", driver.opt("city"))
                .put("drtp", driver.optInt("drtp", 1))
                .put("wcity", city(store, driver).optString("wcity"))
                .put("d_oferta", driver.optString("d_oferta", "0"))
                .put("cnt_ques", ProfileHandlers.openInterviewCount(store, driver))
                .put("exp", ProfileHandlers.experience(store, driver))
                .put("zm", 0)
                .put("cts", Store.now())
                .put("_sr", 1);
    }

    /** status 1 with the city's options, car classes, currencies, cities and menu settings "plt_sett" (PultSettings.applySettings). */
    private JSONObject pultSettings(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(0).put("status", 0);
        JSONObject city = city(r.store, driver);
        return Request.reply(1).put("status", 1)
                .put("options", new JSONArray(r.store.rows("options")))
                .put("car_classes", carClasses(r.store))
                .put("currencies", new JSONArray(r.store.rows("currencies")))
                .put("cities", new JSONArray(r.store.rows("cities")))
                .put("radios", new JSONArray())
                .put("driver_currency_id", city.optInt("currency"))
                .put("enable_ap_open", city.optInt("enable_ap_open"))
                .put("show_canceled_orders", city.optInt("show_canceled_orders"))
                .put("client_rating_enabled", city.optInt("client_rating_enabled"))
                .put("plt_sett", city.optJSONObject("plt_sett"));
    }

    /** The car classes as ResponseParser.parseCarClasses reads them: [id, name, passengers (a cargo car's loaders)]. */
    private static JSONArray carClasses(Store store) {
        JSONArray classes = new JSONArray();
        for (JSONObject c : store.rows("car_classes")) classes.put(new JSONArray().put(c.opt("id")).put(c.opt("name")).put(c.optInt("passengers")));
        return classes;
    }

    static JSONObject city(Store store, JSONObject driver) {
        JSONObject city = store.find("cities", "id", driver.opt("city"));
        return city == null ? new JSONObject() : city;
    }
}
