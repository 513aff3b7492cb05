/*
 * Binds the circular_web layout, whose root is an MScrimInsetsFrameLayout holding a close-button
 * image, a circular progress view and a WebView. bind checks each child in order and throws a
 * NullPointerException naming the first missing one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;
import ru.seltetia.android.pult.ui.view.circular_progress.CircularProgressView;

public final class CircularWebBinding {
  public final MScrimInsetsFrameLayout rootView;

  public final ImageView imageView;

  /**
   * The same object as rootView; bind fills both from the one root view.
   */
  public final MScrimInsetsFrameLayout scrimLayout;

  public final CircularProgressView progressView;

  public final WebView webView;

  public CircularWebBinding(MScrimInsetsFrameLayout rootView,
      ImageView imageView, MScrimInsetsFrameLayout scrimLayout,
      CircularProgressView progressView, WebView webView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.scrimLayout = scrimLayout;
    this.progressView = progressView;
    this.webView = webView;
  }

  public MScrimInsetsFrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the caller must add the root to a hierarchy
   * itself.
   */
  public static CircularWebBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CircularWebBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.circular_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CircularWebBinding bind(View rootView) {
    int id;
    // Lookups run in order: close button, progress view, web view. If, say, the progress view is
    // absent, id still holds R.id.progress_view when the break reaches the error path.
    missingId: {
      id = R.id.web_close_button;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // No lookup here: the root is reused as the scrim layout, so a root of another type fails
      // with ClassCastException rather than the missing-view error.
      MScrimInsetsFrameLayout scrimLayout = (MScrimInsetsFrameLayout) rootView;

      id = R.id.progress_view;
      CircularProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new CircularWebBinding((MScrimInsetsFrameLayout) rootView, imageView, scrimLayout,
          progressView, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
