/*
 * Checked exception offering the three usual constructors: no arguments, a message, or a wrapped
 * cause.
 */
package unnamed;

public final class OperationException extends Exception {
    public OperationException() {
        super();
    }

    public OperationException(String message) {
        super(message);
    }

    public OperationException(Throwable cause) {
        super(cause);
    }
}
