/*
 * Stand-in server: the driver's chats and the messages to support. A chat is the rows of table
 * "chats" (the dispatcher's chat of a driver, or the client's chat of one order): the history asks
 * for the rows after the last id the app has, a send adds the driver's row and answers its id and
 * the chat's last id before it (so the app fetches what it missed). Feedback and payout complaints
 * go into table "support". A plain coordinates tick also hands the driver the inbox messages of table
 * "messages" not yet delivered (sts 14 with "orders", as the app takes server messages), else the notices
 * of table "notices" (sts 170 with "pushes_msg"). The quality
 * department's chat (OKK_CHAT, JSON {"head":{"type"},"body"}) is table "okk": auth_driver hands out a
 * token, sync_chat takes the driver's new messages and answers those after the app's syncId.
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatHandlers implements HandlerSet {

    @Override
    public void register(Map<String, Handler> handlers) {
        handlers.put("NEW_CHAT_MESSAGES", r -> history(r, "CLIENT"));
        handlers.put("CHAT_LOGIST_HISTORY", r -> history(r, "LOGIST"));
        handlers.put("CHAT_CLIENT_SEND", r -> send(r, "CLIENT"));
        handlers.put("CHAT_LOGIST_SEND", r -> send(r, "LOGIST"));
        handlers.put("SEND_FEEDBACK", r -> support(r, "FEEDBACK"));
        handlers.put("SEND_COMPLAINT", r -> support(r, "REQUEST_MONEY"));
        handlers.put("OKK_CHAT", ChatHandlers::okk);
        Handler coordinates = handlers.get("SEND_COORDINATES");
        if (coordinates != null) handlers.put("SEND_COORDINATES", r -> {
            JSONObject reply = coordinates.handle(r);
            // Only a plain tick (no offer, no error) carries the messages, else the notices; its flags stay.
            if (reply.optInt("sts") != 1) return reply;
            JSONArray inbox = deliverInbox(r);
            if (inbox != null) return reply.put("sts", 14).put("orders", inbox);
            JSONArray notices = deliverNotices(r);
            return notices == null ? reply : reply.put("sts", 170).put("pushes_msg", notices);
        });
    }

    /** The rows of one chat of the signed-in driver, oldest first (null when not signed in). */
    private static List<JSONObject> chat(Request r, String chat) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return null;
        List<JSONObject> rows = r.store.where("chats", "id_dr", driver.optLong("id_dr"));
        rows.removeIf(row -> !row.optString("chat").equals(chat)
                || chat.equals("CLIENT") && row.optLong("order") != r.longParam("uid", -1));
        return rows;
    }

    private static JSONObject history(Request r, String chat) {
        List<JSONObject> rows = chat(r, chat);
        if (rows == null) return Request.reply(-1).put("status", -1);
        long last = r.longParam("last", 0);
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            if (row.optLong("i") <= last) continue;
            boolean own = row.optString("from").equals("driver");
            String data = row.optString("d");
            JSONObject item = new JSONObject().put("i", row.optLong("i")).put("t", row.optInt("t"))
                    // Text travels URI-encoded, pictures (base64) and places ("lat,lon") as they are.
                    .put("d", row.optInt("t") == 0 ? URLEncoder.encode(data, StandardCharsets.UTF_8).replace("+", "%20") : data);
            if (chat.equals("CLIENT")) {
                item.put("date", row.optString("dt"));
                if (own) item.put("ic", 1);
            } else {
                item.put("dt", row.optString("dt")).put("l", own ? 0 : 1);
            }
            out.put(item);
        }
        return Request.reply(1).put("status", 1).put("d", out);
    }

    private static JSONObject send(Request r, String chat) {
        List<JSONObject> rows = chat(r, chat);
        if (rows == null) return Request.reply(-1).put("status", -1);
        long previous = rows.isEmpty() ? 0 : rows.get(rows.size() - 1).optLong("i");
        long id = r.store.nextId("chats", "i");
        int type = switch (r.param("tp")) {
            case "IMAGE" -> 1;
            case "LOCATION" -> 2;
            default -> 0;
        };
        JSONObject row = new JSONObject().put("i", id).put("id_dr", r.signedInDriver().optLong("id_dr"))
                .put("chat", chat).put("from", "driver").put("t", type).put("d", r.param("d")).put("dt", Store.now());
        if (chat.equals("CLIENT")) row.put("order", r.longParam("uid", -1));
        r.store.add("chats", row);
        return Request.reply(1).put("status", 1).put("mid", id).put("mid_old", previous);
    }

    /** A message to support is taken: the app counts status 222 (a bare status) as sent. */
    private static JSONObject support(Request r, String type) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return Request.reply(-1);
        r.store.add("support", new JSONObject().put("id_dr", driver.optLong("id_dr")).put("type", type)
                .put("t", r.param("t")).put("dt", Store.now()));
        return Request.reply(222);
    }

    private static JSONObject okk(Request r) {
        JSONObject query = new JSONObject(r.param("json"));
        JSONObject body = query.optJSONObject("body");
        String type = query.optJSONObject("head").optString("type");
        if (type.equals("auth_driver")) {
            JSONObject driver = r.store.find("drivers", "id_dr", body.optJSONObject("auth").optString("driver_id"));
            if (driver == null) return okkReply(0, new JSONObject());
            String token = UUID.randomUUID().toString();
            r.store.add("okk_tokens", new JSONObject().put("token", token).put("id_dr", driver.optLong("id_dr")));
            return okkReply(1, okkMessages(r, driver.optLong("id_dr"), 0).put("token", token));
        }
        JSONObject session = r.store.find("okk_tokens", "token", body.optString("token"));
        // -3: the token is unknown, the app signs in again.
        if (session == null) return okkReply(-3, new JSONObject());
        long driverId = session.optLong("id_dr");
        if (!type.equals("sync_chat")) return okkReply(0, new JSONObject()); // no files are kept here
        JSONArray sent = body.optJSONArray("newMsgs");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject message = sent.getJSONObject(i);
            r.store.add("okk", new JSONObject().put("idx", r.store.nextId("okk", "idx")).put("id_dr", driverId).put("from", "driver")
                    .put("msgType", message.optInt("msgType")).put("msg", message.optString("msg")).put("date", message.optString("date")));
        }
        return okkReply(1, okkMessages(r, driverId, body.optInt("syncId")));
    }

    /** The chat's messages after the given index, with the chat's last index ("syncId"). */
    private static JSONObject okkMessages(Request r, long driverId, long after) {
        JSONArray out = new JSONArray();
        long last = 0;
        for (JSONObject row : r.store.where("okk", "id_dr", driverId)) {
            last = Math.max(last, row.optLong("idx"));
            if (row.optLong("idx") <= after) continue;
            boolean own = row.optString("from").equals("driver");
            out.put(new JSONObject().put("idx", row.optLong("idx")).put("msg", row.optString("msg")).put("msgType", row.optInt("msgType"))
                    .put("date", row.optString("date"))
                    .put("sender", new JSONObject().put("id", own ? driverId : 1).put("name", own ? "" : "Отдел контроля качества")));
        }
        return new JSONObject().put("syncId", last).put("yourId", driverId).put("newMsgs", out);
    }

    private static JSONObject okkReply(int status, JSONObject body) {
        return new JSONObject().put("head", new JSONObject().put("status", status)).put("body", body);
    }

    /** The signed-in driver's rows of the table not yet handed over, now marked delivered (none when not signed in). */
    private static List<JSONObject> undelivered(Request r, String table) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return List.of();
        List<JSONObject> rows = r.store.where(table, "id_dr", driver.optLong("id_dr"));
        rows.removeIf(row -> row.optBoolean("delivered"));
        for (JSONObject row : rows) row.put("delivered", true);
        return rows;
    }

    /** The driver's inbox messages not yet handed over, as the app takes server messages, or null. */
    private static JSONArray deliverInbox(Request r) {
        JSONArray orders = new JSONArray();
        for (JSONObject message : undelivered(r, "messages")) {
            JSONObject body = new JSONObject().put("tp", message.optInt("tp")).put("text", message.optString("text"));
            if (message.has("img1")) body.put("img1", r.url(message.optString("img1")));
            orders.put(new JSONObject().put("A_IN", body.toString()).put("DAT", message.optString("DAT")).put("DIST", ""));
        }
        return orders.length() == 0 ? null : orders;
    }

    /**
     * The driver's notices of table "notices" not yet handed over (sts 170 "pushes_msg": type, title,
     * text, "o" the notice's bits, id_order, "id" the document to send again), or null.
     */
    private static JSONArray deliverNotices(Request r) {
        JSONArray notices = new JSONArray();
        for (JSONObject notice : undelivered(r, "notices")) {
            JSONObject out = Store.copy(notice);
            out.remove("id_dr");
            out.remove("delivered");
            notices.put(out);
        }
        return notices.length() == 0 ? null : notices;
    }
}
