/*
 * Inflates or wraps the country_confirmation layout and keeps typed references to its message text
 * and its confirm and cancel buttons. The constructor is private, so a binding comes only from
 * inflate or bind, and bind builds it from three lookups made through find.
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
 * Holds the views of the country_confirmation layout (registration: confirming the detected country).
 */
public final class CountryConfirmationBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final BaseButton confirmButton;

  @NonNull
  public final BaseButton cancelButton;

  private CountryConfirmationBinding(@NonNull LinearLayout rootView, @NonNull TextView messageText, @NonNull BaseButton confirmButton, @NonNull BaseButton cancelButton) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.confirmButton = confirmButton;
    this.cancelButton = cancelButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountryConfirmationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root, so bind gets the layout's own root; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.country_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Each view is looked up by its id; a missing one names its id in the exception. */
  @NonNull
  public static CountryConfirmationBinding bind(@NonNull View rootView) {
    // Arguments are evaluated left to right, so the views are checked in the order message,
    // confirm, cancel, and the first missing one is the one reported. A view of another type fails
    // with a ClassCastException at its cast.
    return new CountryConfirmationBinding((LinearLayout) rootView,
        (TextView) find(rootView, R.id.message_text),
        (BaseButton) find(rootView, R.id.confirm_button),
        (BaseButton) find(rootView, R.id.cancel_button));
  }

  private static View find(View rootView, int id) {
    View view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
