package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyClassProvider implements ClassProvider {
    /**
     * Always returns an immutable empty list; adding to it throws UnsupportedOperationException.
     */
    public static List<Class<?>> getClasses() {
        return Collections.emptyList();
    }
}
