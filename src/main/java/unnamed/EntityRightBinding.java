/*
 * Binds an inflated entity_right layout: inflate creates the tree and calls bind, which looks up
 * the bubble, the included content layout and the time label by id and throws with the resource
 * name of the first one missing. The time label here has the id view_tv_time, not time_view, so
 * the two chat bubble bindings are not interchangeable even though their steps match.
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
 * Holds the views of R.layout.entity_right: a chat file bubble of the driver's, with the delivery mark.
 */
public final class EntityRightBinding {
  public final LinearLayout rootView;

  public final LinearLayout bubble;

  public final ContentBinding content;

  public final FontableTextView viewTvTime;

  public EntityRightBinding(LinearLayout rootView, LinearLayout bubble, ContentBinding content, FontableTextView viewTvTime) {
    this.rootView = rootView;
    this.bubble = bubble;
    this.content = content;
    this.viewTvTime = viewTvTime;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static EntityRightBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.entity_right, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EntityRightBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.bubble;
      LinearLayout bubble = ViewBindings.findChildViewById(rootView, id);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.content;
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }
      // The content view is bound through ContentBinding.bind; only its presence under rootView is
      // checked in this block.
      ContentBinding content = ContentBinding.bind(contentView);

      id = R.id.view_tv_time;
      FontableTextView viewTvTime = ViewBindings.findChildViewById(rootView, id);
      if (viewTvTime == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException instead of the
      // missing-view error.
      return new EntityRightBinding((LinearLayout) rootView, bubble, content, viewTvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
