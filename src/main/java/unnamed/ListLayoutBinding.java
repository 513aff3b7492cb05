/*
 * Holds typed references to the views of the list layout, whose root is a ConstraintLayout.
 * inflate creates the layout, optionally adds it to a parent and hands the root to bind. bind
 * looks up each required child by id, wraps the toolbar view in an IncludedBarBinding and builds
 * the holder. Binding stops at the first id that has no view, with a NullPointerException naming
 * that resource.
 */
package unnamed;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.MMessageBox;

public final class ListLayoutBinding {
  public final ConstraintLayout rootView;

  public final LinearLayout topLinear;

  public final BaseButton button;

  public final LinearLayout bottomLinear;

  public final MMessageBox messageBox;

  public final FrameLayout frame;

  public final RecyclerView recyclerView;

  /**
   * A nested binding built from the view with id toolbar rather than the view itself.
   */
  public final IncludedBarBinding includedBar;

  public final FrameLayout overlayFrame;

  public ListLayoutBinding(ConstraintLayout rootView, LinearLayout topLinear,
      BaseButton button, LinearLayout bottomLinear,
      MMessageBox messageBox, FrameLayout frame,
      RecyclerView recyclerView, IncludedBarBinding includedBar,
      FrameLayout overlayFrame) {
    this.rootView = rootView;
    this.topLinear = topLinear;
    this.button = button;
    this.bottomLinear = bottomLinear;
    this.messageBox = messageBox;
    this.frame = frame;
    this.recyclerView = recyclerView;
    this.includedBar = includedBar;
    this.overlayFrame = overlayFrame;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ListLayoutBinding inflate(LayoutInflater inflater) {
    // No parent and no attachment, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  public static ListLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the layout root; addView below does the attaching,
    // and fails if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ListLayoutBinding bind(View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in this order, so with both top_linear and overlay_frame missing the error
      // names top_linear.
      id = R.id.top_linear;
      LinearLayout topLinear = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (topLinear == null) {
        break missingId;
      }

      id = R.id.button;
      BaseButton button = (BaseButton) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.bottom_linear;
      LinearLayout bottomLinear = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomLinear == null) {
        break missingId;
      }

      id = R.id.message_box;
      MMessageBox messageBox = (MMessageBox) ViewBindings.findChildViewById(rootView, id);
      if (messageBox == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View and handed to IncludedBarBinding.bind; only the resulting binding
      // is kept.
      View includedBar = ViewBindings.findChildViewById(rootView, id);
      if (includedBar == null) {
        break missingId;
      }
      IncludedBarBinding binding_includedBar = IncludedBarBinding.bind(includedBar);

      id = R.id.overlay_frame;
      FrameLayout overlayFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      // The root is cast only after every child was found, so a root that is not a
      // ConstraintLayout fails with ClassCastException rather than the missing-view error.
      return new ListLayoutBinding((ConstraintLayout) rootView, topLinear, button, bottomLinear,
          messageBox, frame, recyclerView, binding_includedBar, overlayFrame);
    }
    // id holds the id whose lookup returned null, e.g. R.id.recyclerView if that view was absent;
    // its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
