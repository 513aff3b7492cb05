package unnamed;

/** A callback for a value of type T with a result of type R ({@link ValueListener}). */
public interface ResultCallback3<T, R> {
}
