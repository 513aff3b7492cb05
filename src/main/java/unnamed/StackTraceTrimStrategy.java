package unnamed;

/** Shortens a stack trace ({@link StackTraceTrimmer}). */
public interface StackTraceTrimStrategy {
    StackTraceElement[] trim(StackTraceElement[] stacktrace);
}
