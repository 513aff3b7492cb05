/*
 * Inflates or wraps the confirm_order_f2 layout and keeps typed references to its root, its nested
 * order form and its two buttons. inflate builds the view tree and hands it to bind. bind looks up
 * each child by id and calls the constructor only after every lookup has succeeded. The nested
 * form gets its own binding from OrderFormBinding.bind before the buttons are checked, and a
 * missing view makes bind throw instead of returning a partial binding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;

/**
 * Holds the views of R.layout.confirm_order_f2: the F2-offered order with its accept and cancel
 * buttons.
 */
public final class ConfirmOrderF2Binding {
  public final FrameLayout rootView;

  public final OrderFormBinding viewDataParent;

  public final BaseButton acceptButton;

  public final BaseButton cancelButton;

  public ConfirmOrderF2Binding(FrameLayout rootView, OrderFormBinding viewDataParent, BaseButton acceptButton, BaseButton cancelButton) {
    this.rootView = rootView;
    this.viewDataParent = viewDataParent;
    this.acceptButton = acceptButton;
    this.cancelButton = cancelButton;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ConfirmOrderF2Binding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the root itself, so bind receives the layout's own root; parent
   * must be non-null when attachToParent is true.
   */
  public static ConfirmOrderF2Binding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.confirm_order_f2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ConfirmOrderF2Binding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the missing view's id,
    // which the lines after the block turn into a resource name for the exception.
    missingId: {
      id = R.id.view_data_parent;
      View viewDataParentView = ViewBindings.findChildViewById(rootView, id);
      if (viewDataParentView == null) {
        break missingId;
      }
      OrderFormBinding viewDataParent = OrderFormBinding.bind(viewDataParentView);

      id = R.id.accept_button;
      BaseButton acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      BaseButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      return new ConfirmOrderF2Binding((FrameLayout) rootView, viewDataParent, acceptButton, cancelButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
