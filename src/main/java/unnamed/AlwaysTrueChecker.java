/*
 * Supplies a static check that reports true every time, with no inputs or state.
 */
package unnamed;

public class AlwaysTrueChecker implements Checker {
    public static boolean check() {
        return true;
    }

}
