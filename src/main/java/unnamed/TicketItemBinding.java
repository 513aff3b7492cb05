/*
 * Gives typed access to the title, value and price views of R.layout.ticket_item: inflate creates
 * the layout, and bind finds the three views by id under the root and keeps them with it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.FontableTextView;

/**
 * Holds the views of R.layout.ticket_item, a line of an order's ticket: its title, an optional
 * detail and its price.
 */
public final class TicketItemBinding {
  public final ConstraintLayout rootView;

  public final FontableTextView titleView;

  public final FontableTextView valueView;

  public final FontableTextView priceView;

  public TicketItemBinding(ConstraintLayout rootView, FontableTextView titleView, FontableTextView valueView, FontableTextView priceView) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.valueView = valueView;
    this.priceView = priceView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent, so the inflated view is never attached.
   */
  public static TicketItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done by addView after inflation rather than by the inflater, so a null parent is
   * allowed only when attachToParent is false.
   */
  public static TicketItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ticket_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TicketItemBinding bind(View rootView) {
    int id;
    // Lookups run title, value, price; id is set before each, so when one is missing the break
    // leaves its id for the NullPointerException thrown below.
    missingId: {
      id = R.id.title_view;
      FontableTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.value_view;
      FontableTextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      id = R.id.price_view;
      FontableTextView priceView = ViewBindings.findChildViewById(rootView, id);
      if (priceView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, which fails with ClassCastException for any other
      // root type.
      return new TicketItemBinding((ConstraintLayout) rootView, titleView, valueView, priceView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
