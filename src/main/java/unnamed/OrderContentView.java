/*
 * Looks up the views of R.layout.order_content by id and keeps them as typed public fields. bind
 * checks the ids one at a time in a fixed order inside a labelled block. Each step stores the id
 * it is about to look for, so a missing view breaks out with id naming it, and the method throws a
 * NullPointerException with that resource name. Four rows come from included layouts and are
 * wrapped in their own bindings, and two ViewStubs are kept unexpanded for later inflation. Either
 * inflate overload ends in bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.AddressView;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.CommonCoefficientView;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.LabelValueGapView;
import ru.seltetia.android.pult.ui.view.PaymentView;

/**
 * Holds the views of R.layout.order_content.
 */
public final class OrderContentView {
  /**
   * The layout's root; bind casts the view it is given to LinearLayout, so binding any other root
   * type fails with a ClassCastException.
   */
  public final LinearLayout rootView;

  public final LinearLayout viewOpcHeader;

  public final TextView paidView;

  /**
   * The included row, held as its own binding rather than a view; its root is the view found under
   * R.id.enable_row.
   */
  public final OrderEnableRowBinding enableRow;

  public final FontableTextView viewOpcTvTime;

  /**
   * Built the same way as enableRow, from the view found under R.id.rating_row and passed to
   * OrderRatingRowBinding.bind.
   */
  public final OrderRatingRowBinding ratingRow;

  public final TextView viewOpcTvDistance;

  public final AddressView viewOpcAddressFirst;

  /**
   * A Space takes room in the layout but draws nothing.
   */
  public final Space addressIntermediatePlaceholder;

  public final AddressView viewOpcAddressLast;

  public final View viewOpcLineAddresses;

  public final TextView optionsView;

  /**
   * Kept as the stub itself; once a ViewStub is inflated it removes itself from the hierarchy, so
   * the shown views must be taken from what inflate returns, not from this field.
   */
  public final ViewStub hintStub;

  public final CommonCoefficientView viewOpcCommonCoeff;

  public final TextView viewOpcTotalPrice;

  public final TextView orderOpcAccelerationTvClientPrice2;

  public final PaymentView viewOpcPayment1;

  public final PaymentView viewOpcPayment2;

  public final LinearLayout accelLayout;

  public final FontableTextView orderOpcAccelerationTvClientPrice;

  public final TextView accelDriverPriceView;

  /**
   * Follows the same stub rule as hintStub.
   */
  public final ViewStub accelActionsStub;

  /**
   * A ConstraintLayout Group sets the visibility of the views it references together; bind finds
   * it by id like any other view.
   */
  public final Group actionsGroup;

  public final View viewOpcLineBelowPrice;

  /**
   * An included layout wrapped in its own binding, like enableRow.
   */
  public final OrderTaximeterTagBinding viewOpcTagByTaximeter;

  public final TextView viewOpcTvKmMinPrice;

  /**
   * An included row wrapped in OrderProcRowBinding, found under R.id.view_opc_proc.
   */
  public final OrderProcRowBinding viewOpcProc;

  public final LabelValueGapView viewOpcTvOperPay;

  public final TextView viewOpcTvCalculatingFrom;

  public final LinearLayout viewOpcLineFooter;

  public final TextView viewOpcTvTimeToConfirmBook;

  public final BaseButton viewOpcBtnHide;

