/*
 * Stand-in server: the driver's chats and the messages to support. A chat is the rows of table
 * "chats" (the dispatcher's chat of a driver, or the client's chat of one order): the history asks
 * for the rows after the last id the app has, a send adds the driver's row and answers its id and
 * the chat's last id before it (so the app fetches what it missed). Feedback and payout complaints
 * go into table "support". The coordinates loop also hands the driver the inbox messages of table
 * "messages" not yet delivered (sts 14 with "orders", as the app takes server messages).
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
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
        Handler coordinates = handlers.get("SEND_COORDINATES");
        if (coordinates != null) handlers.put("SEND_COORDINATES", r -> {
            JSONObject inbox = deliverInbox(r);
            return inbox != null ? inbox : coordinates.handle(r);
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

    /** The driver's inbox messages not yet handed over, as a server-message reply, or null. */
    private static JSONObject deliverInbox(Request r) {
        JSONObject driver = r.signedInDriver();
        if (driver == null) return null;
        JSONArray orders = new JSONArray();
        for (JSONObject message : r.store.where("messages", "id_dr", driver.optLong("id_dr"))) {
            if (message.optBoolean("delivered")) continue;
            message.put("delivered", true);
            JSONObject body = new JSONObject().put("tp", message.optInt("tp")).put("text", message.optString("text"));
            orders.put(new JSONObject().put("A_IN", body.toString()).put("DAT", message.optString("DAT")).put("DIST", ""));
        }
        return orders.length() == 0 ? null : Request.reply(14).put("orders", orders);
    }
}
