package unnamed;

/** Supplies a value on each {@link #get()} ({@link ContextProviderFactory}). */
public interface Provider2<T> {
    T get();
}
