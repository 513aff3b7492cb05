/*
 * Gives typed access to the views of an inflated orders_pager layout. inflate creates the layout
 * and hands it to bind. bind looks up the pager, the tab strip and the top inset view by id, in
 * that order, and throws with the name of the first one missing. This binding has no one-argument
 * inflate, so callers always pass a parent, or null, and the attach flag.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ru.seltetia.android.pult.R;

/**
 * Holds the views of R.layout.orders_pager: the tab strip under the top inset and the pager of
 * order categories.
 */
public final class OrdersPagerBinding {
  public final LinearLayout rootView;

  public final ViewPager pager;

  public final TabLayout tabs;

  public final LinearLayout topInsetView;

  public OrdersPagerBinding(LinearLayout rootView, ViewPager pager, TabLayout tabs,
      LinearLayout topInsetView) {
    this.rootView = rootView;
    this.pager = pager;
    this.tabs = tabs;
    this.topInsetView = topInsetView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static OrdersPagerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attaching is done by hand below, as in the other bindings, so a true flag needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.orders_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OrdersPagerBinding bind(View rootView) {
    int id;
    // id is updated before each lookup, so the throw after the block reports the view that was not
    // found.
    missingId: {
      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.top_inset_view;
      LinearLayout topInsetView = ViewBindings.findChildViewById(rootView, id);
      if (topInsetView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new OrdersPagerBinding((LinearLayout) rootView, pager, tabs, topInsetView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
