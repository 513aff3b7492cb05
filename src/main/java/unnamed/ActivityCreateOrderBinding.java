/*
 * Collects the thirteen required children of an inflated activity_create_order layout into one
 * holder. inflate builds the tree and hands its root to bind; bind looks the children up by id one
 * after another, and the holder is made only when every one is present. A child that cannot be
 * found ends the labelled block with id still naming it, that name goes into a
 * NullPointerException, and children after it are never looked up. The fields are final, so a
 * screen that rebuilds its layout needs a new binding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.FontableTextView;

/**
 * Holds the views of R.layout.activity_create_order: the order's points and options, the taximeter
 * switches, its price, the client's phone and the send button.
 */
public final class ActivityCreateOrderBinding {
  /**
   * The inflated root; every other field is a view found below it.
   */
  public final FrameLayout rootView;

  /**
   * The binding sets neither adapter nor layout manager on this list or on the options list; it
   * only holds the references.
   */
  public final RecyclerView routeList;

  public final BaseButton addAddressButton;

  public final RecyclerView optionsList;

  /**
   * Declared as SwitchCompat, so the view under this id must be a SwitchCompat or subclass;
   * another view type makes the assignment in bind throw ClassCastException.
   */
  public final SwitchCompat useTaximeterSwitch;

  public final SwitchCompat oneAddressSwitch;

  public final FontableTextView priceText;

  public final ProgressBar priceProgress;

  public final FontableTextView priceErrorText;

  public final FontableTextView loadErrorText;

  public final EditText phoneInput;

  public final FontableTextView sendErrorText;

  public final BaseButton sendButton;

  public final ProgressBar fullscreenProgress;

  /**
   * Public and unchecked: it stores whatever it gets, nulls included, unlike bind.
   */
  public ActivityCreateOrderBinding(FrameLayout rootView, RecyclerView routeList, BaseButton addAddressButton, RecyclerView optionsList, SwitchCompat useTaximeterSwitch, SwitchCompat oneAddressSwitch, FontableTextView priceText, ProgressBar priceProgress, FontableTextView priceErrorText, FontableTextView loadErrorText, EditText phoneInput, FontableTextView sendErrorText, BaseButton sendButton, ProgressBar fullscreenProgress) {
    this.rootView = rootView;
    this.routeList = routeList;
    this.addAddressButton = addAddressButton;
    this.optionsList = optionsList;
    this.useTaximeterSwitch = useTaximeterSwitch;
    this.oneAddressSwitch = oneAddressSwitch;
    this.priceText = priceText;
    this.priceProgress = priceProgress;
    this.priceErrorText = priceErrorText;
    this.loadErrorText = loadErrorText;
    this.phoneInput = phoneInput;
    this.sendErrorText = sendErrorText;
    this.sendButton = sendButton;
    this.fullscreenProgress = fullscreenProgress;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityCreateOrderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the root is added to parent after inflation, so parent must then be
   * non-null.
   */
  public static ActivityCreateOrderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_create_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityCreateOrderBinding bind(View rootView) {
    int id;
    // id is reassigned before each lookup, so after any break it names exactly the view that was
    // absent; later views are not searched.
    missingId: {
      id = R.id.route_list;
      RecyclerView routeList = ViewBindings.findChildViewById(rootView, id);
      if (routeList == null) {
        break missingId;
      }

      id = R.id.add_address_button;
      BaseButton addAddressButton = ViewBindings.findChildViewById(rootView, id);
      if (addAddressButton == null) {
        break missingId;
      }

      id = R.id.options_list;
      RecyclerView optionsList = ViewBindings.findChildViewById(rootView, id);
      if (optionsList == null) {
        break missingId;
      }

      id = R.id.use_taximeter_switch;
      SwitchCompat useTaximeterSwitch = ViewBindings.findChildViewById(rootView, id);
      if (useTaximeterSwitch == null) {
        break missingId;
      }

      id = R.id.one_address_switch;
      SwitchCompat oneAddressSwitch = ViewBindings.findChildViewById(rootView, id);
      if (oneAddressSwitch == null) {
        break missingId;
      }

      id = R.id.price_text;
      FontableTextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.price_progress;
      ProgressBar priceProgress = ViewBindings.findChildViewById(rootView, id);
      if (priceProgress == null) {
        break missingId;
      }

      id = R.id.price_error_text;
      FontableTextView priceErrorText = ViewBindings.findChildViewById(rootView, id);
      if (priceErrorText == null) {
        break missingId;
      }

      id = R.id.load_error_text;
      FontableTextView loadErrorText = ViewBindings.findChildViewById(rootView, id);
      if (loadErrorText == null) {
        break missingId;
      }

      id = R.id.phone_input;
      // The view under phone_input must be an EditText; a plain TextView there would fail the cast
      // implied by this assignment.
      EditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.send_error_text;
      FontableTextView sendErrorText = ViewBindings.findChildViewById(rootView, id);
      if (sendErrorText == null) {
        break missingId;
      }

      id = R.id.send_button;
      BaseButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.fullscreen_progress;
      ProgressBar fullscreenProgress = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenProgress == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type makes this cast throw after all
      // thirteen lookups passed.
      return new ActivityCreateOrderBinding((FrameLayout) rootView, routeList, addAddressButton, optionsList, useTaximeterSwitch, oneAddressSwitch, priceText, priceProgress, priceErrorText, loadErrorText, phoneInput, sendErrorText, sendButton, fullscreenProgress);
    }
    // Reached only through a break; getResourceName turns the id into its full package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
