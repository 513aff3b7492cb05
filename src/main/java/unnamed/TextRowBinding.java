/*
 * Binds R.layout.info_text_row, whose root is itself the single FontableTextView, so bind does no
 * child lookups and only casts the root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.FontableTextView;

/**
 * A header row of the order's commission list (R.layout.info_text_row).
 */
public final class TextRowBinding {
  public final FontableTextView rootView;

  public TextRowBinding(FontableTextView rootView) {
    this.rootView = rootView;
  }

  public FontableTextView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached.
   */
  public static TextRowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TextRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.info_text_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TextRowBinding bind(View rootView) {
    // A null root fails with a NullPointerException whose message is just rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new TextRowBinding((FontableTextView) rootView);
  }
}
