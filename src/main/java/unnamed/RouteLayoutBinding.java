/*
 * Holds typed references to the views of the route layout, whose root is a CardView. inflate
 * creates the layout, optionally adds it to a parent and passes the root to bind. bind looks up
 * each required child by id, casts it to its expected type and builds the holder. The first id
 * with no view stops binding with a NullPointerException naming that resource. Callers without a
 * parent must pass one explicitly, since no single-argument inflate exists here.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;

import androidx.cardview.widget.CardView;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.AddressView;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.FontableTextView;

public final class RouteLayoutBinding {
  public final CardView rootView;

  /**
   * Filled from from_address and toAddress from to_address; several other fields map to ids with a
   * route_ prefix.
   */
  public final AddressView fromAddress;

  public final AddressView toAddress;

  public final LinearLayout topLinear;

  public final BaseButton firstButton;

  public final BaseButton secondButton;

  public final LinearLayout bottomLinear;

  /**
   * Only a View is required, so any view type may carry the divider id.
   */
  public final View divider;

  public final FontableTextView titleText;

  public final FontableTextView subtitleText;

  public final FontableTextView priceText;

  public final FontableTextView infoText;

  public RouteLayoutBinding(CardView rootView, AddressView fromAddress,
      AddressView toAddress, LinearLayout topLinear,
      BaseButton firstButton, BaseButton secondButton,
      LinearLayout bottomLinear, View divider, FontableTextView titleText,
      FontableTextView subtitleText, FontableTextView priceText,
      FontableTextView infoText) {
    this.rootView = rootView;
    this.fromAddress = fromAddress;
    this.toAddress = toAddress;
    this.topLinear = topLinear;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.bottomLinear = bottomLinear;
    this.divider = divider;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.priceText = priceText;
    this.infoText = infoText;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static RouteLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the layout root; a true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.route_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RouteLayoutBinding bind(View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in this order, so with both from_address and info_text missing only
      // from_address is reported.
      id = R.id.from_address;
      AddressView fromAddress = (AddressView) ViewBindings.findChildViewById(rootView, id);
      if (fromAddress == null) {
        break missingId;
      }

      id = R.id.to_address;
      AddressView toAddress = (AddressView) ViewBindings.findChildViewById(rootView, id);
      if (toAddress == null) {
        break missingId;
      }

      id = R.id.route_top_linear;
      LinearLayout topLinear = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (topLinear == null) {
        break missingId;
      }

      id = R.id.first_button;
      BaseButton firstButton = (BaseButton) ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.second_button;
      BaseButton secondButton = (BaseButton) ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.route_bottom_linear;
      LinearLayout bottomLinear = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomLinear == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.route_title_text;
      FontableTextView titleText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.route_subtitle_text;
      FontableTextView subtitleText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.price_text;
      FontableTextView priceText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.info_text;
      FontableTextView infoText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      // The root is cast last, so a root that is not a CardView fails with ClassCastException only
      // after every child was found.
      return new RouteLayoutBinding((CardView) rootView, fromAddress, toAddress, topLinear,
          firstButton, secondButton, bottomLinear, divider, titleText, subtitleText, priceText,
          infoText);
    }
    // id is the id whose lookup returned null, e.g. R.id.price_text if that view was absent,
    // turned into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
