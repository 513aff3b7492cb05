package unnamed;

/** An item that {@link ComparatorByPriority} orders by its priority. */
public interface PrioritizedItem {
    int getPriority();
}
