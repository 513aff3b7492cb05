/*
 * Binds a list row made of a radio button and a title text. bind looks both up among the root's
 * children and throws naming the first missing ID; inflate creates the item_radio layout and binds
 * it.
 */
package unnamed;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.FontableTextView;

public final class ItemRadioBinding {
	public final RadioButton radioButton;
	public final LinearLayout rootView;
	public final FontableTextView titleText;

	public ItemRadioBinding(LinearLayout rootView, RadioButton radioButton, FontableTextView titleText) {
		this.rootView = rootView;
		this.radioButton = radioButton;
		this.titleText = titleText;
	}


	public static ItemRadioBinding bind(View view) {
		int id = R.id.radio_button;
		// The local named rootView holds the radio button and goes into the radioButton field; the
		// root is the LinearLayout view itself.
		RadioButton rootView = (RadioButton)ViewBindings.findChildViewById(view, R.id.radio_button);
		if (rootView != null) {
			id = R.id.radio_title;
			FontableTextView titleText = (FontableTextView)ViewBindings.findChildViewById(view, R.id.radio_title);
			if (titleText != null) {
				return new ItemRadioBinding((LinearLayout)view, rootView, titleText);
			}
		}

		String resourceName = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}


	public static ItemRadioBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// Not attached during inflation; addView adds it afterwards only when asked.
		View view = inflater.inflate(R.layout.item_radio, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}

		return bind(view);
	}


	public LinearLayout getRoot() {
		return this.rootView;
	}
}
