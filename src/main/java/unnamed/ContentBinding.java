/*
 * Inflates or wraps the content layout and keeps typed references to its root and four children.
 * inflate builds the tree and passes it to bind. bind checks the children in the order file icon,
 * title, subtitle, progress bar, and calls the constructor only when all four exist. The first
 * missing child stops the lookup and its resource name goes into a NullPointerException, so bind
 * never returns a binding with a missing view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.FontableTextView;

/**
 * Holds the views of R.layout.content: the file part of a chat file bubble: icon, name, type and size, and the mark of a download in progress.
 */
public final class ContentBinding {
  public final LinearLayout rootView;

  public final ImageView fileIcon;

  public final FontableTextView titleView;

  public final FontableTextView subtitleView;

  public final ProgressBar selectedIcon;

  public ContentBinding(LinearLayout rootView, ImageView fileIcon, FontableTextView titleView, FontableTextView subtitleView, ProgressBar selectedIcon) {
    this.rootView = rootView;
    this.fileIcon = fileIcon;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.selectedIcon = selectedIcon;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater never attaches the root, so bind gets the layout's own root; parent must be
   * non-null when attachToParent is true.
   */
  public static ContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ContentBinding bind(View rootView) {
    int id;
    // A failed lookup breaks out of this block with id left on the missing view, which the lines
    // after the block report.
    missingId: {
      id = R.id.file_icon;
      ImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.title_view;
      FontableTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      FontableTextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.selected_icon;
      ProgressBar selectedIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectedIcon == null) {
        break missingId;
      }

      return new ContentBinding((LinearLayout) rootView, fileIcon, titleView, subtitleView, selectedIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
