/*
 * Gives typed access to the views of an inflated order_proc_row layout. inflate builds the view
 * tree and passes it to bind, which looks up six required child views by id and builds the holder,
 * or throws naming the first id it could not find. The views form two groups, one under
 * viewProcBaseParent and one under viewFixBaseParent, each with a base and a franch
 * LabelValueGapView.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.LabelValueGapView;

/**
 * Holds the views of R.layout.order_proc_row.
 */
public final class OrderProcRowBinding {
  public final LinearLayout rootView;

  public final LinearLayout viewProcBaseParent;

  public final LabelValueGapView baseProcView;

  public final LabelValueGapView franchProcView;

  public final LinearLayout viewFixBaseParent;

  public final LabelValueGapView baseFixView;

  public final LabelValueGapView franchFixView;

  public OrderProcRowBinding(LinearLayout rootView, LinearLayout viewProcBaseParent, LabelValueGapView baseProcView, LabelValueGapView franchProcView, LinearLayout viewFixBaseParent, LabelValueGapView baseFixView, LabelValueGapView franchFixView) {
    this.rootView = rootView;
    this.viewProcBaseParent = viewProcBaseParent;
    this.baseProcView = baseProcView;
    this.franchProcView = franchProcView;
    this.viewFixBaseParent = viewFixBaseParent;
    this.baseFixView = baseFixView;
    this.franchFixView = franchFixView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays detached
   * until the caller adds it.
   */
  public static OrderProcRowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OrderProcRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so the parent only supplies layout params. The view is
    // added below only when attachToParent is true, and then parent must not be null or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.order_proc_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OrderProcRowBinding bind(View rootView) {
    // id is set before each lookup, so when a lookup returns null and the block is left, id still
    // holds the failing view's id and the message names that view.
    int id;
    missingId: {
      id = R.id.view_proc_base_parent;
      LinearLayout viewProcBaseParent = ViewBindings.findChildViewById(rootView, id);
      if (viewProcBaseParent == null) {
        break missingId;
      }

      id = R.id.base_proc_view;
      LabelValueGapView baseProcView = ViewBindings.findChildViewById(rootView, id);
      if (baseProcView == null) {
        break missingId;
      }

      id = R.id.franch_proc_view;
      LabelValueGapView franchProcView = ViewBindings.findChildViewById(rootView, id);
      if (franchProcView == null) {
        break missingId;
      }

      id = R.id.view_fix_base_parent;
      LinearLayout viewFixBaseParent = ViewBindings.findChildViewById(rootView, id);
      if (viewFixBaseParent == null) {
        break missingId;
      }

      id = R.id.base_fix_view;
      LabelValueGapView baseFixView = ViewBindings.findChildViewById(rootView, id);
      if (baseFixView == null) {
        break missingId;
      }

      id = R.id.franch_fix_view;
      LabelValueGapView franchFixView = ViewBindings.findChildViewById(rootView, id);
      if (franchFixView == null) {
        break missingId;
      }

      // Reached only when all six lookups found a view. The cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new OrderProcRowBinding((LinearLayout) rootView, viewProcBaseParent, baseProcView, franchProcView, viewFixBaseParent, baseFixView, franchFixView);
    }
    // getResourceName turns the numeric id into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
