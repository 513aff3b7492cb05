/*
 * Sorts PrioritizedItem objects by descending priority: compare returns the second item's priority
 * minus the first's, e.g. priorities 2 and 5 give 3, putting 5 first.
 */
package unnamed;

import java.util.Comparator;

public final class ComparatorByPriority implements Comparator {
    public static final ComparatorByPriority INSTANCE = new ComparatorByPriority();

    @Override
    public final int compare(Object obj, Object obj2) {
        PrioritizedItem item = (PrioritizedItem) obj;
        return ((PrioritizedItem) obj2).getPriority() - item.getPriority();
    }
}
