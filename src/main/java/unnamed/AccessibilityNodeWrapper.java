package unnamed;

import android.os.Bundle;

/** The node that an {@link AccessibilityClickableSpan} performs its click action on. */
public interface AccessibilityNodeWrapper {
    boolean performAction(int action, Bundle arguments);
}
