/*
 * Wraps the service-selection layout: a LinearLayout root with a RecyclerView list and a continue
 * button, found once by id. inflate builds the tree and passes its root to bind. bind casts the
 * root and looks up both children, throwing a NullPointerException that names the first missing
 * id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;

/**
 * Holds the views of the select_service layout (registration: choosing the kind of work).
 */
public final class SelectServiceBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final BaseButton continueButton;

  private SelectServiceBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView, @NonNull BaseButton continueButton) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.continueButton = continueButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectServiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root; attaching to the parent happens
    // only afterwards, through addView.
    View root = inflater.inflate(R.layout.select_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Each view is looked up by its id; a missing one names its id in the exception. */
  @NonNull
  public static SelectServiceBinding bind(@NonNull View rootView) {
    // recycler_view is looked up before continue_button, so if both are absent the exception names
    // recycler_view.
    return new SelectServiceBinding((LinearLayout) rootView,
        (RecyclerView) find(rootView, R.id.recycler_view),
        (BaseButton) find(rootView, R.id.continue_button));
  }

  /**
   * Returns the child for bind or throws; it never returns null, which bind's casts rely on.
   */
  private static View find(View rootView, int id) {
    View view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
