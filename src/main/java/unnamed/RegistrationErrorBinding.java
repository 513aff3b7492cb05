/*
 * Looks up the views of the registration_error layout, its message and details texts and its two
 * buttons, once and keeps them in final fields. inflate builds the layout and passes its root to
 * bind, which stops at the first missing view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;

/**
 * Holds the views of the registration_error layout (registration: an error that stops it).
 */
public final class RegistrationErrorBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView detailsText;

  @NonNull
  public final BaseButton actionButton;

  @NonNull
  public final BaseButton closeButton;

  private RegistrationErrorBinding(@NonNull LinearLayout rootView, @NonNull TextView messageText, @NonNull TextView detailsText, @NonNull BaseButton actionButton, @NonNull BaseButton closeButton) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.detailsText = detailsText;
    this.actionButton = actionButton;
    this.closeButton = closeButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind gets the layout's own root; the add to the parent is
    // done here and needs a non-null parent.
    View root = inflater.inflate(R.layout.registration_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Each view is looked up by its id; a missing one names its id in the exception. */
  @NonNull
  public static RegistrationErrorBinding bind(@NonNull View rootView) {
    // Lookups run in argument order, message_text first and close_button last, and the root must
    // be a LinearLayout or the cast throws.
    return new RegistrationErrorBinding((LinearLayout) rootView,
        (TextView) find(rootView, R.id.message_text),
        (TextView) find(rootView, R.id.details_text),
        (BaseButton) find(rootView, R.id.action_button),
        (BaseButton) find(rootView, R.id.close_button));
  }

  /**
   * Throws NullPointerException naming the resource when the child is absent, rather than
   * returning null into a field marked NonNull.
   */
  private static View find(View rootView, int id) {
    View view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
