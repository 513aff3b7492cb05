/*
 * Holds the required child views of the pool_open layout in final fields, so callers reach them
 * without further lookups. The inflate overloads expand the layout and pass its root to bind,
 * which looks up each child by id in a fixed order and stops at the first one absent. The toolbar
 * is a nested layout, so its root view is found first and then handed to
 * ToolbarLayoutBinding.bind. The root itself is cast to CoordinatorLayout, so the layout's top
 * element must be one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.MMessageBox;

/**
 * Holds the views of R.layout.pool_open.
 */
public final class PoolOpenBinding {
  public final CoordinatorLayout rootView;

  public final ToolbarLayoutBinding toolbar;

  public final TextView offerWarning;

  public final RecyclerView recyclerView;

  public final MMessageBox viewMmesageBox;

  public final ProgressBar progressBar;

  public final FloatingActionButton fab;

  public PoolOpenBinding(CoordinatorLayout rootView, ToolbarLayoutBinding toolbar, TextView offerWarning, RecyclerView recyclerView, MMessageBox viewMmesageBox, ProgressBar progressBar, FloatingActionButton fab) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.offerWarning = offerWarning;
    this.recyclerView = recyclerView;
    this.viewMmesageBox = viewMmesageBox;
    this.progressBar = progressBar;
    this.fab = fab;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root is inflated without layout params from a container and is left
   * unattached.
   */
  public static PoolOpenBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PoolOpenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added by hand afterwards, so the returned root
    // is the layout's own view and never the parent; attachToParent true therefore needs a
    // non-null parent, or addView fails.
    View root = inflater.inflate(R.layout.pool_open, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PoolOpenBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the view that was
    // not found; the return inside is reached only when every lookup succeeded.
    missingId: {
      id = R.id.toolbar;
      View toolbarRoot = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRoot == null) {
        break missingId;
      }
      // The nested toolbar is bound only after its root is found, so a missing toolbar is reported
      // by R.id.toolbar rather than failing inside the nested bind.
      ToolbarLayoutBinding toolbar = ToolbarLayoutBinding.bind(toolbarRoot);

      id = R.id.offer_warning;
      TextView offerWarning = ViewBindings.findChildViewById(rootView, id);
      if (offerWarning == null) {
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

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      return new PoolOpenBinding((CoordinatorLayout) rootView, toolbar, offerWarning, recyclerView, viewMmesageBox, progressBar, fab);
    }
    // getResourceName gives the full "package:type/name" form, so the exception names the missing
    // view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
