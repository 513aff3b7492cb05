package unnamed;

/**
 * Позволяет производить действие над значением, без возвращения ничего
 * Принимает только один аргумент.
 *
 * <p>
 * This is a functional interface whose functional method is {@link #accept(Object)}.
 *
 * @param <T> the type of the input to the operation
 *
 * Functional Interface:
 * This is a functional interface and can therefore be used as the assignment target for a lambda expression or method reference.
 */
public interface ValueConsumer<T> {
    /**
     * This performs the operation on value. Any effect comes through side effects, since nothing
     * is returned.
     */
    void accept(T value);
}
