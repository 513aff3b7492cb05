/*
 * Wraps one entry of the service list: a MaterialCardView root with an icon, a title and a
 * description. inflate creates the card unattached and passes it to bind. bind casts the root and
 * finds the three children by id, throwing a NullPointerException that names the first missing
 * one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import ru.seltetia.android.pult.R;

/**
 * Holds the views of the service_item layout (one kind of work of the registration list).
 */
public final class ServiceItemBinding {
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView description;

  private ServiceItemBinding(@NonNull MaterialCardView rootView, @NonNull ImageView icon, @NonNull TextView title, @NonNull TextView description) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
    this.description = description;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation keeps the card as the returned view even when a parent is given, so the
    // MaterialCardView cast in bind holds.
    View root = inflater.inflate(R.layout.service_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Each view is looked up by its id; a missing one names its id in the exception. */
  @NonNull
  public static ServiceItemBinding bind(@NonNull View rootView) {
    // Lookups run icon, title, description, which is the order in which a missing id is reported.
    return new ServiceItemBinding((MaterialCardView) rootView,
        (ImageView) find(rootView, R.id.icon),
        (TextView) find(rootView, R.id.title),
        (TextView) find(rootView, R.id.description));
  }

  /**
   * Never returns null: bind's casts rely on getting either a found view or a thrown exception.
   */
  private static View find(View rootView, int id) {
    View view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
