/*
 * Holds typed references to every view of a large screen layout whose root is an
 * MScrimInsetsFrameLayout. inflate builds the layout from its numeric resource ID and passes the
 * root to bind, which resolves 24 child IDs in a fixed order, wraps five included layouts in their
 * own binding classes and throws on the first missing view. The root itself fills both rootView
 * and noticeBox, so the constructor receives 26 references that it only stores.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;
import ru.seltetia.android.pult.ui.view.PaymentView;
import ru.seltetia.android.pult.ui.view.WorkStatusView;

/**
 * Instances built by bind have every view field non-null, since bind checks each lookup; the
 * constructor itself accepts any values.
 */
public final class ScreenMainBinding {
  public final MScrimInsetsFrameLayout rootView;

  public final LinearLayout contentLayout;

  public final FontableTextView docTitleText;

  public final BaseButton actionButton;

  public final FontableTextView errorDescriptionText;

  public final MaterialButton backButton;

  public final BaseButton backFab;

  public final FontableTextView subtitleText;

  public final BaseButton docActionButton;

  public final MaterialButton errorButton;

  /**
   * This and the other binding-typed fields wrap included layouts; their children are reached
   * through the nested binding, not through fields here.
   */
  public final ChromeBlockBinding chromeBlock;

  public final ChromeRefreshBlockBinding chromeRefreshBlock;

  public final ErrorStateBlockBinding errorStateBlock;

  public final ErrorTitleBlockBinding errorTitleBlock;

  /**
   * Kept as a plain View, so no type is checked for it at bind time.
   */
  public final View errorView;

  public final LinearLayout headerLayout;

  public final LinearLayout footerLayout;

  public final FrameLayout container;

  public final EmptyStateBinding toolbar;

  /**
   * Refers to the same object as rootView; bind passes the root for both.
   */
  public final MScrimInsetsFrameLayout noticeBox;

  public final PaymentView pdfHistoryView;

  public final PaymentView paymentView;

  public final LinearLayoutCompat pdfWebviewContainer;

  public final RecyclerView recyclerview;

  public final FontableTextView titleText;

  public final WorkStatusView toolbarContainer;

