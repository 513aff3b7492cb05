/*
 * Looks up the three required child views of the image layout once and keeps them in final fields,
 * so callers reach them without searching again. inflate builds the layout and hands its root to
 * bind, and bind can also take a root that is already inflated. If a child is missing, binding
 * ends with an exception that names that view's resource.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.FontableTextView;

/**
 * Holds the views of R.layout.image: a chat picture bubble of the other side.
 */
public final class ImageBinding {
  public final LinearLayout rootView;

  public final LinearLayout bubble;

  public final ImageView imageView;

  public final FontableTextView timeView;

  public ImageBinding(LinearLayout rootView, LinearLayout bubble, ImageView imageView, FontableTextView timeView) {
    this.rootView = rootView;
    this.bubble = bubble;
    this.imageView = imageView;
    this.timeView = timeView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false even when it will be attached, so inflate
    // returns the layout's own root rather than parent, while parent still supplies the layout
    // params. Attaching with a null parent fails at addView.
    View root = inflater.inflate(R.layout.image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ImageBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.bubble;
      LinearLayout bubble = ViewBindings.findChildViewById(rootView, id);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.time_view;
      FontableTextView timeView = ViewBindings.findChildViewById(rootView, id);
      if (timeView == null) {
        break missingId;
      }

      return new ImageBinding((LinearLayout) rootView, bubble, imageView, timeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
