/*
 * Binds the pools screen rooted in a CoordinatorLayout. It holds an included toolbar wrapped in
 * its own binding, a hot-only switch row, a banner, a pull-to-refresh list, a message box, a
 * refresh image and a floating tariff filter button. bind resolves them in declaration order, and
 * the first missing one aborts construction with a NullPointerException naming its id. The toolbar
 * is the only child stored as a nested binding; every other field is the view itself.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.MMessageBox;
import ru.seltetia.android.pult.ui.view.NonSwipableSwitch;

/**
 * Holds the views of R.layout.activity_pools.
 */
public final class ActivityPoolsBinding {
  public final CoordinatorLayout rootView;

  /**
   * A nested binding, not a view: it comes from ToolbarLayoutBinding.bind on the included root.
   */
  public final ToolbarLayoutBinding toolbar;

  public final LinearLayout hotOnlyLayout;

  public final NonSwipableSwitch hotOnlySwitch;

  public final TextView fullDetailingBanner;

  public final SwipeRefreshLayout swipeRefreshLayout;

  public final RecyclerView recyclerView;

  public final MMessageBox viewMmesageBox;

  public final ImageView refreshButton;

  public final FloatingActionButton tariffFilterButton;

  /**
   * The constructor is public and its ten parameters are positional; the order here must match the
   * call at the end of bind.
   */
  public ActivityPoolsBinding(CoordinatorLayout rootView, ToolbarLayoutBinding toolbar, LinearLayout hotOnlyLayout, NonSwipableSwitch hotOnlySwitch, TextView fullDetailingBanner, SwipeRefreshLayout swipeRefreshLayout, RecyclerView recyclerView, MMessageBox viewMmesageBox, ImageView refreshButton, FloatingActionButton tariffFilterButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.hotOnlyLayout = hotOnlyLayout;
    this.hotOnlySwitch = hotOnlySwitch;
    this.fullDetailingBanner = fullDetailingBanner;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.recyclerView = recyclerView;
    this.viewMmesageBox = viewMmesageBox;
    this.refreshButton = refreshButton;
    this.tariffFilterButton = tariffFilterButton;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ActivityPoolsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityPoolsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that root is the CoordinatorLayout itself. A true attachToParent adds
    // it by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_pools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityPoolsBinding bind(View rootView) {
    int id;
    // Breaking out leaves id at the lookup that returned null, so the message names it. For
    // example, if swipe_refresh_layout is missing, toolbar through full_detailing_banner pass and
    // that id is reported.
    missingId: {
      id = R.id.toolbar;
      View toolbarRoot = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRoot == null) {
        break missingId;
      }
      // The toolbar's nested bind runs before the remaining lookups, so any failure inside it
      // surfaces ahead of the others.
      ToolbarLayoutBinding toolbar = ToolbarLayoutBinding.bind(toolbarRoot);

      id = R.id.hot_only_layout;
      LinearLayout hotOnlyLayout = ViewBindings.findChildViewById(rootView, id);
      if (hotOnlyLayout == null) {
        break missingId;
      }

      id = R.id.hot_only_switch;
      NonSwipableSwitch hotOnlySwitch = ViewBindings.findChildViewById(rootView, id);
      if (hotOnlySwitch == null) {
        break missingId;
      }

      id = R.id.full_detailing_banner;
      TextView fullDetailingBanner = ViewBindings.findChildViewById(rootView, id);
      if (fullDetailingBanner == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.view_mmesage_box;
      MMessageBox viewMmesageBox = ViewBindings.findChildViewById(rootView, id);
      if (viewMmesageBox == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      ImageView refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.tariff_filter_button;
      FloatingActionButton tariffFilterButton = ViewBindings.findChildViewById(rootView, id);
      if (tariffFilterButton == null) {
        break missingId;
      }

      // The cast assumes a CoordinatorLayout root; another root type throws ClassCastException
      // here.
      return new ActivityPoolsBinding((CoordinatorLayout) rootView, toolbar, hotOnlyLayout, hotOnlySwitch, fullDetailingBanner, swipeRefreshLayout, recyclerView, viewMmesageBox, refreshButton, tariffFilterButton);
    }
    // Reached only through a break, so id here is never a view that was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
