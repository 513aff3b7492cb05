/*
 * Holds typed references to the views of the map layout, whose root is an MScrimInsetsFrameLayout.
 * inflate creates the layout, optionally adds it to a parent and passes the root to bind. bind
 * finds each required child by id, casts it to its expected type and builds the holder. The first
 * id with no view stops binding with a NullPointerException naming that resource. rootView and
 * scrimLayout refer to the same root object.
 */
package unnamed;

import ru.seltetia.android.pult.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.viewbinding.ViewBindings;

import androidx.cardview.widget.CardView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;
import ru.seltetia.gruzovichkof.common.map.PlatformMapView;

public final class MapLayoutBinding {
  public final MScrimInsetsFrameLayout rootView;

  /**
   * Kept as a plain View, so callers get no type-specific methods for it.
   */
  public final View header;

  public final FloatingActionButton fab;

  public final BaseButton actionButton;

  public final CardView infoCard;

  public final PlatformMapView mapView;

  /**
   * The same object as rootView, taken from the root instead of a child lookup.
   */
  public final MScrimInsetsFrameLayout scrimLayout;

  /**
   * Filled from the view with id frame, not an id named after this field.
   */
  public final FrameLayout contentFrame;

  /**
   * Unlike the form and list layouts, the toolbar id is cast straight to a MaterialToolbar here
   * instead of being wrapped in a nested binding.
   */
  public final MaterialToolbar toolbar;

  public final FontableTextView titleText;

  public final FontableTextView subtitleText;

  public MapLayoutBinding(MScrimInsetsFrameLayout rootView, View header,
      FloatingActionButton fab, BaseButton actionButton,
      CardView infoCard, PlatformMapView mapView,
      MScrimInsetsFrameLayout scrimLayout, FrameLayout contentFrame,
      MaterialToolbar toolbar, FontableTextView titleText,
      FontableTextView subtitleText) {
    this.rootView = rootView;
    this.header = header;
    this.fab = fab;
    this.actionButton = actionButton;
    this.infoCard = infoCard;
    this.mapView = mapView;
    this.scrimLayout = scrimLayout;
    this.contentFrame = contentFrame;
    this.toolbar = toolbar;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  public MScrimInsetsFrameLayout getRoot() {
    return rootView;
  }

  public static MapLayoutBinding inflate(LayoutInflater inflater) {
    // With no parent the root comes back detached for the caller to place.
    return inflate(inflater, null, false);
  }

  public static MapLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the layout root; a true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.map_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MapLayoutBinding bind(View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in this order, so if both header and subtitle_text are missing the error names
      // header.
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.action_button;
      BaseButton actionButton = (BaseButton) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.info_card;
      CardView infoCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (infoCard == null) {
        break missingId;
      }

      id = R.id.map_view;
      PlatformMapView mapView = (PlatformMapView) ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      // No lookup: the root is reused, so this step cannot fail and id keeps its last value; a
      // root of another type throws ClassCastException.
      MScrimInsetsFrameLayout scrimLayout = (MScrimInsetsFrameLayout) rootView;

      id = R.id.frame;
      FrameLayout contentFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.title_text;
      FontableTextView titleText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      FontableTextView subtitleText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The root is cast again for the rootView field, so both root fields hold one object.
      return new MapLayoutBinding((MScrimInsetsFrameLayout) rootView, header, fab, actionButton,
          infoCard, mapView, scrimLayout, contentFrame, toolbar, titleText, subtitleText);
    }
    // id is the id whose lookup returned null, e.g. R.id.title_text if that text was absent,
    // turned into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
