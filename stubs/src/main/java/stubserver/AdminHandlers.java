/*
 * Stand-in server: the tester's log upload (admin screen, FileLogger). UPLOAD_DEVICE_LOGS carries a
 * title, the log ("d": Base64 of its deflated text) and the driver's photo code ("code", the
 * "dr_img_code" that DRIVER_INFO gives: "dr" and the driver's id). The text is kept in table
 * "device_logs" under the driver the code names; an unknown code is refused.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.zip.Inflater;
import org.json.JSONObject;

public final class AdminHandlers implements HandlerSet {
    @Override
    public void register(Map<String, Handler> handlers) {
        handlers.put("UPLOAD_DEVICE_LOGS", AdminHandlers::uploadLogs);
    }

    private static JSONObject uploadLogs(Request r) throws Exception {
        JSONObject driver = null;
        for (JSONObject d : r.store.rows("drivers")) {
            if (("dr" + d.optInt("id_dr")).equals(r.param("code"))) driver = d;
        }
        if (driver == null || r.param("d").isEmpty()) return Request.reply(0).put("status", 0);
        r.store.add("device_logs", new JSONObject().put("id", r.store.nextId("device_logs", "id"))
                .put("id_dr", driver.optInt("id_dr")).put("title", r.param("title"))
                .put("text", inflate(Base64.getDecoder().decode(r.param("d")))).put("received", Store.now()));
        return Request.reply(1).put("status", 1);
    }

    private static String inflate(byte[] deflated) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(deflated);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            if (count == 0 && inflater.needsInput()) break;
            out.write(buffer, 0, count);
        }
        inflater.end();
        return out.toString(StandardCharsets.UTF_8);
    }
}
