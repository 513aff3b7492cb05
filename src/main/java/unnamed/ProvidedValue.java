package unnamed;

/** The value {@link ValueModule} provides. */
public class ProvidedValue {
}
