/*
 * Binds the card_list layout. inflate builds the view tree without attaching it and adds it to the
 * parent only when asked. bind then looks up each child by id and packs them into one immutable
 * holder. Every child lookup except the header is required, and the first one not found stops
 * binding with a NullPointerException naming that view's resource. The root must itself be a
 * CardView, or the cast in bind fails.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.FontableTextView;

public final class CardListBinding {
  public final CardView rootView;

  public final ImageView iconImage;

  public final View divider;

  public final RecyclerView recyclerView;

  public final LinearLayout headerLayout;

  public final LinearLayout footerLayout;

  public final FontableTextView titleText;

  public final FontableTextView subtitleText;

  public final FontableTextView captionText;

  public CardListBinding(CardView rootView, ImageView iconImage,
      View divider, RecyclerView recyclerView, LinearLayout headerLayout,
      LinearLayout footerLayout, FontableTextView titleText,
      FontableTextView subtitleText, FontableTextView captionText) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.divider = divider;
    this.recyclerView = recyclerView;
    this.headerLayout = headerLayout;
    this.footerLayout = footerLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.captionText = captionText;
  }

  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent false and adds the view itself only when asked, so bind always
   * receives the new root whether or not it was attached.
   */
  public static CardListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CardListBinding bind(View rootView) {
    // id is set before every required lookup so that, after a break, it holds the id of the view
    // that was missing.
    int id;
    // A break from this block skips the constructor and falls through to the error path; reaching
    // the return means every required view was found.
    missingId: {
      id = R.id.card_icon;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.card_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Optional view: may be absent from the layout
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, R.id.card_header);

      id = R.id.card_footer;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.card_title;
      FontableTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.card_subtitle;
      FontableTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.card_caption;
      FontableTextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      return new CardListBinding((CardView) rootView, iconImage, divider, recyclerView,
          headerLayout, footerLayout, titleText, subtitleText, captionText);
    }
    // Turns the numeric id into its resource name for the message; for example, a missing
    // card_title view yields a message ending in that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
