/*
 * Stand-in server: one part's handlers, registered by request type name (the app's RequestType
 * name). A part adds its class, one line, to META-INF/services/stubserver.HandlerSet.
 */
package stubserver;

import java.util.Map;

public interface HandlerSet {
    void register(Map<String, Handler> handlers);
}
