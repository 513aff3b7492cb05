/*
 * The binding for a row layout whose root view is itself a TextView. inflate always inflates
 * without attaching and then adds the row to the parent by hand, and bind wraps the root without
 * any lookup.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;

/**
 * Holds the views of R.layout.order_enable_row.
 */
public final class OrderEnableRowBinding {
  public final TextView rootView;

  public OrderEnableRowBinding(TextView rootView) {
    this.rootView = rootView;
  }

  public TextView getRoot() {
    return rootView;
  }

  public static OrderEnableRowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must not be null.
   */
  public static OrderEnableRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.order_enable_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OrderEnableRowBinding bind(View rootView) {
    // A root of any other type than TextView throws ClassCastException here.
    return new OrderEnableRowBinding((TextView) rootView);
  }
}
