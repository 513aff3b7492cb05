/*
 * Callback with two outcomes of a remote load: a RemoteSnapshot or a RemoteError.
 */
package unnamed;

public interface CallbackListener {
    public abstract void onDataLoaded(RemoteSnapshot snapshot);

    public abstract void onDataError(RemoteError error);
}
