/*
 * Looks up the container, picture and time views of the item_card layout once and holds them in
 * final fields. inflate creates the layout and passes its root to bind. bind walks the three ids
 * in order and, at the first one not found, leaves the labeled block to throw.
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
 * Holds the views of R.layout.item_card: a chat picture bubble of the driver's, with the delivery mark.
 */
public final class ItemCardBinding {
  public final LinearLayout rootView;

  public final LinearLayout container;

  public final ImageView imageView;

  public final FontableTextView viewTvTime;

  public ItemCardBinding(LinearLayout rootView, LinearLayout container, ImageView imageView, FontableTextView viewTvTime) {
    this.rootView = rootView;
    this.container = container;
    this.imageView = imageView;
    this.viewTvTime = viewTvTime;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemCardBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set to the id just tried, so the
    // shared throw below reports the first missing view. Only when all three are found does the
    // method return inside the block.
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.view_tv_time;
      FontableTextView viewTvTime = ViewBindings.findChildViewById(rootView, id);
      if (viewTvTime == null) {
        break missingId;
      }

      return new ItemCardBinding((LinearLayout) rootView, container, imageView, viewTvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
