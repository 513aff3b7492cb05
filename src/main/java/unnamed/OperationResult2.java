/*
 * Result values: NONE has status 1 and null text, and create builds results with status 0 and the
 * given message and details.
 */
package unnamed;

public abstract class OperationResult2 {
    public static final OperationResult2 NONE = new SimpleResult(1, null, null);

    public static OperationResult2 create(String message, String details) {
        return new SimpleResult(0, message, details);
    }

    public abstract int getStatus();

    public abstract String getMessage();

    public abstract String getDetails();

}
