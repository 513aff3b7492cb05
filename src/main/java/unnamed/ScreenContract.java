package unnamed;

/**
 * Declares no members of its own and only extends Quirk.
 */
public interface ScreenContract extends Quirk {
}
