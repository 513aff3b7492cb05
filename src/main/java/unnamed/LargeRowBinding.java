/*
 * Wraps the info_large_row view, whose root is itself a LabelValueGapView, so binding is a single
 * cast with no child lookups. The one-argument inflate makes an unattached row.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.LabelValueGapView;

/**
 * A label and value row of the order's commission list (R.layout.info_large_row).
 */
public final class LargeRowBinding {
  public final LabelValueGapView rootView;

  public LargeRowBinding(LabelValueGapView rootView) {
    this.rootView = rootView;
  }

  public LabelValueGapView getRoot() {
    return rootView;
  }

  public static LargeRowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LargeRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and then added by hand, so parent still supplies the layout params.
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.info_large_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LargeRowBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of any other view type fails here with ClassCastException.
    return new LargeRowBinding((LabelValueGapView) rootView);
  }
}
