/*
 * Fixes status, message and details at construction, and the getters return those fields
 * unchanged, so null strings pass straight through.
 */
package unnamed;

/** An {@link OperationResult2} holding its three values. */
public final class SimpleResult extends OperationResult2 {
    /**
     * The fields are public and final, so reading them directly gives the same values as the
     * getters.
     */
    public final int status;
    public final String message;
    public final String details;

    public SimpleResult(int status, String message, String details) {
        this.status = status;
        this.message = message;
        this.details = details;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getDetails() {
        return details;
    }
}
