/*
 * Holds an empty nested marker class with no members.
 */
package unnamed;

public class Markers {

    public static class Marker {}
}
