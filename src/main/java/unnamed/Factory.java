package unnamed;

/** Supplies a value on each {@link #get()} ({@link ProvidedValueFactory}). */
public interface Factory<T> {
    T get();
}
