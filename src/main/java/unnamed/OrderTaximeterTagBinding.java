/*
 * Wraps order_taximeter_tag, whose root is itself the only view, a TextView. So bind needs no id
 * lookups and cannot fail on a missing child view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;

/**
 * Holds the views of R.layout.order_taximeter_tag.
 */
public final class OrderTaximeterTagBinding {
  public final TextView rootView;

  public OrderTaximeterTagBinding(TextView rootView) {
    this.rootView = rootView;
  }

  public TextView getRoot() {
    return rootView;
  }

  public static OrderTaximeterTagBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OrderTaximeterTagBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.order_taximeter_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OrderTaximeterTagBinding bind(View rootView) {
    // The cast is the only check: a root of any other view class throws ClassCastException.
    return new OrderTaximeterTagBinding((TextView) rootView);
  }
}
