/*
 * Binds the edit_page layout into one object of typed view references. inflate turns the layout
 * resource into a view tree and passes its root to bind. bind casts that root, then looks up
 * twelve children by id in the order written, stopping at the first absent one with an exception
 * that names it. All fields are public and final, so the binding is fixed once built.
 */
package unnamed;

import ru.seltetia.android.pult.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;

import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;

public final class EditPageBinding {
  @NonNull
  public final MScrimInsetsFrameLayout rootView;

  /**
   * Same object as rootView, taken from the root by cast rather than by id.
   */
  @NonNull
  public final MScrimInsetsFrameLayout insetsLayout;

  /**
   * Bound from activity_edit_page_layout_3, while valueLabel below comes from
   * activity_edit_page_layout_1.
   */
  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final FontableTextView subtitleView;

  @NonNull
  public final EditText titleInput;

  @NonNull
  public final TextView valueLabel;

  @NonNull
  public final FontableTextView valueView;

  @NonNull
  public final EditText valueInput;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final MaterialSwitch enableSwitch;

  @NonNull
  public final LinearLayout actionContainer;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout buttonRow;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Assigns the given views with no checks; the non-null guarantee comes from bind, which calls
   * this only after every lookup succeeded.
   */
  public EditPageBinding(@NonNull MScrimInsetsFrameLayout rootView,
      @NonNull MScrimInsetsFrameLayout insetsLayout, @NonNull TextView titleLabel,
      @NonNull FontableTextView subtitleView, @NonNull EditText titleInput,
      @NonNull TextView valueLabel, @NonNull FontableTextView valueView,
      @NonNull EditText valueInput, @NonNull RecyclerView itemList,
      @NonNull MaterialSwitch enableSwitch, @NonNull LinearLayout actionContainer,
      @NonNull View divider, @NonNull LinearLayout buttonRow, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.insetsLayout = insetsLayout;
    this.titleLabel = titleLabel;
    this.subtitleView = subtitleView;
    this.titleInput = titleInput;
    this.valueLabel = valueLabel;
    this.valueView = valueView;
    this.valueInput = valueInput;
    this.itemList = itemList;
    this.enableSwitch = enableSwitch;
    this.actionContainer = actionContainer;
    this.divider = divider;
    this.buttonRow = buttonRow;
    this.toolbar = toolbar;
  }

  @NonNull
  public MScrimInsetsFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate's return value the inflated root, which bind needs; the parent,
    // when given, only provides layout parameters at this point.
    View root = inflater.inflate(R.layout.edit_page, parent, false);
    // A null parent with attachToParent true fails on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditPageBinding bind(@NonNull View rootView) {
    // Breaks out of missingId with the id of the first view that is not found.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root of the wrong type throws ClassCastException
      // before a missing id can be reported.
      MScrimInsetsFrameLayout insetsLayout = (MScrimInsetsFrameLayout) rootView;
      id = R.id.activity_edit_page_layout_3;
      // findChildViewById looks through rootView's children and their subtrees; a null result
      // sends control past the block with id naming this view.
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.activity_edit_page_title;
      FontableTextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.activity_edit_page_title_edit;
      EditText titleInput = ViewBindings.findChildViewById(rootView, id);
      if (titleInput == null) {
        break missingId;
      }

      id = R.id.activity_edit_page_layout_1;
      TextView valueLabel = ViewBindings.findChildViewById(rootView, id);
      if (valueLabel == null) {
        break missingId;
      }

      id = R.id.activity_edit_page_text;
      FontableTextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      id = R.id.activity_edit_page_text_edit;
      EditText valueInput = ViewBindings.findChildViewById(rootView, id);
      if (valueInput == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.show_period_switch;
      MaterialSwitch enableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableSwitch == null) {
        break missingId;
      }

      id = R.id.show_period_container;
      LinearLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = R.id.show_period_hline;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Bound from show_period_container_2, a different view from actionContainer's
      // show_period_container.
      id = R.id.show_period_container_2;
      LinearLayout buttonRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonRow == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter; it is the same object as insetsLayout.
      return new EditPageBinding((MScrimInsetsFrameLayout) rootView, insetsLayout, titleLabel,
          subtitleView, titleInput, valueLabel, valueView, valueInput, itemList, enableSwitch,
          actionContainer, divider, buttonRow, toolbar);
    }
    // Converts the numeric id left by the failed step into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
