/*
 * Holds typed references to the views of the form layout so callers need no repeated lookups.
 * inflate creates the layout, optionally adds it to a parent, and passes the root to bind. bind
 * finds each required child by id, wraps the toolbar view in an IncludedBarBinding and builds the
 * holder. The first child that cannot be found stops binding with a NullPointerException naming
 * its resource. The rootView and scrimLayout fields end up holding the same view.
 */
package unnamed;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;

import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.MMessageBox;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;
import ru.seltetia.android.pult.ui.view.edittext.FixedTextInputEditText;

public final class FormLayoutBinding {
  /**
   * bind casts the inflated root once and stores it both here and in scrimLayout.
   */
  public final MScrimInsetsFrameLayout rootView;

  public final ImageView imageView;

  public final FixedTextInputEditText firstInput;

  public final TextInputLayout firstInputLayout;

  public final BaseButton submitButton;

  public final MMessageBox messageBox;

  public final MScrimInsetsFrameLayout scrimLayout;

  public final FixedTextInputEditText secondInput;

  public final TextInputLayout secondInputLayout;

  public final FrameLayout frame;

  /**
   * A nested binding built from the view with id toolbar, not the view itself.
   */
  public final IncludedBarBinding includedBar;

  public final FontableTextView hintText;

  public FormLayoutBinding(MScrimInsetsFrameLayout rootView,
      ImageView imageView, FixedTextInputEditText firstInput,
      TextInputLayout firstInputLayout, BaseButton submitButton,
      MMessageBox messageBox, MScrimInsetsFrameLayout scrimLayout,
      FixedTextInputEditText secondInput, TextInputLayout secondInputLayout,
      FrameLayout frame, IncludedBarBinding includedBar,
      FontableTextView hintText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.firstInput = firstInput;
    this.firstInputLayout = firstInputLayout;
    this.submitButton = submitButton;
    this.messageBox = messageBox;
    this.scrimLayout = scrimLayout;
    this.secondInput = secondInput;
    this.secondInputLayout = secondInputLayout;
    this.frame = frame;
    this.includedBar = includedBar;
    this.hintText = hintText;
  }

  public MScrimInsetsFrameLayout getRoot() {
    return rootView;
  }

  public static FormLayoutBinding inflate(LayoutInflater inflater) {
    // With no parent and no attachment the root comes back detached, ready to be added by the
    // caller.
    return inflate(inflater, null, false);
  }

  public static FormLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false and calling addView separately keeps the returned View as the layout root
    // rather than the parent; a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.form_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FormLayoutBinding bind(View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      // Ids are checked in this order, so when several are missing only the earliest is reported,
      // e.g. with both image_view and hint_text absent the error names image_view.
      id = R.id.image_view;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.first_input;
      FixedTextInputEditText firstInput = (FixedTextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (firstInput == null) {
        break missingId;
      }

      id = R.id.first_input_layout;
      TextInputLayout firstInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (firstInputLayout == null) {
        break missingId;
      }

      id = R.id.submit_button;
      BaseButton submitButton = (BaseButton) ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.message_box;
      MMessageBox messageBox = (MMessageBox) ViewBindings.findChildViewById(rootView, id);
      if (messageBox == null) {
        break missingId;
      }

      // No lookup happens here: the root itself is the scrim layout, so this step cannot fail and
      // leaves id unchanged; a root of another type throws ClassCastException instead.
      MScrimInsetsFrameLayout scrimLayout = (MScrimInsetsFrameLayout) rootView;

      id = R.id.second_input;
      FixedTextInputEditText secondInput = (FixedTextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (secondInput == null) {
        break missingId;
      }

      id = R.id.second_input_layout;
      TextInputLayout secondInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (secondInputLayout == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Kept as a plain View and passed to IncludedBarBinding.bind, whose result is stored instead
      // of the view.
      View includedBar = ViewBindings.findChildViewById(rootView, id);
      if (includedBar == null) {
        break missingId;
      }
      IncludedBarBinding binding_includedBar = IncludedBarBinding.bind(includedBar);

      id = R.id.hint_text;
      FontableTextView hintText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // scrimLayout is passed twice, once as the root and once as the scrim field.
      return new FormLayoutBinding(scrimLayout, imageView, firstInput,
          firstInputLayout, submitButton, messageBox, scrimLayout, secondInput, secondInputLayout,
          frame, binding_includedBar, hintText);
    }
    // id still holds the last id tried, which is the one whose lookup returned null, e.g.
    // R.id.frame if the frame was absent; getResourceName turns it into a readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