  /**
   * Public and does no checks of its own, so only a binding made by bind is sure to have every
   * field non-null.
   */
  public OrderContentView(LinearLayout rootView, LinearLayout viewOpcHeader, TextView paidView, OrderEnableRowBinding enableRow, FontableTextView viewOpcTvTime, OrderRatingRowBinding ratingRow, TextView viewOpcTvDistance, AddressView viewOpcAddressFirst, Space addressIntermediatePlaceholder, AddressView viewOpcAddressLast, View viewOpcLineAddresses, TextView optionsView, ViewStub hintStub, CommonCoefficientView viewOpcCommonCoeff, TextView viewOpcTotalPrice, TextView orderOpcAccelerationTvClientPrice2, PaymentView viewOpcPayment1, PaymentView viewOpcPayment2, LinearLayout accelLayout, FontableTextView orderOpcAccelerationTvClientPrice, TextView accelDriverPriceView, ViewStub accelActionsStub, Group actionsGroup, View viewOpcLineBelowPrice, OrderTaximeterTagBinding viewOpcTagByTaximeter, TextView viewOpcTvKmMinPrice, OrderProcRowBinding viewOpcProc, LabelValueGapView viewOpcTvOperPay, TextView viewOpcTvCalculatingFrom, LinearLayout viewOpcLineFooter, TextView viewOpcTvTimeToConfirmBook, BaseButton viewOpcBtnHide) {
    this.rootView = rootView;
    this.viewOpcHeader = viewOpcHeader;
    this.paidView = paidView;
    this.enableRow = enableRow;
    this.viewOpcTvTime = viewOpcTvTime;
    this.ratingRow = ratingRow;
    this.viewOpcTvDistance = viewOpcTvDistance;
    this.viewOpcAddressFirst = viewOpcAddressFirst;
    this.addressIntermediatePlaceholder = addressIntermediatePlaceholder;
    this.viewOpcAddressLast = viewOpcAddressLast;
    this.viewOpcLineAddresses = viewOpcLineAddresses;
    this.optionsView = optionsView;
    this.hintStub = hintStub;
    this.viewOpcCommonCoeff = viewOpcCommonCoeff;
    this.viewOpcTotalPrice = viewOpcTotalPrice;
    this.orderOpcAccelerationTvClientPrice2 = orderOpcAccelerationTvClientPrice2;
    this.viewOpcPayment1 = viewOpcPayment1;
    this.viewOpcPayment2 = viewOpcPayment2;
    this.accelLayout = accelLayout;
    this.orderOpcAccelerationTvClientPrice = orderOpcAccelerationTvClientPrice;
    this.accelDriverPriceView = accelDriverPriceView;
    this.accelActionsStub = accelActionsStub;
    this.actionsGroup = actionsGroup;
    this.viewOpcLineBelowPrice = viewOpcLineBelowPrice;
    this.viewOpcTagByTaximeter = viewOpcTagByTaximeter;
    this.viewOpcTvKmMinPrice = viewOpcTvKmMinPrice;
    this.viewOpcProc = viewOpcProc;
    this.viewOpcTvOperPay = viewOpcTvOperPay;
    this.viewOpcTvCalculatingFrom = viewOpcTvCalculatingFrom;
    this.viewOpcLineFooter = viewOpcLineFooter;
    this.viewOpcTvTimeToConfirmBook = viewOpcTvTimeToConfirmBook;
    this.viewOpcBtnHide = viewOpcBtnHide;
  }

  /**
   * Plays the part of ViewBinding.getRoot, though the class does not implement that interface.
   */
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, leaving the caller to add the root to a view.
   */
  public static OrderContentView inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToParent false and adds the root itself when asked, so parent
   * supplies the layout params either way; passing true with a null parent fails at addView with a
   * NullPointerException.
   */
  public static OrderContentView inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.order_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Any missing view, whether a plain child or an included row's root, throws before a binding
   * object is made; the first missing id in the order below is the one reported.
   */
  public static OrderContentView bind(View rootView) {
    int id;
    // Every lookup first assigns id, so breaking out of this block leaves id set to the view that
    // was not found.
    missingId: {
      id = R.id.view_opc_header;
      LinearLayout viewOpcHeader = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcHeader == null) {
        break missingId;
      }

      id = R.id.paid_view;
      TextView paidView = ViewBindings.findChildViewById(rootView, id);
      if (paidView == null) {
        break missingId;
      }

      id = R.id.enable_row;
      // Looked up as a plain View because it is an include; its contents are typed by the nested
      // binding.
      View enableRowRoot = ViewBindings.findChildViewById(rootView, id);
      if (enableRowRoot == null) {
        break missingId;
      }
      // Runs the nested binding's bind on the include root before the remaining lookups; an
      // exception from it leaves this method at once.
      OrderEnableRowBinding enableRow = OrderEnableRowBinding.bind(enableRowRoot);

      id = R.id.view_opc_tv_time;
      FontableTextView viewOpcTvTime = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcTvTime == null) {
        break missingId;
      }

      id = R.id.rating_row;
      View ratingRowRoot = ViewBindings.findChildViewById(rootView, id);
      if (ratingRowRoot == null) {
        break missingId;
      }
      OrderRatingRowBinding ratingRow = OrderRatingRowBinding.bind(ratingRowRoot);

