/*
 * Wraps an inflated map-picker layout so callers reach its five child views through typed final
 * fields instead of repeated lookups. Either inflate overload builds the view tree and hands its
 * root to bind. bind resolves every child and fails with a NullPointerException that names the
 * first one absent. Because every field is final, a binding is set up once and never changes.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.gruzovichkof.common.map.PlatformMapView;

/**
 * Holds the views of R.layout.activity_find_address_on_map: the map with the pin at its centre,
 * the place found there and the button to take it.
 */
public final class ActivityFindAddressOnMapBinding {
  public final FrameLayout rootView;

  public final PlatformMapView mapView;

  public final FontableTextView addressText;

  public final ProgressBar progress;

  public final BaseButton myLocationButton;

  public final BaseButton selectButton;

  public ActivityFindAddressOnMapBinding(FrameLayout rootView, PlatformMapView mapView, FontableTextView addressText, ProgressBar progress, BaseButton myLocationButton, BaseButton selectButton) {
    this.rootView = rootView;
    this.mapView = mapView;
    this.addressText = addressText;
    this.progress = progress;
    this.myLocationButton = myLocationButton;
    this.selectButton = selectButton;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays
   * detached.
   */
  public static ActivityFindAddressOnMapBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityFindAddressOnMapBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // which is what bind needs. Attaching is done by hand below, so a true attachToParent requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_find_address_on_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityFindAddressOnMapBinding bind(View rootView) {
    int id;
    // id always holds the last id looked up, so breaking out of this block lets the code after it
    // name exactly the view that was missing. The lookups run in this fixed order, so the first
    // absent view is the one reported.
    missingId: {
      id = R.id.map_view;
      PlatformMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.address_text;
      FontableTextView addressText = ViewBindings.findChildViewById(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.my_location_button;
      BaseButton myLocationButton = ViewBindings.findChildViewById(rootView, id);
      if (myLocationButton == null) {
        break missingId;
      }

      id = R.id.select_button;
      BaseButton selectButton = ViewBindings.findChildViewById(rootView, id);
      if (selectButton == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; any other root type fails here with
      // ClassCastException.
      return new ActivityFindAddressOnMapBinding((FrameLayout) rootView, mapView, addressText, progress, myLocationButton, selectButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
