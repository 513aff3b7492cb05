/*
 * Resolves the views of an inflated activity_confirm_order layout into one holder. inflate passes
 * the new root to bind, which checks the children in the order order form, description, accept
 * button, refuse slider, wrapping the order form's view in its own OrderFormBinding on the way.
 * The first id not found ends the labelled block and becomes the message of a
 * NullPointerException.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.ConfirmOrderButtonView;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import tgf.ui.slide_button.TGFSlideButton;

/**
 * Holds the views of R.layout.activity_confirm_order: the offered order and its description, the
 * accept button with its countdown and the refuse slider.
 */
public final class ActivityConfirmOrderBinding {
  public final FrameLayout rootView;

  /**
   * Binding of the included order form; the form's own views are reached through it.
   */
  public final OrderFormBinding viewDataParent;

  public final FontableTextView descriptionText;

  public final ConfirmOrderButtonView confirmButton;

  public final TGFSlideButton refuseSlider;

  public ActivityConfirmOrderBinding(FrameLayout rootView, OrderFormBinding viewDataParent, FontableTextView descriptionText, ConfirmOrderButtonView confirmButton, TGFSlideButton refuseSlider) {
    this.rootView = rootView;
    this.viewDataParent = viewDataParent;
    this.descriptionText = descriptionText;
    this.confirmButton = confirmButton;
    this.refuseSlider = refuseSlider;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityConfirmOrderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only lends layout params to the root unless attachToParent is true, in which case
   * it must be non-null.
   */
  public static ActivityConfirmOrderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_confirm_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityConfirmOrderBinding bind(View rootView) {
    int id;
    // Each break leaves id set to the id just searched, which is why id is assigned before every
    // lookup and not after it.
    missingId: {
      id = R.id.view_data_parent;
      View viewDataParentView = ViewBindings.findChildViewById(rootView, id);
      if (viewDataParentView == null) {
        break missingId;
      }
      // The order form is wrapped as soon as its root is found, before the description and the
      // buttons are looked up.
      OrderFormBinding viewDataParent = OrderFormBinding.bind(viewDataParentView);

      id = R.id.description_text;
      FontableTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      ConfirmOrderButtonView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.refuse_slider;
      TGFSlideButton refuseSlider = ViewBindings.findChildViewById(rootView, id);
      if (refuseSlider == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException even though every
      // child was found.
      return new ActivityConfirmOrderBinding((FrameLayout) rootView, viewDataParent, descriptionText, confirmButton, refuseSlider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
