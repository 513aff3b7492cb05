/*
 * Runs one syncPacks call on the packs service, passing the caller name, request arguments
 * converted from params, and a PacksCallback that reports to callback.
 */
package unnamed;

import android.os.RemoteException;

import java.util.Map;

public final class SyncPacksTask extends Task2 {
    public final PacksRepository owner;
    public final Map params;
    public final ResultCallback callback;

    public SyncPacksTask(PacksRepository packsRepository, ResultCallback parentCallback, Map map, ResultCallback resultCallback) {
        super(parentCallback);
        this.owner = packsRepository;
        this.params = map;
        this.callback = resultCallback;
    }

    @Override // unnamed.Task2
    public final void run() {
        try {
            ((PacksApi) PacksRepository.getServiceConnection(this.owner).getService()).syncPacks(PacksRepository.getCallerName(this.owner), PacksRepository.toRequestArgs(this.params), new PacksCallback(this.owner, this.callback));
        } catch (RemoteException e) {
            // A RemoteException is logged and handed to callback wrapped in a RuntimeException, so
            // the caller still receives a result when the call fails.
            PacksRepository.getLogger().error(e, "syncPacks");
            this.callback.setException(new RuntimeException(e));
        }
    }
}
