package unnamed;

/** Runs work that must not interleave with other exclusive work ({@link CacheRefresher}). */
public interface Dispatcher {
    <T> T runExclusive(Section<T> section);

    interface Section<T> {
        T run();
    }
}
