package unnamed;

/** The service {@link ServiceModule#provideService()} provides. */
public class ProvidedService {
}
