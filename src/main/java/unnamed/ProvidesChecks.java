package unnamed;

public final class ProvidesChecks {
    /** The value a provider returned; null is an error with the given message. */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
