/*
 * Binds the views of a progress screen whose root is an MScrimInsetsFrameLayout: inflate builds
 * the layout and passes it to bind, which resolves six children by ID, wraps the toolbar one in
 * IncludedBarBinding, and throws on the first missing view. The resulting object only holds
 * references and keeps no other state.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.MMessageBox;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;
import ru.seltetia.android.pult.ui.view.circular_progress.CircularProgressView;

public final class ProgressScreenBinding {
  public final MScrimInsetsFrameLayout rootView;

  public final BaseButton actionButton;

  public final ConstraintLayout contentLayout;

  public final MMessageBox messageBox;

  /**
   * Same object as rootView: bind casts the root itself rather than looking up a child.
   */
  public final MScrimInsetsFrameLayout rootRef;

  public final CircularProgressView searchProgress;

  public final RecyclerView searchResultsList;

  public final IncludedBarBinding topAppBar;

  public ProgressScreenBinding(MScrimInsetsFrameLayout rootView,
      BaseButton actionButton, ConstraintLayout contentLayout,
      MMessageBox messageBox, MScrimInsetsFrameLayout rootRef,
      CircularProgressView searchProgress, RecyclerView searchResultsList,
      IncludedBarBinding topAppBar) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.contentLayout = contentLayout;
    this.messageBox = messageBox;
    this.rootRef = rootRef;
    this.searchProgress = searchProgress;
    this.searchResultsList = searchResultsList;
    this.topAppBar = topAppBar;
  }

  public MScrimInsetsFrameLayout getRoot() {
    return rootView;
  }

  public static ProgressScreenBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out with id set to the missing view's ID; the success path returns
    // from inside the block, so the code after it runs only on failure.
    missingId: {
      id = R.id.send_photos_button;
      BaseButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.message_box;
      MMessageBox messageBox = ViewBindings.findChildViewById(rootView, id);
      if (messageBox == null) {
        break missingId;
      }

      MScrimInsetsFrameLayout rootRef = (MScrimInsetsFrameLayout) rootView;

      id = R.id.progress_view;
      CircularProgressView searchProgress = ViewBindings.findChildViewById(rootView, id);
      if (searchProgress == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView searchResultsList = ViewBindings.findChildViewById(rootView, id);
      if (searchResultsList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The toolbar is an included layout, so it is found as a plain View and its own binding is
      // built from it; an exception from that nested bind is not caught here.
      View topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }
      IncludedBarBinding binding_topAppBar = IncludedBarBinding.bind(topAppBar);

      return new ProgressScreenBinding((MScrimInsetsFrameLayout) rootView, actionButton,
          contentLayout, messageBox, rootRef, searchProgress, searchResultsList, binding_topAppBar);
    }
    // Converts the ID of the first missing view into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ProgressScreenBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProgressScreenBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so bind always gets the layout's own root; the manual
    // addView then attaches it when asked, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_auto_inspection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
