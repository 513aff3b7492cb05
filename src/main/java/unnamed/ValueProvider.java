package unnamed;

/** Supplies a value on each {@link #get()} ({@link ModuleProvider}). */
public interface ValueProvider<T> {
    T get();
}
