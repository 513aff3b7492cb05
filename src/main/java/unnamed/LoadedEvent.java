package unnamed;

/** The outcome that {@link Callback2#onLoaded} reports. */
public final class LoadedEvent {
}
