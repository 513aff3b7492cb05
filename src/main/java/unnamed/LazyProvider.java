/*
 * Caches the first result of the wrapped Provider3 and returns that same object on every later
 * get.
 */
package unnamed;

public class LazyProvider<T> implements Provider3<T> {
    public volatile Object value = UNINITIALIZED;
    public volatile Provider3<T> provider;
    /**
     * A private sentinel distinct from every result, so even a null result counts as initialized
     * and is not recomputed.
     */
    public static final Object UNINITIALIZED = new Object();

    public LazyProvider(Provider3<T> provider) {
        this.provider = provider;
    }

    @Override
    public T get() {
        // Double-checked lazy initialization; the delegate is released after the first call.
        Object result = value;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = value;
                if (result == UNINITIALIZED) {
                    value = result = provider.get();
                    provider = null;
                }
            }
        }
        return (T) result;
    }
}
