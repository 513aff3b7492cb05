package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.AddressView;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.FontableTextView;

/**
 * Holds the views of R.layout.close_order: the order's first point, what the client pays and how,
 * the parkings and waiting included, the payment buttons (terminals, QR) and the close button.
 */
public final class CloseOrderBinding {
  public final LinearLayout rootView;

  public final AddressView viewAddressFirst;

  public final FontableTextView textFirstPaymentType;

  public final FontableTextView textFirstPaymentCost;

  public final LinearLayout secondPaymentLayout;

  public final FontableTextView textSecondPaymentType;

  public final FontableTextView textSecondPaymentCost;

  public final LinearLayout paymentInfoLayout;

  public final FontableTextView textParkingsCost;

  public final LinearLayout waitingLayout;

  public final FontableTextView textWaiting;

  public final ProgressBar progressLoadingOrder;

  public final LinearLayout terminalsLayout;

  public final BaseButton buttonLifepay;

  public final BaseButton buttonTap2Go;

  public final BaseButton buttonPayWithQr;

  public final BaseButton buttonQrPayStatus;

  public final BaseButton buttonParkings;

  public final BaseButton buttonEditOrder;

  public final LinearLayout orderPaidConfirmationParent;

  public final CheckBox orderPaidConfirmation;

  public final BaseButton buttonCloseOrder;

  public final BaseButton buttonClose;

  public CloseOrderBinding(LinearLayout rootView, AddressView viewAddressFirst, FontableTextView textFirstPaymentType, FontableTextView textFirstPaymentCost, LinearLayout secondPaymentLayout, FontableTextView textSecondPaymentType, FontableTextView textSecondPaymentCost, LinearLayout paymentInfoLayout, FontableTextView textParkingsCost, LinearLayout waitingLayout, FontableTextView textWaiting, ProgressBar progressLoadingOrder, LinearLayout terminalsLayout, BaseButton buttonLifepay, BaseButton buttonTap2Go, BaseButton buttonPayWithQr, BaseButton buttonQrPayStatus, BaseButton buttonParkings, BaseButton buttonEditOrder, LinearLayout orderPaidConfirmationParent, CheckBox orderPaidConfirmation, BaseButton buttonCloseOrder, BaseButton buttonClose) {
    this.rootView = rootView;
    this.viewAddressFirst = viewAddressFirst;
    this.textFirstPaymentType = textFirstPaymentType;
    this.textFirstPaymentCost = textFirstPaymentCost;
    this.secondPaymentLayout = secondPaymentLayout;
    this.textSecondPaymentType = textSecondPaymentType;
    this.textSecondPaymentCost = textSecondPaymentCost;
    this.paymentInfoLayout = paymentInfoLayout;
    this.textParkingsCost = textParkingsCost;
    this.waitingLayout = waitingLayout;
    this.textWaiting = textWaiting;
    this.progressLoadingOrder = progressLoadingOrder;
    this.terminalsLayout = terminalsLayout;
    this.buttonLifepay = buttonLifepay;
    this.buttonTap2Go = buttonTap2Go;
    this.buttonPayWithQr = buttonPayWithQr;
    this.buttonQrPayStatus = buttonQrPayStatus;
    this.buttonParkings = buttonParkings;
    this.buttonEditOrder = buttonEditOrder;
    this.orderPaidConfirmationParent = orderPaidConfirmationParent;
    this.orderPaidConfirmation = orderPaidConfirmation;
    this.buttonCloseOrder = buttonCloseOrder;
    this.buttonClose = buttonClose;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static CloseOrderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CloseOrderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.close_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CloseOrderBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.view_address_first;
      AddressView viewAddressFirst = ViewBindings.findChildViewById(rootView, id);
      if (viewAddressFirst == null) {
        break missingId;
      }

      id = R.id.text_first_payment_type;
      FontableTextView textFirstPaymentType = ViewBindings.findChildViewById(rootView, id);
      if (textFirstPaymentType == null) {
        break missingId;
      }

      id = R.id.text_first_payment_cost;
      FontableTextView textFirstPaymentCost = ViewBindings.findChildViewById(rootView, id);
      if (textFirstPaymentCost == null) {
        break missingId;
      }

      id = R.id.second_payment_layout;
      LinearLayout secondPaymentLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondPaymentLayout == null) {
        break missingId;
      }

