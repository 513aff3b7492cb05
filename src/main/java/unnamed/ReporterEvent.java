package unnamed;

/** An event for the reporter: its code and type ({@link ErrorDetails}). */
public abstract class ReporterEvent {
    public final int code;
    public final String type;

    public ReporterEvent(int code, String type) {
        this.code = code;
        this.type = type;
    }
}
