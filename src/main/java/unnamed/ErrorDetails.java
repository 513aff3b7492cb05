/*
 * Immutable error event that adds a status code, timestamp, title and message to the code and type
 * kept by ReporterEvent.
 */
package unnamed;

public final class ErrorDetails extends ReporterEvent {
    public final int statusCode;
    public final long timestamp;
    public final String title;
    public final String message;

    public ErrorDetails(int code, String type, int statusCode, long timestamp, String title, String message) {
        super(code, type);
        this.statusCode = statusCode;
        this.timestamp = timestamp;
        this.title = title;
        this.message = message;
    }
}
