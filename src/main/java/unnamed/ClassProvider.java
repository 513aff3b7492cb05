package unnamed;

/** Supplies classes; {@link EmptyClassProvider} supplies none. */
public interface ClassProvider {
}
