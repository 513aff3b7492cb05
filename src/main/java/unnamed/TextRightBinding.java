/*
 * Wraps the views of R.layout.text_right: inflate creates the layout and hands its root to bind,
 * which looks up the bubble, text and view_tv_time views in that order and returns them with the
 * root.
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
 * Holds the views of R.layout.text_right: a chat text (or location) bubble of the driver's, with the delivery mark.
 */
public final class TextRightBinding {
  public final LinearLayout rootView;

  public final LinearLayout bubble;

  public final FontableTextView viewTvText;

  public final FontableTextView viewTvTime;

  public TextRightBinding(LinearLayout rootView, LinearLayout bubble, FontableTextView viewTvText, FontableTextView viewTvTime) {
    this.rootView = rootView;
    this.bubble = bubble;
    this.viewTvText = viewTvText;
    this.viewTvTime = viewTvTime;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is always inflated detached; the root joins parent only when attachToParent is
   * true, so a null parent works only with false.
   */
  public static TextRightBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.text_right, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TextRightBinding bind(View rootView) {
    int id;
    // id is updated before each lookup, so breaking out of the labeled block carries the id of the
    // first view not found into the NullPointerException message.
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

      id = R.id.view_tv_time;
      FontableTextView viewTvTime = ViewBindings.findChildViewById(rootView, id);
      if (viewTvTime == null) {
        break missingId;
      }

      // Reached only when all three views exist; the root is cast to LinearLayout and throws
      // ClassCastException if it is not one.
      return new TextRightBinding((LinearLayout) rootView, bubble, viewTvText, viewTvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
