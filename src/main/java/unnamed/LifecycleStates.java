package unnamed;

public final class LifecycleStates {
	/**
	 * Ignores the lifecycle argument and always returns KeyValueStore.EmptyStore.EMPTY.
	 */
	public static KeyValueStore getState(androidx.lifecycle.c lifecycle) {
		return KeyValueStore.EmptyStore.EMPTY;
	}
}
