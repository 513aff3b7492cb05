/*
 * Turns the enter layout into typed references to its views: inflate builds the view tree and
 * passes the root to bind, which finds each required child by id and hands all of them to the
 * constructor. bind returns a binding only when all ten children were found, so it never yields a
 * partial result; on the first missing view it throws instead.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.edittext.PhoneMaskTextInputEditText;

/**
 * Holds the views of the enter layout (the sign-in screen).
 */
public final class EnterBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final TextInputLayout viewPhoneNumberLayout;

  @NonNull
  public final PhoneMaskTextInputEditText viewPhoneNumber;

  @NonNull
  public final BaseButton sendCodeButton;

  @NonNull
  public final TextView progress;

  @NonNull
  public final BaseButton primaryButton;

  @NonNull
  public final BaseButton secondaryButton;

  @NonNull
  public final TextView firstPickerButton;

  @NonNull
  public final ImageButton firstPickerAltButton;

  public EnterBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton menuButton,
      @NonNull TabLayout tabs, @NonNull TextInputLayout viewPhoneNumberLayout,
      @NonNull PhoneMaskTextInputEditText viewPhoneNumber, @NonNull BaseButton sendCodeButton,
      @NonNull TextView progress, @NonNull BaseButton primaryButton,
      @NonNull BaseButton secondaryButton, @NonNull TextView firstPickerButton,
      @NonNull ImageButton firstPickerAltButton) {
    this.rootView = rootView;
    this.menuButton = menuButton;
    this.tabs = tabs;
    this.viewPhoneNumberLayout = viewPhoneNumberLayout;
    this.viewPhoneNumber = viewPhoneNumber;
    this.sendCodeButton = sendCodeButton;
    this.progress = progress;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.firstPickerButton = firstPickerButton;
    this.firstPickerAltButton = firstPickerAltButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater only so it can supply layout params; attaching is
    // always refused here and done separately below.
    View root = inflater.inflate(R.layout.enter, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so after a break it names the first view
    // that was not found.
    int id;
    // Each failed lookup breaks out of this labelled block to the shared error path below;
    // reaching the return inside means every required view exists.
    missingId: {
      id = R.id.menu_button;
      // findChildViewById searches the views under rootView for this id and gives null when none
      // matches.
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.view_phone_number_layout;
      TextInputLayout viewPhoneNumberLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewPhoneNumberLayout == null) {
        break missingId;
      }

      id = R.id.view_phone_number;
      PhoneMaskTextInputEditText viewPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (viewPhoneNumber == null) {
        break missingId;
      }

      id = R.id.send_code_button;
      BaseButton sendCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (sendCodeButton == null) {
        break missingId;
      }

      id = R.id.progress;
      TextView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.primary_button;
      BaseButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondary_button;
      BaseButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.first_picker_button;
      TextView firstPickerButton = ViewBindings.findChildViewById(rootView, id);
      if (firstPickerButton == null) {
        break missingId;
      }

      id = R.id.first_picker_alt_button;
      ImageButton firstPickerAltButton = ViewBindings.findChildViewById(rootView, id);
      if (firstPickerAltButton == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a root of another type throws ClassCastException
      // here rather than the missing-view error.
      return new EnterBinding((ConstraintLayout) rootView, menuButton, tabs, viewPhoneNumberLayout,
          viewPhoneNumber, sendCodeButton, progress, primaryButton, secondaryButton,
          firstPickerButton, firstPickerAltButton);
    }
    // getResourceName turns the numeric id into its full resource name, so the message says which
    // view is absent, for example the menu_button entry when that lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
