/*
 * Binds the text_view layout, whose root is itself a FontableTextView with no children to look up.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.FontableTextView;

public final class TextViewBinding {
  public final FontableTextView rootView;

  public TextViewBinding(FontableTextView rootView) {
    this.rootView = rootView;
  }

  public FontableTextView getRoot() {
    return rootView;
  }

  public static TextViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.text_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The only check is for a null root; a root of any other type fails the cast with
   * ClassCastException.
   */
  public static TextViewBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TextViewBinding((FontableTextView) rootView);
  }
}
