/*
 * Looks up the views of the registration_code layout, the phone and code inputs with their
 * buttons, once and keeps them in final fields so screens reach them without repeated lookups.
 * inflate builds the layout and passes the root to bind, which fails on the first missing view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.edittext.PhoneMaskTextInputEditText;

/**
 * Holds the views of the registration_code layout (registration: phone and SMS code).
 */
public final class RegistrationCodeBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final TextInputLayout viewTilPhone;

  @NonNull
  public final PhoneMaskTextInputEditText viewEdPhone;

  @NonNull
  public final BaseButton viewBtnSend;

  @NonNull
  public final TextInputLayout viewTilCode;

  @NonNull
  public final TextInputEditText viewEdCode;

  @NonNull
  public final BaseButton viewBtnSubmit;

  @NonNull
  public final TextView viewBtnAcceptPrivacyPolicy;

  private RegistrationCodeBinding(@NonNull ScrollView rootView, @NonNull TextInputLayout viewTilPhone, @NonNull PhoneMaskTextInputEditText viewEdPhone, @NonNull BaseButton viewBtnSend, @NonNull TextInputLayout viewTilCode, @NonNull TextInputEditText viewEdCode, @NonNull BaseButton viewBtnSubmit, @NonNull TextView viewBtnAcceptPrivacyPolicy) {
    this.rootView = rootView;
    this.viewTilPhone = viewTilPhone;
    this.viewEdPhone = viewEdPhone;
    this.viewBtnSend = viewBtnSend;
    this.viewTilCode = viewTilCode;
    this.viewEdCode = viewEdCode;
    this.viewBtnSubmit = viewBtnSubmit;
    this.viewBtnAcceptPrivacyPolicy = viewBtnAcceptPrivacyPolicy;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params, and attaching happens separately below so that
    // bind always receives the layout's own root rather than the parent. Passing true for
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.registration_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Each view is looked up by its id; a missing one names its id in the exception. */
  @NonNull
  public static RegistrationCodeBinding bind(@NonNull View rootView) {
    // Java evaluates the arguments left to right, so the views are checked in this order and the
    // first missing one is reported; for example, view_ed_code is named only if the four views
    // before it exist. Each cast throws ClassCastException if the layout holds another view type.
    return new RegistrationCodeBinding((ScrollView) rootView,
        (TextInputLayout) find(rootView, R.id.view_til_phone),
        (PhoneMaskTextInputEditText) find(rootView, R.id.view_ed_phone),
        (BaseButton) find(rootView, R.id.view_btn_send),
        (TextInputLayout) find(rootView, R.id.view_til_code),
        (TextInputEditText) find(rootView, R.id.view_ed_code),
        (BaseButton) find(rootView, R.id.view_btn_submit),
        (TextView) find(rootView, R.id.view_btn_accept_privacy_policy));
  }

  /**
   * Resolves the id to its resource name only on failure, so the message carries the name rather
   * than a bare number.
   */
  private static View find(View rootView, int id) {
    View view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
