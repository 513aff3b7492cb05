/*
 * Three shape kinds: circle, square and diamond.
 */
package unnamed;

public enum ShapeType {
	
	CIRCLE, SQUARE, DIAMOND
}
