/*
 * Turns an inflated parkings layout into one object with ten typed view fields, so screen code
 * never searches the tree itself. inflate creates the tree and passes its root to bind, which
 * looks up the ten ids in a fixed order. It stops at the first id that is absent and throws a
 * NullPointerException carrying that id's resource name. Every view is required, including the
 * empty-state text and the progress view, so a layout lacking any one of them cannot be bound at
 * all.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.MMessageBox;
import ru.seltetia.android.pult.ui.view.circular_progress.CircularProgressView;

/**
 * Holds the views of R.layout.activity_order_parkings: the order's parkings, the form to add one
 * (kind, price, note) and the save button.
 */
public final class ActivityOrderParkingsBinding {
  public final FrameLayout rootView;

  public final LinearLayout contentLayout;

  public final RecyclerView parkingsList;

  public final FontableTextView noParkingsText;

  public final Spinner typeSpinner;

  public final EditText priceInput;

  public final EditText noteInput;

  public final BaseButton addButton;

  public final BaseButton saveButton;

  public final MMessageBox messageBox;

  public final CircularProgressView progressView;

  /**
   * The constructor is public, so callers may also build a binding from views they found
   * themselves. Nothing here checks that those views belong to rootView.
   */
  public ActivityOrderParkingsBinding(FrameLayout rootView, LinearLayout contentLayout, RecyclerView parkingsList, FontableTextView noParkingsText, Spinner typeSpinner, EditText priceInput, EditText noteInput, BaseButton addButton, BaseButton saveButton, MMessageBox messageBox, CircularProgressView progressView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.parkingsList = parkingsList;
    this.noParkingsText = noParkingsText;
    this.typeSpinner = typeSpinner;
    this.priceInput = priceInput;
    this.noteInput = noteInput;
    this.addButton = addButton;
    this.saveButton = saveButton;
    this.messageBox = messageBox;
    this.progressView = progressView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityOrderParkingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityOrderParkingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so root is the layout's own root. A true
    // attachToParent then adds it by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_order_parkings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityOrderParkingsBinding bind(View rootView) {
    int id;
    // id tracks the lookup in progress, and a null result breaks out with id unchanged, so the
    // message names that view. For example, if price_input is missing, the first four lookups
    // succeed and the message names price_input, never a later id.
    missingId: {
      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.parkings_list;
      RecyclerView parkingsList = ViewBindings.findChildViewById(rootView, id);
      if (parkingsList == null) {
        break missingId;
      }

      id = R.id.no_parkings_text;
      FontableTextView noParkingsText = ViewBindings.findChildViewById(rootView, id);
      if (noParkingsText == null) {
        break missingId;
      }

      id = R.id.type_spinner;
      Spinner typeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (typeSpinner == null) {
        break missingId;
      }

      id = R.id.price_input;
      EditText priceInput = ViewBindings.findChildViewById(rootView, id);
      if (priceInput == null) {
        break missingId;
      }

      id = R.id.note_input;
      EditText noteInput = ViewBindings.findChildViewById(rootView, id);
      if (noteInput == null) {
        break missingId;
      }

      id = R.id.add_button;
      BaseButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.save_button;
      BaseButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.message_box;
      MMessageBox messageBox = ViewBindings.findChildViewById(rootView, id);
      if (messageBox == null) {
        break missingId;
      }

      id = R.id.progress_view;
      CircularProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException after all ten
      // lookups have passed.
      return new ActivityOrderParkingsBinding((FrameLayout) rootView, contentLayout, parkingsList, noParkingsText, typeSpinner, priceInput, noteInput, addButton, saveButton, messageBox, progressView);
    }
    // getResourceName gives the full package:type/entry name of the missing id, which makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
