/*
 * Holds typed references to the views of a two-row info layout; inflate creates the layout and
 * hands it to bind, which looks up six children by ID and fails fast when any is missing. The root
 * must be a LinearLayout, since bind casts it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.LabelValueGapView;

public final class InfoRowsBinding {
  public final LinearLayout rootView;

  public final ImageView firstIcon;

  public final LinearLayout firstInfoRow;

  public final LabelValueGapView firstValue;

  public final ImageView secondIcon;

  public final LinearLayout secondInfoRow;

  public final LabelValueGapView secondValue;

  public InfoRowsBinding(LinearLayout rootView, ImageView firstIcon,
      LinearLayout firstInfoRow, LabelValueGapView firstValue,
      ImageView secondIcon, LinearLayout secondInfoRow,
      LabelValueGapView secondValue) {
    this.rootView = rootView;
    this.firstIcon = firstIcon;
    this.firstInfoRow = firstInfoRow;
    this.firstValue = firstValue;
    this.secondIcon = secondIcon;
    this.secondInfoRow = secondInfoRow;
    this.secondValue = secondValue;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up the children in a fixed order; the first null breaks out of the labeled block with id
   * still set to that child's ID, so only the first missing view is reported.
   */
  public static InfoRowsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.info_first_icon;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = R.id.info_first_row;
      LinearLayout firstInfoRow = ViewBindings.findChildViewById(rootView, id);
      if (firstInfoRow == null) {
        break missingId;
      }

      id = R.id.info_first_value;
      LabelValueGapView firstValue = ViewBindings.findChildViewById(rootView, id);
      if (firstValue == null) {
        break missingId;
      }

      id = R.id.info_second_icon;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = R.id.info_second_row;
      LinearLayout secondInfoRow = ViewBindings.findChildViewById(rootView, id);
      if (secondInfoRow == null) {
        break missingId;
      }

      id = R.id.info_second_value;
      LabelValueGapView secondValue = ViewBindings.findChildViewById(rootView, id);
      if (secondValue == null) {
        break missingId;
      }

      return new InfoRowsBinding((LinearLayout) rootView, firstIcon, firstInfoRow,
          firstValue, secondIcon, secondInfoRow, secondValue);
    }
    // Reached only when a lookup failed; the resource name turns the numeric ID into a readable
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout parameters from a
   * parent.
   */
  public static InfoRowsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated without attaching, so parent only supplies layout parameters;
   * when attachToParent is true the view is added afterwards, which needs a non-null parent.
   */
  public static InfoRowsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_info_rows, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
