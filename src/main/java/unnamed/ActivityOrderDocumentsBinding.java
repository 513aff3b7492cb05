/*
 * Binds a documents screen whose root frame holds a list, a send button and a message box,
 * exposing each as a final field. The inflate path and bind share one rule: every view must be
 * present. They are checked in the order list, button, message box, and the first gap aborts with
 * a NullPointerException carrying that view's resource name.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.MMessageBox;

/**
 * Holds the views of R.layout.activity_order_documents: the order's document slots and the send
 * button.
 */
public final class ActivityOrderDocumentsBinding {
  public final FrameLayout rootView;

  public final RecyclerView documentsList;

  public final BaseButton sendButton;

  public final MMessageBox messageBox;

  public ActivityOrderDocumentsBinding(FrameLayout rootView, RecyclerView documentsList, BaseButton sendButton, MMessageBox messageBox) {
    this.rootView = rootView;
    this.documentsList = documentsList;
    this.sendButton = sendButton;
    this.messageBox = messageBox;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityOrderDocumentsBinding inflate(LayoutInflater inflater) {
    // Passes no parent and false, so the returned tree is detached and has no layout params taken
    // from a parent.
    return inflate(inflater, null, false);
  }

  public static ActivityOrderDocumentsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_order_documents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityOrderDocumentsBinding bind(View rootView) {
    int id;
    // id is reassigned before every lookup and read only after a break. A break happens only on a
    // null view, so the message below always names the lookup that failed.
    missingId: {
      id = R.id.documents_list;
      RecyclerView documentsList = ViewBindings.findChildViewById(rootView, id);
      if (documentsList == null) {
        break missingId;
      }

      id = R.id.send_button;
      BaseButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.message_box;
      MMessageBox messageBox = ViewBindings.findChildViewById(rootView, id);
      if (messageBox == null) {
        break missingId;
      }

      return new ActivityOrderDocumentsBinding((FrameLayout) rootView, documentsList, sendButton, messageBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
