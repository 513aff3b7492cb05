/*
 * Resolves the twenty-one required children of an inflated activity_details_order layout into
 * typed fields. inflate builds the tree and passes its root to bind, which walks the ids in field
 * order, from the order number down to the loading progress. Each lookup either yields a view or
 * ends the labelled block, and the id left in id names the absent view in the
 * NullPointerException. Nothing is looked up after the first miss, and the holder is built only
 * when every lookup succeeds.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.PaymentView;

/**
 * Holds the views of R.layout.activity_details_order: the order's number, status, points, price
 * and payment, its paid waiting and cargo timer, the order data list and the action buttons.
 */
public final class ActivityDetailsOrderBinding {
  /**
   * Root of the tree; getRoot returns it, and the cast in bind requires it to be a FrameLayout.
   */
  public final FrameLayout rootView;

  public final FontableTextView orderNumberText;

  public final FontableTextView statusText;

  public final LinearLayout addressesLayout;

  public final FontableTextView priceText;

  /**
   * Two PaymentViews under different ids; both are required, so a layout without
   * second_payment_view cannot be bound.
   */
  public final PaymentView paymentView;

  public final PaymentView secondPaymentView;

  public final FontableTextView paymentStatusText;

  /**
   * The row container is bound alongside its text and button, which are looked up from rootView
   * directly, not from inside this layout.
   */
  public final LinearLayout paidWaitingLayout;

  public final FontableTextView waitingText;

  public final BaseButton waitingButton;

  /**
   * Same pattern as the paid waiting row: container, text and button each get their own lookup.
   */
  public final LinearLayout timerLayout;

  public final FontableTextView timerText;

  public final BaseButton timerButton;

  public final RecyclerView dataList;

  public final BaseButton setExecutingButton;

  public final BaseButton callButton;

  public final BaseButton actionsButton;

  public final BaseButton documentsButton;

  public final BaseButton sendTicketButton;
  public final BaseButton checkPaymentButton;

  public final ProgressBar loadingProgress;

