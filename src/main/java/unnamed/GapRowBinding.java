/*
 * Wraps the one LabelValueGapView that makes up the whole info_gap_row layout. Callers either
 * inflate the layout or bind an existing view, and get that view back through rootView or getRoot.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.LabelValueGapView;

/**
 * A summary row (label and value, large) of the order's commission list (R.layout.info_gap_row).
 */
public final class GapRowBinding {
  public final LabelValueGapView rootView;

  public GapRowBinding(LabelValueGapView rootView) {
    this.rootView = rootView;
  }

  public LabelValueGapView getRoot() {
    return rootView;
  }

  public static GapRowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static GapRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from parent
    // without adding the view. The add is done by hand below, so attachToParent true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.info_gap_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GapRowBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of any other class fails here with ClassCastException.
    return new GapRowBinding((LabelValueGapView) rootView);
  }
}
