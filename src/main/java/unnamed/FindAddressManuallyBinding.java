/*
 * Gives typed access to the manual address layout. inflate creates the layout and passes its root
 * to bind. bind looks up the eight required children by id and either builds the binding or throws
 * on the first one that is absent. The root is not looked up; it is cast to LinearLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.MMessageBox;

/**
 * Holds the views of R.layout.find_address_manually: the street and house fields, the suggestions
 * and the buttons.
 */
public final class FindAddressManuallyBinding {
  /**
   * The layout's own root, returned by getRoot; bind casts it to LinearLayout, so binding any
   * other root type throws ClassCastException.
   */
  public final LinearLayout rootView;

  public final Toolbar toolbar;

  public final EditText viewEdStreet;

  public final EditText viewEdHouse;

  public final RecyclerView suggestionList;

  public final MMessageBox messageBox;

  public final ProgressBar progress;

  public final BaseButton searchButton;

  public final BaseButton confirmButton;

  public FindAddressManuallyBinding(LinearLayout rootView, Toolbar toolbar, EditText viewEdStreet, EditText viewEdHouse, RecyclerView suggestionList, MMessageBox messageBox, ProgressBar progress, BaseButton searchButton, BaseButton confirmButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.viewEdStreet = viewEdStreet;
    this.viewEdHouse = viewEdHouse;
    this.suggestionList = suggestionList;
    this.messageBox = messageBox;
    this.progress = progress;
    this.searchButton = searchButton;
    this.confirmButton = confirmButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout_ attributes on the layout's root are not applied.
   */
  public static FindAddressManuallyBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FindAddressManuallyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and the root is added by hand, so the binding wraps the layout
    // root rather than the parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.find_address_manually, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FindAddressManuallyBinding bind(View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the missing view's id. For
    // example, if view_ed_house is absent, id is R.id.view_ed_house when break runs, the message
    // names it, and the later lookups never happen.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_ed_street;
      EditText viewEdStreet = ViewBindings.findChildViewById(rootView, id);
      if (viewEdStreet == null) {
        break missingId;
      }

      id = R.id.view_ed_house;
      EditText viewEdHouse = ViewBindings.findChildViewById(rootView, id);
      if (viewEdHouse == null) {
        break missingId;
      }

      id = R.id.suggestion_list;
      RecyclerView suggestionList = ViewBindings.findChildViewById(rootView, id);
      if (suggestionList == null) {
        break missingId;
      }

      id = R.id.message_box;
      MMessageBox messageBox = ViewBindings.findChildViewById(rootView, id);
      if (messageBox == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.search_button;
      BaseButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      BaseButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      // Reached only when all eight lookups found their views.
      return new FindAddressManuallyBinding((LinearLayout) rootView, toolbar, viewEdStreet, viewEdHouse, suggestionList, messageBox, progress, searchButton, confirmButton);
    }
    // getResourceName gives the id's full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
