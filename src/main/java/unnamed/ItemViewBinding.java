/*
 * Binds the views of the item_view layout to typed final fields. inflate creates the layout and
 * hands its root to bind, which finds seventeen child views by id, fails with a
 * NullPointerException naming the first id it cannot find, and otherwise passes them to the
 * constructor together with the root cast to ConstraintLayout. getRoot returns that root for use
 * as the item's view.
 */
package unnamed;

import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.seltetia.android.pult.ui.view.BadgeView;
import ru.seltetia.android.pult.ui.view.FontableTextView;

public final class ItemViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final FloatingActionButton fabRemove;

  @NonNull
  public final LinearLayoutCompat buttonsContainer;

  /**
   * Bound from R.id.counter.
   */
  @NonNull
  public final BadgeView badge;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final FontableTextView titleText;

  @NonNull
  public final FontableTextView subtitleText;

  /**
   * Bound from R.id.main_icon.
   */
  @NonNull
  public final ImageView icon;

  /**
   * Bound from R.id.main_text.
   */
  @NonNull
  public final FontableTextView valueText;

  @NonNull
  public final LinearLayout infoLayout;

  /**
   * Bound from R.id.icon1.
   */
  @NonNull
  public final ImageView iconLeft;

  /**
   * Bound from R.id.icon2.
   */
  @NonNull
  public final ImageView iconRight;

  /**
   * Bound from R.id.icon3.
   */
  @NonNull
  public final ImageView iconMiddle;

  /**
   * Bound from R.id.info_text.
   */
  @NonNull
  public final FontableTextView labelText;

  @NonNull
  public final FontableTextView hintText;

  @NonNull
  public final FontableTextView captionText;

  @NonNull
  public final FontableTextView footnoteText;

  /**
   * Stores the references with no lookup or check; bind is the path that verifies each view exists
   * before calling this.
   */
  public ItemViewBinding(@NonNull ConstraintLayout rootView, @NonNull FloatingActionButton fabAdd,
      @NonNull FloatingActionButton fabRemove, @NonNull LinearLayoutCompat buttonsContainer,
      @NonNull BadgeView badge, @NonNull LinearLayout footerLayout,
      @NonNull FontableTextView titleText, @NonNull FontableTextView subtitleText,
      @NonNull ImageView icon, @NonNull FontableTextView valueText,
      @NonNull LinearLayout infoLayout, @NonNull ImageView iconLeft, @NonNull ImageView iconRight,
      @NonNull ImageView iconMiddle, @NonNull FontableTextView labelText,
      @NonNull FontableTextView hintText, @NonNull FontableTextView captionText,
      @NonNull FontableTextView footnoteText) {
    this.rootView = rootView;
    this.fabAdd = fabAdd;
    this.fabRemove = fabRemove;
    this.buttonsContainer = buttonsContainer;
    this.badge = badge;
    this.footerLayout = footerLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.icon = icon;
    this.valueText = valueText;
    this.infoLayout = infoLayout;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.iconMiddle = iconMiddle;
    this.labelText = labelText;
    this.hintText = hintText;
    this.captionText = captionText;
    this.footnoteText = footnoteText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Always inflates with attachToRoot false and then adds the root itself when attachToParent is
   * true, so parent must be non-null in that case; with false, parent only supplies the layout
   * params for the root.
   */
  @NonNull
  public static ItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks the views up one at a time in a fixed order and stops at the first absent one.
   * findChildViewById returns null rather than throwing when an id is not found under rootView.
   */
  @NonNull
  public static ItemViewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it holds the first id not found; a layout
    // lacking both btn_remove and counter reports btn_remove.
    missingId: {
      id = R.id.btn_add;
      FloatingActionButton fabAdd = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.btn_remove;
      FloatingActionButton fabRemove = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fabRemove == null) {
        break missingId;
      }

      id = R.id.buttons_container;
      LinearLayoutCompat buttonsContainer = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.counter;
      BadgeView badge = (BadgeView) ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      LinearLayout footerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.title_text;
      FontableTextView titleText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      FontableTextView subtitleText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.main_icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.main_text;
      FontableTextView valueText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.info_layout;
      LinearLayout infoLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.icon1;
      ImageView iconLeft = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = R.id.icon2;
      ImageView iconRight = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      id = R.id.icon3;
      ImageView iconMiddle = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconMiddle == null) {
        break missingId;
      }

      id = R.id.info_text;
      FontableTextView labelText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.hint_text;
      FontableTextView hintText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.caption_text;
      FontableTextView captionText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.footnote_text;
      FontableTextView footnoteText = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (footnoteText == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeed; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new ItemViewBinding((ConstraintLayout) rootView, fabAdd, fabRemove, buttonsContainer,
          badge, footerLayout, titleText, subtitleText, icon, valueText, infoLayout, iconLeft,
          iconRight, iconMiddle, labelText, hintText, captionText, footnoteText);
    }
    // Converts the numeric id into its full resource name so the message shows a readable id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
