/*
 * Turns an inflated order form layout into typed view references: bind looks up each required
 * child by resource ID, wraps the two included sub-layouts in their own bindings, and passes
 * everything to the constructor, which stores it in final fields. A child that cannot be found
 * stops the lookup at once and raises a NullPointerException naming that resource, so a binding is
 * only created when every looked-up child exists. getRoot hands back the ConstraintLayout that
 * bind received.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;

import ru.seltetia.android.pult.ui.view.AddressView;
import ru.seltetia.android.pult.ui.view.CommonCoefficientView;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.LabelValueGapView;
import ru.seltetia.android.pult.ui.view.PaymentView;
import ru.seltetia.gruzovichkof.common.map.PlatformMapView;

/** Binding для заявки */
public final class OrderFormBinding {
/**
 * The view passed to bind, cast to ConstraintLayout; getRoot returns this same instance.
 */
@NonNull
public final ConstraintLayout root;

@NonNull
public final AddressView addressView;

@NonNull
public final FontableTextView amountText;

@NonNull
public final Barrier barrier;

@NonNull
public final FontableTextView buttonText;

@NonNull
public final CommonCoefficientView coefficientView;

@NonNull
public final LinearLayout contentLayout;

@NonNull
public final AddressView destinationAddressView;

@NonNull
public final View dividerView;

@NonNull
public final LinearLayout footerLayout;

@NonNull
public final FontableTextView headerText;

@NonNull
public final LinearLayout headerLayout;

@NonNull
public final LabelValueGapView labelValueView;

@NonNull
public final PlatformMapView mapView;

@NonNull
public final PaymentView paymentView;

@NonNull
public final PaymentView secondPaymentView;

@NonNull
public final FontableTextView statusText;

@NonNull
public final LinearLayout summaryLayout;

/**
 * Built by TopIncludedBinding.bind from the top_included child view.
 */
@NonNull
public final TopIncludedBinding topIncludedBinding;

@NonNull
public final BottomIncludedBinding bottomIncludedBinding;

@NonNull
public final FontableTextView titleText;

/**
 * Parameter order differs from field declaration order, and several parameters share a type (five
 * FontableTextView, four LinearLayout, two AddressView, two PaymentView), so bind must pass
 * arguments in exactly this order; swapping two same-typed arguments still compiles but wires the
 * wrong view.
 */
public OrderFormBinding(
    @NonNull ConstraintLayout root,
    @NonNull Barrier barrier,
    @NonNull FontableTextView headerText,
    @NonNull LinearLayout headerLayout,
    @NonNull LinearLayout contentLayout,
    @NonNull CommonCoefficientView coefficientView,
    @NonNull AddressView addressView,
    @NonNull PaymentView paymentView,
    @NonNull FontableTextView amountText,
    @NonNull LinearLayout footerLayout,
    @NonNull AddressView destinationAddressView,
    @NonNull View dividerView,
    @NonNull FontableTextView statusText,
    @NonNull LinearLayout summaryLayout,
    @NonNull PaymentView secondPaymentView,
    @NonNull FontableTextView titleText,
    @NonNull PlatformMapView mapView,
    @NonNull LabelValueGapView labelValueView,
    @NonNull TopIncludedBinding topIncludedBinding,
    @NonNull BottomIncludedBinding bottomIncludedBinding,
    @NonNull FontableTextView buttonText
) {
  this.root = root;
  this.barrier = barrier;
  this.headerText = headerText;
  this.headerLayout = headerLayout;
  this.contentLayout = contentLayout;
  this.coefficientView = coefficientView;
  this.addressView = addressView;
  this.paymentView = paymentView;
  this.amountText = amountText;
  this.footerLayout = footerLayout;
  this.destinationAddressView = destinationAddressView;
  this.dividerView = dividerView;
  this.statusText = statusText;
  this.summaryLayout = summaryLayout;
  this.secondPaymentView = secondPaymentView;
  this.titleText = titleText;
  this.mapView = mapView;
  this.labelValueView = labelValueView;
  this.topIncludedBinding = topIncludedBinding;
  this.bottomIncludedBinding = bottomIncludedBinding;
  this.buttonText = buttonText;
}

@NonNull
public ConstraintLayout getRoot() {
  return root;
}

/**
 * Expects rootView to be the layout's ConstraintLayout root: children are searched below it, and
 * the final cast throws ClassCastException for any other view type. Lookups run in a fixed order,
 * so when several IDs are missing the error names the first one.
 */
@NonNull
public static OrderFormBinding bind(@NonNull View rootView) {
  // Set before each lookup so that, after a break, it still holds the ID that failed.
  int id;
  // Labeled block: a failed lookup breaks to the error path after the block and skips all later
  // lookups, while the success path leaves by return.
  missingId: {
    id = R.id.barrier;
    // A null result means no view below rootView has this ID; the cast assumes the layout declares
    // this type for it.
    Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
    if (barrier == null) {
      break missingId;
    }

    id = R.id.header_text;
    FontableTextView headerText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
    if (headerText == null) {
      break missingId;
    }

    id = R.id.header_layout;
    LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
    if (headerLayout == null) {
      break missingId;
    }

    id = R.id.content_layout;
    LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
    if (contentLayout == null) {
      break missingId;
    }

    id = R.id.coefficient_view;
    CommonCoefficientView coefficientView = (CommonCoefficientView) ViewBindings.findChildViewById(rootView, id);
    if (coefficientView == null) {
      break missingId;
    }

    id = R.id.address_view;
    AddressView addressView = (AddressView) ViewBindings.findChildViewById(rootView, id);
    if (addressView == null) {
      break missingId;
    }

    id = R.id.payment_view;
    PaymentView paymentView = (PaymentView) ViewBindings.findChildViewById(rootView, id);
    if (paymentView == null) {
      break missingId;
    }

    id = R.id.amount_text;
    FontableTextView amountText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
    if (amountText == null) {
      break missingId;
    }

    id = R.id.footer_layout;
    LinearLayout footerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
    if (footerLayout == null) {
      break missingId;
    }

    id = R.id.destination_address_view;
    AddressView destinationAddressView = (AddressView) ViewBindings.findChildViewById(rootView, id);
    if (destinationAddressView == null) {
      break missingId;
    }

    id = R.id.divider_view;
    // The divider is used as a plain View, so no cast is needed.
    View dividerView = ViewBindings.findChildViewById(rootView, id);
    if (dividerView == null) {
      break missingId;
    }

    id = R.id.status_text;
    FontableTextView statusText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
    if (statusText == null) {
      break missingId;
    }

    id = R.id.summary_layout;
    LinearLayout summaryLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
    if (summaryLayout == null) {
      break missingId;
    }

    id = R.id.second_payment_view;
    PaymentView secondPaymentView = (PaymentView) ViewBindings.findChildViewById(rootView, id);
    if (secondPaymentView == null) {
      break missingId;
    }

    id = R.id.title_text;
    FontableTextView titleText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
    if (titleText == null) {
      break missingId;
    }

    id = R.id.map_view;
    PlatformMapView mapView = (PlatformMapView) ViewBindings.findChildViewById(rootView, id);
    if (mapView == null) {
      break missingId;
    }

    id = R.id.label_value_view;
    LabelValueGapView labelValueView = (LabelValueGapView) ViewBindings.findChildViewById(rootView, id);
    if (labelValueView == null) {
      break missingId;
    }

    id = R.id.top_included;
    // The included layout is first found as a plain View and then TopIncludedBinding.bind resolves
    // its contents; a missing include stops here like any other view.
    View topIncluded = ViewBindings.findChildViewById(rootView, id);
    if (topIncluded == null) {
      break missingId;
    }
    TopIncludedBinding topIncludedBinding = TopIncludedBinding.bind(topIncluded);

    id = R.id.bottom_included;
    View bottomIncluded = ViewBindings.findChildViewById(rootView, id);
    if (bottomIncluded == null) {
      break missingId;
    }
    // Same two-step pattern as the top include, using BottomIncludedBinding.
    BottomIncludedBinding bottomIncludedBinding = BottomIncludedBinding.bind(bottomIncluded);

    id = R.id.button_text;
    FontableTextView buttonText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
    if (buttonText == null) {
      break missingId;
    }

    // Reached only after all lookups succeed; the root is cast here, after its children were
    // found.
    return new OrderFormBinding((ConstraintLayout) rootView, barrier, headerText, headerLayout,
        contentLayout, coefficientView, addressView, paymentView, amountText, footerLayout,
        destinationAddressView, dividerView, statusText, summaryLayout, secondPaymentView, titleText,
        mapView, labelValueView, topIncludedBinding, bottomIncludedBinding, buttonText);
  }
  // Only reached via break: getResourceName turns the numeric ID into its resource name for the
  // message, so a missing title view gives a name ending in id/title_text.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
