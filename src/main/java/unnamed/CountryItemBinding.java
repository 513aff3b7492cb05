/*
 * Inflates or wraps the country_item layout, whose root is a card, and keeps typed references to
 * its flag and name texts. The private constructor leaves inflate and bind as the only ways to get
 * a binding, and bind builds it only after find has returned both views.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import ru.seltetia.android.pult.R;

/**
 * Holds the views of the country_item layout (one country of the registration list).
 */
public final class CountryItemBinding {
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final TextView flag;

  @NonNull
  public final TextView name;

  private CountryItemBinding(@NonNull MaterialCardView rootView, @NonNull TextView flag, @NonNull TextView name) {
    this.rootView = rootView;
    this.flag = flag;
    this.name = name;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CountryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done here, not by the inflater, so bind gets the card itself; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.country_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Each view is looked up by its id; a missing one names its id in the exception. */
  @NonNull
  public static CountryItemBinding bind(@NonNull View rootView) {
    // The flag is looked up before the name, so when both are missing the flag's id is the one
    // reported.
    return new CountryItemBinding((MaterialCardView) rootView,
        (TextView) find(rootView, R.id.flag),
        (TextView) find(rootView, R.id.name));
  }

  private static View find(View rootView, int id) {
    View view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
