/*
 * Wraps a layout whose root is itself the text view, so bind looks up no children.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.FontableTextView;

/**
 * The call-centre tag of an offered order (R.layout.view_tag_call_center, included as
 * bottom_included).
 */
public final class BottomIncludedBinding {
  public final FontableTextView rootView;

  public BottomIncludedBinding(FontableTextView rootView) {
    this.rootView = rootView;
  }

  public FontableTextView getRoot() {
    return rootView;
  }

  public static BottomIncludedBinding bind(View rootView) {
    // A null root throws at once; any other root is cast to FontableTextView, which throws if it
    // is another view type.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new BottomIncludedBinding((FontableTextView) rootView);
  }
}
