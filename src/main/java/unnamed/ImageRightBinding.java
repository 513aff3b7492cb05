/*
 * Binds a LinearLayout row that holds a container, an image and a title. bind finds the three
 * children by ID and fails on the first one missing; inflate builds the layout, optionally
 * attaches it, and binds it.
 */
package unnamed;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ru.seltetia.android.pult.ui.view.AdjustableImageView;
import ru.seltetia.android.pult.ui.view.FontableTextView;

public final class ImageRightBinding {
	public final LinearLayout container;
	public final AdjustableImageView imageView;
	public final LinearLayout rootView;
	public final FontableTextView titleView;

	public ImageRightBinding(LinearLayout rootView, LinearLayout container, AdjustableImageView imageView, FontableTextView titleView) {
		this.rootView = rootView;
		this.container = container;
		this.imageView = imageView;
		this.titleView = titleView;
	}


	public static ImageRightBinding bind(View view) {
		int id = 2131230917;
		// Despite its local name, this child becomes the container field; the real root is view
		// itself, cast in the constructor call.
		LinearLayout rootView = (LinearLayout)ViewBindings.findChildViewById(view, 2131230917);
		if (rootView != null) {
			id = 2131231830;
			AdjustableImageView imageView = (AdjustableImageView)ViewBindings.findChildViewById(view, 2131231830);
			if (imageView != null) {
				id = 2131232253;
				FontableTextView titleView = (FontableTextView)ViewBindings.findChildViewById(view, 2131232253);
				if (titleView != null) {
					// view must be a LinearLayout, or this cast throws ClassCastException.
					return new ImageRightBinding((LinearLayout)view, rootView, imageView, titleView);
				}
			}
		}

		String resourceName = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}


	public static ImageRightBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// Attached through addView only when requested, so parent may be null when attachToParent
		// is false.
		View view = inflater.inflate(2131427433, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}

		return bind(view);
	}


	public LinearLayout getRoot() {
		return this.rootView;
	}
}
