/*
 * Looks up every required view of the pool order card once, in a fixed order, and keeps them in
 * final fields. inflate creates item_pool_order and hands its root to bind, which also accepts a
 * root that is already inflated. The first child not found ends binding with an exception that
 * names it. One child is an included layout, which is bound in turn by AutoTypeLabelBinding and
 * kept as a nested binding rather than as a view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.AddressView;
import ru.seltetia.android.pult.ui.view.FontableTextView;

/**
 * Holds the views of R.layout.item_pool_order.
 */
public final class ItemPoolOrderBinding {
  public final LinearLayout rootView;

  public final AddressView viewAddressFirst;

  public final AddressView viewAddressLast;

  public final AutoTypeLabelBinding layoutAutoType;

  public final TextView viewDriversCount;

  public final LinearLayout viewDriverBackground;

  public final FontableTextView viewTvDriverPrice;

  public final FontableTextView viewTvDriverPricePercent;

  public final TextView viewNoDriverPrice;

  public final FontableTextView viewTvClientPrice;

  public final FontableTextView viewTvClientPricePercent;

  public final TextView viewStatusText;

  public final ProgressBar viewRequestProgress;

  public ItemPoolOrderBinding(LinearLayout rootView, AddressView viewAddressFirst, AddressView viewAddressLast, AutoTypeLabelBinding layoutAutoType, TextView viewDriversCount, LinearLayout viewDriverBackground, FontableTextView viewTvDriverPrice, FontableTextView viewTvDriverPricePercent, TextView viewNoDriverPrice, FontableTextView viewTvClientPrice, FontableTextView viewTvClientPricePercent, TextView viewStatusText, ProgressBar viewRequestProgress) {
    this.rootView = rootView;
    this.viewAddressFirst = viewAddressFirst;
    this.viewAddressLast = viewAddressLast;
    this.layoutAutoType = layoutAutoType;
    this.viewDriversCount = viewDriversCount;
    this.viewDriverBackground = viewDriverBackground;
    this.viewTvDriverPrice = viewTvDriverPrice;
    this.viewTvDriverPricePercent = viewTvDriverPricePercent;
    this.viewNoDriverPrice = viewNoDriverPrice;
    this.viewTvClientPrice = viewTvClientPrice;
    this.viewTvClientPricePercent = viewTvClientPricePercent;
    this.viewStatusText = viewStatusText;
    this.viewRequestProgress = viewRequestProgress;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * This form has no parent, so nothing is attached. With a null parent the inflater does not
   * create layout params for the root from its XML layout attributes, so the container that later
   * receives the root must supply them.
   */
  public static ItemPoolOrderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemPoolOrderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView keeps the return value as the card's root
    // rather than parent, which bind needs. Passing attachToParent with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.item_pool_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemPoolOrderBinding bind(View rootView) {
    int id;
    // id is reassigned before each lookup and each miss breaks out of this block, so the throw
    // after it always names the view that was not found. Reaching the return means all twelve were
    // present.
    missingId: {
      id = R.id.view_address_first;
      AddressView viewAddressFirst = ViewBindings.findChildViewById(rootView, id);
      if (viewAddressFirst == null) {
        break missingId;
      }

      id = R.id.view_address_last;
      AddressView viewAddressLast = ViewBindings.findChildViewById(rootView, id);
      if (viewAddressLast == null) {
        break missingId;
      }

      id = R.id.layout_auto_type;
      // The include is looked up as a plain View because its root is passed whole to
      // AutoTypeLabelBinding.bind. A missing include breaks out like any other child, while
      // failures inside the included layout come from that bind.
      View layoutAutoTypeRoot = ViewBindings.findChildViewById(rootView, id);
      if (layoutAutoTypeRoot == null) {
        break missingId;
      }
      AutoTypeLabelBinding layoutAutoType = AutoTypeLabelBinding.bind(layoutAutoTypeRoot);

      id = R.id.view_drivers_count;
      TextView viewDriversCount = ViewBindings.findChildViewById(rootView, id);
      if (viewDriversCount == null) {
        break missingId;
      }

      id = R.id.view_driver_background;
      LinearLayout viewDriverBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewDriverBackground == null) {
        break missingId;
      }

      id = R.id.view_tv_driver_price;
      FontableTextView viewTvDriverPrice = ViewBindings.findChildViewById(rootView, id);
      if (viewTvDriverPrice == null) {
        break missingId;
      }

      id = R.id.view_tv_driver_price_percent;
      FontableTextView viewTvDriverPricePercent = ViewBindings.findChildViewById(rootView, id);
      if (viewTvDriverPricePercent == null) {
        break missingId;
      }

      id = R.id.view_no_driver_price;
      TextView viewNoDriverPrice = ViewBindings.findChildViewById(rootView, id);
      if (viewNoDriverPrice == null) {
        break missingId;
      }

      id = R.id.view_tv_client_price;
      FontableTextView viewTvClientPrice = ViewBindings.findChildViewById(rootView, id);
      if (viewTvClientPrice == null) {
        break missingId;
      }

      id = R.id.view_tv_client_price_percent;
      FontableTextView viewTvClientPricePercent = ViewBindings.findChildViewById(rootView, id);
      if (viewTvClientPricePercent == null) {
        break missingId;
      }

      id = R.id.view_status_text;
      TextView viewStatusText = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusText == null) {
        break missingId;
      }

      id = R.id.view_request_progress;
      ProgressBar viewRequestProgress = ViewBindings.findChildViewById(rootView, id);
      if (viewRequestProgress == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a card with another root type fails here with
      // ClassCastException, after all lookups have succeeded.
      return new ItemPoolOrderBinding((LinearLayout) rootView, viewAddressFirst, viewAddressLast, layoutAutoType, viewDriversCount, viewDriverBackground, viewTvDriverPrice, viewTvDriverPricePercent, viewNoDriverPrice, viewTvClientPrice, viewTvClientPricePercent, viewStatusText, viewRequestProgress);
    }
    // getResourceName gives the full resource name of the missing id, in the form package, type id
    // and entry, for example entry view_status_text when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
