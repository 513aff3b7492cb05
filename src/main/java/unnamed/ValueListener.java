/*
 * Shorthand for ResultCallback3 with the second type fixed to ResultValue.
 */
package unnamed;

public interface ValueListener<T> extends ResultCallback3<T, ResultValue> {
	}
