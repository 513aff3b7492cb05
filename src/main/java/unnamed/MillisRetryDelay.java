package unnamed;

/** A {@link RetryDelay} of a number of milliseconds. */
public final class MillisRetryDelay extends RetryDelay {
    public final long millis;

    public MillisRetryDelay(long millis) {
        this.millis = millis;
    }

    @Override
    public long getMillis() {
        return millis;
    }
}
