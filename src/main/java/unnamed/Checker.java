package unnamed;

/** A check; {@link AlwaysTrueChecker} is the one that always passes. */
public interface Checker {
}
