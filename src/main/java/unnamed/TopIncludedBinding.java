/*
 * Binds the view_tag_taximeter view, whose root is a FontableTextView; there is no inflate, so
 * callers pass an already inflated view to bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.FontableTextView;

/**
 * The taximeter tag of an offered order (R.layout.view_tag_taximeter, included as top_included).
 */
public final class TopIncludedBinding {
  public final FontableTextView rootView;

  public TopIncludedBinding(FontableTextView rootView) {
    this.rootView = rootView;
  }

  public FontableTextView getRoot() {
    return rootView;
  }

  /**
   * A null root throws NullPointerException with the message rootView; a root of another type
   * fails the cast.
   */
  public static TopIncludedBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new TopIncludedBinding((FontableTextView) rootView);
  }
}