  /**
   * Parameter order must match the positional arguments in bind; swapping two of the same type,
   * such as the PaymentView pair, would compile but bind the wrong views.
   */
  public ScreenMainBinding(MScrimInsetsFrameLayout rootView,
      LinearLayout contentLayout, FontableTextView docTitleText,
      BaseButton actionButton, FontableTextView errorDescriptionText,
      MaterialButton backButton, BaseButton backFab, FontableTextView subtitleText,
      BaseButton docActionButton, MaterialButton errorButton,
      ChromeBlockBinding chromeBlock, ChromeRefreshBlockBinding chromeRefreshBlock,
      ErrorStateBlockBinding errorStateBlock, ErrorTitleBlockBinding errorTitleBlock,
      View errorView, LinearLayout headerLayout, LinearLayout footerLayout,
      FrameLayout container, EmptyStateBinding toolbar,
      MScrimInsetsFrameLayout noticeBox, PaymentView pdfHistoryView,
      PaymentView paymentView, LinearLayoutCompat pdfWebviewContainer,
      RecyclerView recyclerview, FontableTextView titleText,
      WorkStatusView toolbarContainer) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.docTitleText = docTitleText;
    this.actionButton = actionButton;
    this.errorDescriptionText = errorDescriptionText;
    this.backButton = backButton;
    this.backFab = backFab;
    this.subtitleText = subtitleText;
    this.docActionButton = docActionButton;
    this.errorButton = errorButton;
    this.chromeBlock = chromeBlock;
    this.chromeRefreshBlock = chromeRefreshBlock;
    this.errorStateBlock = errorStateBlock;
    this.errorTitleBlock = errorTitleBlock;
    this.errorView = errorView;
    this.headerLayout = headerLayout;
    this.footerLayout = footerLayout;
    this.container = container;
    this.toolbar = toolbar;
    this.noticeBox = noticeBox;
    this.pdfHistoryView = pdfHistoryView;
    this.paymentView = paymentView;
    this.pdfWebviewContainer = pdfWebviewContainer;
    this.recyclerview = recyclerview;
    this.titleText = titleText;
    this.toolbarContainer = toolbarContainer;
  }

  /**
   * Returns the root that bind received, the same object as noticeBox.
   */
  public MScrimInsetsFrameLayout getRoot() {
    return rootView;
  }

  /**
   * Every lookup follows the same pattern: assign id, search below the root, and break out of the
   * labeled block on null so id names the missing view; only a complete pass reaches the return.
   */
  public static ScreenMainBinding bind(View rootView) {
    int id;
    missingId: {
      // Lookup IDs are numeric literals rather than R fields; each must exist under the root or
      // bind stops at that lookup.
      id = 2131230760;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131231219;
      FontableTextView docTitleText = ViewBindings.findChildViewById(rootView, id);
      if (docTitleText == null) {
        break missingId;
      }

      id = 2131231525;
      // The generic lookup casts to the declared local type, so a view of another type fails with
      // ClassCastException rather than the missing-view message.
      BaseButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131231526;
      FontableTextView errorDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (errorDescriptionText == null) {
        break missingId;
      }

      id = 2131231546;
      MaterialButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = 2131231579;
      BaseButton backFab = ViewBindings.findChildViewById(rootView, id);
      if (backFab == null) {
        break missingId;
      }

      id = 2131231582;
      FontableTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131231649;
      BaseButton docActionButton = ViewBindings.findChildViewById(rootView, id);
      if (docActionButton == null) {
        break missingId;
      }

      id = 2131231652;
      MaterialButton errorButton = ViewBindings.findChildViewById(rootView, id);
      if (errorButton == null) {
        break missingId;
      }

      id = 2131231657;
      // Included layouts are found as plain Views and converted by their binding's bind right
      // after the null check, so an exception from a nested bind propagates without this method's
      // message.
      View chromeBlock = ViewBindings.findChildViewById(rootView, id);
      if (chromeBlock == null) {
        break missingId;
      }
      ChromeBlockBinding binding_chromeBlock = ChromeBlockBinding.bind(chromeBlock);

      id = 2131231423;
      View chromeRefreshBlock = ViewBindings.findChildViewById(rootView, id);
      if (chromeRefreshBlock == null) {
        break missingId;
      }
      ChromeRefreshBlockBinding binding_chromeRefreshBlock = ChromeRefreshBlockBinding.bind(chromeRefreshBlock);

      id = 2131231816;
      View errorStateBlock = ViewBindings.findChildViewById(rootView, id);
      if (errorStateBlock == null) {
        break missingId;
      }
      ErrorStateBlockBinding binding_errorStateBlock = ErrorStateBlockBinding.bind(errorStateBlock);

      id = 2131231817;
      View errorTitleBlock = ViewBindings.findChildViewById(rootView, id);
      if (errorTitleBlock == null) {
        break missingId;
      }
      ErrorTitleBlockBinding binding_errorTitleBlock = ErrorTitleBlockBinding.bind(errorTitleBlock);

      id = 2131231836;
      View errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = 2131231837;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131231946;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131231950;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131231955;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      EmptyStateBinding binding_toolbar = EmptyStateBinding.bind(toolbar);

      // The root view itself is the notice box.
      MScrimInsetsFrameLayout noticeBox = (MScrimInsetsFrameLayout) rootView;

      id = 2131231960;
      // pdfHistoryView and paymentView are both PaymentView; only their IDs tell them apart.
      PaymentView pdfHistoryView = ViewBindings.findChildViewById(rootView, id);
      if (pdfHistoryView == null) {
        break missingId;
      }

      id = 2131231962;
      PaymentView paymentView = ViewBindings.findChildViewById(rootView, id);
      if (paymentView == null) {
        break missingId;
      }

      id = 2131231970;
      LinearLayoutCompat pdfWebviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (pdfWebviewContainer == null) {
        break missingId;
      }

      id = 2131232018;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = 2131232158;
      FontableTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131232294;
      WorkStatusView toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      // noticeBox is passed twice, as rootView and as noticeBox, which is why the root is cast
      // once before the remaining lookups.
      return new ScreenMainBinding(noticeBox, contentLayout, docTitleText, actionButton,
          errorDescriptionText, backButton, backFab, subtitleText, docActionButton, errorButton,
          binding_chromeBlock, binding_chromeRefreshBlock, binding_errorStateBlock,
          binding_errorTitleBlock, errorView, headerLayout, footerLayout, container,
          binding_toolbar, noticeBox, pdfHistoryView, paymentView, pdfWebviewContainer,
          recyclerview, titleText, toolbarContainer);
    }
    // Reached only when a lookup broke out; getResourceName gives the readable name of the failing
    // ID, for example the one checked for contentLayout if that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from a parent.
   */
  public static ScreenMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ScreenMainBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned View is always the layout root that bind
    // expects; addView attaches it only when attachToParent is true, which needs a non-null
    // parent.
    View root = inflater.inflate(2131427366, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
