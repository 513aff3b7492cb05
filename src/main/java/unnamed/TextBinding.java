/*
 * Wraps the views of R.layout.text for typed access: inflate builds the layout and passes its root
 * to bind, which finds the bubble, text and time views by id and returns them with the root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.FontableTextView;

/**
 * Holds the views of R.layout.text: a chat text (or location) bubble of the other side.
 */
public final class TextBinding {
  public final LinearLayout rootView;

  public final LinearLayout bubble;

  public final FontableTextView viewTvText;

  public final FontableTextView timeView;

  public TextBinding(LinearLayout rootView, LinearLayout bubble, FontableTextView viewTvText, FontableTextView timeView) {
    this.rootView = rootView;
    this.bubble = bubble;
    this.viewTvText = viewTvText;
    this.timeView = timeView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching and adds the root by hand only when attachToParent is true, so
   * parent may be null only when that flag is false.
   */
  public static TextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TextBinding bind(View rootView) {
    int id;
    // Each step sets id before its lookup, so a break out of this block leaves id on the first
    // missing view, and the exception below names it by resource name.
    missingId: {
      id = R.id.bubble;
      LinearLayout bubble = ViewBindings.findChildViewById(rootView, id);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.view_tv_text;
      FontableTextView viewTvText = ViewBindings.findChildViewById(rootView, id);
      if (viewTvText == null) {
        break missingId;
      }

      id = R.id.time_view;
      FontableTextView timeView = ViewBindings.findChildViewById(rootView, id);
      if (timeView == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; any other type fails here with a
      // ClassCastException.
      return new TextBinding((LinearLayout) rootView, bubble, viewTvText, timeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
