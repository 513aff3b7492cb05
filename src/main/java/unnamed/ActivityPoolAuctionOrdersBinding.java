/*
 * Binds a layout made of two included sub-layouts, a toolbar and an auction-orders content block,
 * each wrapped in its own binding class. bind finds each included root by id and hands it to that
 * binding's bind. The screen object therefore exposes nested bindings rather than raw views.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;

/**
 * Holds the views of R.layout.activity_pool_auction_orders.
 */
public final class ActivityPoolAuctionOrdersBinding {
  public final LinearLayout rootView;

  public final ToolbarLayoutBinding toolbar;

  public final AuctionOrdersContentBinding content;

  public ActivityPoolAuctionOrdersBinding(LinearLayout rootView, ToolbarLayoutBinding toolbar, AuctionOrdersContentBinding content) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.content = content;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityPoolAuctionOrdersBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityPoolAuctionOrdersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pool_auction_orders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityPoolAuctionOrdersBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      // The included root is looked up as a plain View and passed to ToolbarLayoutBinding.bind,
      // which takes a View.
      View toolbarRoot = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRoot == null) {
        break missingId;
      }
      // The toolbar's nested bind runs before content is looked up, so any exception it throws
      // comes before the content id is ever checked.
      ToolbarLayoutBinding toolbar = ToolbarLayoutBinding.bind(toolbarRoot);

      id = R.id.content;
      View contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }
      AuctionOrdersContentBinding content = AuctionOrdersContentBinding.bind(contentRoot);

      return new ActivityPoolAuctionOrdersBinding((LinearLayout) rootView, toolbar, content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
