/*
 * Caches the first successful result of a wrapped provider and returns it on every later get,
 * using double-checked locking on this object, then drops the delegate. If the delegate throws,
 * nothing is cached and the next get tries again.
 */
package unnamed;

import androidx.core.util.Preconditions;
import javax.inject.Provider;

public final class SingleInstanceProvider<T> implements Provider<T> {
  public static final Object UNINITIALIZED = new Object();

  public volatile Provider<T> delegate;
  public volatile Object instance = UNINITIALIZED;

  public SingleInstanceProvider(Provider<T> delegate) {
    this.delegate = delegate;
  }

  public static <P extends Provider<T>, T> Provider<T> provider(P delegate) {
    Preconditions.checkNotNull(delegate);
    // A provider that already wraps is returned as it is, so a provider is never cached twice
    // over.
    if (delegate instanceof SingleInstanceProvider) {
      return delegate;
    }
    return new SingleInstanceProvider<T>(delegate);
  }

  @SuppressWarnings("unchecked") // cast only happens when result comes from the delegate
  @Override
  public T get() {
    // The unsynchronized read of the volatile field serves every call after the first without
    // taking the lock.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          // A recursive get from inside delegate.get may already have stored a value;
          // reentrantCheck then accepts only the identical object.
          instance = reentrantCheck(instance, result);

          /* The delegate is not called again. */
          delegate = null;
        }
      }
    }
    return (T) result;
  }

  /**
   * Returns {@code newInstance}, or throws {@link IllegalStateException} if a recursive call
   * already stored a different instance.
   */
  public static Object reentrantCheck(Object currentInstance, Object newInstance) {
    boolean isReentrant = currentInstance != UNINITIALIZED;
    if (isReentrant && (currentInstance != newInstance)) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning "
          + "different results: " + currentInstance + " & " + newInstance + ". This is likely "
          + "due to a circular dependency.");
    }
    return newInstance;
  }
}
