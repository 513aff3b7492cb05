/*
 * Stand-in server: a handler answers one request type from the store (and may change it). Each part
 * writes its handlers in a HandlerSet of its own.
 */
package stubserver;

import org.json.JSONObject;

public interface Handler {
    /** The reply JSON (with "sts" and the keys the app's parsers read). Runs holding the store's lock. */
    JSONObject handle(Request request) throws Exception;
}
