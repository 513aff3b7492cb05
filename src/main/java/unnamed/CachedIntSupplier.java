/*
 * Singleton supplier whose get asks IntValueModule.provideValue afresh on every call and boxes the
 * int it returns.
 */
package unnamed;

public final class CachedIntSupplier implements ValueSupplier<Integer> {

  /**
   * The holder class creates INSTANCE only when getInstance first touches it, relying on JVM class
   * initialization for one-time lazy setup.
   */
  public static final class SingletonHolder {
    public static final CachedIntSupplier INSTANCE = new CachedIntSupplier();

    public static CachedIntSupplier instance() {
      return INSTANCE;
    }
  }

  public static CachedIntSupplier getInstance() {
    return SingletonHolder.instance();
  }

  public static int currentValue() {
    return IntValueModule.provideValue();
  }

  @Override
  public Integer get() {
    return Integer.valueOf(currentValue());
  }
}
