package unnamed;

/** Supplies a value on each {@link #get()}; {@link LazyProvider} asks its delegate once. */
public interface Provider3<T> {
    T get();
}
