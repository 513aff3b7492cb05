/*
 * The binding for an order card: a MaterialCardView root holding one OrderContentView child, bound
 * through that child's own binding. inflate always inflates detached and adds the card to the
 * parent only when asked.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import ru.seltetia.android.pult.R;

/**
 * Holds the views of R.layout.order_item.
 */
public final class OrderItemBinding {
  public final MaterialCardView rootView;

  public final OrderContentView viewContent;

  public OrderItemBinding(MaterialCardView rootView, OrderContentView viewContent) {
    this.rootView = rootView;
    this.viewContent = viewContent;
  }

  public MaterialCardView getRoot() {
    return rootView;
  }

  public static OrderItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OrderItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.order_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OrderItemBinding bind(View rootView) {
    int id;
    // The labelled block lets a missing child jump past the return, straight to the exception.
    missingId: {
      id = R.id.view_content;
      View viewContentRoot = ViewBindings.findChildViewById(rootView, id);
      if (viewContentRoot == null) {
        break missingId;
      }
      // The child's own bind fills the nested content binding.
      OrderContentView viewContent = OrderContentView.bind(viewContentRoot);

      return new OrderItemBinding((MaterialCardView) rootView, viewContent);
    }
    // The resource name of the missing ID goes into the message of the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
