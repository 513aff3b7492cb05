/*
 * Holds the required views of the pool_order_viewer layout in final fields named by single
 * letters. The inflate overloads expand the layout unattached, optionally add it to a parent, and
 * pass the root to bind. bind looks up each child by id in a fixed order, binds the nested
 * order_card through OrderContentView.bind, and casts the root to FrameLayout. The first id not
 * found ends the lookups and is reported by its resource name.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.gruzovichkof.common.map.PlatformMapView;

/**
 * Holds the views of R.layout.pool_order_viewer.
 */
public final class PoolOrderViewerBinding {
  public final FrameLayout rootView;

  public final PlatformMapView m;

  public final ImageView g;

  public final ImageView j;

  public final ImageView k;

  public final OrderContentView l;

  public final LinearLayout b;

  public final TextView c;

  public final BaseButton f;

  public final BaseButton d;

  public final BaseButton e;

  public final BaseButton h;

  public final BaseButton i;

  public final FrameLayout n;

  /**
   * Arguments are positional and several share a type (five BaseButtons, three ImageViews), so a
   * swapped argument still compiles and leaves a field holding the wrong view; bind's call must
   * keep this order.
   */
  public PoolOrderViewerBinding(FrameLayout rootView, PlatformMapView m, ImageView g, ImageView j, ImageView k, OrderContentView l, LinearLayout b, TextView c, BaseButton f, BaseButton d, BaseButton e, BaseButton h, BaseButton i, FrameLayout n) {
    this.rootView = rootView;
    this.m = m;
    this.g = g;
    this.j = j;
    this.k = k;
    this.l = l;
    this.b = b;
    this.c = c;
    this.f = f;
    this.d = d;
    this.e = e;
    this.h = h;
    this.i = i;
    this.n = n;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static PoolOrderViewerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PoolOrderViewerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached even when attachment is asked for, so the returned root is the layout's
    // own view; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.pool_order_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PoolOrderViewerBinding bind(View rootView) {
    int id;
    // A lookup that fails breaks out with id left at the view not found, so the code after this
    // block always reports the right id.
    missingId: {
      // Field-to-id mapping kept by this method: m map_view, g close_button, j zoom_in_button, k
      // zoom_out_button, l order_card, b confirm_panel, c confirm_text.
      id = R.id.map_view;
      PlatformMapView m = ViewBindings.findChildViewById(rootView, id);
      if (m == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView g = ViewBindings.findChildViewById(rootView, id);
      if (g == null) {
        break missingId;
      }

      id = R.id.zoom_in_button;
      ImageView j = ViewBindings.findChildViewById(rootView, id);
      if (j == null) {
        break missingId;
      }

      id = R.id.zoom_out_button;
      ImageView k = ViewBindings.findChildViewById(rootView, id);
      if (k == null) {
        break missingId;
      }

      id = R.id.order_card;
      // order_card is a nested layout: its root is looked up first, then bound as a whole by
      // OrderContentView.bind.
      View orderCardRoot = ViewBindings.findChildViewById(rootView, id);
      if (orderCardRoot == null) {
        break missingId;
      }
      OrderContentView l = OrderContentView.bind(orderCardRoot);

      id = R.id.confirm_panel;
      LinearLayout b = ViewBindings.findChildViewById(rootView, id);
      if (b == null) {
        break missingId;
      }

      id = R.id.confirm_text;
      TextView c = ViewBindings.findChildViewById(rootView, id);
      if (c == null) {
        break missingId;
      }

      // Mapping continued: f confirm_skip_button, d confirm_pre_order_button, e
      // confirm_checklist_button, h secondary_action_button, i main_action_button, n
      // progress_view.
      id = R.id.confirm_skip_button;
      BaseButton f = ViewBindings.findChildViewById(rootView, id);
      if (f == null) {
        break missingId;
      }

      id = R.id.confirm_pre_order_button;
      BaseButton d = ViewBindings.findChildViewById(rootView, id);
      if (d == null) {
        break missingId;
      }

      id = R.id.confirm_checklist_button;
      BaseButton e = ViewBindings.findChildViewById(rootView, id);
      if (e == null) {
        break missingId;
      }

      id = R.id.secondary_action_button;
      BaseButton h = ViewBindings.findChildViewById(rootView, id);
      if (h == null) {
        break missingId;
      }

      id = R.id.main_action_button;
      BaseButton i = ViewBindings.findChildViewById(rootView, id);
      if (i == null) {
        break missingId;
      }

      id = R.id.progress_view;
      FrameLayout n = ViewBindings.findChildViewById(rootView, id);
      if (n == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a FrameLayout.
      return new PoolOrderViewerBinding((FrameLayout) rootView, m, g, j, k, l, b, c, f, d, e, h, i, n);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
