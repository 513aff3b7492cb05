package unnamed;

/** Hears that a {@link ListenerBroadcastReceiver} received its broadcast. */
public interface ReceiverListener {
    void onReceived();
}