  /**
   * Stores references without checks; several neighbouring parameters share a type, so a swapped
   * argument would still compile and bind the wrong view.
   */
  public ActivityDetailsOrderBinding(FrameLayout rootView, FontableTextView orderNumberText, FontableTextView statusText, LinearLayout addressesLayout, FontableTextView priceText, PaymentView paymentView, PaymentView secondPaymentView, FontableTextView paymentStatusText, LinearLayout paidWaitingLayout, FontableTextView waitingText, BaseButton waitingButton, LinearLayout timerLayout, FontableTextView timerText, BaseButton timerButton, RecyclerView dataList, BaseButton setExecutingButton, BaseButton callButton, BaseButton actionsButton, BaseButton documentsButton, BaseButton sendTicketButton, BaseButton checkPaymentButton, ProgressBar loadingProgress) {
    this.rootView = rootView;
    this.orderNumberText = orderNumberText;
    this.statusText = statusText;
    this.addressesLayout = addressesLayout;
    this.priceText = priceText;
    this.paymentView = paymentView;
    this.secondPaymentView = secondPaymentView;
    this.paymentStatusText = paymentStatusText;
    this.paidWaitingLayout = paidWaitingLayout;
    this.waitingText = waitingText;
    this.waitingButton = waitingButton;
    this.timerLayout = timerLayout;
    this.timerText = timerText;
    this.timerButton = timerButton;
    this.dataList = dataList;
    this.setExecutingButton = setExecutingButton;
    this.callButton = callButton;
    this.actionsButton = actionsButton;
    this.documentsButton = documentsButton;
    this.sendTicketButton = sendTicketButton;
    this.checkPaymentButton = checkPaymentButton;
    this.loadingProgress = loadingProgress;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityDetailsOrderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the root is added to parent after inflation, so parent must then be
   * non-null.
   */
  public static ActivityDetailsOrderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_details_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityDetailsOrderBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so a break always leaves it naming the view just searched for;
    // if several are absent, only the earliest in this order is reported.
    missingId: {
      id = R.id.order_number_text;
      FontableTextView orderNumberText = ViewBindings.findChildViewById(rootView, id);
      if (orderNumberText == null) {
        break missingId;
      }

      id = R.id.status_text;
      FontableTextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.addresses_layout;
      LinearLayout addressesLayout = ViewBindings.findChildViewById(rootView, id);
      if (addressesLayout == null) {
        break missingId;
      }

      // Lookups search anywhere below rootView; if an id appeared more than once, the first match
      // in child order would be the one bound.
      id = R.id.price_text;
      FontableTextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.payment_view;
      PaymentView paymentView = ViewBindings.findChildViewById(rootView, id);
      if (paymentView == null) {
        break missingId;
      }

      // Checked like every other view; a layout without it fails here with second_payment_view in
      // the message.
      id = R.id.second_payment_view;
      PaymentView secondPaymentView = ViewBindings.findChildViewById(rootView, id);
      if (secondPaymentView == null) {
        break missingId;
      }

      id = R.id.payment_status_text;
      FontableTextView paymentStatusText = ViewBindings.findChildViewById(rootView, id);
      if (paymentStatusText == null) {
        break missingId;
      }

      id = R.id.paid_waiting_layout;
      LinearLayout paidWaitingLayout = ViewBindings.findChildViewById(rootView, id);
      if (paidWaitingLayout == null) {
        break missingId;
      }

      id = R.id.waiting_text;
      FontableTextView waitingText = ViewBindings.findChildViewById(rootView, id);
      if (waitingText == null) {
        break missingId;
      }

      id = R.id.waiting_button;
      BaseButton waitingButton = ViewBindings.findChildViewById(rootView, id);
      if (waitingButton == null) {
        break missingId;
      }

      // Found independently of the paid waiting row, so either row can be absent and be reported
      // by its own id.
      id = R.id.timer_layout;
      LinearLayout timerLayout = ViewBindings.findChildViewById(rootView, id);
      if (timerLayout == null) {
        break missingId;
      }

      id = R.id.timer_text;
      FontableTextView timerText = ViewBindings.findChildViewById(rootView, id);
      if (timerText == null) {
        break missingId;
      }

      id = R.id.timer_button;
      BaseButton timerButton = ViewBindings.findChildViewById(rootView, id);
      if (timerButton == null) {
        break missingId;
      }

      id = R.id.data_list;
      RecyclerView dataList = ViewBindings.findChildViewById(rootView, id);
      if (dataList == null) {
        break missingId;
      }

      id = R.id.set_executing_button;
      BaseButton setExecutingButton = ViewBindings.findChildViewById(rootView, id);
      if (setExecutingButton == null) {
        break missingId;
      }

      id = R.id.call_button;
      BaseButton callButton = ViewBindings.findChildViewById(rootView, id);
      if (callButton == null) {
        break missingId;
      }

      id = R.id.actions_button;
      BaseButton actionsButton = ViewBindings.findChildViewById(rootView, id);
      if (actionsButton == null) {
        break missingId;
      }

      id = R.id.documents_button;
      BaseButton documentsButton = ViewBindings.findChildViewById(rootView, id);
      if (documentsButton == null) {
        break missingId;
      }

      id = R.id.send_ticket_button;
      BaseButton sendTicketButton = ViewBindings.findChildViewById(rootView, id);
      if (sendTicketButton == null) {
        break missingId;
      }

      // Required like the buttons before it; its absence stops binding even though every earlier
      // view was found.
      id = R.id.check_payment_button;
      BaseButton checkPaymentButton = ViewBindings.findChildViewById(rootView, id);
      if (checkPaymentButton == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      // Arguments follow the constructor's order exactly; the cast needs a FrameLayout root and
      // throws ClassCastException otherwise.
      return new ActivityDetailsOrderBinding((FrameLayout) rootView, orderNumberText, statusText, addressesLayout, priceText, paymentView, secondPaymentView, paymentStatusText, paidWaitingLayout, waitingText, waitingButton, timerLayout, timerText, timerButton, dataList, setExecutingButton, callButton, actionsButton, documentsButton, sendTicketButton, checkPaymentButton, loadingProgress);
    }
    // Reached only by a break; if loading_progress alone were absent, the message would carry the
    // full resource name of R.id.loading_progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
