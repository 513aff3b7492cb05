/*
 * Binds the views of the auction_orders layout: three image buttons and an included content block
 * beneath a LinearLayout root. inflate creates the root unattached and adds it to the parent only
 * when asked. bind looks each child up in turn inside a labelled block, and on the first miss it
 * leaves the block with that child's ID for the exception.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;

/**
 * Holds the views of R.layout.auction_orders.
 */
public final class AuctionOrdersBinding {
  public final LinearLayout rootView;

  public final ImageView backButton;

  public final ImageView refreshButton;

  public final ImageView closeButton;

  public final AuctionOrdersContentBinding content;

  public AuctionOrdersBinding(LinearLayout rootView, ImageView backButton, ImageView refreshButton, ImageView closeButton, AuctionOrdersContentBinding content) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.refreshButton = refreshButton;
    this.closeButton = closeButton;
    this.content = content;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AuctionOrdersBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AuctionOrdersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.auction_orders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AuctionOrdersBinding bind(View rootView) {
    int id;
    // Each step stores its ID in id before the lookup, so a break leaves id naming the missing
    // view. The only way out of the block other than the return is such a break.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      ImageView refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.content;
      View contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }
      // The included layout's root goes to AuctionOrdersContentBinding.bind, whose own lookups
      // throw if any of its children are missing.
      AuctionOrdersContentBinding content = AuctionOrdersContentBinding.bind(contentRoot);

      return new AuctionOrdersBinding((LinearLayout) rootView, backButton, refreshButton, closeButton, content);
    }
    // Reached only after a break. A missing refresh button, for example, yields a message ending
    // in "id/refresh_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
