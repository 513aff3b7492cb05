package unnamed;

/** Told about a task that a {@link TaskConfig} sets up. */
public interface TaskCallback {
}
