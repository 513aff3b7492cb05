/*
 * Holds typed references to the views of the item_order layout, whose root is a CardView. inflate
 * builds the view tree through a LayoutInflater and passes its root to bind. bind looks up each
 * child by resource id and either returns a binding holding all of them or throws, naming the
 * first id it could not find. The binding itself only stores references; callers read its public
 * fields or getRoot.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;

import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.edittext.FixedTextInputEditText;
import ru.seltetia.gruzovichkof.common.map.PlatformMapView;

/**
 * Every field below is required: bind never builds an instance with one of these views left out.
 */
public final class ItemOrderBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final FontableTextView titleText;

  @NonNull
  public final FontableTextView subtitleText;

  @NonNull
  public final FontableTextView priceText;

  @NonNull
  public final FontableTextView statusText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final BaseButton primaryButton;

  @NonNull
  public final BaseButton secondaryButton;

  @NonNull
  public final FontableTextView dateText;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final PlatformMapView mapView;

  @NonNull
  public final FixedTextInputEditText addressInput;

  @NonNull
  public final TextInputLayout addressLayout;

  @NonNull
  public final FontableTextView distanceText;

  @NonNull
  public final FrameLayout progressContainer;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final FontableTextView countText;

  public ItemOrderBinding(@NonNull CardView rootView, @NonNull LinearLayout headerLayout,
      @NonNull FontableTextView titleText, @NonNull FontableTextView subtitleText,
      @NonNull FontableTextView priceText, @NonNull FontableTextView statusText,
      @NonNull ImageView iconImage, @NonNull BaseButton primaryButton,
      @NonNull BaseButton secondaryButton, @NonNull FontableTextView dateText,
      @NonNull FrameLayout mapContainer, @NonNull PlatformMapView mapView,
      @NonNull FixedTextInputEditText addressInput, @NonNull TextInputLayout addressLayout,
      @NonNull FontableTextView distanceText, @NonNull FrameLayout progressContainer,
      @NonNull LinearLayout footerLayout, @NonNull FontableTextView countText) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.priceText = priceText;
    this.statusText = statusText;
    this.iconImage = iconImage;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.dateText = dateText;
    this.mapContainer = mapContainer;
    this.mapView = mapView;
    this.addressInput = addressInput;
    this.addressLayout = addressLayout;
    this.distanceText = distanceText;
    this.progressContainer = progressContainer;
    this.footerLayout = footerLayout;
    this.countText = countText;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes the call return the layout root rather than the
    // parent, so bind receives the view it needs; attaching is done by hand below.
    View root = inflater.inflate(R.layout.item_order, parent, false);
    // A true flag with a null parent fails here with NullPointerException, so callers that attach
    // must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the root whether or not it was attached, so attaching does not change which
    // views are found.
    return bind(root);
  }

  @NonNull
  public static ItemOrderBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so after a break it names the view that
    // was not found.
    int id;
    // Any failed lookup breaks out of this labelled block straight to the exception below,
    // skipping the remaining lookups.
    missingId: {
      id = R.id.headerLayout;
      // ViewBindings.findChildViewById searches the children of rootView, not rootView itself, and
      // returns null when nothing matches.
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.titleText;
      FontableTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      FontableTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.priceText;
      FontableTextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.statusText;
      FontableTextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.primaryButton;
      BaseButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondaryButton;
      BaseButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.dateText;
      FontableTextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.mapView;
      // The map view is looked up like any other child; a layout without it fails binding just as
      // a missing text view would.
      PlatformMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.addressInput;
      FixedTextInputEditText addressInput = ViewBindings.findChildViewById(rootView, id);
      if (addressInput == null) {
        break missingId;
      }

      id = R.id.addressLayout;
      TextInputLayout addressLayout = ViewBindings.findChildViewById(rootView, id);
      if (addressLayout == null) {
        break missingId;
      }

      id = R.id.distanceText;
      FontableTextView distanceText = ViewBindings.findChildViewById(rootView, id);
      if (distanceText == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      FrameLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.countText;
      FontableTextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      // The root itself is cast, not looked up, so a layout whose root is not a CardView throws
      // ClassCastException here.
      return new ItemOrderBinding((CardView) rootView, headerLayout, titleText, subtitleText,
          priceText, statusText, iconImage, primaryButton, secondaryButton, dateText, mapContainer,
          mapView, addressInput, addressLayout, distanceText, progressContainer, footerLayout,
          countText);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message, for
    // example naming countText when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
