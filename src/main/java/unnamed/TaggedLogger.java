package unnamed;

/** A logger under one tag ({@link PackageNameProvider}). */
public final class TaggedLogger {
    public final String tag;

    public TaggedLogger(String tag) {
        this.tag = tag;
    }
}
