/*
 * Callback receiving an exception that some operation reported.
 */
package unnamed;

public interface ErrorListener {
	void onError(Exception e);
}
