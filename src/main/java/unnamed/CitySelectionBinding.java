package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;

/**
 * Holds the views of the city_selection layout (registration: choosing the city).
 */
public final class CitySelectionBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final EditText searchField;

  @NonNull
  public final RecyclerView cityList;

  @NonNull
  public final BaseButton confirmButton;

  private CitySelectionBinding(@NonNull LinearLayout rootView, @NonNull EditText searchField, @NonNull RecyclerView cityList, @NonNull BaseButton confirmButton) {
    this.rootView = rootView;
    this.searchField = searchField;
    this.cityList = cityList;
    this.confirmButton = confirmButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CitySelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.city_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Each view is looked up by its id; a missing one names its id in the exception. */
  @NonNull
  public static CitySelectionBinding bind(@NonNull View rootView) {
    return new CitySelectionBinding((LinearLayout) rootView,
        (EditText) find(rootView, R.id.search_field),
        (RecyclerView) find(rootView, R.id.city_list),
        (BaseButton) find(rootView, R.id.confirm_button));
  }

  private static View find(View rootView, int id) {
    View view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
