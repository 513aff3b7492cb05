/*
 * Store of cluster items: add, remove, count and list them, cluster them by zoom, and lock or
 * unlock.
 */
package unnamed;

import java.util.Collection;
import java.util.Set;

public interface ClusterStore<T extends ClusterItem> {
  Collection<T> getItems();

  Set<? extends Cluster<T>> getClusters(float zoom);

  void addItem(T item);

  int getSize();

  void removeItem(T item);

  void lock();

  void unlock();
}
