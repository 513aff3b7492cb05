package unnamed;

public final class LifecycleStates {
	/**
	 * Ignores the lifecycle argument and always returns KeyValueStore.EmptyStore.INSTANCE.
	 */
	public static KeyValueStore getState(androidx.lifecycle.HasDefaultViewModelProviderFactory lifecycle) {
		return KeyValueStore.EmptyStore.INSTANCE;
	}
}
