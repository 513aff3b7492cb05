/*
 * Wraps the support-notice layout: a LinearLayout root with one TextView. It is bound either
 * through inflate or, inside the registration form, by RegistrationFormBinding passing the
 * included view straight to bind.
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

/**
 * Holds the views of the registration_helper layout (registration form: the support notice).
 */
public final class RegistrationHelperBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView helperView;

  private RegistrationHelperBinding(@NonNull LinearLayout rootView, @NonNull TextView helperView) {
    this.rootView = rootView;
    this.helperView = helperView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationHelperBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout's own root; the parent, if given, only supplies
    // layout parameters until addView.
    View root = inflater.inflate(R.layout.registration_helper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Each view is looked up by its id; a missing one names its id in the exception. */
  @NonNull
  public static RegistrationHelperBinding bind(@NonNull View rootView) {
    // Because of the root cast, whatever view the form finds under helper_include must itself be
    // this layout's LinearLayout.
    return new RegistrationHelperBinding((LinearLayout) rootView,
        (TextView) find(rootView, R.id.helper_view));
  }

  /**
   * Shared by bind for every lookup; it either returns a non-null child or throws, so bind never
   * builds a binding with a null field.
   */
  private static View find(View rootView, int id) {
    View view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
