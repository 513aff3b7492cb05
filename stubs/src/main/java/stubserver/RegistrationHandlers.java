/*
 * Stand-in server: sign-up of new drivers and their vehicles (the app's Ut / PultUtApi requests),
 * the policy a driver must accept before entering (CONFIRM_POLICY, and ENTER's answer 188 for a
 * driver whose row says "policy_accepted": false), and the SMS outbox that the Android-side SMS
 * retriever stand-in reads. Codes "sent by SMS" are printed to the log and kept in table "sms".
 * Tables: "applicants" (one per phone: city, code hash, the form's fields, the vehicle's fields),
 * "ut_codes" (codes sent for sign-up), "reg_options" (the choices of the forms' select fields).
 */
package stubserver;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class RegistrationHandlers implements HandlerSet {
    /** Form field ids of the app's FieldForm.FieldId that a driver's and a vehicle's forms send. */
    private static final int AUTO_FIRST_ID = 14, AUTO_LAST_ID = 19;

    @Override
    public void register(Map<String, Handler> handlers) {
        handlers.put("UT_CITIES", this::cities);
        handlers.put("UT_GENERATE_SMS", this::generateSms);
        handlers.put("UT_ACTIVATE", this::activate);
        handlers.put("UT_GENERATE_CRYPTO_KEYS", this::generateKeys);
        handlers.put("UT_STATUS", r -> withApplicant(r, a -> status(r.store, a.optJSONObject("form"), a.optInt("ch", 0), false)));
        handlers.put("UT_UPLOAD_DATA", r -> withApplicant(r, a -> uploadForm(r, a)));
        handlers.put("UT_AUTO_STATUS", r -> withApplicant(r, a -> autoStatus(r.store, a)));
        handlers.put("UT_UPLOAD_AUTO_DATA", r -> withApplicant(r, a -> uploadAuto(r, a)));
        handlers.put("AUTO_STATUS", r -> withDriver(r, d -> autoStatus(r.store, d)));
        handlers.put("UPLOAD_AUTO_DATA", r -> withDriver(r, d -> uploadAuto(r, d)));
        handlers.put("CONFIRM_POLICY", this::confirmPolicy);
        handlers.put("SMS_OUTBOX", this::smsOutbox);
        Handler enter = handlers.get("ENTER");
        if (enter != null) handlers.put("ENTER", r -> policyPending(r) ? askPolicy(r) : enter.handle(r));
    }

    private interface Body {
        JSONObject reply(JSONObject row) throws Exception;
    }

    private static JSONObject status(int status) {
        return Request.reply(status).put("status", status);
    }

    private static JSONObject error(String message) {
        return status(0).put("custom_msg", message);
    }

    /** The cities that take drivers of the operator (the service's name, as the cities' "wcity"). */
    private JSONObject cities(Request r) {
        JSONArray array = new JSONArray();
        for (JSONObject city : r.store.rows("cities")) {
            if (city.optString("wcity").equalsIgnoreCase(r.param("op"))) {
                array.put(new JSONObject().put("id", city.opt("id")).put("n", city.optString("n")));
            }
        }
        return status(1).put("array", array);
    }

    private boolean isDriver(Store store, String phone) {
        return store.find("drivers", "phone", phone) != null;
    }

    /** A code for the phone, "sent by SMS" (status 1); a driver's own phone signs in instead. */
    private JSONObject generateSms(Request r) {
        String phone = r.param("phone");
        if (isDriver(r.store, phone)) return error("Этот номер уже зарегистрирован: войдите по нему");
        for (JSONObject old : r.store.where("ut_codes", "phone", phone)) r.store.remove("ut_codes", old);
        String code = Wire.randomDigits(4);
        r.store.add("ut_codes", new JSONObject().put("phone", phone).put("city", r.param("city")).put("code", code));
        sms(r.store, phone, "Код регистрации: " + code);
        return status(1);
    }

    static void sms(Store store, String phone, String text) {
        store.add("sms", new JSONObject().put("phone", phone).put("text", text).put("DAT", Store.now()));
        StubServer.log("SMS to +" + phone + ": " + text);
    }

    /** The app sends the code as the MD5 hex of what was typed (KeyCodec), and keeps it so. */
    private static String codeHash(String code) {
        return Wire.md5Hex(code);
    }

    /** The right code opens (or reopens) the phone's application (1); a wrong one 2; a driver's phone 3. */
    private JSONObject activate(Request r) {
        String phone = r.param("phone");
        if (isDriver(r.store, phone)) return status(3);
        for (JSONObject sent : r.store.where("ut_codes", "phone", phone)) {
            String hash = codeHash(sent.optString("code"));
            if (hash.equals(r.param("code"))) {
                JSONObject applicant = r.store.find("applicants", "phone", phone);
                if (applicant == null) applicant = r.store.add("applicants", new JSONObject().put("phone", phone)
                        .put("id_auto", r.store.nextId("applicants", "id_auto")));
                applicant.put("city", r.param("city")).put("code", hash);
                return status(1);
            }
        }
        return status(2);
    }

    /** The key exchange of a confirmed phone; the key then opens its encrypted requests. */
    private JSONObject generateKeys(Request r) {
        JSONObject applicant = r.store.find("applicants", "phone", r.param("phone"));
        if (applicant == null || !applicant.optString("code").equals(r.param("code"))) return status(2);
        String[] bAndShared = Wire.exchange(new BigInteger(r.param("g")), new BigInteger(r.param("p")), new BigInteger(r.param("A")));
        String keyId = String.valueOf(r.store.nextId("aes_keys", "key_id"));
        r.store.add("aes_keys", new JSONObject().put("key_id", keyId).put("key", Wire.keyFromSecret(bAndShared[1])));
        return status(1).put("B", bAndShared[0]).put("key_id", keyId).put("key_ttl", SignInHandlers.KEY_TTL_SEC);
    }

    /** The phone's application when its code matches (status 2 sends the app back to the start). */
    private JSONObject withApplicant(Request r, Body body) throws Exception {
        JSONObject applicant = r.store.find("applicants", "phone", r.param("phone"));
        if (applicant == null || !applicant.optString("code").equals(r.param("code"))) return status(2);
        return body.reply(applicant);
    }

    private JSONObject withDriver(Request r, Body body) throws Exception {
        JSONObject driver = r.signedInDriver();
        return driver == null ? status(-405) : body.reply(driver);
    }

    /**
     * ResponseParser.parseSelectionState's keys: "ch" (the decision), "loaded" (the ids sent),
     * "to_reload" (fields to fix) and "sel_data" (the choices of select fields).
     */
    private static JSONObject status(Store store, JSONObject fields, int channel, boolean auto) {
        JSONArray loaded = new JSONArray();
        if (fields != null) for (String id : fields.keySet()) loaded.put(Integer.parseInt(id));
        JSONObject selData = new JSONObject();
        for (JSONObject option : store.rows("reg_options")) {
            int field = option.optInt("field");
            if ((field >= AUTO_FIRST_ID && field <= AUTO_LAST_ID) != auto) continue;
            JSONArray choices = selData.optJSONArray(String.valueOf(field));
            if (choices == null) selData.put(String.valueOf(field), choices = new JSONArray());
            choices.put(new JSONObject().put("k", option.optString("k")).put("v", option.optString("v")));
        }
        return status(1).put("ch", channel).put("loaded", loaded).put("to_reload", new JSONArray()).put("sel_data", selData);
    }

    /** The form as {"id": value}; a photo keeps its size only. */
    private static JSONObject fields(String json) {
        JSONArray data = new JSONObject(json).getJSONArray("data");
        JSONObject fields = new JSONObject();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            fields.put(String.valueOf(item.optInt("id")), item.has("s") ? "photo, " + item.optInt("s") + " bytes" : item.optString("d"));
        }
        return fields;
    }

    /** The driver's form, GOST 28147-89 under the session key (Gost89); it then waits for the check. */
    private JSONObject uploadForm(Request r, JSONObject applicant) {
        String key = Protocol.aesKey(r.store, r.param("key_id"));
        if (key == null) return status(-405);
        JSONObject fields;
        try {
            fields = fields(Gost89.decrypt(key, r.param("d")));
        } catch (RuntimeException e) {
            return error("Заявка не расшифрована");
        }
        applicant.put("form", fields).put("ch", 0).put("city", r.param("city"));
        StubServer.log("application of +" + applicant.optString("phone") + ": " + fields);
        return status(1);
    }

    /** A vehicle's status: none sent yet is "ch" -1. */
    private static JSONObject autoStatus(Store store, JSONObject owner) {
        JSONObject auto = owner.optJSONObject("auto");
        return status(store, auto, auto == null ? -1 : owner.optInt("auto_ch", 0), true).put("_id_auto", owner.opt("id_auto"));
    }

    /** The vehicle's form in the app's StringCodec form; it then waits for the check. */
    private JSONObject uploadAuto(Request r, JSONObject owner) {
        JSONObject fields = fields(Wire.decodeText(r.param("d")));
        String plate = fields.optString(String.valueOf(14));
        for (JSONObject other : r.store.rows("applicants")) {
            JSONObject auto = other.optJSONObject("auto");
            if (other != owner && auto != null && !plate.isEmpty() && plate.equals(auto.optString("14"))) {
                return status(0).put("error_no", 11);
            }
        }
        owner.put("auto", fields).put("auto_ch", 0);
        StubServer.log("vehicle of " + owner.optString("phone") + ": " + fields);
        return status(1);
    }

    private static boolean policyPending(Request r) {
        JSONObject driver = r.driver();
        return driver != null && !driver.optBoolean("policy_accepted", true);
    }

    /** 188: the policy must be accepted; the code that accepts it goes by SMS. */
    private JSONObject askPolicy(Request r) {
        JSONObject driver = r.driver();
        String code = Wire.randomDigits(4);
        driver.put("policy_code", code);
        sms(r.store, driver.optString("phone"), "Код подтверждения: " + code);
        return Request.reply(188).put("wcity", SignInHandlers.city(r.store, driver).optString("wcity"));
    }

    /** 190: accepted (the app enters again); 191: wrong code. */
    private JSONObject confirmPolicy(Request r) {
        JSONObject driver = r.driver();
        if (driver == null || !driver.optString("policy_code").equals(r.param("code").trim())) return Request.reply(191);
        driver.put("policy_accepted", true).remove("policy_code");
        return Request.reply(190);
    }

    /** The SMS sent in the last "within" seconds, oldest first, each with its "age" in seconds (the SMS retriever stand-in). */
    private JSONObject smsOutbox(Request r) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        JSONArray array = new JSONArray();
        for (JSONObject sms : r.store.rows("sms")) {
            long age = (now - format.parse(sms.optString("DAT")).getTime()) / 1000;
            if (age <= r.longParam("within", 60)) array.put(Store.copy(sms).put("age", age));
        }
        return Request.reply(1).put("array", array);
    }
}
