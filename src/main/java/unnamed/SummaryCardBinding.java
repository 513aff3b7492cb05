/*
 * Wraps the summary_card layout, a CardView root with eleven required children, in typed public
 * fields. inflate creates the layout and hands the root to bind, which finds each child by id in
 * the order written and throws naming the first absent id. Only the three-argument inflate exists
 * here, so callers choose parent and attachment explicitly.
 */
package unnamed;

import ru.seltetia.android.pult.R;
import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import ru.seltetia.android.pult.ui.view.FontableTextView;

public final class SummaryCardBinding {
  /**
   * The root view, cast to CardView only when the binding is built.
   */
  @NonNull
  public final CardView rootView;

  @NonNull
  public final LinearLayout headerRow;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FontableTextView titleView;

  @NonNull
  public final LinearLayout detailRow;

  /**
   * Bound from data_battery; secondaryValue and tertiaryValue below come from data_temperature and
   * data_state.
   */
  @NonNull
  public final FontableTextView primaryValue;

  @NonNull
  public final FontableTextView secondaryValue;

  @NonNull
  public final FontableTextView tertiaryValue;

  /**
   * Bound from data_type; footerRight, footerCenter and footerNote come from data_start_time,
   * data_voltage and data_last_note.
   */
  @NonNull
  public final FontableTextView footerLeft;

  @NonNull
  public final FontableTextView footerRight;

  @NonNull
  public final FontableTextView footerCenter;

  @NonNull
  public final FontableTextView footerNote;

  /**
   * Assigns without checks; bind calls it only after all eleven lookups succeeded.
   */
  public SummaryCardBinding(@NonNull CardView rootView, @NonNull LinearLayout headerRow,
      @NonNull ProgressBar progressBar, @NonNull FontableTextView titleView,
      @NonNull LinearLayout detailRow, @NonNull FontableTextView primaryValue,
      @NonNull FontableTextView secondaryValue, @NonNull FontableTextView tertiaryValue,
      @NonNull FontableTextView footerLeft, @NonNull FontableTextView footerRight,
      @NonNull FontableTextView footerCenter, @NonNull FontableTextView footerNote) {
    this.rootView = rootView;
    this.headerRow = headerRow;
    this.progressBar = progressBar;
    this.titleView = titleView;
    this.detailRow = detailRow;
    this.primaryValue = primaryValue;
    this.secondaryValue = secondaryValue;
    this.tertiaryValue = tertiaryValue;
    this.footerLeft = footerLeft;
    this.footerRight = footerRight;
    this.footerCenter = footerCenter;
    this.footerNote = footerNote;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SummaryCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the return value; parent, if given, only supplies layout
    // parameters until the manual addView below.
    View root = inflater.inflate(R.layout.summary_card, parent, false);
    // attachToParent true with a null parent fails on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SummaryCardBinding bind(@NonNull View rootView) {
    // Breaks out of missingId with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.card_basic_header;
      // findChildViewById searches below the root, so the CardView itself is never one of these
      // results.
      LinearLayout headerRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }

      id = R.id.card_basic_progress;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.card_basic_title;
      FontableTextView titleView = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.card_basic_details;
      LinearLayout detailRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (detailRow == null) {
        break missingId;
      }

      id = R.id.data_battery;
      FontableTextView primaryValue = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (primaryValue == null) {
        break missingId;
      }

      id = R.id.data_temperature;
      FontableTextView secondaryValue = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (secondaryValue == null) {
        break missingId;
      }

      id = R.id.data_state;
      FontableTextView tertiaryValue = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (tertiaryValue == null) {
        break missingId;
      }

      id = R.id.data_type;
      FontableTextView footerLeft = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (footerLeft == null) {
        break missingId;
      }

      id = R.id.data_start_time;
      FontableTextView footerRight = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (footerRight == null) {
        break missingId;
      }

      id = R.id.data_voltage;
      FontableTextView footerCenter = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (footerCenter == null) {
        break missingId;
      }

      id = R.id.data_last_note;
      FontableTextView footerNote = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
      if (footerNote == null) {
        break missingId;
      }

      // The root's type is checked only by this cast, after all ids were found; a root that is not
      // a CardView throws ClassCastException.
      return new SummaryCardBinding((CardView) rootView, headerRow, progressBar, titleView,
          detailRow, primaryValue, secondaryValue, tertiaryValue, footerLeft, footerRight,
          footerCenter, footerNote);
    }
    // Names the id of the failed lookup through the resource table so the exception says which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
