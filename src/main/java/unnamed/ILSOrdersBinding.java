/*
 * Binds the four required child views of the ILS orders dialog layout and keeps them in public
 * final fields beside the LinearLayout root. Both inflate overloads create the view without
 * attaching it and then pass it to bind. bind looks up each child by id and casts the root to
 * LinearLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;

/**
 * Holds the views of R.layout.dialog_ils_orders.
 */
public final class ILSOrdersBinding {
  public final LinearLayout rootView;

  public final RecyclerView ordersList;

  public final BaseButton cancelButton;

  public final BaseButton selectButton;

  public final BaseButton secondaryCancelButton;

  public ILSOrdersBinding(LinearLayout rootView, RecyclerView ordersList, BaseButton cancelButton, BaseButton selectButton, BaseButton secondaryCancelButton) {
    this.rootView = rootView;
    this.ordersList = ordersList;
    this.cancelButton = cancelButton;
    this.selectButton = selectButton;
    this.secondaryCancelButton = secondaryCancelButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ILSOrdersBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ILSOrdersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. When attachToParent is true, the root is added
    // afterwards, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.dialog_ils_orders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ILSOrdersBinding bind(View rootView) {
    // id always holds the id of the lookup in progress, so breaking out of the labeled block
    // reports the first child that was not found. The lookups run in a fixed order: the orders
    // list first and the secondary cancel button last.
    int id;
    missingId: {
      id = R.id.orders_list;
      RecyclerView ordersList = ViewBindings.findChildViewById(rootView, id);
      if (ordersList == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      BaseButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.select_button;
      BaseButton selectButton = ViewBindings.findChildViewById(rootView, id);
      if (selectButton == null) {
        break missingId;
      }

      id = R.id.secondary_cancel_button;
      BaseButton secondaryCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryCancelButton == null) {
        break missingId;
      }

      return new ILSOrdersBinding((LinearLayout) rootView, ordersList, cancelButton, selectButton, secondaryCancelButton);
    }
    // getResourceName turns the missing id into its resource name, and that name ends the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
