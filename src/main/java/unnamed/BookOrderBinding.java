/*
 * Binds R.layout.book_order. inflate builds the view tree and passes it to bind. bind looks up
 * each child by id and returns a binding that holds all four children and the root. If a child is
 * missing, bind throws instead.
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
import ru.seltetia.android.pult.ui.view.FontableTextView;

/**
 * Holds the views of R.layout.book_order: the booking message, the booked orders to pick from and
 * the two buttons.
 */
public final class BookOrderBinding {
  public final LinearLayout rootView;

  public final FontableTextView messageView;

  public final RecyclerView recyclerView;

  public final BaseButton confirmButton;

  public final BaseButton cancelButton;

  public BookOrderBinding(LinearLayout rootView, FontableTextView messageView, RecyclerView recyclerView, BaseButton confirmButton, BaseButton cancelButton) {
    this.rootView = rootView;
    this.messageView = messageView;
    this.recyclerView = recyclerView;
    this.confirmButton = confirmButton;
    this.cancelButton = cancelButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static BookOrderBinding inflate(LayoutInflater inflater) {
    // With no parent, the root gets no layout params from one.
    return inflate(inflater, null, false);
  }

  public static BookOrderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and added here only on request; with attachToParent
    // true, a null parent throws.
    View root = inflater.inflate(R.layout.book_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BookOrderBinding bind(View rootView) {
    // id always holds the last id tried, so after a break it names the first missing view.
    int id;
    missingId: {
      id = R.id.message_view;
      FontableTextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      BaseButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      BaseButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a different root type throws ClassCastException.
      return new BookOrderBinding((LinearLayout) rootView, messageView, recyclerView, confirmButton, cancelButton);
    }
    // Turns the numeric id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