      id = R.id.text_second_payment_type;
      FontableTextView textSecondPaymentType = ViewBindings.findChildViewById(rootView, id);
      if (textSecondPaymentType == null) {
        break missingId;
      }

      id = R.id.text_second_payment_cost;
      FontableTextView textSecondPaymentCost = ViewBindings.findChildViewById(rootView, id);
      if (textSecondPaymentCost == null) {
        break missingId;
      }

      id = R.id.payment_info_layout;
      LinearLayout paymentInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (paymentInfoLayout == null) {
        break missingId;
      }

      id = R.id.text_parkings_cost;
      FontableTextView textParkingsCost = ViewBindings.findChildViewById(rootView, id);
      if (textParkingsCost == null) {
        break missingId;
      }

      id = R.id.waiting_layout;
      LinearLayout waitingLayout = ViewBindings.findChildViewById(rootView, id);
      if (waitingLayout == null) {
        break missingId;
      }

      id = R.id.text_waiting;
      FontableTextView textWaiting = ViewBindings.findChildViewById(rootView, id);
      if (textWaiting == null) {
        break missingId;
      }

      id = R.id.progress_loading_order;
      ProgressBar progressLoadingOrder = ViewBindings.findChildViewById(rootView, id);
      if (progressLoadingOrder == null) {
        break missingId;
      }

      id = R.id.terminals_layout;
      LinearLayout terminalsLayout = ViewBindings.findChildViewById(rootView, id);
      if (terminalsLayout == null) {
        break missingId;
      }

      id = R.id.button_lifepay;
      BaseButton buttonLifepay = ViewBindings.findChildViewById(rootView, id);
      if (buttonLifepay == null) {
        break missingId;
      }

      id = R.id.button_tap2go;
      BaseButton buttonTap2Go = ViewBindings.findChildViewById(rootView, id);
      if (buttonTap2Go == null) {
        break missingId;
      }

      id = R.id.button_pay_with_qr;
      BaseButton buttonPayWithQr = ViewBindings.findChildViewById(rootView, id);
      if (buttonPayWithQr == null) {
        break missingId;
      }

      id = R.id.button_qr_pay_status;
      BaseButton buttonQrPayStatus = ViewBindings.findChildViewById(rootView, id);
      if (buttonQrPayStatus == null) {
        break missingId;
      }

      id = R.id.button_parkings;
      BaseButton buttonParkings = ViewBindings.findChildViewById(rootView, id);
      if (buttonParkings == null) {
        break missingId;
      }

      id = R.id.button_edit_order;
      BaseButton buttonEditOrder = ViewBindings.findChildViewById(rootView, id);
      if (buttonEditOrder == null) {
        break missingId;
      }

      id = R.id.order_paid_confirmation_parent;
      LinearLayout orderPaidConfirmationParent = ViewBindings.findChildViewById(rootView, id);
      if (orderPaidConfirmationParent == null) {
        break missingId;
      }

      id = R.id.order_paid_confirmation;
      CheckBox orderPaidConfirmation = ViewBindings.findChildViewById(rootView, id);
      if (orderPaidConfirmation == null) {
        break missingId;
      }

      id = R.id.button_close_order;
      BaseButton buttonCloseOrder = ViewBindings.findChildViewById(rootView, id);
      if (buttonCloseOrder == null) {
        break missingId;
      }

      id = R.id.button_close;
      BaseButton buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      return new CloseOrderBinding((LinearLayout) rootView, viewAddressFirst, textFirstPaymentType, textFirstPaymentCost, secondPaymentLayout, textSecondPaymentType, textSecondPaymentCost, paymentInfoLayout, textParkingsCost, waitingLayout, textWaiting, progressLoadingOrder, terminalsLayout, buttonLifepay, buttonTap2Go, buttonPayWithQr, buttonQrPayStatus, buttonParkings, buttonEditOrder, orderPaidConfirmationParent, orderPaidConfirmation, buttonCloseOrder, buttonClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
