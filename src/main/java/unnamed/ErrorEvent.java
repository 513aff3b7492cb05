package unnamed;

/** What a {@link ByteSinks.ByteSink} collected: the raw bytes or the decoded text. */
public final class ErrorEvent {
    public final byte[] bytes;
    public final String text;

    public ErrorEvent(byte[] bytes) {
        this.bytes = bytes;
        this.text = null;
    }

    public ErrorEvent(String text) {
        this.bytes = null;
        this.text = text;
    }
}
