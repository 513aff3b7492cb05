package unnamed;

/** Told when its owner starts and stops ({@link NoOpLifecycleCallback}). */
public interface LifecycleCallback {
    void onStart();

    void onStop();
}
