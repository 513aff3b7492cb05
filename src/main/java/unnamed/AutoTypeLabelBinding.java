/*
 * Binds the views of the auto_type_label layout, a LinearLayout holding one TextView. inflate
 * creates it unattached and adds it to the parent only when asked. bind fails with a
 * NullPointerException naming text_auto_type if that view is absent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;

/**
 * Holds the views of R.layout.auto_type_label.
 */
public final class AutoTypeLabelBinding {
  public final LinearLayout rootView;

  public final TextView textAutoType;

  public AutoTypeLabelBinding(LinearLayout rootView, TextView textAutoType) {
    this.rootView = rootView;
    this.textAutoType = textAutoType;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AutoTypeLabelBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AutoTypeLabelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value as the inflated LinearLayout, which bind casts.
    View root = inflater.inflate(R.layout.auto_type_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AutoTypeLabelBinding bind(View rootView) {
    int id;
    // There is only one lookup, so a break here always means text_auto_type was not found.
    missingId: {
      id = R.id.text_auto_type;
      TextView textAutoType = ViewBindings.findChildViewById(rootView, id);
      if (textAutoType == null) {
        break missingId;
      }

      return new AutoTypeLabelBinding((LinearLayout) rootView, textAutoType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
