/*
 * Binds an inflated entity layout: inflate creates the tree and calls bind, which looks up the
 * bubble, the included content layout and the time label by id, in that order, and throws on the
 * first one that is missing. The content part gets its own ContentBinding, built from the view
 * found under its id.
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
 * Holds the views of R.layout.entity: a chat file bubble of the other side.
 */
public final class EntityBinding {
  public final LinearLayout rootView;

  public final LinearLayout bubble;

  public final ContentBinding content;

  public final FontableTextView timeView;

  public EntityBinding(LinearLayout rootView, LinearLayout bubble, ContentBinding content, FontableTextView timeView) {
    this.rootView = rootView;
    this.bubble = bubble;
    this.content = content;
    this.timeView = timeView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static EntityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.entity, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EntityBinding bind(View rootView) {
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
      // The included layout is found as a plain View and handed to ContentBinding.bind; this block
      // itself checks only that the content view exists.
      ContentBinding content = ContentBinding.bind(contentView);

      id = R.id.time_view;
      FontableTextView timeView = ViewBindings.findChildViewById(rootView, id);
      if (timeView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new EntityBinding((LinearLayout) rootView, bubble, content, timeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
