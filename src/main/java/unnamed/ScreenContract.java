package unnamed;

/**
 * Declares no members of its own and only extends Marker2.
 */
public interface ScreenContract extends Marker2 {
}
