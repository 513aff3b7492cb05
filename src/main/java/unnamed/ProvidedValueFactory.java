/*
 * Factory for ValueModule's value: create returns one shared instance held in InstanceHolder, and
 * each get calls ValueModule.provideValue anew, passing the result through
 * ProvidesChecks.checkNotNull with the non-null message.
 */
package unnamed;

public final class ProvidedValueFactory implements Factory<ProvidedValue> {
    public static ProvidedValueFactory create() {
        return InstanceHolder.getInstance();
    }

    @Override
    public ProvidedValue get() {
        return provideValue();
    }

    public static ProvidedValue provideValue() {
        return ProvidesChecks.checkNotNull(ValueModule.provideValue(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static final class InstanceHolder {
        public static final ProvidedValueFactory INSTANCE = new ProvidedValueFactory();

        public static ProvidedValueFactory getInstance() {
            return INSTANCE;
        }
    }
}
