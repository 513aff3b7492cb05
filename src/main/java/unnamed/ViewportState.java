/*
 * Exposes whether content scrolls, plus an integer index and count.
 */
package unnamed;

public interface ViewportState {
  boolean isScrollable();

  int getIndex();

  int getCount();
}