      id = R.id.view_opc_tv_distance;
      TextView viewOpcTvDistance = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcTvDistance == null) {
        break missingId;
      }

      id = R.id.view_opc_address_first;
      AddressView viewOpcAddressFirst = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcAddressFirst == null) {
        break missingId;
      }

      id = R.id.addressIntermediatePlaceholder;
      Space addressIntermediatePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (addressIntermediatePlaceholder == null) {
        break missingId;
      }

      id = R.id.view_opc_address_last;
      AddressView viewOpcAddressLast = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcAddressLast == null) {
        break missingId;
      }

      id = R.id.view_opc_line_addresses;
      View viewOpcLineAddresses = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcLineAddresses == null) {
        break missingId;
      }

      id = R.id.options_view;
      TextView optionsView = ViewBindings.findChildViewById(rootView, id);
      if (optionsView == null) {
        break missingId;
      }

      id = R.id.hint_stub;
      ViewStub hintStub = ViewBindings.findChildViewById(rootView, id);
      if (hintStub == null) {
        break missingId;
      }

      id = R.id.view_opc_common_coeff;
      CommonCoefficientView viewOpcCommonCoeff = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcCommonCoeff == null) {
        break missingId;
      }

      id = R.id.view_opc_total_price;
      TextView viewOpcTotalPrice = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcTotalPrice == null) {
        break missingId;
      }

      id = R.id.order_opc_acceleration_tv_client_price2;
      TextView orderOpcAccelerationTvClientPrice2 = ViewBindings.findChildViewById(rootView, id);
      if (orderOpcAccelerationTvClientPrice2 == null) {
        break missingId;
      }

      id = R.id.view_opc_payment1;
      PaymentView viewOpcPayment1 = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcPayment1 == null) {
        break missingId;
      }

      id = R.id.view_opc_payment2;
      PaymentView viewOpcPayment2 = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcPayment2 == null) {
        break missingId;
      }

      id = R.id.accel_layout;
      LinearLayout accelLayout = ViewBindings.findChildViewById(rootView, id);
      if (accelLayout == null) {
        break missingId;
      }

      id = R.id.order_opc_acceleration_tv_client_price;
      FontableTextView orderOpcAccelerationTvClientPrice = ViewBindings.findChildViewById(rootView, id);
      if (orderOpcAccelerationTvClientPrice == null) {
        break missingId;
      }

      id = R.id.accel_driver_price_view;
      TextView accelDriverPriceView = ViewBindings.findChildViewById(rootView, id);
      if (accelDriverPriceView == null) {
        break missingId;
      }

      id = R.id.accel_actions_stub;
      ViewStub accelActionsStub = ViewBindings.findChildViewById(rootView, id);
      if (accelActionsStub == null) {
        break missingId;
      }

      id = R.id.actions_group;
      // findChildViewById matches only by id, so a Group is found the same way as the views it
      // controls, although it draws nothing itself.
      Group actionsGroup = ViewBindings.findChildViewById(rootView, id);
      if (actionsGroup == null) {
        break missingId;
      }

      id = R.id.view_opc_line_below_price;
      View viewOpcLineBelowPrice = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcLineBelowPrice == null) {
        break missingId;
      }

      id = R.id.view_opc_tag_by_taximeter;
      View viewOpcTagByTaximeterRoot = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcTagByTaximeterRoot == null) {
        break missingId;
      }
      // The taximeter tag include is wrapped here, right after its root is found, like the other
      // included rows.
      OrderTaximeterTagBinding viewOpcTagByTaximeter = OrderTaximeterTagBinding.bind(viewOpcTagByTaximeterRoot);

      id = R.id.view_opc_tv_km_min_price;
      TextView viewOpcTvKmMinPrice = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcTvKmMinPrice == null) {
        break missingId;
      }

      id = R.id.view_opc_proc;
      View viewOpcProcRoot = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcProcRoot == null) {
        break missingId;
      }
      // Wrapped the same way; after this, only plain views are left to find.
      OrderProcRowBinding viewOpcProc = OrderProcRowBinding.bind(viewOpcProcRoot);

      id = R.id.view_opc_tv_oper_pay;
      LabelValueGapView viewOpcTvOperPay = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcTvOperPay == null) {
        break missingId;
      }

      id = R.id.view_opc_tv_calculating_from;
      TextView viewOpcTvCalculatingFrom = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcTvCalculatingFrom == null) {
        break missingId;
      }

      id = R.id.view_opc_line_footer;
      LinearLayout viewOpcLineFooter = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcLineFooter == null) {
        break missingId;
      }

      id = R.id.view_opc_tv_time_to_confirm_book;
      TextView viewOpcTvTimeToConfirmBook = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcTvTimeToConfirmBook == null) {
        break missingId;
      }

      id = R.id.view_opc_btn_hide;
      BaseButton viewOpcBtnHide = ViewBindings.findChildViewById(rootView, id);
      if (viewOpcBtnHide == null) {
        break missingId;
      }

      // Reached only after every lookup succeeds. The arguments follow the constructor's parameter
      // order, which matches field order, so swapping two views of the same type, such as the two
      // PaymentViews, would still compile but bind the wrong view.
      return new OrderContentView((LinearLayout) rootView, viewOpcHeader, paidView, enableRow, viewOpcTvTime, ratingRow, viewOpcTvDistance, viewOpcAddressFirst, addressIntermediatePlaceholder, viewOpcAddressLast, viewOpcLineAddresses, optionsView, hintStub, viewOpcCommonCoeff, viewOpcTotalPrice, orderOpcAccelerationTvClientPrice2, viewOpcPayment1, viewOpcPayment2, accelLayout, orderOpcAccelerationTvClientPrice, accelDriverPriceView, accelActionsStub, actionsGroup, viewOpcLineBelowPrice, viewOpcTagByTaximeter, viewOpcTvKmMinPrice, viewOpcProc, viewOpcTvOperPay, viewOpcTvCalculatingFrom, viewOpcLineFooter, viewOpcTvTimeToConfirmBook, viewOpcBtnHide);
    }
    // getResourceName turns the numeric id left by the block into a readable resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
