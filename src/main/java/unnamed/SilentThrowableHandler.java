/*
 * A ThrowableHandler whose addSuppressed discards both throwables and records nothing.
 */
package unnamed;

public final class SilentThrowableHandler extends ThrowableHandler {
    @Override
    public final void addSuppressed(Throwable throwable, Throwable suppressed) {
    }
}
