package unnamed;

/** A capture session whose listener hears when it is selected or deselected ({@link ItemSelectionHelper}). */
public interface CaptureSessionHandle {
    Listener getListener();

    interface Listener {
        void onSelected(CaptureSessionHandle session);

        void onDeselected(CaptureSessionHandle session);
    }
}
