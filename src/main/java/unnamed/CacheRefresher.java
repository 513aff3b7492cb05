/*
 * Refreshes every stored item off the calling thread. refresh() queues a task on the executor,
 * which runs inside the dispatcher's exclusive section and walks the record store's keys,
 * refreshing each one in the cache.
 */
package unnamed;

import java.util.concurrent.Executor;

public class CacheRefresher {
    public final Executor executor;
    public final RecordStore recordStore;
    public final ItemCache cache;
    public final Dispatcher dispatcher;

    public CacheRefresher(Executor executor, RecordStore recordStore, ItemCache cache,
                          Dispatcher dispatcher) {
        this.executor = executor;
        this.recordStore = recordStore;
        this.cache = cache;
        this.dispatcher = dispatcher;
    }

    /**
     * Returns at once, before any item is refreshed; the loop runs later on the executor.
     */
    public void refresh() {
        executor.execute(() -> {
            dispatcher.runExclusive(() -> {
                for (Item item : recordStore.listKeys()) {
                    cache.refresh(item, 1);
                }
                return null;
            });
        });
    }
}
