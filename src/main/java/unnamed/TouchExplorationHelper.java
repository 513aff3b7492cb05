package unnamed;

import android.view.accessibility.AccessibilityManager;

public final class TouchExplorationHelper {

    /**
     * Register a touch exploration listener.
     *
     * @param accessibilityManager The accessibility manager.
     * @param listener The listener.
     *
     * @return True if successful, false otherwise.
     */
    public static boolean addTouchExplorationListener(
            AccessibilityManager accessibilityManager, TouchExplorationListener listener) {
        // Both entry points only delegate to Api19Helper.
        return Api19Helper.addTouchExplorationListener(accessibilityManager, listener);
    }

    /**
     * Unregister a touch exploration listener.
     *
     * @param accessibilityManager The accessibility manager.
     * @param listener The listener.
     *
     * @return True if successful, false otherwise.
     */
    public static boolean removeTouchExplorationListener(
            AccessibilityManager accessibilityManager, TouchExplorationListener listener) {
        return Api19Helper.removeTouchExplorationListener(
                accessibilityManager, listener);
    }

    /**
     * Listener for changes in touch exploration.
     */
    public interface TouchExplorationListener {
        /**
         * Called when touch exploration state changes.
         *
         * @param enabled True if touch exploration is now enabled, false otherwise.
         */
        void onTouchExplorationStateChanged(boolean enabled);
    }

    public static class Api19Helper {

        public static boolean addTouchExplorationListener(
                AccessibilityManager accessibilityManager, TouchExplorationListener listener) {
            // The platform listener is a new wrapper, so the same listener can be removed later
            // only through the wrapper's equals and hashCode.
            return accessibilityManager.addTouchExplorationStateChangeListener(
                    new ListenerWrapper(listener));
        }

        public static boolean removeTouchExplorationListener(
                AccessibilityManager accessibilityManager, TouchExplorationListener listener) {
            // A fresh wrapper is passed here; it matches the one added earlier because equality
            // compares the wrapped listener.
            return accessibilityManager.removeTouchExplorationStateChangeListener(
                    new ListenerWrapper(listener));
        }
    }

    /**
     * Adapts TouchExplorationListener to the platform interface. A null listener makes the
     * callback, equals and hashCode throw NullPointerException.
     */
    public static final class ListenerWrapper
            implements AccessibilityManager.TouchExplorationStateChangeListener {

        public final TouchExplorationListener listener;

        public ListenerWrapper(TouchExplorationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onTouchExplorationStateChanged(boolean b) {
            listener.onTouchExplorationStateChanged(b);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof ListenerWrapper)) {
                return false;
            }

            ListenerWrapper other = (ListenerWrapper) obj;
            // Two wrappers around equal listeners are equal, whatever wrapper instance was
            // registered.
            return listener.equals(other.listener);
        }

        @Override
        public int hashCode() {
            // Must stay consistent with equals, so it hashes only the wrapped listener.
            return listener.hashCode();
        }
    }
}
