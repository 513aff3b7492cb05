/*
 * Names scroll axes: horizontal, vertical, or both together.
 */
package unnamed;

public enum ScrollDirection {
  HORIZONTAL,
  VERTICAL,
  HORIZONTAL_AND_VERTICAL,
}
