/*
 * Wraps the ticket form layout: phone and e-mail input layouts with their edit fields, a progress
 * bar, and close and submit buttons. inflate builds the tree unattached and passes its root to
 * bind. bind finds each child in turn inside a labelled block and either returns the full binding
 * or breaks out to one shared throw. Its fields carry no nullness annotations and its constructor
 * is public.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputLayout;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.edittext.FixedTextInputEditText;

/**
 * Holds the views of R.layout.send_ticket: the client's phone and e-mail for the order's receipt,
 * and the buttons.
 */
public final class SendTicketBinding {
  public final LinearLayout rootView;

  public final TextInputLayout phoneLayout;

  public final FixedTextInputEditText viewPhoneNumber;

  public final TextInputLayout emailLayout;

  public final FixedTextInputEditText viewEmail;

  public final ProgressBar progress;

  public final BaseButton closeButton;

  public final BaseButton submitButton;

  public SendTicketBinding(LinearLayout rootView, TextInputLayout phoneLayout, FixedTextInputEditText viewPhoneNumber, TextInputLayout emailLayout, FixedTextInputEditText viewEmail, ProgressBar progress, BaseButton closeButton, BaseButton submitButton) {
    this.rootView = rootView;
    this.phoneLayout = phoneLayout;
    this.viewPhoneNumber = viewPhoneNumber;
    this.emailLayout = emailLayout;
    this.viewEmail = viewEmail;
    this.progress = progress;
    this.closeButton = closeButton;
    this.submitButton = submitButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: the root is inflated without parent layout parameters and is left
   * unattached.
   */
  public static SendTicketBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SendTicketBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToParent false keeps the inflated root as the return value, so bind receives the
    // LinearLayout rather than the parent.
    View root = inflater.inflate(R.layout.send_ticket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SendTicketBinding bind(View rootView) {
    // id is set before each lookup, so after a break it still holds the id that was not found.
    int id;
    missingId: {
      id = R.id.phone_layout;
      // findChildViewById is generic, so the view type is inferred from the variable; a view of
      // another type under this id fails with a ClassCastException instead of reaching the null
      // check.
      TextInputLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.view_phone_number;
      FixedTextInputEditText viewPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (viewPhoneNumber == null) {
        break missingId;
      }

      id = R.id.email_layout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.view_email;
      FixedTextInputEditText viewEmail = ViewBindings.findChildViewById(rootView, id);
      if (viewEmail == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.close_button;
      BaseButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.submit_button;
      BaseButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; this return is the block's sole exit without
      // a break.
      return new SendTicketBinding((LinearLayout) rootView, phoneLayout, viewPhoneNumber, emailLayout, viewEmail, progress, closeButton, submitButton);
    }
    // Runs only after a break; for example, a missing progress view leaves id at R.id.progress,
    // and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
