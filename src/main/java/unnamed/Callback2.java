/*
 * Callback for the start, stop, success and failure of a load.
 */
package unnamed;

public interface Callback2 {
	void onStart();
	
	void onStop();
	
	void onLoaded(LoadedEvent event);
	
	void onFailed(ErrorEvent event);
}
