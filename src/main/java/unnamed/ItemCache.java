package unnamed;

/** Refreshes what is kept for an item ({@link CacheRefresher}). */
public interface ItemCache {
    void refresh(Item item, int attempt);
}
