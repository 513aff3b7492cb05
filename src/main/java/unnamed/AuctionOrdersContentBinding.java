/*
 * Binds the views of the auction_orders_content layout, a FrameLayout holding a RecyclerView, an
 * MMessageBox and a ProgressBar. AuctionOrdersBinding.bind uses it for its included content block,
 * and inflate can also create it alone. bind checks the three children in that order and throws a
 * NullPointerException naming the first one missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.MMessageBox;

/**
 * Holds the views of R.layout.auction_orders_content.
 */
public final class AuctionOrdersContentBinding {
  public final FrameLayout rootView;

  public final RecyclerView recyclerView;

  public final MMessageBox messageBox;

  public final ProgressBar progressView;

  public AuctionOrdersContentBinding(FrameLayout rootView, RecyclerView recyclerView, MMessageBox messageBox, ProgressBar progressView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.messageBox = messageBox;
    this.progressView = progressView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static AuctionOrdersContentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AuctionOrdersContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the FrameLayout itself, which bind casts.
    View root = inflater.inflate(R.layout.auction_orders_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AuctionOrdersContentBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so on a break it holds the ID of the view that was not found.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.message_box;
      MMessageBox messageBox = ViewBindings.findChildViewById(rootView, id);
      if (messageBox == null) {
        break missingId;
      }

      id = R.id.progress_view;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a root of a different type throws ClassCastException.
      return new AuctionOrdersContentBinding((FrameLayout) rootView, recyclerView, messageBox, progressView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
