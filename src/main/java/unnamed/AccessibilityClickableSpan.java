/*
 * Clickable text span that sends a tap to an accessibility action: onClick puts this span's id
 * into a Bundle under a fixed key and asks the listener to perform an action on the stored virtual
 * view id.
 */
package unnamed;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityClickableSpan extends ClickableSpan {

  public final int id;
  public final AccessibilityNodeWrapper listener;
  public final int virtualViewId;

  public AccessibilityClickableSpan(int id, AccessibilityNodeWrapper listener, int virtualViewId) {
    this.id = id;
    this.listener = listener;
    this.virtualViewId = virtualViewId;
  }

  @Override
  public void onClick(View view) {
    Bundle bundle = new Bundle();
    bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.id);
    this.listener.performAction(this.virtualViewId, bundle);
  }
}
