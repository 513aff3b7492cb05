package unnamed;

/**
 * Both methods are abstract, so every implementer must handle both callbacks.
 */
public interface CallbackListener {
    public abstract void onDataLoaded(RemoteError error);

    public abstract void onDataError(RemoteSnapshot snapshot);
}
