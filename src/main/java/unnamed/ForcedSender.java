/*
 * Wraps an event into an item using the transport's context and hands it straight to the shared
 * uploader with argument 1; any transport other than DefaultTransport is logged and skipped.
 */
package unnamed;

import android.annotation.SuppressLint;

public final class ForcedSender {

    @SuppressLint("DiscouragedApi")
    public static void sendForced(EventTransport<?> transport, TransportEvent event) {

        if (!(transport instanceof DefaultTransport)) {
            Logging.log("ForcedSender", "Expected instance of `TransportImpl`, got `%s`.", transport);
            return;
        }

        Item item = ((DefaultTransport) transport).getContext().withEvent(event);
        SendRuntime.getInstance().getUploader().upload(item, 1);
    }
}
