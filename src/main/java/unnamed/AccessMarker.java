package unnamed;

/** Passed to the {@link ReleasePhantomReference} constructor, so only the cleaner makes them. */
public final class AccessMarker {
}
