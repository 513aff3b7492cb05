/*
 * A callback interface through which implementers receive updated insets as a Rect.
 */
package unnamed;

import android.graphics.Rect;

public interface InsetsListener {

    void onInsetsChanged(Rect insets);
}
