/*
 * Gives typed access to the five required children of an inflated acceleration_actions layout.
 * inflate builds the view tree and hands its root to bind, which looks each child up by id and
 * either builds the holder or throws, naming the first id it could not find. The holder only keeps
 * the references it is given and never changes the views.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;

/**
 * Holds the views of R.layout.acceleration_actions.
 */
public final class AccelerationActionsBinding {
  public final FrameLayout rootView;

  public final LinearLayout noAddonBox;

  public final LinearLayout addonBox;

  public final TextView addonText;

  public final LinearLayout agreedBox;

  public final TextView agreedText;

  /**
   * Stores whatever it is given, nulls included; bind is the path that checks each view before
   * calling it.
   */
  public AccelerationActionsBinding(FrameLayout rootView, LinearLayout noAddonBox, LinearLayout addonBox, TextView addonText, LinearLayout agreedBox, TextView agreedText) {
    this.rootView = rootView;
    this.noAddonBox = noAddonBox;
    this.addonBox = addonBox;
    this.addonText = addonText;
    this.agreedBox = agreedBox;
    this.agreedText = agreedText;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static AccelerationActionsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AccelerationActionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the root take layout params from that
    // parent; attachToParent true needs a non-null parent, because addView is then called on it.
    View root = inflater.inflate(R.layout.acceleration_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AccelerationActionsBinding bind(View rootView) {
    int id;
    // id always holds the id looked up last, so a break leaves it naming the absent view: with
    // addon_box gone, the message ends in the resource name of R.id.addon_box and the later ids
    // are never searched.
    missingId: {
      id = R.id.no_addon_box;
      LinearLayout noAddonBox = ViewBindings.findChildViewById(rootView, id);
      if (noAddonBox == null) {
        break missingId;
      }

      id = R.id.addon_box;
      LinearLayout addonBox = ViewBindings.findChildViewById(rootView, id);
      if (addonBox == null) {
        break missingId;
      }

      id = R.id.addon_text;
      TextView addonText = ViewBindings.findChildViewById(rootView, id);
      if (addonText == null) {
        break missingId;
      }

      id = R.id.agreed_box;
      LinearLayout agreedBox = ViewBindings.findChildViewById(rootView, id);
      if (agreedBox == null) {
        break missingId;
      }

      id = R.id.agreed_text;
      TextView agreedText = ViewBindings.findChildViewById(rootView, id);
      if (agreedText == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type makes this cast throw
      // ClassCastException after every lookup has succeeded.
      return new AccelerationActionsBinding((FrameLayout) rootView, noAddonBox, addonBox, addonText, agreedBox, agreedText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
