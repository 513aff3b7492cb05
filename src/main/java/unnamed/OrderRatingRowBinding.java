/*
 * Gives typed access to the views of an inflated order_rating_row layout. inflate builds the tree
 * and calls bind, which finds the one required TextView under the LinearLayout root and throws a
 * NullPointerException naming its id when that view is absent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;

/**
 * Holds the views of R.layout.order_rating_row.
 */
public final class OrderRatingRowBinding {
  public final LinearLayout rootView;

  public final TextView ratingText;

  public OrderRatingRowBinding(LinearLayout rootView, TextView ratingText) {
    this.rootView = rootView;
    this.ratingText = ratingText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static OrderRatingRowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OrderRatingRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here. The view joins it below only when attachToParent
    // is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.order_rating_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OrderRatingRowBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.rating_text;
      TextView ratingText = ViewBindings.findChildViewById(rootView, id);
      if (ratingText == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new OrderRatingRowBinding((LinearLayout) rootView, ratingText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
