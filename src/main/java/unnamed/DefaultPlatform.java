package unnamed;

/** The {@link ComponentProvider} used when none was assigned. */
public class DefaultPlatform extends ComponentProvider {
}
