/*
 * True only if all bits of source appear in the event's source.
 */
package unnamed;

import android.view.MotionEvent;

public final class MotionEvents {
    public static boolean isFromSource(MotionEvent event, int source) {
        return (event.getSource() & source) == source;
    }
}
