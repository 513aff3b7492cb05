/*
 * Wraps the registration form's view tree and keeps its scroll root and six child views in final
 * fields, found once by id. inflate builds the tree and hands its root to bind. bind casts the
 * root to NestedScrollView, looks up each child through find, and binds the included helper block
 * with RegistrationHelperBinding.bind on the same tree. A missing child stops binding with a
 * NullPointerException, so a half-filled binding is never returned.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;

/**
 * Holds the views of the registration_form layout (registration: the form of fields).
 */
public final class RegistrationFormBinding {
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final TextView fixingNotice;

  /**
   * A nested binding rather than a view: its own views, such as helperView, are reached through
   * it.
   */
  @NonNull
  public final RegistrationHelperBinding helperInclude;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwitchCompat testerSwitch;

  @NonNull
  public final CheckBox testerCheckbox;

  @NonNull
  public final BaseButton submitButton;

  private RegistrationFormBinding(@NonNull NestedScrollView rootView, @NonNull TextView fixingNotice, @NonNull RegistrationHelperBinding helperInclude, @NonNull RecyclerView recyclerView, @NonNull SwitchCompat testerSwitch, @NonNull CheckBox testerCheckbox, @NonNull BaseButton submitButton) {
    this.rootView = rootView;
    this.fixingNotice = fixingNotice;
    this.helperInclude = helperInclude;
    this.recyclerView = recyclerView;
    this.testerSwitch = testerSwitch;
    this.testerCheckbox = testerCheckbox;
    this.submitButton = submitButton;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the inflated root itself; passing true would
    // return the parent, which bind would then wrongly cast to NestedScrollView.
    View root = inflater.inflate(R.layout.registration_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Each view is looked up by its id; a missing one names its id in the exception. */
  @NonNull
  public static RegistrationFormBinding bind(@NonNull View rootView) {
    // Arguments are evaluated left to right, so when several ids are absent the exception names
    // the first of them in this order, starting with fixing_notice.
    return new RegistrationFormBinding((NestedScrollView) rootView,
        (TextView) find(rootView, R.id.fixing_notice),
        RegistrationHelperBinding.bind(find(rootView, R.id.helper_include)),
        (RecyclerView) find(rootView, R.id.recycler_view),
        (SwitchCompat) find(rootView, R.id.tester_switch),
        (CheckBox) find(rootView, R.id.tester_checkbox),
        (BaseButton) find(rootView, R.id.submit_button));
  }

  /**
   * getResourceName gives the package:type/entry form, so the message shows the id as declared in
   * resources rather than as a raw integer.
   */
  private static View find(View rootView, int id) {
    View view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
