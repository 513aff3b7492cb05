package unnamed;

/** Attaches a throwable suppressed while handling another ({@link SilentThrowableHandler}). */
public abstract class ThrowableHandler {
    public abstract void addSuppressed(Throwable throwable, Throwable suppressed);
}
