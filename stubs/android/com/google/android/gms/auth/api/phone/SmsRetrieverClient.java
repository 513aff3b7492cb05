/*
 * Stand-in for Play services' SmsRetrieverClient (see SmsRetriever): startSmsRetriever asks the
 * stand-in server's SMS outbox (route /sms_outbox) every half second for up to five minutes and
 * broadcasts to this app, with status SUCCESS, the newest message (sent at most 5 s before the
 * start or later) unless it was delivered before; a message is taken once it is 2 s old, as an SMS arrives a
 * little after it is sent. None in time gives the TIMEOUT status, as the real client does. An
 * interrupted retriever thread (its app gone) stops and hands nothing over.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.ApiConfig;

public class SmsRetrieverClient {
    private static final long POLL_MS = 500, WAIT_MS = 5 * 60 * 1000, SENT_BEFORE_START_S = 5, ARRIVAL_S = 2;
    /** Messages already handed over (date and text), so a message is delivered once. */
    private static final Set<String> delivered = new HashSet<>();

    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> startSmsRetriever() {
        String outbox = ApiConfig.baseUrl.INSTANCE.resolve() + "/sms_outbox";
        Thread thread = new Thread(() -> waitForSms(outbox), "sms-retriever");
        thread.setDaemon(true);
        thread.start();
        return Tasks.forResult(null);
    }

    private void waitForSms(String outbox) {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() < start + WAIT_MS && !Thread.currentThread().isInterrupted()) {
            String text = newestMessage(outbox, (System.currentTimeMillis() - start) / 1000 + SENT_BEFORE_START_S);
            // An interrupted retriever (its app went) hands nothing over.
            if (Thread.currentThread().isInterrupted()) return;
            if (text != null) {
                broadcast(new Status(CommonStatusCodes.SUCCESS), text);
                return;
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (!Thread.currentThread().isInterrupted()) broadcast(new Status(CommonStatusCodes.TIMEOUT), null);
    }

    private static String newestMessage(String outbox, long within) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(outbox).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("within=" + within).getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            JSONArray messages = new JSONObject(body.toString("UTF-8")).optJSONArray("array");
            if (messages != null && messages.length() > 0) {
                JSONObject sms = messages.getJSONObject(messages.length() - 1);
                String id = sms.optString("DAT") + sms.optString("text");
                synchronized (delivered) {
                    // The newest message, handed over once it has "arrived"; an older one came before.
                    if (delivered.contains(id) || sms.optLong("age") < ARRIVAL_S) return null;
                    delivered.add(id);
                    return sms.optString("text");
                }
            }
        } catch (Exception ignored) {
            // No server yet, or not reachable: asked again on the next poll.
        }
        return null;
    }

    private void broadcast(Status status, String text) {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(context.getPackageName())
                .putExtra(SmsRetriever.EXTRA_STATUS, status);
        if (text != null) intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text);
        context.sendBroadcast(intent);
    }
}
