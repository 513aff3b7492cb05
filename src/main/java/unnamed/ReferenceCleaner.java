package unnamed;

/** Cleans up after objects that are no longer reachable ({@link ReleasePhantomReference}). */
public final class ReferenceCleaner {
    /** A reference whose cleanup runs once its object is gone. */
    public interface Cleanable {
        void clean();
    }
}
