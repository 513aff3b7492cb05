/*
 * Forwards every broadcast it receives to a ReceiverListener by posting onReceived onto
 * HandlerHolder's handler, so the listener runs later on that handler's thread rather than inside
 * onReceive.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ListenerBroadcastReceiver extends BroadcastReceiver {
    public final ReceiverListener listener;

    @Override
    public final void onReceive(Context context, Intent intent) {
        HandlerHolder.getInstance().getHandler().post(new Runnable() {
            @Override
            public final void run() {
                listener.onReceived();
            }
        });
    }

    public ListenerBroadcastReceiver(ReceiverListener outer, ReceiverListener listener) {
        this.listener = listener;
    }
}
