/*
 * Binds a layout whose root is an MScrimInsetsFrameLayout. inflate builds the tree unattached and
 * adds it to the parent only when asked. bind then resolves each child by id, mostly by numeric
 * resource ids. Every lookup except the divider is required, and the first one missing stops
 * binding with a NullPointerException naming its resource. The toolbar child is not kept as a
 * view: it is handed to IncludedBarBinding.bind, and that result is stored as includedBinding.
 */
package unnamed;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;

public final class MainLayoutBinding {
  public final MScrimInsetsFrameLayout rootView;

  public final ImageView logoImage;

  public final ProgressBar progressBar;

  public final TextView titleText;

  public final View divider;

  public final LinearLayout contentLayout;

  /**
   * The same object as rootView; bind casts the one root for each field.
   */
  public final MScrimInsetsFrameLayout scrimLayout;

  public final FrameLayout containerFrame;

  public final IncludedBarBinding includedBinding;

  public MainLayoutBinding(MScrimInsetsFrameLayout rootView,
      ImageView logoImage, ProgressBar progressBar, TextView titleText,
      View divider, LinearLayout contentLayout,
      MScrimInsetsFrameLayout scrimLayout, FrameLayout containerFrame,
      IncludedBarBinding includedBinding) {
    this.rootView = rootView;
    this.logoImage = logoImage;
    this.progressBar = progressBar;
    this.titleText = titleText;
    this.divider = divider;
    this.contentLayout = contentLayout;
    this.scrimLayout = scrimLayout;
    this.containerFrame = containerFrame;
    this.includedBinding = includedBinding;
  }

  public MScrimInsetsFrameLayout getRoot() {
    return rootView;
  }

  public static MainLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MainLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131427396, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MainLayoutBinding bind(View rootView) {
    int id;
    // Each required lookup first stores its id, so a break leaves id naming the missing view; a
    // missing title view, for instance, produces a message with that view's resource name.
    missingId: {
      id = 2131231085;
      ImageView logoImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = 2131231246;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131231612;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Optional view: may be absent from the layout
      View divider = ViewBindings.findChildViewById(rootView, R.id.league_feature_badge);

      id = 2131231786;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // No lookup: the root itself is used, so it must be an MScrimInsetsFrameLayout or this cast
      // throws ClassCastException.
      MScrimInsetsFrameLayout scrimLayout = (MScrimInsetsFrameLayout) rootView;

      // The view with this id must be a FrameLayout, since the found view is cast to that type.
      id = R.id.progress_view;
      FrameLayout containerFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (containerFrame == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View included = ViewBindings.findChildViewById(rootView, id);
      if (included == null) {
        break missingId;
      }
      // Runs only after the toolbar view was found, so the included binding always receives a
      // non-null view.
      IncludedBarBinding includedBinding = IncludedBarBinding.bind(included);

      return new MainLayoutBinding((MScrimInsetsFrameLayout) rootView, logoImage, progressBar,
          titleText, divider, contentLayout, scrimLayout, containerFrame, includedBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
