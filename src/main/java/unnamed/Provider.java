package unnamed;

/** Supplies a value on each {@link #get()} ({@link ContextProviderFactory}). */
public interface Provider<T> {
    T get();
}
