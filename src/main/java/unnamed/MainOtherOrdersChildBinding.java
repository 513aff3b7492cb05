/*
 * Binds the views of R.layout.main_other_orders_child. inflate builds the layout and passes its
 * root to bind, which looks up four required child views and builds the holder, or throws naming
 * the first id not found. Unlike the other bindings here, it does not implement ViewBinding, and
 * its fields and constructor are public, so callers can also build one directly from views they
 * already have.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.MMessageBox;
import ru.seltetia.android.pult.ui.view.circular_progress.CircularProgressView;

/**
 * Holds the views of R.layout.main_other_orders_child: the list of completed or cancelled orders,
 * its message box, progress and refresh button.
 */
public final class MainOtherOrdersChildBinding {
  public final FrameLayout rootView;

  public final RecyclerView list;

  public final MMessageBox messageBox;

  public final CircularProgressView progressView;

  public final BaseButton refreshButton;

  /**
   * Stores the views as given, with no null or type checks; only bind checks that each view
   * exists.
   */
  public MainOtherOrdersChildBinding(FrameLayout rootView, RecyclerView list,
      MMessageBox messageBox, CircularProgressView progressView, BaseButton refreshButton) {
    this.rootView = rootView;
    this.list = list;
    this.messageBox = messageBox;
    this.progressView = progressView;
    this.refreshButton = refreshButton;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static MainOtherOrdersChildBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Not attached during inflation, so the layout's own root comes back; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.main_other_orders_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MainOtherOrdersChildBinding bind(View rootView) {
    // Holds the id being looked up, so after a break it names the missing view: R.id.progress_view
    // if list and message_box were found but the progress view was not.
    int id;
    missingId: {
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.message_box;
      MMessageBox messageBox = ViewBindings.findChildViewById(rootView, id);
      if (messageBox == null) {
        break missingId;
      }

      id = R.id.progress_view;
      CircularProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      BaseButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      // rootView must be a FrameLayout, or this cast throws a ClassCastException.
      return new MainOtherOrdersChildBinding((FrameLayout) rootView, list, messageBox,
          progressView, refreshButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
