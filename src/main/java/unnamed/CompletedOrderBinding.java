/*
 * Wraps the views of the completed_order layout so callers reach them as typed fields instead of
 * repeated lookups. inflate builds the layout, optionally adds it to the given parent, and hands
 * the root to bind. bind finds six child views by ID in a fixed order and builds the binding from
 * them and the root. The first view that cannot be found stops the search and raises a
 * NullPointerException naming that ID, so a binding never holds a null view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.RateBarView;

/**
 * Holds the views of R.layout.completed_order, a completed or cancelled order row.
 */
public final class CompletedOrderBinding {
  public final CardView rootView;

  public final FontableTextView viewTvDate;

  public final FontableTextView viewTvPrice;

  public final FontableTextView viewTvPaidCancellation;

  public final LinearLayout viewAddressesParent;

  public final LinearLayout viewRateLayout;

  public final RateBarView viewRateBar;

  public CompletedOrderBinding(CardView rootView, FontableTextView viewTvDate,
      FontableTextView viewTvPrice, FontableTextView viewTvPaidCancellation,
      LinearLayout viewAddressesParent, LinearLayout viewRateLayout, RateBarView viewRateBar) {
    this.rootView = rootView;
    this.viewTvDate = viewTvDate;
    this.viewTvPrice = viewTvPrice;
    this.viewTvPaidCancellation = viewTvPaidCancellation;
    this.viewAddressesParent = viewAddressesParent;
    this.viewRateLayout = viewRateLayout;
    this.viewRateBar = viewRateBar;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static CompletedOrderBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards keeps root as the
    // inflated layout rather than the parent; when attachToParent is true, parent must not be
    // null.
    View root = inflater.inflate(R.layout.completed_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CompletedOrderBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this block to the single throw below; id always holds the
    // ID tried last, so the message names the first missing view.
    missingId: {
      id = R.id.view_tv_date;
      FontableTextView viewTvDate = ViewBindings.findChildViewById(rootView, id);
      if (viewTvDate == null) {
        break missingId;
      }

      id = R.id.view_tv_price;
      FontableTextView viewTvPrice = ViewBindings.findChildViewById(rootView, id);
      if (viewTvPrice == null) {
        break missingId;
      }

      id = R.id.view_tv_paid_cancellation;
      FontableTextView viewTvPaidCancellation = ViewBindings.findChildViewById(rootView, id);
      if (viewTvPaidCancellation == null) {
        break missingId;
      }

      id = R.id.view_addresses_parent;
      LinearLayout viewAddressesParent = ViewBindings.findChildViewById(rootView, id);
      if (viewAddressesParent == null) {
        break missingId;
      }

      id = R.id.view_rate_layout;
      LinearLayout viewRateLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewRateLayout == null) {
        break missingId;
      }

      id = R.id.view_rate_bar;
      RateBarView viewRateBar = ViewBindings.findChildViewById(rootView, id);
      if (viewRateBar == null) {
        break missingId;
      }

      // The root is cast to CardView here; a layout whose root is another type fails with
      // ClassCastException, not with the NullPointerException below.
      return new CompletedOrderBinding((CardView) rootView, viewTvDate, viewTvPrice,
          viewTvPaidCancellation, viewAddressesParent, viewRateLayout, viewRateBar);
    }
    // getResourceName gives the full package:type/entry name of the ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
