/*
 * Gives a fragment a lifecycle, a saved-state registry and a view-model store. The lifecycle
 * registry and saved-state controller are created together on first use of a getter or
 * ensureInitialized. The view-model store comes from the constructor. handleLifecycleEvent,
 * setCurrentState, performSave and performRestore use those lazy objects directly, so one of the
 * initializing calls must come first or they throw NullPointerException.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.savedstate.SavedStateRegistry;

public class FragmentLifecycleOwner implements androidx.lifecycle.c, SavedStateRegistryOwner, ViewModelStoreOwner {
    public final Fragment fragment;
    public final ViewModelStore viewModelStore;
    public LifecycleRegistry lifecycleRegistry = null;
    public SavedStateRegistryController savedStateController = null;

    public FragmentLifecycleOwner(Fragment fragment, ViewModelStore viewModelStore) {
        this.fragment = fragment;
        this.viewModelStore = viewModelStore;
    }

    /**
     * Both objects are created in the same step, so isInitialized, which checks only the registry,
     * also covers the controller.
     */
    public void ensureInitialized() {
        if (lifecycleRegistry == null) {
            lifecycleRegistry = new LifecycleRegistry(this);
            savedStateController = SavedStateRegistryController.create(this);
        }
    }

    public boolean isInitialized() {
        return lifecycleRegistry != null;
    }

    @Override
    public KeyValueStore getDefaultViewModelCreationExtras() {
        // Creation extras come from LifecycleStates and do not trigger initialization.
        return LifecycleStates.getState(this);
    }

    @Override
    public Lifecycle getLifecycle() {
        ensureInitialized();
        return lifecycleRegistry;
    }

    @Override
    public SavedStateRegistry getSavedStateRegistry() {
        ensureInitialized();
        return savedStateController.getSavedStateRegistry();
    }

    @Override
    public ViewModelStore getViewModelStore() {
        ensureInitialized();
        return viewModelStore;
    }

    public void handleLifecycleEvent(Lifecycle.Event event) {
        lifecycleRegistry.handleLifecycleEvent(event);
    }

    public void setCurrentState(Lifecycle.State state) {
        lifecycleRegistry.n(state);
    }

    public void performSave(Bundle outBundle) {
        savedStateController.performSave(outBundle);
    }

    public void performRestore(Bundle savedState) {
        savedStateController.performRestore(savedState);
    }
}
