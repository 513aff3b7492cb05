package unnamed;

/** Provides the {@link ProvidedValue} ({@link ProvidedValueFactory}). */
public final class ValueModule {
    public static ProvidedValue provideValue() {
        return new ProvidedValue();
    }
}
