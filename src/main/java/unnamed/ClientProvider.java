/*
 * Lazily builds one Client from a ContextModule around the first caller's context, then returns
 * that stored instance; synchronized so simultaneous first calls build it once.
 */
package unnamed;

import android.content.Context;

public final class ClientProvider {
    public static Client client;

    public static synchronized Client getClient(Context context) {
        if (client == null) {
            ClientBuilder builder = new ClientBuilder(null);
            builder.setContextModule(new ContextModule(ContextUtils.getContext(context)));
            client = builder.build();
        }
        return client;
    }
}
