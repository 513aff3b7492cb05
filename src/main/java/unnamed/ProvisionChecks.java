package unnamed;

public final class ProvisionChecks {
    /** The value a provider returned; null is an error with the given message. */
    public static <T> T checkNotNull(T value, String message) {
        return ProvidesChecks.checkNotNull(value, message);
    }
}
