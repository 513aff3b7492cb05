/*
 * Holds one shared provider, creating a DefaultPlatform on the first getInstance call when none
 * was set.
 */
package unnamed;

public abstract class ComponentProvider {
    public static ComponentProvider instance = null;

    public static ComponentProvider getInstance() {
        if (instance == null) {
            instance = new DefaultPlatform();
        }
        return instance;
    }
}
