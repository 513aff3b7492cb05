/*
 * Wraps a layout whose root view is a FontableTextView. inflate builds the view and hands it to
 * bind, which casts the root and keeps it as the only field.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.FontableTextView;

public final class FontTextBinding {
  public final FontableTextView rootView;

  public FontTextBinding(FontableTextView rootView) {
    this.rootView = rootView;
  }

  public FontableTextView getRoot() {
    return rootView;
  }

  public static FontTextBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, so root is always the layout root; a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.font_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FontTextBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FontableTextView fails here with ClassCastException.
    return new FontTextBinding((FontableTextView) rootView);
  }
}
