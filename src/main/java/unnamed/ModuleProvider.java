/*
 * Supplies ProvidedService from ServiceModule, failing through ProvisionChecks when that returns
 * null. create always hands back the single instance held by InstanceHolder, while each get call
 * asks the module again.
 */
package unnamed;

public final class ModuleProvider implements ValueProvider<ProvidedService> {
  @Override
  public ProvidedService get() {
    return provideValue();
  }

  public static ModuleProvider create() {
    return InstanceHolder.getInstance();
  }

  public static ProvidedService provideValue() {
    return ProvisionChecks.checkNotNull(ServiceModule.provideService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static final class InstanceHolder {
    public static final ModuleProvider INSTANCE = new ModuleProvider();

    public static ModuleProvider getInstance() {
      return INSTANCE;
    }
  }
}
