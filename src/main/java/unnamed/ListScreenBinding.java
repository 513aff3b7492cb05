/*
 * Gives typed access to the views of the list_screen layout. inflate builds the layout and calls
 * bind, which checks each required child by id in a fixed order and throws on the first one
 * missing, naming it. Otherwise bind returns a binding whose rootView and insetsLayout are both
 * the root.
 */
package unnamed;

import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;
import ru.seltetia.android.pult.ui.view.edittext.FixedTextInputEditText;

public final class ListScreenBinding {
  @NonNull
  public final MScrimInsetsFrameLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final BaseButton actionButton;

  @NonNull
  public final FixedTextInputEditText searchInput;

  @NonNull
  public final TextInputLayout inputLayout;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final MScrimInsetsFrameLayout insetsLayout;

  @NonNull
  public final RecyclerView resultList;

  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final FontableTextView emptyText;

  /**
   * Only assigns; bind is the path that checks every view first.
   */
  public ListScreenBinding(@NonNull MScrimInsetsFrameLayout rootView, @NonNull ImageView iconView,
      @NonNull BaseButton actionButton, @NonNull FixedTextInputEditText searchInput,
      @NonNull TextInputLayout inputLayout, @NonNull MScrimInsetsFrameLayout insetsLayout,
      @NonNull RecyclerView resultList, @NonNull NestedScrollView scrollContainer,
      @NonNull MaterialToolbar toolbar, @NonNull FontableTextView emptyText) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.actionButton = actionButton;
    this.searchInput = searchInput;
    this.inputLayout = inputLayout;
    this.insetsLayout = insetsLayout;
    this.resultList = resultList;
    this.scrollContainer = scrollContainer;
    this.toolbar = toolbar;
    this.emptyText = emptyText;
  }

  @NonNull
  public MScrimInsetsFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so the returned view is the layout root that bind
    // expects; attaching, if asked for, happens afterwards.
    View root = inflater.inflate(R.layout.list_screen, parent, false);
    // attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListScreenBinding bind(@NonNull View rootView) {
    // Breaks out of missingId with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.activity_edit_interval_image;
      // Results are cast to the field types; findChildViewById searches the root's children and
      // their subtrees, returning null when nothing has the id.
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.save_button;
      BaseButton actionButton = (BaseButton) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.search_edit;
      FixedTextInputEditText searchInput = (FixedTextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.search_edit_container;
      TextInputLayout inputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      // The root is used directly as insetsLayout; this comes after four lookups, so those ids are
      // checked before a wrong root type would throw ClassCastException.
      MScrimInsetsFrameLayout insetsLayout = (MScrimInsetsFrameLayout) rootView;

      id = R.id.list;
      RecyclerView resultList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (resultList == null) {
        break missingId;
      }

      id = R.id.search_scroll_content;
      NestedScrollView scrollContainer = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // emptyViewText is the last id checked, so if it is reported missing, every other view was
      // found.
      id = R.id.emptyViewText;
      FontableTextView emptyText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      return new ListScreenBinding((MScrimInsetsFrameLayout) rootView, iconView, actionButton,
          searchInput, inputLayout, insetsLayout, resultList, scrollContainer, toolbar, emptyText);
    }
    // id holds the resource id of the failed lookup; getResourceName turns it into a readable name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
